/*
 * Stores the logged-in user as one JSON text row in the SQLite table "user", through a
 * SQLiteOpenHelper. addUser deletes every row and then inserts inside one transaction, queryUser
 * reads the newest row back with fastjson, and deleteAllUser empties the table. Each method is
 * synchronized and closes the helper when it is done, so every call opens the database again.
 */
package com.norrovel.dating.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.bean.profile.UserBean;

/**
 * Keeps the logged-in user in SQLite, as the JSON of its UserBean. There is at most one row.
 */
public class UniversalDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "universal.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_USER = "user";
    private static final String COLUMN_JSON = "json";

    public UniversalDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_JSON + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of DB_VERSION drops the table, and with it the stored user.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Returns the stored user, or null when none is stored or it cannot be read.
     */
    public synchronized UserBean queryUser() {
        SQLiteDatabase db = getReadableDatabase();
        // Newest first with a limit of 1 returns the latest row even if more than one exists.
        Cursor cursor = db.query(TABLE_USER, new String[]{COLUMN_JSON}, null, null, null, null, "_id DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                // JSON that fails to parse is caught below and the method returns null.
                return JSON.parseObject(cursor.getString(0), UserBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            // The database is closed after every call. The methods are synchronized, so one call's
            // close cannot fall inside another call on this helper.
            close();
        }
        return null;
    }

    /**
     * Replaces the stored user with the given one; null only clears it.
     */
    public synchronized void addUser(UserBean user) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting before the insert keeps at most one row. Both steps are in the transaction,
            // so a failed insert rolls the delete back.
            db.delete(TABLE_USER, null, null);
            if (user != null) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_JSON, JSON.toJSONString(user));
                db.insert(TABLE_USER, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    public synchronized void deleteAllUser() {
        // This delete runs outside a transaction.
        getWritableDatabase().delete(TABLE_USER, null, null);
        close();
    }
}
