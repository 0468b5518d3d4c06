/*
 * SQL to create res_data when absent and to drop it; ids autoincrement, and timestamp is stored as
 * an integer.
 */
package com.tencent.msdk.database;

public class ResDataTable {
    public static String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS res_data (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "type TEXT, text TEXT, payload TEXT, timestamp INTEGER)";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS res_data";
    }
}
