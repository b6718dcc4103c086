/*
 * Holds the database name and table name constants; the private constructor keeps it from being
 * instantiated.
 */
package com.selvanor.app.db;

public class FamousDBContract {
    public static final String DB_NAME = "famous.db";

    public static class TableUser {
        //UserResponse table info
        public static final String TABLE_NAME = "userResponse";
    }

    private FamousDBContract() {
    }
}
