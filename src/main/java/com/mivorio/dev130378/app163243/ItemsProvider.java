/*
 * Exposes one SQLite table through the ContentProvider calls; every call goes to that table
 * whatever the URI's path, and the helper opens the database file only on first use.
 */
package com.mivorio.dev130378.app163243;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the feed items of ItemsContract.CONTENT_URI in one SQLite table. Dates are text in
 * DateFormatter's form, so they compare in time order.
 */
public class ItemsProvider extends ContentProvider {
    private static final String TABLE = "items";
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // At version 1, onCreate builds the table only when the database file is new, and
        // onUpgrade leaves an existing table as it is.
        mHelper = new SQLiteOpenHelper(getContext(), "rss.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " title TEXT, guid TEXT, link TEXT, description TEXT, content TEXT, encoded TEXT, pubdate TEXT,"
                        + " updated TEXT, thumb TEXT, media_link TEXT, channel_image TEXT, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order go to SQLite unchanged, with no grouping or having
        // clause.
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the given URI, e.g. row 7 gives .../items/7;
        // SQLiteDatabase.insert returns -1 on failure, and that is appended the same way.
        return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; the number of removed rows is returned.
        return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
