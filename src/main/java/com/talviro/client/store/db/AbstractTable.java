package com.talviro.client.store.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * What the table classes share: reading a cursor's columns by name, and making a table from a
 * class's full projection.
 */
public abstract class AbstractTable
{
    public static int getInteger(Cursor cursor, String column)
    {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static String getString(Cursor cursor, String column)
    {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static double getDouble(Cursor cursor, String column)
    {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Creates the table with the projection's first column, _ID, as its row id and the others as
     * columns that keep whatever type is stored in them.
     */
    public static void createTable(SQLiteDatabase db, String table, String[] projection)
    {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i < projection.length; i++)
        {
            sql.append(", ").append(projection[i]);
        }
        db.execSQL(sql.append(")").toString());
    }
}
