/*
 * Builds SQL text for the database helpers: a placeholder list for IN clauses, and a table drop
 * statement.
 */
package com.vc.utils.db;

/**
 * Builds SQL text; values are never put into the text, only placeholders for them.
 */
public class QueryBuilder {

    /**
     * "column IN (?,?,?)" for size 3, to be bound with size selection arguments. A size of 0
     * gives "column IN ()", which matches nothing.
     */
    public static String createInStatement(String column, int size) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < size; i++) {
            // The comma goes before every placeholder but the first, so none ends up before ")".
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.append(')').toString();
    }

    public static String dropTableQuery(String table) {
        // The table name is put into the text as it is given.
        return "DROP TABLE IF EXISTS " + table;
    }
}
