/*
 * SQLite helper for settings.db: one table of text values under integer keys, named by the
 * constants at the end. onCreate builds the table. An upgrade or a truncate drops and recreates
 * it, and every stored setting is lost.
 */
package eu.dordevik.jgame.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SettingsDatabase extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "settings";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    // Database
    private static final String DATABASE_NAME = "settings.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_KEY + " INTEGER PRIMARY KEY, " +
            COLUMN_VALUE + " VARCHAR(255) NOT NULL);";

    public SettingsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SettingsDatabase.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * truncate table
     */
    public void truncate(SQLiteDatabase db)
    {
        // The caller must pass an open, writable database.
        db.execSQL("DROP TABLE "+TABLE_NAME);
        db.execSQL(DATABASE_CREATE);
    }

    // constants for all keys
    public final static int KEY_TIMEOUT_LIST_RELEASE = 1;
    /**
     * Row keys in the key column, each naming one setting; for example, row 5 holds the time
     * shift.
     */
    public final static int KEY_TIMEOUT_OVERVIEW_GAME_SESSION = 2;
    public final static int KEY_APP_VERSION = 3;
    public final static int KEY_TIMEOUT_USER_LIST = 4;
    public final static int KEY_TIME_SHIFT = 5;
    public final static int KEY_TIMEOUT_LIST_LAST = 6;
    public final static int KEY_TIMEOUT_LIST_POPULARITY = 7;
}
