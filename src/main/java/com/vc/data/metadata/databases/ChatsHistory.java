/*
 * Builds table-qualified column names for chat queries from a private table name per table. It
 * holds only constant strings and has no instances.
 */
package com.vc.data.metadata.databases;

/**
 * Column names of the chat database tables (created by ChatHistoryDatabaseOpenHelper). The
 * FullColumnName forms carry the table name, for queries that join chat_history and chat_pages.
 */
public final class ChatsHistory {

    private ChatsHistory() {
    }

    public static final class Tables {

        private Tables() {
        }

        public static final class ChatHistoryTable {
            /**
             * Private, so callers get only the prefixed names below.
             */
            private static final String TABLE_NAME = "chat_history";

            private ChatHistoryTable() {
            }

            public static final class FullColumnName {
                /**
                 * Each name is the table, a dot and the column, such as "chat_history._id". The
                 * prefix matters because both tables have a chat_id column, which a join would
                 * otherwise find ambiguous.
                 */
                public static final String _ID = TABLE_NAME + "._id";
                public static final String SENDER_ID = TABLE_NAME + ".userid_from";
                public static final String RECIPIENT_ID = TABLE_NAME + ".userid_to";
                public static final String CHAT_ID = TABLE_NAME + ".chat_id";
                public static final String IS_READED = TABLE_NAME + ".already_read";
                public static final String IS_MULTI_RECIPIENT = TABLE_NAME + ".multi_recipient";

                private FullColumnName() {
                }
            }
        }

        public static final class ChatPageTable {
            private static final String TABLE_NAME = "chat_pages";

            private ChatPageTable() {
            }

            public static final class FullColumnName {
                /**
                 * The two CHAT_ID constants let a join compare chat_history.chat_id with
                 * chat_pages.chat_id.
                 */
                public static final String CHAT_ID = TABLE_NAME + ".chat_id";
                public static final String CHAT_TITLE = TABLE_NAME + ".chat_title";

                private FullColumnName() {
                }
            }
        }
    }
}
