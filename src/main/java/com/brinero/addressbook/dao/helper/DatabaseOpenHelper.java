/*
 * Creates and upgrades the address book's SQLite schema: contacts, a one-column listChoice table,
 * groups links and a userDatas table with the same columns as contacts. onCreate builds the first
 * two tables and seeds listChoice with a "0" row. It then calls onUpgrade with old version -1,
 * which builds the other two tables, so a fresh install gets all four. On a real upgrade,
 * onUpgrade adds only the tables that the stored version lacks.
 */
package com.brinero.addressbook.dao.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_GROUPS = "groups";
    public static final String TABLE_USER_DATAS = "userDatas";
    public static final String TABLE_LIST_VIEW_DISPLAY_CHOICE = "listChoice";

    public static final String DATABASE_NAME = "ContactDB";
    public static final int DATABASE_VERSION = 3;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createQuery = "CREATE TABLE "+ TABLE_CONTACTS+" (id integer primary key autoincrement,"+
                "name TEXT,"+
                "phone TEXT,"+
                "mail TEXT,"+
                "street TEXT,"+
                "city TEXT,"+
                "job TEXT,"+
                "note TEXT,"+
                "photo BLOB"+
                ");";

        sqLiteDatabase.execSQL(createQuery);
        createQuery = "CREATE TABLE "+ TABLE_LIST_VIEW_DISPLAY_CHOICE +" (id integer primary key autoincrement,"+
                "choice TEXT"+
                ");";
        sqLiteDatabase.execSQL(createQuery);
        ContentValues values = new ContentValues();
        values.put("choice", "0");
        // Seeds the row that DatabaseConnector.getChoice reads, so its first read returns "0".
        sqLiteDatabase.insert(TABLE_LIST_VIEW_DISPLAY_CHOICE, null, values);

        // Passing -1 as the old version selects the branch that creates groups and userDatas on a
        // new database.
        this.onUpgrade(sqLiteDatabase, -1, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String createQuery;
        if(oldVersion==(-1)) {
            // groups has no key, so the same contact and group pair can be inserted twice unless
            // the caller checks first.
            createQuery = "CREATE TABLE "+ TABLE_GROUPS+" ("+
                    "contact_fk TEXT,"+
                    "groupsType TEXT"+
                    ");";
            sqLiteDatabase.execSQL(createQuery);
            createQuery = "CREATE TABLE "+ TABLE_USER_DATAS+" (id integer primary key autoincrement,"+
                    "name TEXT,"+
                    "phone TEXT,"+
                    "mail TEXT,"+
                    "street TEXT,"+
                    "city TEXT,"+
                    "job TEXT,"+
                    "note TEXT,"+
                    "photo BLOB"+
                    ");";
            sqLiteDatabase.execSQL(createQuery);
        } else {
            // The stored version is still the old one while onUpgrade runs, so this switches on
            // the version that follows it. Case 2 has no break and falls into case 3: from version
            // 1, both groups and userDatas are created; from version 2, only userDatas is created.
            switch(sqLiteDatabase.getVersion()+1) {
                case 2:
                    createQuery = "CREATE TABLE "+ TABLE_GROUPS+" ("+
                            "contact_fk TEXT,"+
                            "groupsType TEXT"+
                            ");";
                    sqLiteDatabase.execSQL(createQuery);
                case 3:
                    createQuery = "CREATE TABLE "+ TABLE_USER_DATAS+" (id integer primary key autoincrement,"+
                            "name TEXT,"+
                            "phone TEXT,"+
                            "mail TEXT,"+
                            "street TEXT,"+
                            "city TEXT,"+
                            "job TEXT,"+
                            "note TEXT,"+
                            "photo BLOB"+
                            ");";
                    sqLiteDatabase.execSQL(createQuery);
                    break;
            }
        }
    }
}
