/*
 * Keeps the app's file blacklist, file whitelist and extension blacklist in a local SQLite
 * database, with one table each holding an autoincrement id and a single text column. Each public
 * method opens the writable database through the helper and runs one insert, select-all or delete.
 * Callers pass paths and extensions as plain strings and get back row ids, row counts, a success
 * flag or a Cursor. Nothing stops the same value from being stored twice, and deleting by value
 * removes every matching row.
 */
package com.lorbevel.crystalclean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The database file is crystalclean.db at schema version 1; raising this number makes the
        // framework call onUpgrade on existing installs.
        super(context, "crystalclean.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE blacklist_files(id integer primary key AUTOINCREMENT, file TEXT)");
        db.execSQL("CREATE TABLE whitelist_files(id integer primary key AUTOINCREMENT, file TEXT)");
        db.execSQL("CREATE TABLE blacklist_extensions(id integer primary key AUTOINCREMENT, extension TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading drops all three tables and rebuilds them empty, so every saved list entry is
        // lost on a version change.
        db.execSQL("DROP TABLE IF EXISTS blacklist_files");
        db.execSQL("DROP TABLE IF EXISTS whitelist_files");
        db.execSQL("DROP TABLE IF EXISTS blacklist_extensions");
        onCreate(db);
    }

    // insert blacklist item in database, returning its row id (-1 if it failed)
    public long insertBlacklistItem(String file) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file", file);
        long result = db.insert("blacklist_files", null, contentValues);
        return result;
    }

    // insert whitelist item in database, returning its row id (-1 if it failed)
    public long insertWhitelistItem(String file) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file", file);
        long result = db.insert("whitelist_files", null, contentValues);
        return result;
    }

    // get all blacklist items from database
    public Cursor getBlacklistItems() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned Cursor and should close it; rows come with columns id and
        // file, in no guaranteed order since there is no ORDER BY.
        return db.rawQuery("select * from blacklist_files", null);
    }

    // get all whitelist items from database
    public Cursor getWhitelistItems() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from whitelist_files", null);
    }

    // delete blacklist item from database
    public int deleteBlacklistItem(String file) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were removed: 0 when the path is not stored, and more than 1 when
        // it was stored more than once.
        return db.delete("blacklist_files", "file = ?", new String[]{file});
    }

    // delete whitelist item from database
    public int deleteWhitelistItem(String file) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("whitelist_files", "file = ?", new String[]{file});
    }

    // delete blacklist item from database
    public int deleteBlacklistItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The int id is turned into a string only to fill the ? placeholder, so id 7 becomes the
        // argument "7".
        return db.delete("blacklist_files", "id = ?", new String[]{"" + id});
    }

    // delete whitelist item from database
    public int deleteWhitelistItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("whitelist_files", "id = ?", new String[]{"" + id});
    }

    // insert extension item in database
    public boolean insertBlacklistExtensionItem(String extension) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("extension", extension);
        long result = db.insert("blacklist_extensions", null, contentValues);
        // Unlike the file inserts, this one reports only success, as true for any row id other
        // than -1.
        return (result != -1);
    }

    // get all extensions from database
    public Cursor getBlacklistExtensions() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from blacklist_extensions", null);
    }

    // delete extension item from database
    public int deleteBlacklistExtensionItem(String extension) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("blacklist_extensions", "extension = ?", new String[]{extension});
    }
}
