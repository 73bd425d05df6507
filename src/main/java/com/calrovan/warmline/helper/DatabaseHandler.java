/*
 * Stores contacts, call records, M entries and chat messages in one local SQLite database, and
 * turns rows into User, CallItem and Msg objects and back. As a SQLiteOpenHelper, the class builds
 * four independent tables in onCreate, and onUpgrade drops and rebuilds all of them, so any rise
 * in DATABASE_VERSION erases the stored data. Each insert, update and query method asks the helper
 * for a database handle, runs one statement or one cursor pass, and then closes its cursor.
 * Readers rebuild model objects by column position, so each CREATE TABLE column order, each
 * projection array and each getString index must stay in step. Contacts and calls are filtered by
 * level, flags and identifier, while messages are updated and found by their MESSAGE_ID text
 * rather than by the row key.
 */
package com.calrovan.warmline.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calrovan.warmline.models.CallItem;
import com.calrovan.warmline.models.Msg;
import com.calrovan.warmline.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper opens the database file lazily, on the first getReadableDatabase or
 * getWritableDatabase call. That first call is when onCreate runs for a new file, or onUpgrade
 * runs for a file with an older stored version.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    public static final int DATABASE_VERSION = 36;

    // Database Name
    public static final String DATABASE_NAME = "WarmlineDB.db";

    // Table names
    public static final String CONTACTS_TABLE_NAME = "contacts";
    /**
     * M rows keep only the identity fields, a message direction and a level. They have no call
     * flag, time or missed call column, so the M readers build Users with those fields unset.
     */
    public static final String M_TABLE_NAME = "m";
    /**
     * Calls has the contact columns minus message direction, so in SELECT * order its level sits
     * at position 8, not 9 as in contacts.
     */
    public static final String CALLS_TABLE_NAME = "calls";
    /**
     * Messages are keyed for lookup and update by MESSAGE_ID, the message's own identifier text,
     * and not by the integer row key MESSAGE_COLUMN_ID.
     */
    public static final String MESSAGE_TABLE_NAME = "messages";

    // Contacts Table Columns names
    public static final String CONTACTS_COLUMN_ID = "contacts_id", CONTACTS_COLUMN_JSON_ID = "contacts_json_id",
        CONTACTS_COLUMN_MOBILE = "contacts_mobile", CONTACTS_COLUMN_FULLNAME = "contacts_fullname",
        CONTACTS_COLUMN_IDENTIFIER = "contacts_identifier", CONTACTS_COLUMN_IO_CALL_FLAG = "contacts_io_call_flag",
        CONTACTS_COLUMN_TIME = "contacts_time", CONTACTS_COLUMN_MISSED_CALL = "contacts_missed_call", CONTACTS_COLUMN_DIRECTION_MESSAGE = "contacts_direction_message", CONTACTS_COLUMN_LEVEL = "contacts_level";

    // Table Columns names
    public static final String CALLS_COLUMN_ID = "calls_id", CALLS_COLUMN_JSON_ID = "calls_json_id",
        CALLS_COLUMN_MOBILE = "calls_mobile", CALLS_COLUMN_FULLNAME = "calls_fullname",
        CALLS_COLUMN_IDENTIFIER = "calls_identifier", CALLS_COLUMN_IO_CALL_FLAG = "calls_io_call_flag",
        CALLS_COLUMN_TIME = "calls_time", CALLS_COLUMN_MISSED_CALL = "calls_missed_call", CALLS_COLUMN_LEVEL = "calls_level";

    // Table Columns names
    public static final String M_COLUMN_ID = "m_id", M_COLUMN_JSON_ID = "m_json_id",
        M_COLUMN_MOBILE = "m_mobile", M_COLUMN_FULLNAME = "m_fullname",
        M_COLUMN_IDENTIFIER = "m_identifier", M_COLUMN_DIRECTION_MESSAGE = "m_direction_message", M_COLUMN_LEVEL = "m_level";

    // Message Table Columns names
    public static final String MESSAGE_COLUMN_ID = "message_column_id",
        MESSAGE_ID = "message_id", MESSAGE_SENDER_IDENTIFIER = "message_sender_identifier",
        MESSAGE_RECEIVER_IDENTIFIER = "message_receiver_identifier", MESSAGE_SEND_TIME = "message_send_time",
        MESSAGE_DELIVERED_TIME = "message_delivered_time", MESSAGE_MESSAGE_BODY = "message_message_body",
            MESSAGE_DELIVERY_STATUS = "message_delivery_status", MESSAGE_DIRECTION = "message_direction";

    /**
     * The null argument selects the default cursor factory. The version passed here is compared
     * with the version stored in the file, and a higher value here triggers onUpgrade.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions that SELECT * readers such as getAllContacts and
        // getCallsList depend on: the call flag is at 5, missed call at 7, direction at 8 and
        // level at 9. INTEGER PRIMARY KEY makes contacts_id an alias of the SQLite rowid, so an
        // insert that leaves it out gets the next key.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + CONTACTS_TABLE_NAME + "("
                + CONTACTS_COLUMN_ID + " INTEGER PRIMARY KEY," + CONTACTS_COLUMN_JSON_ID + " TEXT,"
                + CONTACTS_COLUMN_MOBILE + " TEXT," + CONTACTS_COLUMN_FULLNAME + " TEXT,"
                + CONTACTS_COLUMN_IDENTIFIER + " TEXT," + CONTACTS_COLUMN_IO_CALL_FLAG + " INTEGER,"
                + CONTACTS_COLUMN_TIME + " TEXT," + CONTACTS_COLUMN_MISSED_CALL + " INTEGER," + CONTACTS_COLUMN_DIRECTION_MESSAGE + " TEXT," + CONTACTS_COLUMN_LEVEL + " TEXT" + ");";

        // Here direction is at position 5 and level at 6. The M readers select six columns, so
        // they never reach the level.
        String CREATE_M_TABLE = "CREATE TABLE " + M_TABLE_NAME + "("
                + M_COLUMN_ID + " INTEGER PRIMARY KEY," + M_COLUMN_JSON_ID + " TEXT,"
                + M_COLUMN_MOBILE + " TEXT," + M_COLUMN_FULLNAME + " TEXT,"
                + M_COLUMN_IDENTIFIER + " TEXT," + M_COLUMN_DIRECTION_MESSAGE + " TEXT," + M_COLUMN_LEVEL + " TEXT" + ");";

        // Without a direction column, level is at position 8 here. This is why the calls readers
        // read level from index 8 whether they use SELECT * or a projection.
        String CREATE_CALLS_TABLE = "CREATE TABLE " + CALLS_TABLE_NAME + "("
                + CALLS_COLUMN_ID + " INTEGER PRIMARY KEY," + CALLS_COLUMN_JSON_ID + " TEXT,"
                + CALLS_COLUMN_MOBILE + " TEXT," + CALLS_COLUMN_FULLNAME + " TEXT,"
                + CALLS_COLUMN_IDENTIFIER + " TEXT," + CALLS_COLUMN_IO_CALL_FLAG + " INTEGER,"
                + CALLS_COLUMN_TIME + " TEXT," + CALLS_COLUMN_MISSED_CALL + " INTEGER," + CALLS_COLUMN_LEVEL + " TEXT" + ");";

        // message_id is declared TEXT with no UNIQUE constraint, so the same value can appear in
        // several rows. Direction is also declared TEXT, so an int stored in it is kept as its
        // decimal text.
        String CREATE_MESSAGES_TABLE = "CREATE TABLE " + MESSAGE_TABLE_NAME + "("
                + MESSAGE_COLUMN_ID + " INTEGER PRIMARY KEY," + MESSAGE_ID + " TEXT,"
                + MESSAGE_SENDER_IDENTIFIER + " TEXT," + MESSAGE_RECEIVER_IDENTIFIER + " TEXT,"
                + MESSAGE_SEND_TIME + " TEXT," + MESSAGE_DELIVERED_TIME + " TEXT,"
                + MESSAGE_MESSAGE_BODY + " TEXT," + MESSAGE_DELIVERY_STATUS + " TEXT," + MESSAGE_DIRECTION + " TEXT" + ");";

        // No table references another, so the creation order places no constraint on the four
        // statements.
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_CALLS_TABLE);
        db.execSQL(CREATE_MESSAGES_TABLE);
        db.execSQL(CREATE_M_TABLE);
    }

    /**
     * This runs whenever the stored version is lower than DATABASE_VERSION, for example 35 to 36,
     * and ignores both version numbers. Every table is dropped and recreated empty, so contacts,
     * calls, M entries and messages on the device are lost rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
        // IF EXISTS lets the drop succeed even when an older schema never had this table.
        db.execSQL("DROP TABLE IF EXISTS " + CALLS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + M_TABLE_NAME);
        // Create tables again
        onCreate(db);
    }

    /**
     * Adds a new contacts row without checking for an existing identifier. The key is assigned by
     * SQLite, so the User's own id is not written. The message direction column stays NULL until
     * setContactMessageDirection sets it, which keeps such a row out of the direction-filtered
     * readers.
     */
    public void addContact(User contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_JSON_ID, contact.getJsonID());
        values.put(CONTACTS_COLUMN_MOBILE, contact.getMobile());
        values.put(CONTACTS_COLUMN_FULLNAME, contact.getFullName());
        values.put(CONTACTS_COLUMN_IDENTIFIER, contact.getIdentifier());
        values.put(CONTACTS_COLUMN_IO_CALL_FLAG, contact.getIOCallFlag());
        values.put(CONTACTS_COLUMN_TIME, contact.getTime());
        values.put(CONTACTS_COLUMN_MISSED_CALL, contact.getMissedCallFlag());
        values.put(CONTACTS_COLUMN_LEVEL, contact.getLevel());

        // Inserting Row
        db.insert(CONTACTS_TABLE_NAME, null, values);
        // After this close, the next helper call reopens the database, so no connection is held
        // between calls.
        db.close(); // Closing database connection
    }

    /**
     * Reads every contacts row in table order and returns Users with id, identity fields, flags,
     * time and level filled, but message direction unset. An empty table gives an empty list. A
     * NULL call flag or missed call value makes Integer.parseInt throw NumberFormatException,
     * which ends the whole read.
     */
    public List<User> getAllContacts(){
        List<User> contactList = new ArrayList<>();
        // Select All Query
        String selectQueryContacts = "SELECT * FROM " + CONTACTS_TABLE_NAME;

        // A writable handle is requested even though the query only reads. Either kind of request
        // also creates or upgrades the file on first use.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQueryContacts, null);

        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {

            do {
                User contact = new User();
                // SELECT * returns columns in CREATE TABLE order, so positions 0 to 7 here are id,
                // json id, mobile, full name, identifier, io call flag, time and missed call. 8 is
                // the message direction, so level is read from 9.
                // Adding or reordering columns in onCreate shifts these indexes.
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                contact.setTime(cursor.getString(6));
                contact.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                contact.setLevel(cursor.getString(9));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        // The whole list is logged through User.toString on every call, so the log line grows with
        // the table.
        Log.i("TAGSLITE", contactList.toString());

        // return contact list
        return contactList;
    }

    /**
     * Empties the contacts table but keeps its schema, and leaves the calls, M and messages tables
     * untouched. The key column lacks AUTOINCREMENT, so after deleting every row the next
     * addContact gets key 1 again.
     */
    public void deleteAllContacts(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ CONTACTS_TABLE_NAME);
        db.close();
    }

    /**
     * The explicit nine-column projection leaves out message direction. Level therefore lands at
     * index 8 here, rather than the 9 that getAllContacts reads from SELECT *.
     */
    public List<User> getContactsByLevel(String level){
        List<User> contactList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf on a String argument resolves to valueOf(Object). A null level therefore
        // becomes the four-letter text null and matches only rows whose level was stored as that
        // text, not rows whose level is NULL.
        Cursor cursor = db.query(CONTACTS_TABLE_NAME, new String[]{CONTACTS_COLUMN_ID,
                        CONTACTS_COLUMN_JSON_ID, CONTACTS_COLUMN_MOBILE, CONTACTS_COLUMN_FULLNAME,
                CONTACTS_COLUMN_IDENTIFIER, CONTACTS_COLUMN_IO_CALL_FLAG, CONTACTS_COLUMN_TIME,
                        CONTACTS_COLUMN_MISSED_CALL, CONTACTS_COLUMN_LEVEL}, CONTACTS_COLUMN_LEVEL + "=?",
                new String[] { String.valueOf(level) }, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User contact = new User();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                contact.setTime(cursor.getString(6));
                contact.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                contact.setLevel(cursor.getString(8));

                contactList.add(contact);

                // Logs the running count once per row, so the last value logged equals the size of
                // the returned list.
                Log.i("GFGF", String.valueOf(contactList.size()));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return contactList;
    }

    /**
     * Does the same full-table read as getAllContacts but returns the concrete ArrayList type. It
     * reads only positions 0 to 7, so each User's level and message direction stay at whatever the
     * User constructor gives them.
     */
    public ArrayList<User> getAllContactsAsArrayList(){
        ArrayList<User> contactList = new ArrayList<>();
        // Select All Query
        String selectQueryContacts = "SELECT * FROM " + CONTACTS_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQueryContacts, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                User contact = new User();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                contact.setTime(cursor.getString(6));
                contact.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        Log.i("TAGSLITE", contactList.toString());

        // return contact list
        return contactList;
    }

    /**
     * Matches id against the identifier column, not contacts_id, after turning it into text. For
     * example, 42 binds the text 42 and finds the row whose identifier was stored as 42. Only the
     * first matching row is turned into a User.
     */
    public User getContactByID(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CONTACTS_TABLE_NAME, new String[]{CONTACTS_COLUMN_ID,
                        CONTACTS_COLUMN_JSON_ID, CONTACTS_COLUMN_MOBILE, CONTACTS_COLUMN_FULLNAME,
                        CONTACTS_COLUMN_IDENTIFIER, CONTACTS_COLUMN_IO_CALL_FLAG, CONTACTS_COLUMN_TIME,
                        CONTACTS_COLUMN_MISSED_CALL, CONTACTS_COLUMN_LEVEL}, CONTACTS_COLUMN_IDENTIFIER + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        // contact stays null when the query returns no rows, and that null is the only not-found
        // signal the caller receives.
        User contact = null;

        try {
            if (cursor.moveToFirst()) {
                contact = new User();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                contact.setTime(cursor.getString(6));
                contact.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                contact.setLevel(cursor.getString(8));
            }
        } finally {
            // The finally block closes the cursor even when a parseInt throws, for example on a
            // contact whose missed call column is NULL.
            cursor.close();
        }
        cursor.close();
        return contact;
    }

    /**
     * Updates by primary key, so the User must carry the contacts_id read back by one of the
     * reader methods. If its id matches no row, the update changes nothing and raises no error.
     * getCallsList keeps only flag values 1 and 2, so setting any other value drops the contact
     * from that list.
     */
    public void setIOContactFlag(User contact, int flag){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_IO_CALL_FLAG, flag);

        //update row
        db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_ID + " = ?",
                new String[] { String.valueOf(contact.getId()) });
        db.close();

    }

    /**
     * Unlike the other contact setters, this one keys on the identifier column, so every contacts
     * row sharing that identifier gets the new direction. The int goes into a TEXT column and is
     * stored as text, for example 1 becomes the text 1. The String.valueOf binding in the
     * direction readers compares against exactly that text.
     */
    public void setContactMessageDirection(User contact, int flag){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_DIRECTION_MESSAGE, flag);

        //update row
        db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_IDENTIFIER + " = ?",
                new String[] { String.valueOf(contact.getIdentifier()) });
        db.close();

    }

    /**
     * Returns M rows whose direction text equals the given int. Each User has only id, json id,
     * mobile, full name, identifier and direction set, because level is not in the projection. An
     * empty match gives an empty list.
     */
    public List<User> getMByMessageDirection(int direction) {
        List<User> contactList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(M_TABLE_NAME, new String[]{M_COLUMN_ID,
                        M_COLUMN_JSON_ID, M_COLUMN_MOBILE, M_COLUMN_FULLNAME,
                        M_COLUMN_IDENTIFIER, M_COLUMN_DIRECTION_MESSAGE}, M_COLUMN_DIRECTION_MESSAGE + "=?",
                new String[]{String.valueOf(direction)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User contact = new User();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setMessageDirection(Integer.parseInt(cursor.getString(5)));

                contactList.add(contact);

                Log.i("GFGF", String.valueOf(contactList.size()));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return contactList;
    }

    /**
     * Filters on both direction and level, but the projection stops at the direction column, so
     * the level used for matching is not copied into the returned Users. level is bound as given,
     * not through String.valueOf.
     */
    public List<User> getMByMessageDirectionAndLevel(int direction, String level) {
        List<User> contactList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(M_TABLE_NAME, new String[]{M_COLUMN_ID,
                        M_COLUMN_JSON_ID, M_COLUMN_MOBILE, M_COLUMN_FULLNAME,
                        M_COLUMN_IDENTIFIER, M_COLUMN_DIRECTION_MESSAGE}, M_COLUMN_DIRECTION_MESSAGE + "=? AND "
                        + M_COLUMN_LEVEL + "=?",
                new String[]{String.valueOf(direction), level}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User contact = new User();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setMessageDirection(Integer.parseInt(cursor.getString(5)));

                contactList.add(contact);

                Log.i("GFGF", String.valueOf(contactList.size()));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return contactList;
    }

    /**
     * The projection includes direction at index 8 but not level, so the returned Users have
     * direction set and level unset. Rows written by addContact alone have a NULL direction and
     * never match.
     */
    public List<User> getContactsByMessageDirection(int direction){
        List<User> contactList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CONTACTS_TABLE_NAME, new String[]{CONTACTS_COLUMN_ID,
                        CONTACTS_COLUMN_JSON_ID, CONTACTS_COLUMN_MOBILE, CONTACTS_COLUMN_FULLNAME,
                        CONTACTS_COLUMN_IDENTIFIER, CONTACTS_COLUMN_IO_CALL_FLAG, CONTACTS_COLUMN_TIME,
                        CONTACTS_COLUMN_MISSED_CALL, CONTACTS_COLUMN_DIRECTION_MESSAGE}, CONTACTS_COLUMN_DIRECTION_MESSAGE + "=?",
                new String[] { String.valueOf(direction) }, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User contact = new User();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                contact.setTime(cursor.getString(6));
                contact.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                contact.setMessageDirection(Integer.parseInt(cursor.getString(8)));

                contactList.add(contact);

                Log.i("GFGF", String.valueOf(contactList.size()));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return contactList;
    }


    /**
     * Selects all ten contact columns in table order, so here the indexes equal those of SELECT *:
     * direction at 8 and level at 9. Both filters must hold, and level is bound as given.
     */
    public List<User> getContactsByMessageDirectionAndLevel(int direction, String level){
        List<User> contactList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CONTACTS_TABLE_NAME, new String[]{CONTACTS_COLUMN_ID,
                        CONTACTS_COLUMN_JSON_ID, CONTACTS_COLUMN_MOBILE, CONTACTS_COLUMN_FULLNAME,
                        CONTACTS_COLUMN_IDENTIFIER, CONTACTS_COLUMN_IO_CALL_FLAG, CONTACTS_COLUMN_TIME,
                        CONTACTS_COLUMN_MISSED_CALL, CONTACTS_COLUMN_DIRECTION_MESSAGE, CONTACTS_COLUMN_LEVEL}, CONTACTS_COLUMN_DIRECTION_MESSAGE + "=? AND "
                + CONTACTS_COLUMN_LEVEL + "=?",
                new String[] { String.valueOf(direction), level }, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User contact = new User();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                contact.setTime(cursor.getString(6));
                contact.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                contact.setMessageDirection(Integer.parseInt(cursor.getString(8)));
                contact.setLevel(cursor.getString(9));

                contactList.add(contact);

                Log.i("GFGF", String.valueOf(contactList.size()));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return contactList;
    }

    /**
     * Reads the contacts table, not the calls table, and returns contacts whose call flag is 1 or
     * 2. A flag of 0, any other value or NULL excludes the row. The SELECT * positions put the
     * flag at 5 and missed call at 7, and level at 9 is not read.
     */
    public List<User> getCallsList(){
        List<User> contactList = new ArrayList<>();
        // Contacts with an incoming or outgoing call flag set
        String selectQueryContacts = "SELECT * FROM " + CONTACTS_TABLE_NAME + " WHERE " + CONTACTS_COLUMN_IO_CALL_FLAG + " = 1 OR "
                + CONTACTS_COLUMN_IO_CALL_FLAG  + " = 2";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQueryContacts, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                User contact = new User();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                contact.setTime(cursor.getString(6));
                contact.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));

                contactList.add(contact);

                Log.i("GFGF", String.valueOf(contactList.size()));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return contactList;
    }

    /**
     * Stores the time text exactly as passed and keys the update on contacts_id. Nothing here
     * parses or compares times.
     */
    public void setTimeInDB(User contact, String time){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_TIME, time);

        //update row
        db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_ID + " = ?",
                new String[] { String.valueOf(contact.getId()) });
        db.close();
    }

    /**
     * Keys on contacts_id, like setTimeInDB. The int goes into an INTEGER column, so
     * getAllContacts and getCallsList read it back as text and parse it.
     */
    public void setMissedCall(User contact, int missedCall){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_MISSED_CALL, missedCall);

        //update row
        db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_ID + " = ?",
                new String[] { String.valueOf(contact.getId()) });
        db.close();
    }

    /**
     * Matches the calls identifier column against id as text and returns the first row the query
     * yields. When one identifier has several calls, which row comes first is not fixed, since the
     * query has no ORDER BY. A matching row must exist, because the fields are read without
     * checking whether moveToFirst succeeded. On an empty cursor, getString throws instead of
     * returning null. Level is not selected.
     */
    public CallItem getCallByID(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CALLS_TABLE_NAME, new String[]{CALLS_COLUMN_ID,
                        CALLS_COLUMN_JSON_ID, CALLS_COLUMN_MOBILE, CALLS_COLUMN_FULLNAME,
                        CALLS_COLUMN_IDENTIFIER, CALLS_COLUMN_IO_CALL_FLAG, CALLS_COLUMN_TIME,
                        CALLS_COLUMN_MISSED_CALL}, CALLS_COLUMN_IDENTIFIER + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        CallItem contact = new CallItem();
        contact.setId(Integer.parseInt(cursor.getString(0)));
        contact.setJsonID(cursor.getString(1));
        contact.setMobile(cursor.getString(2));
        contact.setFullName(cursor.getString(3));
        contact.setIdentifier(cursor.getString(4));
        contact.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
        contact.setTime(cursor.getString(6));
        contact.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));

        cursor.close();
        return contact;
    }

    /**
     * Returns true when no M row has this identifier and false when one or more do, so true means
     * the identifier is absent. The matching rows are fully parsed into Users before the list is
     * counted.
     */
    public boolean checkMByID(int id) {
        List<User> contactList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(M_TABLE_NAME, new String[]{M_COLUMN_ID,
                        M_COLUMN_JSON_ID, M_COLUMN_MOBILE, M_COLUMN_FULLNAME,
                        M_COLUMN_IDENTIFIER, M_COLUMN_DIRECTION_MESSAGE}, M_COLUMN_IDENTIFIER + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User contact = new User();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setJsonID(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setFullName(cursor.getString(3));
                contact.setIdentifier(cursor.getString(4));
                contact.setMessageDirection(Integer.parseInt(cursor.getString(5)));

                contactList.add(contact);

                Log.i("GFGF", String.valueOf(contactList.size()));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // For example, after addUserToM with identifier 7, checkMByID(7) finds one row, the list
        // size is 1, and the method returns false.
        return contactList.size() <= 0;
    }

    /**
     * Appends an M row without checking the identifier. checkMByID is the call that tests whether
     * an identifier is already present. Direction and level are copied from the User, and the key
     * is assigned by SQLite.
     */
    public void addUserToM(User contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_COLUMN_JSON_ID, contact.getJsonID());
        values.put(M_COLUMN_MOBILE, contact.getMobile());
        values.put(M_COLUMN_FULLNAME, contact.getFullName());
        values.put(M_COLUMN_IDENTIFIER, contact.getIdentifier());
        values.put(M_COLUMN_DIRECTION_MESSAGE, contact.getMessageDirection());
        values.put(M_COLUMN_LEVEL, contact.getLevel());

        // Inserting Row
        db.insert(M_TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Each call appends a new calls row, so one identifier collects one row per call, and
     * getCallsByIdentifier later returns all of them. Message direction has no column here, so the
     * User's direction is not stored.
     */
    public void addUserToCalls(User contact){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CALLS_COLUMN_JSON_ID, contact.getJsonID());
        values.put(CALLS_COLUMN_MOBILE, contact.getMobile());
        values.put(CALLS_COLUMN_FULLNAME, contact.getFullName());
        values.put(CALLS_COLUMN_IDENTIFIER, contact.getIdentifier());
        values.put(CALLS_COLUMN_IO_CALL_FLAG, contact.getIOCallFlag());
        values.put(CALLS_COLUMN_TIME, contact.getTime());
        values.put(CALLS_COLUMN_MISSED_CALL, contact.getMissedCallFlag());
        values.put(CALLS_COLUMN_LEVEL, contact.getLevel());

        // Inserting Row
        db.insert(CALLS_TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Level is at index 8 because the calls projection follows the table order, which has no
     * direction column. Rows come back in SQLite's default order, which is not guaranteed without
     * ORDER BY.
     */
    public List<CallItem> getAllCallsByLevel(String level){
        List<CallItem> callItemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CALLS_TABLE_NAME, new String[]{CALLS_COLUMN_ID,
                CALLS_COLUMN_JSON_ID, CALLS_COLUMN_MOBILE, CALLS_COLUMN_FULLNAME,
                CALLS_COLUMN_IDENTIFIER, CALLS_COLUMN_IO_CALL_FLAG, CALLS_COLUMN_TIME,
                CALLS_COLUMN_MISSED_CALL, CALLS_COLUMN_LEVEL}, CALLS_COLUMN_LEVEL + "=?",
                new String[] { String.valueOf(level) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            do {
                CallItem callitem = new CallItem();
                callitem.setId(Integer.parseInt(cursor.getString(0)));
                callitem.setJsonID(cursor.getString(1));
                callitem.setMobile(cursor.getString(2));
                callitem.setFullName(cursor.getString(3));
                callitem.setIdentifier(cursor.getString(4));
                callitem.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                callitem.setTime(cursor.getString(6));
                callitem.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                callitem.setLevel(cursor.getString(8));

                // Adding call to list
                callItemList.add(callitem);
            } while (cursor.moveToNext());
        }

        // The full list is logged on every call, after the loop and before the cursor is closed.
        Log.i("CALLITEMLIST", callItemList.toString());

        cursor.close();
        db.close();
        return callItemList;
    }

    /**
     * Reads every calls row by SELECT * positions 0 to 7. CallItem level stays unset even though
     * the column exists at position 8.
     */
    public List<CallItem> getAllCalls() {
        List<CallItem> callItemList = new ArrayList<>();
        // Select All Query
        String selectQueryCalls = "SELECT * FROM " + CALLS_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQueryCalls, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CallItem callItem = new CallItem();
                callItem.setId(Integer.parseInt(cursor.getString(0)));
                callItem.setJsonID(cursor.getString(1));
                callItem.setMobile(cursor.getString(2));
                callItem.setFullName(cursor.getString(3));
                callItem.setIdentifier(cursor.getString(4));
                callItem.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                callItem.setTime(cursor.getString(6));
                callItem.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));

                // Adding call to list
                callItemList.add(callItem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        Log.i("TAG", callItemList.toString());

        // return call list
        return callItemList;
    }

    /**
     * The identifier is passed as a selection argument rather than spliced into the query text.
     * String.valueOf turns a null identifier into the text null, so it matches only rows stored
     * with that text.
     */
    public List<CallItem> getCallsByIdentifier(String identifier){
        List<CallItem> callItems = new ArrayList<>();

        String selectQueryContacts = "SELECT * FROM " + CALLS_TABLE_NAME + " WHERE " + CALLS_COLUMN_IDENTIFIER + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQueryContacts, new String[] { String.valueOf(identifier) });

        if (cursor.moveToFirst()) {
            do {
                CallItem callItem = new CallItem();
                callItem.setId(Integer.parseInt(cursor.getString(0)));
                callItem.setJsonID(cursor.getString(1));
                callItem.setMobile(cursor.getString(2));
                callItem.setFullName(cursor.getString(3));
                callItem.setIdentifier(cursor.getString(4));
                callItem.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                callItem.setTime(cursor.getString(6));
                callItem.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));

                // Adding call to list
                callItems.add(callItem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        Log.i("TAG", callItems.toString());

        // return call list
        return callItems;
    }

    /**
     * Both values are bound as given. Only rows matching both the identifier and the level are
     * returned, with level read from index 8.
     */
    public List<CallItem> getCallsByIdentifierAndLevel(String identifier, String level){
        List<CallItem> callItemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CALLS_TABLE_NAME, new String[]{CALLS_COLUMN_ID,
                        CALLS_COLUMN_JSON_ID, CALLS_COLUMN_MOBILE, CALLS_COLUMN_FULLNAME,
                        CALLS_COLUMN_IDENTIFIER, CALLS_COLUMN_IO_CALL_FLAG, CALLS_COLUMN_TIME,
                        CALLS_COLUMN_MISSED_CALL, CALLS_COLUMN_LEVEL}, CALLS_COLUMN_IDENTIFIER + "=? AND " + CALLS_COLUMN_LEVEL + "=?",
                new String[] { identifier, level }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            do {
                CallItem callitem = new CallItem();
                callitem.setId(Integer.parseInt(cursor.getString(0)));
                callitem.setJsonID(cursor.getString(1));
                callitem.setMobile(cursor.getString(2));
                callitem.setFullName(cursor.getString(3));
                callitem.setIdentifier(cursor.getString(4));
                callitem.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                callitem.setTime(cursor.getString(6));
                callitem.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                callitem.setLevel(cursor.getString(8));

                // Adding call to list
                callItemList.add(callitem);
            } while (cursor.moveToNext());
        }

        Log.i("CALLITEMLIST", callItemList.toString());

        cursor.close();
        db.close();
        return callItemList;
    }

    /**
     * Inserts one row per call with no check on MESSAGE_ID. Storing the same message twice gives
     * two rows, which the MESSAGE_ID-keyed setters then update together. Direction is kept as text
     * because its column is declared TEXT.
     */
    public void addMessage(Msg msg) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, msg.getMessageID());
        values.put(MESSAGE_SENDER_IDENTIFIER, msg.getSenderIdentifier());
        values.put(MESSAGE_RECEIVER_IDENTIFIER, msg.getReceiverIdentifier());
        values.put(MESSAGE_SEND_TIME, msg.getSendTime());
        values.put(MESSAGE_DELIVERED_TIME, msg.getDeliveredTime());
        values.put(MESSAGE_MESSAGE_BODY, msg.getMessageBody());
        values.put(MESSAGE_DELIVERY_STATUS, msg.getDeliverStatus());
        values.put(MESSAGE_DIRECTION, msg.getDirection());

        db.insert(MESSAGE_TABLE_NAME, null, values);
        Log.i("ADDED", "MESSAGE");
        db.close(); // Closing database connection
    }

    /**
     * Returns every message in SQLite's default row order, with all nine columns read from the
     * SELECT * positions. An empty table gives an empty list.
     */
    public List<Msg> getAllMessages() {
        List<Msg> messagesList = new ArrayList<>();

        String selectQueryMessages = "SELECT * FROM " + MESSAGE_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQueryMessages, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Msg msg = new Msg();
                msg.setId(Integer.parseInt(cursor.getString(0)));
                msg.setMessageID(cursor.getString(1));
                msg.setSenderIdentifier(cursor.getString(2));
                msg.setReceiverIdentifier(cursor.getString(3));
                msg.setSendTime(cursor.getString(4));
                msg.setDeliveredTime(cursor.getString(5));
                msg.setMessageBody(cursor.getString(6));
                msg.setDeliverStatus(cursor.getString(7));
                // Direction comes back as text and is parsed, so a row with a NULL direction makes
                // parseInt throw and ends the whole read.
                msg.setDirection(Integer.parseInt(cursor.getString(8)));

                messagesList.add(msg);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        Log.i("TAG", messagesList.toString());

        // return message list
        return messagesList;
    }

    /**
     * Changes the direction of every row whose MESSAGE_ID equals the given message's id. If none
     * match, nothing changes and no error is raised.
     */
    public void setMessageDirection(Msg msg, int direction){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MESSAGE_DIRECTION, direction);

        //update row
        db.update(MESSAGE_TABLE_NAME, values, MESSAGE_ID + " = ?",
                new String[] { String.valueOf(msg.getMessageID()) });
        db.close();
    }

    /**
     * Keyed on MESSAGE_ID like setMessageDirection, so duplicate rows of one message all get the
     * same delivered time text.
     */
    public void setMessageDeliveredTime(Msg msg, String deliveredTime){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MESSAGE_DELIVERED_TIME, deliveredTime);

        //update row
        db.update(MESSAGE_TABLE_NAME, values, MESSAGE_ID + " = ?",
                new String[] { String.valueOf(msg.getMessageID()) });
        db.close();
    }

    /**
     * The status is stored as free text, and nothing here restricts which values are allowed.
     */
    public void setMessageDeliveryStatus(Msg msg, String deliveryStatus){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MESSAGE_DELIVERY_STATUS, deliveryStatus);

        //update row
        db.update(MESSAGE_TABLE_NAME, values, MESSAGE_ID + " = ?",
                new String[] { String.valueOf(msg.getMessageID()) });
        db.close();
    }

    /**
     * Returns the first row with this MESSAGE_ID. As in getCallByID, a matching row must exist,
     * because the fields are read without checking whether moveToFirst succeeded.
     */
    public Msg getMessageByMessageID(String messageID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(MESSAGE_TABLE_NAME, new String[]{MESSAGE_COLUMN_ID,
                        MESSAGE_ID, MESSAGE_SENDER_IDENTIFIER, MESSAGE_RECEIVER_IDENTIFIER,
                        MESSAGE_SEND_TIME, MESSAGE_DELIVERED_TIME, MESSAGE_MESSAGE_BODY,
                        MESSAGE_DELIVERY_STATUS, MESSAGE_DIRECTION}, MESSAGE_ID + "=?",
                new String[] { messageID }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        Msg msg = new Msg();
        msg.setId(Integer.parseInt(cursor.getString(0)));
        msg.setMessageID(cursor.getString(1));
        msg.setSenderIdentifier(cursor.getString(2));
        msg.setReceiverIdentifier(cursor.getString(3));
        msg.setSendTime(cursor.getString(4));
        msg.setDeliveredTime(cursor.getString(5));
        msg.setMessageBody(cursor.getString(6));
        msg.setDeliverStatus(cursor.getString(7));
        msg.setDirection(Integer.parseInt(cursor.getString(8)));
        cursor.close();
        db.close();
        return msg;
    }

    /**
     * Narrows the lookup to one receiver, so the same MESSAGE_ID stored for several receivers
     * gives the row for this one. A matching row must exist for the reads below to succeed.
     */
    public Msg getMessageByMessageIDAndReceierID(String messageID, String receiverID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(MESSAGE_TABLE_NAME, new String[]{MESSAGE_COLUMN_ID,
                        MESSAGE_ID, MESSAGE_SENDER_IDENTIFIER, MESSAGE_RECEIVER_IDENTIFIER,
                        MESSAGE_SEND_TIME, MESSAGE_DELIVERED_TIME, MESSAGE_MESSAGE_BODY,
                        MESSAGE_DELIVERY_STATUS, MESSAGE_DIRECTION}, MESSAGE_ID + "=? AND "
                        + MESSAGE_RECEIVER_IDENTIFIER + "=?",
                new String[] { messageID, receiverID }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        Msg msg = new Msg();
        msg.setId(Integer.parseInt(cursor.getString(0)));
        msg.setMessageID(cursor.getString(1));
        msg.setSenderIdentifier(cursor.getString(2));
        msg.setReceiverIdentifier(cursor.getString(3));
        msg.setSendTime(cursor.getString(4));
        msg.setDeliveredTime(cursor.getString(5));
        msg.setMessageBody(cursor.getString(6));
        msg.setDeliverStatus(cursor.getString(7));
        msg.setDirection(Integer.parseInt(cursor.getString(8)));
        cursor.close();
        db.close();
        return msg;
    }

    /**
     * Returns all messages addressed to this receiver in SQLite's default row order. Send time is
     * stored as text and is not used for ordering here.
     */
    public List<Msg> getMessagesByReceiverIdentifier(String messageReceiverIdentifier) {
        List<Msg> messagesList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(MESSAGE_TABLE_NAME, new String[]{MESSAGE_COLUMN_ID,
                MESSAGE_ID, MESSAGE_SENDER_IDENTIFIER, MESSAGE_RECEIVER_IDENTIFIER,
                MESSAGE_SEND_TIME, MESSAGE_DELIVERED_TIME, MESSAGE_MESSAGE_BODY,
                MESSAGE_DELIVERY_STATUS, MESSAGE_DIRECTION}, MESSAGE_RECEIVER_IDENTIFIER + "=?",
                new String[]{messageReceiverIdentifier}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Msg msg = new Msg();
                msg.setId(Integer.parseInt(cursor.getString(0)));
                msg.setMessageID(cursor.getString(1));
                msg.setSenderIdentifier(cursor.getString(2));
                msg.setReceiverIdentifier(cursor.getString(3));
                msg.setSendTime(cursor.getString(4));
                msg.setDeliveredTime(cursor.getString(5));
                msg.setMessageBody(cursor.getString(6));
                msg.setDeliverStatus(cursor.getString(7));
                msg.setDirection(Integer.parseInt(cursor.getString(8)));

                messagesList.add(msg);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return messagesList;
    }

    /**
     * direction is bound as its decimal text, for example 2 binds the text 2, which matches the
     * text stored by addMessage or setMessageDirection for that value.
     */
    public List<Msg> getMessagesByReceiverIdentifierAndDirection(String messageReceiverIdentifier, int direction) {
        List<Msg> messagesList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(MESSAGE_TABLE_NAME, new String[]{MESSAGE_COLUMN_ID,
                        MESSAGE_ID, MESSAGE_SENDER_IDENTIFIER, MESSAGE_RECEIVER_IDENTIFIER,
                        MESSAGE_SEND_TIME, MESSAGE_DELIVERED_TIME, MESSAGE_MESSAGE_BODY,
                        MESSAGE_DELIVERY_STATUS, MESSAGE_DIRECTION}, MESSAGE_RECEIVER_IDENTIFIER + "=? AND "
                + MESSAGE_DIRECTION + "=?",
                new String[]{messageReceiverIdentifier, String.valueOf(direction)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Msg msg = new Msg();
                msg.setId(Integer.parseInt(cursor.getString(0)));
                msg.setMessageID(cursor.getString(1));
                msg.setSenderIdentifier(cursor.getString(2));
                msg.setReceiverIdentifier(cursor.getString(3));
                msg.setSendTime(cursor.getString(4));
                msg.setDeliveredTime(cursor.getString(5));
                msg.setMessageBody(cursor.getString(6));
                msg.setDeliverStatus(cursor.getString(7));
                msg.setDirection(Integer.parseInt(cursor.getString(8)));

                messagesList.add(msg);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return messagesList;
    }
}
