/*
 * SQL to create res_file when absent and to drop it; rows hold name, url, md5, path, offset,
 * length and an integer state.
 */
package com.tencent.msdk.database;

public class ResFileTable {
    public static String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS res_file (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "url TEXT, md5 TEXT, path TEXT, offset INTEGER, length INTEGER, state INTEGER)";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS res_file";
    }
}
