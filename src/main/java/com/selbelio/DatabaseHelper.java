package com.selbelio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat store: chats (titles), their messages, and the two scratch tables that multi-line
 * notifications are compared against.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The caller chooses the version. A version above the stored one calls onUpgrade, which
     * changes nothing, so existing tables keep their old columns.
     */
    public DatabaseHelper(Context context, int version) {
        super(context, "chats.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // photo holds PNG bytes or NULL; status is 1 for a group.
        db.execSQL("CREATE TABLE titles (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, photo BLOB,"
                + " count INTEGER, date TEXT, number TEXT, status INTEGER)");
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT,"
                + " date TEXT, chat_id INTEGER, data TEXT, type TEXT, media_path TEXT)");
        // The autoincrement id keeps the lines in the order they were inserted.
        db.execSQL("CREATE TABLE temp_lines (id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT)");
        db.execSQL("CREATE TABLE temp_old_lines (id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
