package com.velnenor.home.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * The class for creating the application database.
 * <p>
 * Also includes the database structure which is needed when using that database.
 * </p>
 */
public class HomeSQLiteOpenHelper extends SQLiteOpenHelper {

    /** Tag for logging purpose. */
    private static final String LOG_TAG = "database";

    /** The database name. */
    private static final String DATABASE_NAME = "home_database.db";

    /** The database version. */
    private static final int DATABASE_VERSION = 3;

    /**
     * Constructor.
     * @param context The application context
     */
    public HomeSQLiteOpenHelper(Context context) {
        // Delegates so both constructors open the helper at DATABASE_VERSION; only the file name
        // differs.
        this(DATABASE_NAME, context);
    }

    /**
     * Constructor for alternate database name.
     * @param databaseName Name of the database being used
     * @param context The application context
     */
    public HomeSQLiteOpenHelper(String databaseName, Context context) {
        // A null cursor factory makes SQLiteOpenHelper use its default cursors. When the stored
        // version is lower than DATABASE_VERSION, opening the database calls onUpgrade.
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file has no schema yet, so it builds the current version 3
     * layout directly.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        setUpAll(db);
    }

    /**
     * Upgrades in a single branch, chosen by oldVersion. Version 1 is rebuilt from scratch, so it
     * needs no further steps. Version 2 is migrated in place and keeps the user's items.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any SQLiteException during migration falls back to dropping and recreating every table.
        // The layout stays usable, but all stored items, statistics and badges are lost.
        try {
            // Local copy stepped once per branch. Nothing reads it after the branch.
            int version = oldVersion;
            // A version 1 layout is not migrated. dropAll also removes shortcut_table and
            // settings_table, then setUpAll creates the version 3 tables.
            if (version == 1) {
                dropAll(db);
                setUpAll(db);
                // The recreated schema is already current, which is why the version 2 branch is an
                // else-if and is not also run.
                version++;
            } else if (version == 2) {
                /** Add new columns */
                db.execSQL("ALTER TABLE " + APPLICATIONS_TABLE_NAME + " ADD COLUMN " +
                        ApplicationColumns.KEY_IMAGE + " BLOB");
                // These columns must exist before the UPDATE statements below copy shortcut data
                // into them. SQLite's ALTER TABLE fills existing rows with NULL.
                db.execSQL("ALTER TABLE " + APPLICATIONS_TABLE_NAME + " ADD COLUMN " +
                        ApplicationColumns.KEY_PACKAGE_RESOURCE_NAME + " TEXT");
                // icon_resource_name is the last column added here. All three names match the ones
                // in APPLICATION_TABLE_CREATE, so a migrated table has the same columns as a new
                // one.
                db.execSQL("ALTER TABLE " + APPLICATIONS_TABLE_NAME + " ADD COLUMN " +
                        ApplicationColumns.KEY_ICON_RESOURCE_NAME + " TEXT");

                /** Move the data from the shortcut_table */
                db.execSQL("UPDATE " + APPLICATIONS_TABLE_NAME + " SET " + ApplicationColumns.KEY_IMAGE + " = (SELECT shortcut_table." + ShortcutColumns.KEY_BITMAP_DATA + " FROM shortcut_table WHERE " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_TYPE + "='ShortcutItem') " +
                        "WHERE EXISTS (" +
                        "SELECT 1 " +
                        "FROM shortcut_table " +
                        "WHERE " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_TYPE + "='ShortcutItem')");
                // Each UPDATE copies one shortcut_table column into rows whose item_type is
                // 'ShortcutItem'. The match is on item_id equal to the shortcut row's _id. The
                // WHERE EXISTS clause keeps unmatched rows from being overwritten with NULL.
                db.execSQL("UPDATE " + APPLICATIONS_TABLE_NAME + " SET " + ApplicationColumns.KEY_PACKAGE_RESOURCE_NAME + " = (SELECT shortcut_table." + ShortcutColumns.KEY_PACKAGE_RESOURCE_NAME + " FROM shortcut_table WHERE " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_TYPE + "='ShortcutItem') " +
                        "WHERE EXISTS (" +
                        "SELECT 1 " +
                        "FROM shortcut_table " +
                        "WHERE " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_TYPE + "='ShortcutItem');");
                // This must run before item_id is reset below, because the join depends on the old
                // item_id values.
                db.execSQL("UPDATE " + APPLICATIONS_TABLE_NAME + " SET " + ApplicationColumns.KEY_ICON_RESOURCE_NAME + " = (SELECT shortcut_table." + ShortcutColumns.KEY_ICON_RESOURCE_NAME + " FROM shortcut_table WHERE " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_TYPE + "='ShortcutItem') " +
                        "WHERE EXISTS (" +
                        "SELECT 1 " +
                        "FROM shortcut_table " +
                        "WHERE " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_TYPE + "='ShortcutItem');");
                /** Replace the ids */
                db.execSQL("UPDATE " + APPLICATIONS_TABLE_NAME + " SET " + ApplicationColumns.KEY_ITEM_ID + " = -1 WHERE " + APPLICATIONS_TABLE_NAME + "." + ApplicationColumns.KEY_ITEM_TYPE + "='ShortcutItem';");

                /** Add new columns */
                db.execSQL("ALTER TABLE " + FOLDERS_TABLE_NAME + " ADD COLUMN " +
                        ApplicationColumns.KEY_IMAGE + " BLOB;");
                // The folders table gets the same three columns, so folder items can carry
                // shortcut data too. The names come from ApplicationColumns, which FoldersColumns
                // inherits.
                db.execSQL("ALTER TABLE " + FOLDERS_TABLE_NAME + " ADD COLUMN " +
                        ApplicationColumns.KEY_PACKAGE_RESOURCE_NAME + " TEXT;");
                db.execSQL("ALTER TABLE " + FOLDERS_TABLE_NAME + " ADD COLUMN " +
                        ApplicationColumns.KEY_ICON_RESOURCE_NAME + " TEXT;");

                /** Move the data from the shortcut_table */
                db.execSQL("UPDATE " + FOLDERS_TABLE_NAME + " SET " + FoldersColumns.KEY_IMAGE + " = (SELECT shortcut_table." + ShortcutColumns.KEY_BITMAP_DATA + " FROM shortcut_table WHERE " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_TYPE + "='ShortcutItem') " +
                        "WHERE EXISTS (" +
                        "SELECT 1 " +
                        "FROM shortcut_table " +
                        "WHERE " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_TYPE + "='ShortcutItem');");
                // This works like the applications-table copy, but matches rows in folders_table
                // instead.
                db.execSQL("UPDATE " + FOLDERS_TABLE_NAME + " SET " + FoldersColumns.KEY_PACKAGE_RESOURCE_NAME + " = (SELECT shortcut_table." + ShortcutColumns.KEY_PACKAGE_RESOURCE_NAME + " FROM shortcut_table WHERE " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_TYPE + "='ShortcutItem') " +
                        "WHERE EXISTS (" +
                        "SELECT 1 " +
                        "FROM shortcut_table " +
                        "WHERE " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_TYPE + "='ShortcutItem');");
                // This is the last folder copy. The item_id reset that follows must stay after it.
                db.execSQL("UPDATE " + FOLDERS_TABLE_NAME + " SET " + FoldersColumns.KEY_ICON_RESOURCE_NAME + " = (SELECT shortcut_table." + ShortcutColumns.KEY_ICON_RESOURCE_NAME + " FROM shortcut_table WHERE " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_TYPE + "='ShortcutItem') " +
                        "WHERE EXISTS (" +
                        "SELECT 1 " +
                        "FROM shortcut_table " +
                        "WHERE " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_ID + "=shortcut_table." + ShortcutColumns._ID + " AND " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_TYPE + "='ShortcutItem');");
                /** Replace the ids */
                db.execSQL("UPDATE " + FOLDERS_TABLE_NAME + " SET " + FoldersColumns.KEY_ITEM_ID + " = -1 WHERE " + FOLDERS_TABLE_NAME + "." + FoldersColumns.KEY_ITEM_TYPE + "='ShortcutItem';");

                /** Remove the triggers for shortcut items.*/
                db.execSQL("DROP TRIGGER IF EXISTS remove_shortcut_in_folder_item_trigger");
                // The shortcut triggers are dropped before shortcut_table, since they reference
                // it.
                db.execSQL("DROP TRIGGER IF EXISTS remove_shortcut_in_application_item_trigger");

                /** Remove shortcut table */
                db.execSQL("DROP TABLE IF EXISTS shortcut_table");

                // This marks the step to version 3 as done. Nothing reads the value afterwards.
                version++;
            }
        } catch (SQLiteException exception) {
            // The rest of the upgrade is abandoned at the failing statement, and the database is
            // rebuilt from scratch.
            Log.e(LOG_TAG, "onUpgrade: SQLiteException, upgrading db. " + exception);
            // This second attempt has its own catch. If it also fails, the error is only logged
            // and the database may be left without tables.
            try {
                dropAll(db);
                setUpAll(db);
            } catch (SQLiteException ex) {
                // The exception is passed as the throwable, so the stack trace is logged.
                Log.e(LOG_TAG, "onUpgrade: SQLiteException, failed to create db. ", ex);
            }
        }
    }

    /**
     * Called to create all tables in the database.
     * @param db The database to work with
     */
    private void setUpAll(SQLiteDatabase db) {
        // The applications table is created before the trigger. FOLDER_DELETE_TRIGGER refers to
        // both application_table and folders_table.
        db.execSQL(APPLICATION_TABLE_CREATE);
        db.execSQL(FOLDERS_TABLE_CREATE);
        db.execSQL(STATISTICS_TABLE_CREATE);
        db.execSQL(BADGE_TABLE_CREATE);
        // This trigger deletes folder contents whenever a row is removed from application_table.
        db.execSQL(FOLDER_DELETE_TRIGGER);
    }

    /**
     * Called to delete all tables and triggers in the database.
     * <p>
     * This happens on an upgrade, and we just start from scratch.
     * </p>
     * @param db The database to work with
     */
    private void dropAll(SQLiteDatabase db) {
        // Triggers are dropped before the tables they are attached to. All statements use IF
        // EXISTS, so this works on any earlier schema.
        db.execSQL("DROP TRIGGER IF EXISTS " + DELETE_ID_FOLDER_TRIGGER);
        db.execSQL("DROP TRIGGER IF EXISTS  remove_shortcut_in_folder_item_trigger ");
        db.execSQL("DROP TRIGGER IF EXISTS  remove_shortcut_in_application_item_trigger ");

        // Remove old triggers for items removed from table.
        db.execSQL("DROP TRIGGER IF EXISTS item_removed_trigger");

        // Every table is dropped, including ones no longer created. A later setUpAll then starts
        // from an empty database.
        db.execSQL("DROP TABLE IF EXISTS " + APPLICATIONS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FOLDERS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + STATISTICS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + BADGE_TABLE_NAME);

        // Remove shortcut table
        db.execSQL("DROP TABLE IF EXISTS shortcut_table");

        // Remove settings table
        db.execSQL("DROP TABLE IF EXISTS settings_table");
    }

    /** Name of the applications database table. */
    public static final String APPLICATIONS_TABLE_NAME = "application_table";

    /** Query used to create the applications database table. */
    private static final String APPLICATION_TABLE_CREATE =
            "CREATE TABLE " + APPLICATIONS_TABLE_NAME + " (" +
                    ApplicationColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ApplicationColumns.KEY_PAGE_INDEX + " INTEGER, " +
                    ApplicationColumns.KEY_PAGE_POSITION + " INTEGER, " +
                    ApplicationColumns.KEY_NAME + " TEXT, " +
                    ApplicationColumns.KEY_PACKAGE_NAME + " TEXT, " +
                    ApplicationColumns.KEY_INTENT + " TEXT, " +
                    ApplicationColumns.KEY_PAGE_VIEW + " TEXT, " +
                    ApplicationColumns.KEY_CELLX + " INTEGER, " +
                    ApplicationColumns.KEY_CELLY + " INTEGER, " +
                    ApplicationColumns.KEY_SPANX + " INTEGER, " +
                    ApplicationColumns.KEY_SPANY + " INTEGER, " +
                    ApplicationColumns.KEY_ITEM_TYPE + " TEXT, " +
                    ApplicationColumns.KEY_ITEM_ID + " TEXT DEFAULT -1, " +
                    ApplicationColumns.KEY_CLIENT_STRING + " TEXT DEFAULT NULL, " +
                    ApplicationColumns.KEY_IMAGE + " BLOB DEFAULT NULL, " +
                    ApplicationColumns.KEY_PACKAGE_RESOURCE_NAME + " TEXT DEFAULT NULL, " +
                    ApplicationColumns.KEY_ICON_RESOURCE_NAME + " TEXT DEFAULT NULL" +
                    ");";

    /** Name of the folders database table. */
    public static final String FOLDERS_TABLE_NAME = "folders_table";

    /** Query used to create the folders database table. */
    private static final String FOLDERS_TABLE_CREATE =
            "CREATE TABLE " + FOLDERS_TABLE_NAME + " (" +
                    FoldersColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    FoldersColumns.KEY_FOLDER_ID + " INTEGER, " +
                    FoldersColumns.KEY_PAGE_INDEX + " INTEGER, " +
                    FoldersColumns.KEY_PAGE_POSITION + " INTEGER, " +
                    FoldersColumns.KEY_NAME + " TEXT, " +
                    FoldersColumns.KEY_PACKAGE_NAME + " TEXT, " +
                    FoldersColumns.KEY_INTENT + " TEXT, " +
                    FoldersColumns.KEY_PAGE_VIEW + " TEXT, " +
                    FoldersColumns.KEY_CELLX + " INTEGER, " +
                    FoldersColumns.KEY_CELLY + " INTEGER, " +
                    FoldersColumns.KEY_SPANX + " INTEGER, " +
                    FoldersColumns.KEY_SPANY + " INTEGER, " +
                    FoldersColumns.KEY_ITEM_TYPE + " TEXT, " +
                    FoldersColumns.KEY_ITEM_ID + " TEXT DEFAULT -1, " +
                    FoldersColumns.KEY_IMAGE + " BLOB DEFAULT NULL, " +
                    FoldersColumns.KEY_PACKAGE_RESOURCE_NAME + " TEXT DEFAULT NULL, " +
                    FoldersColumns.KEY_ICON_RESOURCE_NAME + " TEXT DEFAULT NULL" +
                    ");";

    /** Name of the statistics database table. */
    public static final String STATISTICS_TABLE_NAME = "statistics_table";

    /** Query used to create the statistics database table. */
    private static final String STATISTICS_TABLE_CREATE =
            "CREATE TABLE " + STATISTICS_TABLE_NAME + " (" +
                    BaseColumns._ID + " " + "INTEGER PRIMARY KEY UNIQUE, " +
                    ApplicationColumns.KEY_NAME + " TEXT, " +
                    ApplicationColumns.KEY_PACKAGE_NAME + " TEXT, " +
                    StatisticsColumns.KEY_START_COUNT + " INTEGER, " +
                    "UNIQUE (" + ApplicationColumns.KEY_NAME + "," +
                    ApplicationColumns.KEY_PACKAGE_NAME + ")" +
                    "ON CONFLICT REPLACE " +
                    ");";

    /** Name of the badges database table. */
    public static final String BADGE_TABLE_NAME = "badge_table";

    /** Query used to create the badges database table. */
    private static final String BADGE_TABLE_CREATE = "CREATE TABLE " + BADGE_TABLE_NAME + " (" +
            BaseColumns._ID + " " + "INTEGER PRIMARY KEY UNIQUE, " +
            ApplicationColumns.KEY_NAME + " TEXT, " +
            ApplicationColumns.KEY_PACKAGE_NAME + " TEXT, " +
            BadgeColumns.KEY_BADGE + " TEXT, " +
            "UNIQUE (" + ApplicationColumns.KEY_NAME + "," +
            ApplicationColumns.KEY_PACKAGE_NAME + ")" +
            "ON CONFLICT REPLACE " +
            ");";

    /**
     * Interface for the base columns which all tables will have i.e. the _id field.
     */
    public interface BaseApplicationColumns extends BaseColumns {

        /** The name column. */
        public static final String KEY_NAME = "name";

        /** The package name column. */
        public static final String KEY_PACKAGE_NAME = "package_name";
    }

    /**
     * Columns of application_table. FoldersColumns reuses them for folders_table.
     */
    public interface ApplicationColumns extends BaseApplicationColumns {

        /** Page index column. */
        public static final String KEY_PAGE_INDEX = "page_index";

        /** Position on screen column. */
        public static final String KEY_PAGE_POSITION = "page_position";

        /** Intent column. */
        public static final String KEY_INTENT = "intent";

        /** Page view column i.e. which page view the item belongs to */
        public static final String KEY_PAGE_VIEW = "page_view";

        /** The cellX position column. */
        public static final String KEY_CELLX = "cellx";

        /** The cellY position column. */
        public static final String KEY_CELLY = "celly";

        /** The span in X direction column. */
        public static final String KEY_SPANX = "spanx";

        /** The span in Y direction column. */
        public static final String KEY_SPANY = "spany";

        /** The item type column. */
        public static final String KEY_ITEM_TYPE = "item_type";

        /** The item id column i.e. the id for a widget or the folder.*/
        public static final String KEY_ITEM_ID = "item_id";

        /** The client string column which can carry any data needed by client. */
        public static final String KEY_CLIENT_STRING = "arbitrary_data";

        /**
         * BLOB image data for shortcut items, moved here from shortcut_table during the version 2
         * upgrade.
         */
        public static final String KEY_IMAGE = "image";

        /** The name of the package containing the drawable resource. */
        public static final String KEY_PACKAGE_RESOURCE_NAME = "package_resource_name";

        /**
         * The drawable resource name within the package named by KEY_PACKAGE_RESOURCE_NAME.
         */
        public static final String KEY_ICON_RESOURCE_NAME = "icon_resource_name";

    }

    /**
     * The statistics columns and keys used.
     */
    public interface StatisticsColumns extends BaseApplicationColumns {

        /** Start count, i.e. how many times an application has been started. */
        public static final String KEY_START_COUNT = "start_count";

    }

    /**
     * The folders columns and keys used.
     */
    public interface FoldersColumns extends ApplicationColumns {

        /** The id of the folder that contains the item.*/
        public static final String KEY_FOLDER_ID = "folder_id";
    }

    /**
     * The badge columns and keys used.
     */
    public interface BadgeColumns extends BaseApplicationColumns {
        /**
         * Stored as TEXT. Each (name, package_name) pair keeps only its newest badge, because of
         * ON CONFLICT REPLACE.
         */
        public static final String KEY_BADGE = "badge";
    }

    /** Delete trigger name used to remove items in folders table based on application_table. */
    private static final String DELETE_ID_FOLDER_TRIGGER = "delete_id_folder_trigger";

    /** Delete trigger used to remove folders from folder table when removing them from applications table. */
    static final String FOLDER_DELETE_TRIGGER =
            "CREATE TRIGGER IF NOT EXISTS " + DELETE_ID_FOLDER_TRIGGER + " " +
            "AFTER DELETE ON " + APPLICATIONS_TABLE_NAME +
            " BEGIN " + " DELETE FROM " + FOLDERS_TABLE_NAME + " WHERE " + FoldersColumns.KEY_FOLDER_ID + " = old." + ApplicationColumns._ID + "; END;";

    /**
     * The columns of the old shortcut table, used when migrating its data.
     */
    public interface ShortcutColumns extends BaseColumns {
        /**
         * Columns of shortcut_table, which exists only in version 2 databases. They are read only
         * by the version 2 upgrade.
         */
        public static final String KEY_BITMAP_DATA = "bitmap_blob";
        /**
         * This name matches ApplicationColumns.KEY_PACKAGE_RESOURCE_NAME, so the upgrade must
         * qualify it with shortcut_table.
         */
        public static final String KEY_PACKAGE_RESOURCE_NAME = "package_resource_name";
        public static final String KEY_ICON_RESOURCE_NAME = "icon_resource_name";
    }
}
