/*
 * Checks DatabaseConnector against a real SQLite file named ContactDB under Robolectric. The tests
 * cover table creation and upgrade, contact storage and lookup, groups, the choice value, export
 * and the user card. The helper column reads every row and then closes the cursor, so each query
 * is consumed exactly once. rawDatabase opens the same file directly to see what was actually
 * written, bypassing the connector. The cursor-returning selects used after writes are preceded by
 * db.open(), as idOf does.
 */
package com.brinero.addressbook.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinero.addressbook.dom.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConnectorTest {
    private Context context;
    private DatabaseConnector db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseConnector(context);
    }

    /**
     * Fills the other fields with fixed one-letter values and no photo, so only the name and phone
     * vary between contacts.
     */
    private void insert(String name, String phone) {
        db.insertContact(name, phone, "m", "s", "c", "j", "n", null);
    }

    /** Reads one column of every row, then closes the cursor. */
    private static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow makes a misspelt column fail at once rather than read index
            // -1.
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }

    private static List<String> tables(SQLiteDatabase database) {
        // Filtering to the four app tables leaves out sqlite_sequence and android_metadata, which
        // SQLite and Android add themselves. Ordering by name gives the alphabetical list the
        // asserts compare.
        return column(database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name IN ('contacts', 'listChoice', 'groups', 'userDatas') ORDER BY name", null), "name");
    }

    private SQLiteDatabase rawDatabase() {
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE.
        return SQLiteDatabase.openDatabase(context.getDatabasePath("ContactDB").getPath(), null, 0);
    }

    private String idOf(String name) {
        db.open();
        // Takes the first match of a name search over all contacts; it throws
        // IndexOutOfBoundsException when no contact matches.
        return column(db.selectList(name, 0), "id").get(0);
    }

    @Test
    public void freshInstallCreatesEveryTableAndAVersionOneDatabaseGainsTheMissingOnes() {
        db.open();
        db.close();
        SQLiteDatabase fresh = rawDatabase();
        assertEquals(List.of("contacts", "groups", "listChoice", "userDatas"), tables(fresh));
        // A fresh database is seeded with exactly one listChoice row holding "0".
        assertEquals(List.of("0"), column(fresh.rawQuery("SELECT choice FROM listChoice", null), "choice"));
        fresh.close();

        context.deleteDatabase("ContactDB");
        // Builds a version-1 file holding only contacts and listChoice. Opening it through the
        // connector must add groups and userDatas and raise the version to 3.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ContactDB"), null);
        old.execSQL("CREATE TABLE contacts (id integer primary key autoincrement, name TEXT, phone TEXT,"
                + " mail TEXT, street TEXT, city TEXT, job TEXT, note TEXT, photo BLOB)");
        old.execSQL("CREATE TABLE listChoice (id integer primary key autoincrement, choice TEXT)");
        old.setVersion(1);
        old.close();
        db.open();
        db.close();
        SQLiteDatabase upgraded = rawDatabase();
        assertEquals(List.of("contacts", "groups", "listChoice", "userDatas"), tables(upgraded));
        assertEquals(3, upgraded.getVersion());
        upgraded.close();
    }

    @Test
    public void contactsAreStoredNormalizedListedByNameAndChangedById() {
        insert("Zoe", "06 12\t34");
        insert("O'Neil", "0700");
        insert("Adam", "0800");
        // Names come back sorted, with the apostrophe in O'Neil stored as a backtick.
        assertEquals(List.of("Adam", "O`Neil", "Zoe"), column(db.selectContact(), "name"));
        String zoe = idOf("Zoe");
        // The space and tab are stripped, so "06 12\t34" is stored as "061234"; the update at 359
        // likewise turns "09 99" into "0999".
        assertEquals(List.of("061234"), column(db.getContactById(zoe), "phone"));

        db.updateContact(zoe, "Zoe B", "09 99", "m", "s", "c", "j", "n", null);
        assertEquals(List.of("Zoe B"), column(db.getContactById(zoe), "name"));
        assertEquals(List.of("0999"), column(db.getContactById(zoe), "phone"));

        db.deleteContact(zoe);
        assertEquals(List.of("Adam", "O`Neil"), column(db.selectContact(), "name"));
    }

    @Test
    public void searchMatchesNamesInAllContactsOrInOneGroup() {
        insert("Anna", "1");
        insert("Hanna", "2");
        insert("Bob", "3");
        db.insertContactToGroup(idOf("Hanna"), "friends");
        db.insertContactToGroup(idOf("Bob"), "friends");
        db.open();
        // "nna" matches inside both Anna and Hanna. With 2 only Hanna, the one match in friends,
        // comes back, and with 1 none do.
        assertEquals(List.of("Anna", "Hanna"), column(db.selectList("nna", 0), "name"));
        assertEquals(List.of("Hanna"), column(db.selectList("nna", 2), "name"));
        assertEquals(List.of(), column(db.selectList("nna", 1), "name"));
    }

    @Test
    public void controlContactFindsTheContactByNameAndSpacedPhone() {
        insert("Ann", "0612");
        // The stored "0612" matches the spaced "06 12", so the lookup strips spaces from its phone
        // argument before comparing.
        assertEquals(List.of("Ann"), column(db.controlContact("Ann", "06 12"), "name"));
        assertEquals(List.of(), column(db.controlContact("Ann", "0613"), "name"));
    }

    @Test
    public void choiceIsReadBackAfterAnUpdate() {
        db.updateChoice("1", "2");
        db.open();
        assertEquals("2", db.getChoice());
    }

    @Test
    public void groupsHoldEachPairOnceAndLoseItOnDelete() {
        insert("Ann", "1");
        String ann = idOf("Ann");
        db.insertContactToGroup(ann, "family");
        // Adding the same contact and group pair twice must still list Ann only once in family.
        db.insertContactToGroup(ann, "family");
        db.insertContactToGroup(ann, "colleagues");
        assertEquals(List.of("Ann"), column(db.getContactsOfGroup("family"), "name"));

        db.deleteContactFromGroup(ann, "family");
        assertEquals(List.of(), column(db.getContactsOfGroup("family"), "name"));
        assertEquals(List.of("Ann"), column(db.getContactsOfGroup("colleagues"), "name"));
    }

    @Test
    public void callerIsFoundByPartOfTheNumber() {
        insert("Ann", "0612345");
        insert("Bob", "0799");
        db.open();
        // "1234" is a middle part of "0612345", so the lookup matches anywhere in the number.
        assertEquals(List.of("Ann"), column(db.getContactByPhoneNumber("1234"), "name"));
    }

    @Test
    public void exportGivesTheHeaderThenOneLineAContactInNameOrder() {
        insert("Bob", "2");
        insert("Ann", "1");
        db.open();
        // Rows follow name order, not id order, so Ann (id 2) comes before Bob (id 1), and each
        // phone is prefixed with "*".
        assertEquals("id;name;phone;mail;street;city;job;note\n"
                + "2;Ann;*1;m;s;c;j;n\n"
                + "1;Bob;*2;m;s;c;j;n\n", db.getContactsToExport());
    }

    @Test
    public void userCardIsNullUntilSavedAndKeepsOnlyTheLastSave() {
        assertNull(db.getUserData());
        db.insertUserDatas("Me", "01", "m", "s", "c", "j", "n", null);
        db.insertUserDatas("Me'2", "02 03", "m2", "s2", "c2", "j2", "n2", new byte[]{7});
        Contact me = db.getUserData();
        assertEquals("Me`2", me.getName());
        assertEquals("0203", me.getPhone());
        assertEquals("n2", me.getNote());
        assertArrayEquals(new byte[]{7}, me.getPhoto());
        SQLiteDatabase database = rawDatabase();
        assertEquals(List.of("Me`2"), column(database.rawQuery("SELECT name FROM userDatas", null), "name"));
        database.close();
    }
}
