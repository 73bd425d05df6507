/*
 * Keeps the app's local SQLite data in four tables: contacts, calls, messages and a table named m.
 * Each public method opens the database from the helper, runs one insert, update or query, and
 * copies cursor columns by position into User, CallItem or Msg objects. Most of them close the
 * database before returning, so the next call reopens it. The first open of a fresh database runs
 * onCreate, and opening it under a different DATABASE_VERSION runs onUpgrade, which drops and
 * recreates every table. Rows have no links between tables, so contacts, m and calls are filled
 * and read independently even though they hold the same kinds of fields.
 */
package com.calrovan.rasline.helper;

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

/*
    This custom SQLITE class will help us to maintain all the operations like getting all users list from local database or inserting users to database or removing old users and inserting new updated users.
 */

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    public static final int DATABASE_VERSION = 36;

    // Database Name
    public static final String DATABASE_NAME = "WarmlineDB.db";

    // Users table name
    public static final String CONTACTS_TABLE_NAME = "contacts";

    // M table name
    public static final String M_TABLE_NAME = "m";

    // CALLS table name
    public static final String CALLS_TABLE_NAME = "calls";

    // Message table name
    public static final String MESSAGE_TABLE_NAME = "messages";

    // All columns for contacts table
    public static final String CONTACTS_COLUMN_ID = "contacts_id";
    /**
     * Although declared second, the level column is created last in onCreate, so readers that use
     * SELECT * find it at index 9, not 1.
     */
    public static final String CONTACTS_COLUMN_LEVEL = "contacts_level";
    public static final String CONTACTS_COLUMN_JSON_ID = "contacts_json_id";
    public static final String CONTACTS_COLUMN_MOBILE = "contacts_mobile";
    public static final String CONTACTS_COLUMN_FULLNAME = "contacts_fullname";
    public static final String CONTACTS_COLUMN_IDENTIFIER = "contacts_identifier";
    public static final String CONTACTS_COLUMN_IO_CALL_FLAG = "contacts_io_call_flag";
    public static final String CONTACTS_COLUMN_TIME = "contacts_time";
    public static final String CONTACTS_COLUMN_MISSED_CALL = "contacts_missed_call";
    /**
     * Not written by addContact, so a new contact's direction stays NULL until
     * setContactMessageDirection stores a value.
     */
    public static final String CONTACTS_COLUMN_DIRECTION_MESSAGE = "contacts_direction_message";

    // All columns for calls table
    public static final String CALLS_COLUMN_ID = "calls_id";
    /**
     * Created last in the calls table, so with SELECT * it sits at index 8.
     */
    public static final String CALLS_COLUMN_LEVEL = "calls_level";
    public static final String CALLS_COLUMN_JSON_ID = "calls_json_id";
    public static final String CALLS_COLUMN_MOBILE = "calls_mobile";
    public static final String CALLS_COLUMN_FULLNAME = "calls_fullname";
    public static final String CALLS_COLUMN_IDENTIFIER = "calls_identifier";
    public static final String CALLS_COLUMN_IO_CALL_FLAG = "calls_io_call_flag";
    public static final String CALLS_COLUMN_TIME = "calls_time";
    public static final String CALLS_COLUMN_MISSED_CALL = "calls_missed_call";

    // All columns for M table
    public static final String M_COLUMN_ID = "m_id";
    public static final String M_COLUMN_LEVEL = "m_level";
    public static final String M_COLUMN_JSON_ID = "m_json_id";
    public static final String M_COLUMN_MOBILE = "m_mobile";
    public static final String M_COLUMN_FULLNAME = "m_fullname";
    public static final String M_COLUMN_IDENTIFIER = "m_identifier";
    /**
     * Stored in a TEXT column, so an int direction such as 2 is kept as the text "2" and the
     * finders match it by passing String.valueOf(direction).
     */
    public static final String M_COLUMN_DIRECTION_MESSAGE = "m_direction_message";

    // All columns for Message table
    public static final String MESSAGE_COLUMN_ID = "message_column_id";
    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_SENDER_IDENTIFIER = "message_sender_identifier";
    public static final String MESSAGE_RECEIVER_IDENTIFIER = "message_receiver_identifier";
    public static final String MESSAGE_SEND_TIME = "message_send_time";
    public static final String MESSAGE_DELIVERED_TIME = "message_delivered_time";
    public static final String MESSAGE_MESSAGE_BODY = "message_message_body";
    public static final String MESSAGE_DELIVERY_STATUS = "message_delivery_status";
    public static final String MESSAGE_DIRECTION = "message_direction";

    /**
     * Opening is lazy: nothing is created or upgraded until the first getWritableDatabase or
     * getReadableDatabase call made by one of the methods below.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the positions that every SELECT * reader relies on: id 0,
        // json id 1, mobile 2, full name 3, identifier 4, call flag 5, time 6, missed call 7,
        // direction 8, level 9.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + CONTACTS_TABLE_NAME + "("
                + CONTACTS_COLUMN_ID + " INTEGER PRIMARY KEY,"
                + CONTACTS_COLUMN_JSON_ID + " TEXT,"
                + CONTACTS_COLUMN_MOBILE + " TEXT,"
                + CONTACTS_COLUMN_FULLNAME + " TEXT,"
                + CONTACTS_COLUMN_IDENTIFIER + " TEXT,"
                + CONTACTS_COLUMN_IO_CALL_FLAG + " INTEGER,"
                + CONTACTS_COLUMN_TIME + " TEXT,"
                + CONTACTS_COLUMN_MISSED_CALL + " INTEGER,"
                + CONTACTS_COLUMN_DIRECTION_MESSAGE + " TEXT,"
                + CONTACTS_COLUMN_LEVEL + " TEXT" + ");";

        String CREATE_M_TABLE = "CREATE TABLE " + M_TABLE_NAME + "("
                + M_COLUMN_ID + " INTEGER PRIMARY KEY,"
                + M_COLUMN_JSON_ID + " TEXT,"
                + M_COLUMN_MOBILE + " TEXT,"
                + M_COLUMN_FULLNAME + " TEXT,"
                + M_COLUMN_IDENTIFIER + " TEXT,"
                + M_COLUMN_DIRECTION_MESSAGE + " TEXT,"
                + M_COLUMN_LEVEL + " TEXT" + ");";

        // Same fields as contacts minus the message direction, so level is at index 8 here.
        String CREATE_CALLS_TABLE = "CREATE TABLE " + CALLS_TABLE_NAME + "("
                + CALLS_COLUMN_ID + " INTEGER PRIMARY KEY,"
                + CALLS_COLUMN_JSON_ID + " TEXT,"
                + CALLS_COLUMN_MOBILE + " TEXT,"
                + CALLS_COLUMN_FULLNAME + " TEXT,"
                + CALLS_COLUMN_IDENTIFIER + " TEXT,"
                + CALLS_COLUMN_IO_CALL_FLAG + " INTEGER,"
                + CALLS_COLUMN_TIME + " TEXT,"
                + CALLS_COLUMN_MISSED_CALL + " INTEGER,"
                + CALLS_COLUMN_LEVEL + " TEXT" + ");";

        // Direction is declared TEXT here as in the other tables, so an int put through
        // ContentValues is stored as text and read back through Integer.parseInt.
        String CREATE_MESSAGES_TABLE = "CREATE TABLE " + MESSAGE_TABLE_NAME + "("
                + MESSAGE_COLUMN_ID + " INTEGER PRIMARY KEY,"
                + MESSAGE_ID + " TEXT,"
                + MESSAGE_SENDER_IDENTIFIER + " TEXT,"
                + MESSAGE_RECEIVER_IDENTIFIER + " TEXT,"
                + MESSAGE_SEND_TIME + " TEXT,"
                + MESSAGE_DELIVERED_TIME + " TEXT,"
                + MESSAGE_MESSAGE_BODY + " TEXT,"
                + MESSAGE_DELIVERY_STATUS + " TEXT,"
                + MESSAGE_DIRECTION + " TEXT" + ");";

        // The tables have no foreign keys, so the order of these four statements does not matter.
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_CALLS_TABLE);
        db.execSQL(CREATE_MESSAGES_TABLE);
        db.execSQL(CREATE_M_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
        // All four tables are dropped whatever oldVersion and newVersion are, so no data carries
        // across a version change.
        db.execSQL("DROP TABLE IF EXISTS " + CALLS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + M_TABLE_NAME);

        // Creating tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
    // Adding new contact
    public void addContact(User user) {
        // Only the columns put below are written; the id is assigned by SQLite and the message
        // direction column stays NULL.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_JSON_ID, user.getJsonID()); // Contact JSON ID
        values.put(CONTACTS_COLUMN_MOBILE, user.getMobile()); // Contact Mobile Phone Number
        values.put(CONTACTS_COLUMN_FULLNAME, user.getFullName()); // Contact full name
        values.put(CONTACTS_COLUMN_IDENTIFIER, user.getIdentifier()); // Contact identifier
        values.put(CONTACTS_COLUMN_IO_CALL_FLAG, user.getIOCallFlag()); // Contact I/O call flag
        values.put(CONTACTS_COLUMN_TIME, user.getTime()); // Contact I/O Time
        values.put(CONTACTS_COLUMN_MISSED_CALL, user.getMissedCallFlag()); // Contact missed call flag
        values.put(CONTACTS_COLUMN_LEVEL, user.getLevel());

        // Inserting Row
        db.insert(CONTACTS_TABLE_NAME, null, values);
        // Closing here means the helper's cached connection is released and the next method call
        // opens it again.
        db.close(); // Closing database connection
    }

    // Getting All Contacts
    public List<User> getAllContacts() {
        // Returns an empty list when the table has no rows.
        List<User> userList = new ArrayList<User>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + CONTACTS_TABLE_NAME;

        // SELECT * returns columns in onCreate order, which is why the level is read from index 9
        // below.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                User user = new User();
                // The id comes back as text and is parsed; a rowid is never NULL, so this cannot
                // fail on a stored row.
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                // If a row was inserted with a NULL call flag, getString returns null and
                // Integer.parseInt throws, so every inserted contact needs its flags set.
                user.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                user.setTime(cursor.getString(6));
                user.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                // Index 9 is the level because index 8 is the message direction column, which this
                // method does not copy into the User.
                user.setLevel(cursor.getString(9));
                // Adding user to list
                userList.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // Logs the whole list through User.toString on every call, which can be large when the
        // table is big.
        Log.i("TAGSLITE", userList.toString());
        // return user list
        return userList;
    }

    public void deleteAllContacts() {
        // Clears only the contacts table; calls, messages and m keep their rows. Because the key
        // is a plain rowid, the next insert into the emptied table starts numbering at 1 again.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from " + CONTACTS_TABLE_NAME);
        sqLiteDatabase.close();
    }

    /**
     * Returns contacts whose level text equals the argument. A null level becomes the text "null"
     * through String.valueOf, so it matches nothing stored as SQL NULL.
     */
    public List<User> getContactsByLevel(String level) {
        List<User> userList = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The projection, not the table layout, sets the indices read below: the direction column
        // is left out, so level moves from 9 to 8.
        Cursor cursor = db.query(CONTACTS_TABLE_NAME, new String[]{CONTACTS_COLUMN_ID, CONTACTS_COLUMN_JSON_ID,
                        CONTACTS_COLUMN_MOBILE, CONTACTS_COLUMN_FULLNAME, CONTACTS_COLUMN_IDENTIFIER,
                        CONTACTS_COLUMN_IO_CALL_FLAG, CONTACTS_COLUMN_TIME, CONTACTS_COLUMN_MISSED_CALL,
                        CONTACTS_COLUMN_LEVEL}, CONTACTS_COLUMN_LEVEL + "=?",
                new String[]{String.valueOf(level)}, null, null, null, null);



        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                user.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                user.setTime(cursor.getString(6));
                user.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                user.setLevel(cursor.getString(8));
                userList.add(user);
                // Logs the running size after each row, so N matching rows produce N log lines.
                Log.i("GFGF", String.valueOf(userList.size()));
            } while (cursor.moveToNext());
        }

        // return contact list
        cursor.close();
        db.close();
        return userList;
    }

    // Getting All Contacts and returning it as an ArrayList
    public ArrayList<User> getAllContactsAsArrayList() {
        // Same query as getAllContacts, but level and message direction are not copied, so those
        // User fields keep whatever defaults User gives them.
        ArrayList<User> userList = new ArrayList<User>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + CONTACTS_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                user.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                user.setTime(cursor.getString(6));
                user.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                // Adding user to list
                userList.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.i("TAGSLITE", userList.toString());
        // return user list
        return userList;
    }

    // Getting single user
    public User getContactByID(int id) {
        // Stays null when no row matches, so callers must check for null.
        User user = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // The int argument is compared with the identifier column, not the primary key; id 42
        // looks for identifier "42", and only the first matching row is used.
        Cursor cursor = db.query(CONTACTS_TABLE_NAME, new String[]{CONTACTS_COLUMN_ID, CONTACTS_COLUMN_JSON_ID,
                        CONTACTS_COLUMN_MOBILE, CONTACTS_COLUMN_FULLNAME, CONTACTS_COLUMN_IDENTIFIER,
                        CONTACTS_COLUMN_IO_CALL_FLAG, CONTACTS_COLUMN_TIME, CONTACTS_COLUMN_MISSED_CALL,
                        CONTACTS_COLUMN_LEVEL}, CONTACTS_COLUMN_IDENTIFIER + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        try {
            if (cursor.moveToFirst()) {
                user = new User();
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                user.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                user.setTime(cursor.getString(6));
                user.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                // Level is at index 8 because this projection leaves out the message direction
                // column.
                user.setLevel(cursor.getString(8));
            }
        } finally {
            // this gets called even if there is an exception somewhere above
            cursor.close();
        }
        cursor.close();
        // return user
        return user;
    }

    // Update IO call status for contact into database
    public void setIOContactFlag(User user, int ioCallFlag) {
        // Matches on the primary key from user.getId(), so the User must carry the row id read
        // back from this table; if no row has that id, nothing changes.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_IO_CALL_FLAG, ioCallFlag);

        // Updating Row
        db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_ID + " = ?", new String[]{String.valueOf(user.getId())});
        db.close(); // Closing database connection
    }

    // Update Contact message direction value into database
    public void setContactMessageDirection(User user, int direction) {
        // Matches on the identifier rather than the row id, so every contact row sharing that
        // identifier gets the new direction, stored as text such as "1".
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_DIRECTION_MESSAGE, direction);

        // Updating Row
        db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_IDENTIFIER + " = ?", new String[]{String.valueOf(user.getIdentifier())});
        db.close(); // Closing database connection
    }

    // Get M by message direction
    public List<User> getMByMessageDirection(int direction) {
        // Reads from the m table and leaves the call flag, time and level fields of each User
        // unset.
        List<User> userList = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Rows with a NULL direction never equal the bound text, so the parseInt on index 5 below
        // only sees stored numbers.
        Cursor cursor = db.query(M_TABLE_NAME, new String[]{M_COLUMN_ID, M_COLUMN_JSON_ID,
                        M_COLUMN_MOBILE, M_COLUMN_FULLNAME, M_COLUMN_IDENTIFIER,
                        M_COLUMN_DIRECTION_MESSAGE}, M_COLUMN_DIRECTION_MESSAGE + "=?",
                new String[]{String.valueOf(direction)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                user.setMessageDirection(Integer.parseInt(cursor.getString(5)));
                userList.add(user);
                Log.i("GFGF", String.valueOf(userList.size()));
            } while (cursor.moveToNext());
        }
        // return contact list
        cursor.close();
        db.close();
        return userList;
    }

    // Get M by message direction and level
    public List<User> getMByMessageDirectionAndLevel(int direction, String level) {
        // Both filters are bound as strings; level must not be null, because a null bind argument
        // is rejected when the query is prepared.
        List<User> userList = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(M_TABLE_NAME, new String[]{M_COLUMN_ID, M_COLUMN_JSON_ID,
                        M_COLUMN_MOBILE, M_COLUMN_FULLNAME, M_COLUMN_IDENTIFIER,
                        M_COLUMN_DIRECTION_MESSAGE}, M_COLUMN_DIRECTION_MESSAGE + "=? AND " + M_COLUMN_LEVEL + "=?",
                new String[]{String.valueOf(direction), level}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                user.setMessageDirection(Integer.parseInt(cursor.getString(5)));
                userList.add(user);
                Log.i("GFGF", String.valueOf(userList.size()));
            } while (cursor.moveToNext());
        }
        // return contact list
        cursor.close();
        db.close();
        return userList;
    }

    // Get Contacts by message direction
    public List<User> getContactsByMessageDirection(int direction) {
        // Only contacts that have had a direction stored match, since rows added by addContact
        // start with NULL in that column.
        List<User> userList = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(CONTACTS_TABLE_NAME, new String[]{CONTACTS_COLUMN_ID, CONTACTS_COLUMN_JSON_ID,
                        CONTACTS_COLUMN_MOBILE, CONTACTS_COLUMN_FULLNAME, CONTACTS_COLUMN_IDENTIFIER,
                        CONTACTS_COLUMN_IO_CALL_FLAG, CONTACTS_COLUMN_TIME, CONTACTS_COLUMN_MISSED_CALL,
                        CONTACTS_COLUMN_DIRECTION_MESSAGE}, CONTACTS_COLUMN_DIRECTION_MESSAGE + "=?",
                new String[]{String.valueOf(direction)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                user.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                user.setTime(cursor.getString(6));
                user.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                // Index 8 is the direction here because this projection lists it in place of
                // level.
                user.setMessageDirection(Integer.parseInt(cursor.getString(8)));
                userList.add(user);
                Log.i("GFGF", String.valueOf(userList.size()));
            } while (cursor.moveToNext());
        }
        // return contact list
        cursor.close();
        db.close();
        return userList;
    }

    // Get Contacts by message direction and level
    public List<User> getContactsByMessageDirectionAndLevel(int direction, String level) {
        // Both conditions must hold; with direction 1 and level "A", only rows storing "1" and "A"
        // are returned.
        List<User> userList = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(CONTACTS_TABLE_NAME, new String[]{CONTACTS_COLUMN_ID, CONTACTS_COLUMN_JSON_ID,
                        CONTACTS_COLUMN_MOBILE, CONTACTS_COLUMN_FULLNAME, CONTACTS_COLUMN_IDENTIFIER,
                        CONTACTS_COLUMN_IO_CALL_FLAG, CONTACTS_COLUMN_TIME, CONTACTS_COLUMN_MISSED_CALL,
                        CONTACTS_COLUMN_DIRECTION_MESSAGE, CONTACTS_COLUMN_LEVEL}, CONTACTS_COLUMN_DIRECTION_MESSAGE + "=? AND " + CONTACTS_COLUMN_LEVEL + "=?",
                new String[]{String.valueOf(direction), level}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                user.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                user.setTime(cursor.getString(6));
                user.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                user.setMessageDirection(Integer.parseInt(cursor.getString(8)));
                // Index 9 is the level because the projection lists it after the direction.
                user.setLevel(cursor.getString(9));
                userList.add(user);
                Log.i("GFGF", String.valueOf(userList.size()));
            } while (cursor.moveToNext());
        }
        // return contact list
        cursor.close();
        db.close();
        return userList;
    }

    // Getting All Calls
    public List<User> getCallsList() {
        // Reads the contacts table, not the calls table, and keeps only rows whose call flag is 1
        // or 2; rows with 0, any other value or NULL are left out.
        List<User> userList = new ArrayList<User>();

        // Select contacts with call flag 1 or 2
        String selectQuery = "SELECT * FROM "
                + CONTACTS_TABLE_NAME + " WHERE " + CONTACTS_COLUMN_IO_CALL_FLAG + " = 1" + " OR " + CONTACTS_COLUMN_IO_CALL_FLAG + " = 2";

        // SELECT * on contacts means index 8 is the direction and 9 the level; neither is copied
        // here.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                user.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
                user.setTime(cursor.getString(6));
                user.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));
                userList.add(user);
                Log.i("GFGF", String.valueOf(userList.size()));
            } while (cursor.moveToNext());
        }

        // return contact list
        cursor.close();
        db.close();
        return userList;
    }

    // Update contact time into database
    public void setTimeInDB(User user, String time) {
        // Like setIOContactFlag, this matches on the row id from user.getId() and overwrites the
        // time text with no format check.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_TIME, time);

        // Updating Row
        db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_ID + " = ?", new String[]{String.valueOf(user.getId())});
        db.close(); // Closing database connection
    }


    // Update contact missed call status into database
    public void setMissedCall(User user, int missedCallFlag) {
        // Matches on user.getId(); the flag is stored in an INTEGER column and read back by
        // parseInt in the list readers.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_MISSED_CALL, missedCallFlag);

        // Updating Row
        db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_ID + " = ?", new String[]{String.valueOf(user.getId())});
        db.close(); // Closing database connection
    }

    // Getting CALL BY ID
    public CallItem getCallByID(int id) {
        // Looks in the calls table by identifier, with id 7 compared as "7", and takes the first
        // matching row. Callers must make sure a match exists: on an empty result the cursor stays
        // before the first row and getString throws.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CALLS_TABLE_NAME, new String[]{CALLS_COLUMN_ID, CALLS_COLUMN_JSON_ID,
                        CALLS_COLUMN_MOBILE, CALLS_COLUMN_FULLNAME, CALLS_COLUMN_IDENTIFIER,
                        CALLS_COLUMN_IO_CALL_FLAG, CALLS_COLUMN_TIME, CALLS_COLUMN_MISSED_CALL}, CALLS_COLUMN_IDENTIFIER + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Level is not in this projection, so the returned CallItem's level is left unset.
        CallItem callItem = new CallItem();
        callItem.setId(Integer.parseInt(cursor.getString(0)));
        callItem.setJsonID(cursor.getString(1));
        callItem.setMobile(cursor.getString(2));
        callItem.setFullName(cursor.getString(3));
        callItem.setIdentifier(cursor.getString(4));
        callItem.setIOCallFlag(Integer.parseInt(cursor.getString(5)));
        callItem.setTime(cursor.getString(6));
        callItem.setMissedCallFlag(Integer.parseInt(cursor.getString(7)));

        // The cursor is closed but the database handle is left open, unlike most methods here.
        cursor.close();
        // return call item
        return callItem;
    }

    /*
        Function to see if we have M user or Not ? true if there is no M user - false if there is M user.
     */
    public boolean checkMByID(int id) {
        // The list is built only to count matches; returns true when no m row has this identifier
        // and false when at least one does, so with an empty table the answer is true.
        List<User> userList = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(M_TABLE_NAME, new String[]{M_COLUMN_ID, M_COLUMN_JSON_ID,
                        M_COLUMN_MOBILE, M_COLUMN_FULLNAME, M_COLUMN_IDENTIFIER,
                        M_COLUMN_DIRECTION_MESSAGE}, M_COLUMN_IDENTIFIER + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setId(Integer.parseInt(cursor.getString(0)));
                user.setJsonID(cursor.getString(1));
                user.setMobile(cursor.getString(2));
                user.setFullName(cursor.getString(3));
                user.setIdentifier(cursor.getString(4));
                user.setMessageDirection(Integer.parseInt(cursor.getString(5)));
                userList.add(user);
                Log.i("GFGF", String.valueOf(userList.size()));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // For zero rows, size() > 0 is false and its negation true; for one or more rows the
        // result is false.
        return !(userList.size() > 0);
    }

    // Adding new user to M table
    public void addUserToM(User user) {
        // Nothing here stops a second row with the same identifier; checkMByID is the method that
        // reports whether one already exists.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(M_COLUMN_JSON_ID, user.getJsonID()); // Contact JSON ID
        values.put(M_COLUMN_MOBILE, user.getMobile()); // Contact Mobile Phone Number
        values.put(M_COLUMN_FULLNAME, user.getFullName()); // Contact full name
        values.put(M_COLUMN_IDENTIFIER, user.getIdentifier()); // Contact identifier
        values.put(M_COLUMN_DIRECTION_MESSAGE, user.getMessageDirection());
        values.put(M_COLUMN_LEVEL, user.getLevel());

        // Inserting Row
        db.insert(M_TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    // Adding new user to calls table
    public void addUserToCalls(User user) {
        // Each call appends a new row, so calls builds up one entry per call for the same
        // identifier instead of updating an earlier one.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CALLS_COLUMN_JSON_ID, user.getJsonID()); // Contact JSON ID
        values.put(CALLS_COLUMN_MOBILE, user.getMobile()); // Contact Mobile Phone Number
        values.put(CALLS_COLUMN_FULLNAME, user.getFullName()); // Contact full name
        values.put(CALLS_COLUMN_IDENTIFIER, user.getIdentifier()); // Contact identifier
        values.put(CALLS_COLUMN_IO_CALL_FLAG, user.getIOCallFlag());
        values.put(CALLS_COLUMN_TIME, user.getTime());
        values.put(CALLS_COLUMN_MISSED_CALL, user.getMissedCallFlag());
        values.put(CALLS_COLUMN_LEVEL, user.getLevel());

        // Inserting Row
        db.insert(CALLS_TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    // Getting All Calls by level
    public List<CallItem> getAllCallsByLevel(String level) {
        // Returns calls whose level text equals the argument; a null level is turned into the text
        // "null" and matches nothing.
        List<CallItem> callItemList = new ArrayList<CallItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CALLS_TABLE_NAME, new String[]{CALLS_COLUMN_ID, CALLS_COLUMN_JSON_ID,
                        CALLS_COLUMN_MOBILE, CALLS_COLUMN_FULLNAME, CALLS_COLUMN_IDENTIFIER,
                        CALLS_COLUMN_IO_CALL_FLAG, CALLS_COLUMN_TIME, CALLS_COLUMN_MISSED_CALL,
                        CALLS_COLUMN_LEVEL}, CALLS_COLUMN_LEVEL + "=?",
                new String[]{String.valueOf(level)}, null, null, null, null);
        // The cursor is moved here and then again by the test below; the loop starts from the
        // first row either way.
        if (cursor != null)
            cursor.moveToFirst();

        // Looping through all rows and adding to list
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
                // The projection lists level last, at index 8, matching its position in the calls
                // table.
                callItem.setLevel(cursor.getString(8));
                // Adding call item to list
                callItemList.add(callItem);
            } while (cursor.moveToNext());
        }
        Log.i("CALLITEMLIST", callItemList.toString());
        cursor.close();
        db.close();

        // return call item list
        return callItemList;
    }

    // Getting All Calls
    public List<CallItem> getAllCalls() {
        // Reads every call row; level at index 8 is not copied, so use getAllCallsByLevel when the
        // level is needed.
        List<CallItem> callItemList = new ArrayList<CallItem>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + CALLS_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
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
                // Adding call item to list
                callItemList.add(callItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.i("TAG", callItemList.toString());
        // return call item list
        return callItemList;
    }

    // Getting calls by identifier
    public List<CallItem> getCallsByIdentifier(String identifier) {
        List<CallItem> callItemList = new ArrayList<CallItem>();

        // The identifier is passed as a bind argument, so quotes or other characters in it do not
        // change the SQL.
        String selectQuery = "SELECT * FROM " + CALLS_TABLE_NAME + " WHERE " + CALLS_COLUMN_IDENTIFIER + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null identifier into the text "null", so a null argument returns
        // an empty list.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(identifier)});

        // Looping through all rows and adding to list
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
                // Adding call item to list
                callItemList.add(callItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.i("TAG", callItemList.toString());
        // return call item list
        return callItemList;
    }


    // Getting calls by identifier and level
    public List<CallItem> getCallsByIdentifierAndLevel(String identifier, String level) {
        // Combines the identifier and level filters; both arguments go straight into the bind
        // array and must not be null.
        List<CallItem> callItemList = new ArrayList<CallItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CALLS_TABLE_NAME, new String[]{CALLS_COLUMN_ID, CALLS_COLUMN_JSON_ID,
                        CALLS_COLUMN_MOBILE, CALLS_COLUMN_FULLNAME, CALLS_COLUMN_IDENTIFIER,
                        CALLS_COLUMN_IO_CALL_FLAG, CALLS_COLUMN_TIME, CALLS_COLUMN_MISSED_CALL,
                        CALLS_COLUMN_LEVEL}, CALLS_COLUMN_IDENTIFIER + "=? AND " + CALLS_COLUMN_LEVEL + "=?",
                new String[]{identifier, level}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Looping through all rows and adding to list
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
                callItem.setLevel(cursor.getString(8));
                // Adding call item to list
                callItemList.add(callItem);
            } while (cursor.moveToNext());
        }
        Log.i("CALLITEMLIST", callItemList.toString());
        cursor.close();
        db.close();


        // return call item list
        return callItemList;
    }

    // Adding new message
    public void addMessage(Msg msg) {
        // The row id is left to SQLite; MESSAGE_ID holds the message's own id text, which the
        // setters and finders below match on.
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

        // Inserting Row
        db.insert(MESSAGE_TABLE_NAME, null, values);
        Log.i("ADDED", "MESSAGE");
        db.close(); // Closing database connection
    }

    // Getting All Messages
    public List<Msg> getAllMessages() {
        // Returns every stored message in table order; an empty table gives an empty list.
        List<Msg> msgList = new ArrayList<Msg>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + MESSAGE_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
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
                // The direction is stored as text, so "1" parses to 1; a row written with a NULL
                // direction would make parseInt throw.
                msg.setDirection(Integer.parseInt(cursor.getString(8)));
                // Adding message to list
                msgList.add(msg);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.i("TAG", msgList.toString());
        // return message list
        return msgList;
    }

    // Update message direction status into database
    public void setMessageDirection(Msg msg, int direction) {
        // Matches on the message id text, so every row sharing that id, such as copies stored for
        // different receivers, gets the new direction.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MESSAGE_DIRECTION, direction);

        // Updating Row
        db.update(MESSAGE_TABLE_NAME, values, MESSAGE_ID + " = ?", new String[]{String.valueOf(msg.getMessageID())});
        db.close(); // Closing database connection
    }

    // Update message delivered time into database
    public void setMessageDeliveredTime(Msg msg, String deliveredTime) {
        // Overwrites the delivered time on all rows with this message id; the text is stored as
        // given.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MESSAGE_DELIVERED_TIME, deliveredTime);

        // Updating Row
        db.update(MESSAGE_TABLE_NAME, values, MESSAGE_ID + " = ?", new String[]{String.valueOf(msg.getMessageID())});
        db.close(); // Closing database connection
    }

    // Update message delivery status status into database
    public void setMessageDeliveryStatus(Msg msg, String deliveryStatus) {
        // Same matching as the other setters: every row with the message id gets this status text.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MESSAGE_DELIVERY_STATUS, deliveryStatus);

        // Updating Row
        db.update(MESSAGE_TABLE_NAME, values, MESSAGE_ID + " = ?", new String[]{String.valueOf(msg.getMessageID())});
        db.close(); // Closing database connection
    }

    // Getting message by message ID
    public Msg getMessageByMessageID(String messageID) {
        // Takes the first row with this message id. The caller must make sure one exists; on an
        // empty result the cursor stays before the first row and getString throws.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(MESSAGE_TABLE_NAME, new String[]{MESSAGE_COLUMN_ID, MESSAGE_ID,
                        MESSAGE_SENDER_IDENTIFIER, MESSAGE_RECEIVER_IDENTIFIER, MESSAGE_SEND_TIME,
                        MESSAGE_DELIVERED_TIME, MESSAGE_MESSAGE_BODY, MESSAGE_DELIVERY_STATUS,
                        MESSAGE_DIRECTION}, MESSAGE_ID + "=?",
                new String[]{messageID}, null, null, null, null);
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
        // return message
        return msg;
    }

    // Getting message by message ID and Receiver ID
    public Msg getMessageByMessageIDAndReceierID(String messageID, String receiverID) {
        // Adds the receiver to the filter, so when one message id is stored for several receivers
        // this picks that receiver's row. An empty result fails the same way as in
        // getMessageByMessageID.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(MESSAGE_TABLE_NAME, new String[]{MESSAGE_COLUMN_ID, MESSAGE_ID,
                        MESSAGE_SENDER_IDENTIFIER, MESSAGE_RECEIVER_IDENTIFIER, MESSAGE_SEND_TIME,
                        MESSAGE_DELIVERED_TIME, MESSAGE_MESSAGE_BODY, MESSAGE_DELIVERY_STATUS,
                        MESSAGE_DIRECTION}, MESSAGE_ID + "=? AND " + MESSAGE_RECEIVER_IDENTIFIER + "=?",
                new String[]{messageID, receiverID}, null, null, null, null);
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
        // return message
        return msg;
    }

    // Getting All Messages By Receiver Identifier
    public List<Msg> getMessagesByReceiverIdentifier(String messageReceiverIdentifier) {
        // Returns every message stored for this receiver in table order, with no sorting by send
        // time.
        List<Msg> msgList = new ArrayList<Msg>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(MESSAGE_TABLE_NAME, new String[]{MESSAGE_COLUMN_ID, MESSAGE_ID,
                        MESSAGE_SENDER_IDENTIFIER, MESSAGE_RECEIVER_IDENTIFIER, MESSAGE_SEND_TIME,
                        MESSAGE_DELIVERED_TIME, MESSAGE_MESSAGE_BODY, MESSAGE_DELIVERY_STATUS,
                        MESSAGE_DIRECTION}, MESSAGE_RECEIVER_IDENTIFIER + "=?",
                new String[]{messageReceiverIdentifier}, null, null, null, null);

        // Looping through all rows and adding to list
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
                // Adding message to list
                msgList.add(msg);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return message list
        return msgList;
    }

    // Getting All Messages By Receiver Identifier And Direction
    public List<Msg> getMessagesByReceiverIdentifierAndDirection(String messageReceiverIdentifier, int direction) {
        // The direction is bound as text such as "2", which matches because the column stores
        // directions as text.
        List<Msg> msgList = new ArrayList<Msg>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(MESSAGE_TABLE_NAME, new String[]{MESSAGE_COLUMN_ID, MESSAGE_ID,
                        MESSAGE_SENDER_IDENTIFIER, MESSAGE_RECEIVER_IDENTIFIER, MESSAGE_SEND_TIME,
                        MESSAGE_DELIVERED_TIME, MESSAGE_MESSAGE_BODY, MESSAGE_DELIVERY_STATUS,
                        MESSAGE_DIRECTION}, MESSAGE_RECEIVER_IDENTIFIER + "=? AND " + MESSAGE_DIRECTION + "=?",
                new String[]{messageReceiverIdentifier, String.valueOf(direction)}, null, null, null, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Same column mapping as getAllMessages, because the projection lists the columns in
            // table order.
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
                // Adding message to list
                msgList.add(msg);
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the database so the database is not closed while the cursor
        // still reads from it.
        cursor.close();
        db.close();
        // return message list
        return msgList;
    }
}
