/*
 * Keeps users as JSON rows in a local SQLite table keyed by id; each static call opens its own
 * helper on the app context and closes it when done.
 */
package com.weldemex.kuozhi.util.db.sqllite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.weldemex.kuozhi.bean.user.User;
import com.weldemex.kuozhi.ui.app.WeldemexApp;

public class SqliteUtil extends SQLiteOpenHelper {

    private SqliteUtil() {
        super(WeldemexApp.app, "weldemex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, at version 1.
        db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void saveUser(User user) {
        try (SqliteUtil helper = new SqliteUtil()) {
            // INSERT OR REPLACE on the primary key means saving a user whose id already exists
            // replaces that row.
            helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO users (id, json) VALUES (?, ?)", new Object[]{user.id, new Gson().toJson(user)});
        }
    }

    public static void clearUser(int userId) {
        try (SqliteUtil helper = new SqliteUtil()) {
            helper.getWritableDatabase().execSQL("DELETE FROM users WHERE id = ?", new Object[]{userId});
        }
    }
}
