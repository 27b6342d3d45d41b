/*
 * SQLite helper for apicache.db: a table of text values under integer primary keys. The constants
 * at the end name which API reply each key holds. onCreate builds the table. An upgrade drops and
 * recreates it, and so does truncate; the cached replies are lost in both cases.
 */
package eu.dordevik.jgame.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ApiCacheDatabase extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "apicache";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    private static final String DATABASE_NAME = "apicache.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_KEY + " INTEGER PRIMARY KEY, " +
            COLUMN_VALUE + " TEXT NOT NULL);";

    public ApiCacheDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ApiCacheDatabase.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * delete all data
     */
    public void truncate(SQLiteDatabase db)
    {
        // The caller must pass an open, writable database.
        db.execSQL("DROP TABLE "+TABLE_NAME);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Cache keys for API replies; each one selects a single row.
     */
    public final static int KEY_API_GAME_LIST_RELEASE = 1;
    public final static int KEY_API_GAME_OVERVIEW_GAME_SESSION = 2;
    public final static int KEY_API_GAME_INFO = 3;
    public final static int KEY_API_USER_LIST = 4;
    public final static int KEY_API_USER_SETTINGS = 5;
    public final static int KEY_API_SERVER_SETTINGS = 6;
    public final static int KEY_API_GAME_LIST_LAST = 7;
    public final static int KEY_API_GAME_LIST_POPULARITY = 8;

}
