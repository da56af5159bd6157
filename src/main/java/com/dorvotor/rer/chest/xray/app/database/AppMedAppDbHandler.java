/*
 * Defines the SQLite schema for the app's local store and lets Android's SQLiteOpenHelper create
 * or upgrade it. The public table and column name constants let other code build queries with the
 * same names the private CREATE statements are assembled from. The helper calls onCreate when no
 * database file exists yet, and onUpgrade when the stored version is lower than DATABASE_VERSION.
 * For stored versions 1 and 2, onUpgrade drops all nine tables and rebuilds them, so every stored
 * row is deleted, including bookmarks and notes.
 */
package com.dorvotor.rer.chest.xray.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This Database Helper handles creating and upgrading this application's database.
 */
public class AppMedAppDbHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "dorvotor_xray_app.db";


    // Common column names
    public static final String COLUMN_ID = "id";
    /**
     * case_id appears in the cases, subcases, case study, bookmark and notes tables, so queries
     * can match rows between them by this one name.
     */
    public static final String COLUMN_CASE_ID = "case_id";
    public static final String COLUMN_SUBCASE_ID = "subcase_id";
    public static final String COLUMN_ITEM_ID = "item_id";
    public static final String COLUMN_LIBRARY_ID = "library_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CASE_NAME = "case_name";
    public static final String COLUMN_SUBCASE_NAME = "subcase_name";
    public static final String COLUMN_IMAGE_ID = "image_id";
    /**
     * The constant's name differs from the stored column, which is "imgUrl"; this column exists
     * only in the case study table.
     */
    public static final String COLUMN_URL = "imgUrl";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_FREE = "is_free";
    public static final String COLUMN_OFFERED = "offered";
    public static final String COLUMN_PROMOTION = "promotion";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_HISTORY = "history";
    /**
     * The stored column name is exactly "promt"; queries must go through this constant rather than
     * a retyped spelling.
     */
    public static final String COLUMN_PROMT = "promt";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_MODE = "mode";

    // Table names
    public static final String TABLE_EXPLORE = "explore_tab";
    /**
     * Each table name appears in both a CREATE and a DROP statement below, so renaming one here
     * changes both.
     */
    public static final String TABLE_CASES = "case_tab";
    public static final String TABLE_SUB_CASES = "subcase_tab";
    public static final String TABLE_LIBRARY = "library_tab";
    public static final String TABLE_LIBRARY_ITEM = "library_item_tab";
    public static final String TABLE_CASE_STUDY = "case_study_tab";
    public static final String TABLE_STYLE = "styles_tab";
    public static final String TABLE_NOTES = "notes_tab";
    public static final String TABLE_BOOKMARKS = "bookmark_tab";

    // Explore table create statement
    private static final String EXPLORE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_EXPLORE + " (" + COLUMN_ID + " INTEGER, " + COLUMN_MODE + " TEXT," + COLUMN_IMAGE_ID + " TEXT," + COLUMN_NAME + " TEXT" + ")";

    // Case table create statement
    private static final String CASES_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CASES + " (" + COLUMN_CASE_ID + " INTEGER, " + COLUMN_IMAGE_ID + " TEXT," + COLUMN_CASE_NAME + " TEXT" + ")";

    // SubCase table create statement
    private static final String SUBCASES_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_SUB_CASES + " (" + COLUMN_CASE_ID + " INTEGER, " + COLUMN_SUBCASE_ID + " INTEGER, " + COLUMN_IMAGE_ID + " TEXT," + COLUMN_SUBCASE_NAME + " TEXT, " + COLUMN_TAG + " TEXT, "
                    + COLUMN_CONTENT + " TEXT, " + COLUMN_FREE + " INTEGER," + COLUMN_OFFERED + " INTEGER, " + COLUMN_PROMOTION + " INTEGER" + ")";

    // Library Table create statement
    private static final String LIBRARY_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_LIBRARY + " (" + COLUMN_LIBRARY_ID + " INTEGER, " + COLUMN_IMAGE_ID + " TEXT," + COLUMN_NAME + " TEXT" + ")";

    // Library Item table create statement
    private static final String LIBRARY_ITEM_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_LIBRARY_ITEM + " (" + COLUMN_LIBRARY_ID + " INTEGER, " + COLUMN_ITEM_ID + " INTEGER, " + COLUMN_IMAGE_ID + " TEXT," + COLUMN_NAME + " TEXT, "
                    + COLUMN_CONTENT + " TEXT, " + COLUMN_FREE + " INTEGER," + COLUMN_OFFERED + " INTEGER, " + COLUMN_PROMOTION + " INTEGER" + ")";

    // Case Study table create statement
    private static final String CASE_STUDY_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CASE_STUDY + " (" + COLUMN_CASE_ID + " INTEGER, " + COLUMN_NAME + " TEXT, " + COLUMN_URL + " TEXT, " + COLUMN_PROMT + " TEXT, " + COLUMN_HISTORY + " TEXT, "
                    + COLUMN_QUESTION + " TEXT, " + COLUMN_ANSWER + " TEXT, " + COLUMN_FREE + " INTEGER," + COLUMN_OFFERED + " INTEGER, " + COLUMN_PROMOTION + " INTEGER" + ")";

    // Bookmark table create statement
    private static final String BOOKMARK_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARKS + " (" + COLUMN_CASE_ID + " INTEGER, " + COLUMN_SUBCASE_ID + " INTEGER )";

    // Style table create statement
    private static final String STYLE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_STYLE + " (" + COLUMN_TITLE + " TEXT, " + COLUMN_CONTENT + " TEXT )";

    // Notes table create statement
    private static final String NOTES_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NOTES + " (" + COLUMN_CASE_ID + " INTEGER, " + COLUMN_SUBCASE_ID + " INTEGER, " + COLUMN_NOTE + " TEXT )";

    /**
     * The null factory selects the default cursors. The file is not opened here; the first
     * getReadableDatabase or getWritableDatabase call opens it and runs onCreate or onUpgrade as
     * needed.
     */
    public AppMedAppDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * No table declares a PRIMARY KEY or UNIQUE constraint, so inserting the same row twice stores
     * two rows. Each statement uses IF NOT EXISTS, so a table that is already present is left as
     * it is.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(EXPLORE_TABLE_CREATE);
        db.execSQL(CASES_TABLE_CREATE);
        db.execSQL(SUBCASES_TABLE_CREATE);
        db.execSQL(LIBRARY_TABLE_CREATE);
        db.execSQL(LIBRARY_ITEM_TABLE_CREATE);
        db.execSQL(CASE_STUDY_TABLE_CREATE);
        db.execSQL(BOOKMARK_TABLE_CREATE);
        db.execSQL(STYLE_TABLE_CREATE);
        db.execSQL(NOTES_TABLE_CREATE);
    }

    /**
     * Only stored versions 1 and 2 are handled; any other older version leaves the schema
     * untouched. For example, a device at version 2 that opens the database with version 3 drops
     * and rebuilds every table, and the helper then records version 3.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On upgrade drop older tables and recreate them
        if (oldVersion == 1 || oldVersion == 2) {
            // The drops must run before the creates, because CREATE TABLE IF NOT EXISTS would
            // otherwise keep the old table layout.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPLORE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CASES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUB_CASES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIBRARY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIBRARY_ITEM);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CASE_STUDY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STYLE);
            // User-created bookmarks and notes are dropped together with the content tables.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);

            // This repeats onCreate's statements in the same order; a table added to onCreate must
            // also be added here, or upgraded devices will not have it.
            db.execSQL(EXPLORE_TABLE_CREATE);
            db.execSQL(CASES_TABLE_CREATE);
            db.execSQL(SUBCASES_TABLE_CREATE);
            db.execSQL(LIBRARY_TABLE_CREATE);
            db.execSQL(LIBRARY_ITEM_TABLE_CREATE);
            db.execSQL(CASE_STUDY_TABLE_CREATE);
            db.execSQL(BOOKMARK_TABLE_CREATE);
            db.execSQL(STYLE_TABLE_CREATE);
            db.execSQL(NOTES_TABLE_CREATE);
        }
    }
}
