/*
 * Holds the SQL text that creates and drops the two call history tables, grouped per table under
 * Tables; none of the classes can be instantiated.
 */
package com.vc.data.metadata.databases;

/**
 * Schema of the "calls_history" database: the calls table and the calls_type table that names
 * each CallTypes code.
 */
public final class CallsHistory {

    private CallsHistory() {
    }

    public static final class Tables {

        private Tables() {
        }

        /**
         * One row per call of a local user (my_user_id) with a peer (user_id); notify_type holds a
         * NotifyVisibilityType code, above zero while the call is unread.
         */
        public static final class Calls {
            /**
             * IF NOT EXISTS lets this create run on every open. Text columns default to empty
             * strings and notify_type to 0, so a row inserted without notify_type counts as seen.
             */
            public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS calls ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "call_type INTEGER,"
                    + "my_user_id TEXT DEFAULT '',"
                    + "user_id TEXT DEFAULT '',"
                    + "user_name TEXT DEFAULT '',"
                    + "call_time INTEGER,"
                    + "notify_type INTEGER DEFAULT 0);";
            /**
             * IF EXISTS keeps the drop from failing when the table is absent.
             */
            public static final String DROP_QUERY = "DROP TABLE IF EXISTS calls";

            private Calls() {
            }
        }

        /**
         * One row per CallTypes constant: its code as _id and its name.
         */
        public static final class CallType {
            /**
             * _id has no AUTOINCREMENT because each row takes its CallTypes code as its key,
             * including -1 for UNKNOWN.
             */
            public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS calls_type ("
                    + "_id INTEGER PRIMARY KEY NOT NULL,"
                    + "name TEXT DEFAULT '');";
            public static final String DROP_QUERY = "DROP TABLE IF EXISTS calls_type";

            private CallType() {
            }
        }
    }
}
