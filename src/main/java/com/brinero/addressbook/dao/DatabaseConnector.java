/*
 * Wraps the app's SQLite database for contacts, contact-to-group links, a single stored user
 * profile, a list display setting and CSV export. Each method builds ContentValues or query
 * arguments and runs them through one SQLiteDatabase handle, which open() takes from
 * DatabaseOpenHelper. Write methods open the handle, run their statement and close it again. Most
 * readers return a live Cursor and leave the handle open for the caller to iterate. selectList,
 * getChoice, getContactByPhoneNumber and getContactsToExport do not call open() themselves and run
 * on the handle that an earlier open() set. Before storage, text fields have apostrophes turned
 * into backticks, and searches apply the same swap so that they match stored text.
 */
package com.brinero.addressbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinero.addressbook.dao.helper.DatabaseOpenHelper;
import com.brinero.addressbook.dom.Contact;

public class DatabaseConnector {
    /**
     * These table names match the tables that DatabaseOpenHelper creates; the raw SQL in
     * selectList and getContactsOfGroup also spells out the contacts and groups names.
     */
    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_GROUPS = "groups";
    public static final String TABLE_USER_DATAS = "userDatas";
    public static final String TABLE_LIST_VIEW_DISPLAY_CHOICE = "listChoice";

    public static final String DATABASE_NAME = "ContactDB";
    /**
     * Passed to DatabaseOpenHelper; raising it makes the helper run onUpgrade on an existing
     * database.
     */
    public static final int DATABASE_VERSION = 3;

    private DatabaseOpenHelper databaseOpenHelper;
    /**
     * Set by open(); close() closes it but keeps the reference, so a method that needs the
     * database calls open() again first.
     */
    private SQLiteDatabase database;

    Context context;

    public DatabaseConnector(Context context) {
        databaseOpenHelper = new DatabaseOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    /**
     * On first use, getWritableDatabase builds the schema through DatabaseOpenHelper.onCreate; it
     * runs onUpgrade when DATABASE_VERSION is above the stored version.
     */
    public void open() {
        database = databaseOpenHelper.getWritableDatabase();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    // LECTURE
    public Cursor selectContact() {
        // Returns every contact sorted by name; the Cursor reads through the open handle, so the
        // caller finishes with it before any close().
        String[] columns = new String[]{"id", "name", "phone", "mail", "street", "city", "job", "note", "photo"};
        open();
        return database.query(TABLE_CONTACTS, columns, null,
                null, null, null, "name ASC");
    }

    // INSERTION
    public void insertContact(String name, String phone, String mail, String street, String city, String job, String note, byte[] photo) {
        // Both steps strip whitespace, so "06 12 34" is stored as "061234"; updateContact,
        // insertUserDatas and controlContact normalize phones the same way, so lookups match.
        phone = phone.replace(" ", "");
        phone = phone.replaceAll("\\s+", "").trim();
        open();
        ContentValues newContact = new ContentValues();

        // Apostrophes become backticks, so "O'Neil" is stored as "O`Neil".
        newContact.put("name", name.replaceAll("'", "`"));
        newContact.put("phone", phone.replaceAll("'", "`"));
        newContact.put("mail", mail.replaceAll("'", "`"));
        newContact.put("street", street.replaceAll("'", "`"));
        newContact.put("city", city.replaceAll("'", "`"));
        newContact.put("job", job.replaceAll("'", "`"));
        newContact.put("note", note.replaceAll("'", "`"));
        newContact.put("photo", photo);

        database.insert(TABLE_CONTACTS, null, newContact);
        this.close();
    }

    // SUPPRESSION
    public void deleteContact(String id) {
        open();
        database.delete(TABLE_CONTACTS, "id" + "=?", new String[]{id});

        close();
    }

    // MODIFICATION
    public void updateContact(String id, String name, String phone, String mail, String street, String city, String job, String note, byte[] photo) {
        // Uses the same phone normalization as insertContact; every column, photo included, is
        // overwritten, so callers must pass the full record and not only the changed fields.
        phone = phone.replace(" ", "");
        phone = phone.replaceAll("\\s+", "").trim();
        ContentValues editContact = new ContentValues();
        editContact.put("name", name.replaceAll("'", "`"));
        editContact.put("phone", phone.replaceAll("'", "`"));
        editContact.put("mail", mail.replaceAll("'", "`"));
        editContact.put("street", street.replaceAll("'", "`"));
        editContact.put("city", city.replaceAll("'", "`"));
        editContact.put("job", job.replaceAll("'", "`"));
        editContact.put("note", note.replaceAll("'", "`"));
        editContact.put("photo", photo);
        open();
        database.update(TABLE_CONTACTS, editContact, "id" + "=?", new String[]{id});
        close();
    }

    // CHOICE
    public Cursor selectList(String searchText, int choice) {
        // Choice 0 searches all contacts whose name contains searchText; 1, 2 and 3 restrict the
        // search to family, friends or colleagues through the groups table, and any other nonzero
        // value keeps the family default. Example: searchText "an" with choice 2 binds "friends"
        // and "%an%".
        Cursor cursor;
        // Applies the same swap as the insert methods, so searching "O'N" finds the stored
        // "O`Neil".
        searchText = searchText.replace("'", "`");
        if (choice == 0) {
            String[] columns = new String[]{"id", "name", "phone", "mail", "street", "city", "job", "note", "photo"};

            cursor = database.query(TABLE_CONTACTS, columns, "name LIKE ?",
                    new String[]{"%" + searchText + "%"}, null, null, "name ASC");
        } else {
            String type = "family";
            switch (choice) {
                case 1:
                    type = "family";
                    break;
                case 2:
                    type = "friends";
                    break;
                case 3:
                    type = "colleagues";
                    break;
            }
            String[] args = new String[2];
            args[0] = type;
            args[1] = "%" + searchText + "%";
            // The subquery collects the contact ids linked to the group, and the outer query
            // filters those contacts by name.
            String sql = "SELECT * FROM contacts WHERE id IN (SELECT contact_fk FROM groups WHERE groupsType =?) and name LIKE ? order by name ASC";
            cursor = database.rawQuery(sql, args);
        }
        return cursor;
    }

    /**
     * id is the primary key, so the returned Cursor holds zero or one row and stays tied to the
     * open handle.
     */
    public Cursor getContactById(String key) {
        String[] columns = new String[]{"id", "name", "phone", "mail", "street", "city", "job", "note", "photo"};
        open();
        return database.query(TABLE_CONTACTS, columns, "id =?",
                new String[]{key}, null, null, "name ASC");
    }

    /**
     * Returns exact matches on name and phone after the same whitespace stripping and name
     * apostrophe swap that insertContact applies before storing.
     */
    public Cursor controlContact(String name, String phone) {
        String[] columns = new String[]{"id", "name", "phone", "mail", "street", "city", "job", "note", "photo"};
        if (name != null && !name.equalsIgnoreCase(null) && phone != null && !phone.equalsIgnoreCase(null)) {
            phone = phone.replace(" ", "");
            phone = phone.replaceAll("\\s+", "").trim();
            open();
            name = name.replace("'", "`");
        }
        return database.query(TABLE_CONTACTS, columns, "name=? AND phone=?",
                new String[]{String.valueOf(name), String.valueOf(phone)}, null, null, "name ASC");
    }

    /**
     * Reads the choice column of the first listChoice row; DatabaseOpenHelper seeds one row with
     * "0" when it creates the database. The handle must already be open.
     */
    public String getChoice() {
        String result;

        String[] columns = {"choice"};
        Cursor cursor = database.query(TABLE_LIST_VIEW_DISPLAY_CHOICE, columns, null,
                null, null, null, null);
        cursor.moveToFirst();
        result = cursor.getString(0).toString();
        cursor.close();

        return result;
    }

    /**
     * Stores the choice in the listChoice row with this id, opening and closing the handle around
     * the update.
     */
    public void updateChoice(String id, String choice) {
        ContentValues editChoice = new ContentValues();
        editChoice.put("choice", choice);
        open();
        database.update(TABLE_LIST_VIEW_DISPLAY_CHOICE, editChoice, "id"+"=?", new String[]{id});
        close();
    }

    // GROUPE
    public void insertContactToGroup(String idContact, String group) {
        // The groups table has no unique key, so this existence check is what keeps a contact from
        // being linked twice to the same group.
        this.open();
        Cursor cursor = this.getGroupOfContact(idContact, group);
        if(cursor.getCount()<1) {
            ContentValues newAssociation = new ContentValues();
            newAssociation.put("contact_fk", idContact);
            newAssociation.put("groupsType", group);
            database.insert(TABLE_GROUPS, null, newAssociation);
        }
        cursor.close();
        this.close();
    }

    /**
     * Returns the existing link rows for this contact and group on the handle that
     * insertContactToGroup has already opened.
     */
    private Cursor getGroupOfContact(String idContact, String group) {
        String[] columns = new String[]{"contact_fk", "groupsType"};
        return database.query(TABLE_GROUPS, columns, "contact_fk =? AND groupsType =?",
                new String[]{idContact, group}, null, null, "contact_fk ASC");
    }

    /**
     * Uses the same subquery as selectList without the name filter; it opens the handle and
     * returns the group's contacts sorted by name.
     */
    public Cursor getContactsOfGroup(String type) {
        String[] args = new String[1];
        args[0] = type;
        open();
        String sql = "SELECT * FROM contacts WHERE id IN (SELECT contact_fk FROM groups WHERE groupsType =?) order by name ASC";
        return database.rawQuery(sql, args);
    }

    /**
     * Matches any stored phone that contains phoneNumber, so "1234" finds "0612345"; stored phones
     * have no whitespace, so a phoneNumber with spaces can miss them. Only name and photo are
     * returned.
     */
    public Cursor getContactByPhoneNumber(String phoneNumber) {
        String[] columns = new String[]{"name", "photo"};
        return database.query(TABLE_CONTACTS, columns, "phone LIKE ?",
                new String[]{"%" + phoneNumber + "%"}, null, null, "name ASC");
    }

    // EXPORT TO CSV
    public String getContactsToExport() {
        // Builds the whole CSV in memory: a header line, then one semicolon-separated line per
        // contact sorted by name, with the photo left out.
        String[] columns = {"id", "name", "phone", "mail", "street", "city", "job", "note"};
        Cursor cursor = database.query(TABLE_CONTACTS, columns, null,
                null, null, null, "name ASC");
        // On an empty table moveToFirst fails and isAfterLast is already true, so only the header
        // is returned.
        cursor.moveToFirst();
        String toWrite = "id;name;phone;mail;street;city;job;note\n";
        while(!cursor.isAfterLast()) {
            String id = cursor.getString(0).toString();
            String name = cursor.getString(1);
            // Each phone gets an asterisk prefix, so row 1, Ann, 0612 gives "1;Ann;*0612;..."; a
            // null column appears as the text "null" through string concatenation.
            String phone = "*"+cursor.getString(2);
            String mail = cursor.getString(3);
            String street = cursor.getString(4);
            String city = cursor.getString(5);
            String job = cursor.getString(6);
            String note = cursor.getString(7);
            toWrite += id + ";" + name + ";" + phone + ";" + mail + ";" + street + ";" + city + ";" + job + ";" + note + "\n";
            cursor.moveToNext();
        }
        cursor.close();
        return toWrite;
    }

    // INSERTION
    public boolean insertUserDatas(String name, String phone, String mail, String street, String city, String job, String note, byte[] photo) {
        phone = phone.replace(" ", "");
        phone = phone.replaceAll("\\s+", "").trim();
        ContentValues newUserDatas = new ContentValues();

        newUserDatas.put("name", name.replaceAll("'", "`"));
        newUserDatas.put("phone", phone.replaceAll("'", "`"));
        newUserDatas.put("mail", mail.replaceAll("'", "`"));
        newUserDatas.put("street", street.replaceAll("'", "`"));
        newUserDatas.put("city", city.replaceAll("'", "`"));
        newUserDatas.put("job", job.replaceAll("'", "`"));
        newUserDatas.put("note", note.replaceAll("'", "`"));
        newUserDatas.put("photo", photo);
        // Deleting all rows before the insert leaves at most one profile in userDatas; any
        // exception in these steps makes the method return false.
        try {
            open();
            database.delete(TABLE_USER_DATAS, null, null);
            database.insert(TABLE_USER_DATAS, null, newUserDatas);
            this.close();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    // LECTURE
    public Contact getUserData() {
        // Returns the first userDatas row sorted by name as a Contact, or null when the table is
        // empty or any step throws.
        try {
            Contact userData = new Contact();
            String[] columns = new String[]{"id", "name", "phone", "mail", "street", "city", "job", "note", "photo"};
            open();

            Cursor cursor = database.query(TABLE_USER_DATAS, columns, null,
                    null, null, null, "name ASC");
            cursor.moveToFirst();

            if(cursor.getCount()>=1) {
                userData.setId(cursor.getString(0));
                userData.setName(cursor.getString(1));
                userData.setPhone(cursor.getString(2));
                userData.setMail(cursor.getString(3));
                userData.setStreet(cursor.getString(4));
                userData.setCity(cursor.getString(5));
                userData.setJob(cursor.getString(6));
                userData.setNote(cursor.getString(7));
                // Column 8 is the photo BLOB, so it is read as bytes and not as text.
                userData.setPhoto(cursor.getBlob(8));
            } else {
                userData = null;
            }
            cursor.close();
            close();
            return userData;
        } catch (Exception e) {
            return null;
        }
    }

    public void deleteContactFromGroup(String id, String group) {
        this.open();
        // Removes only the link between this contact and this group; the contact row stays in
        // contacts.
        database.delete(TABLE_GROUPS, "contact_fk" + "=? and groupsType=?", new String[]{id, group});
        close();
    }

}
