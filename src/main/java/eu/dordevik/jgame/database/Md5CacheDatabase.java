/*
 * SQLite helper for md5cache.db. Each row has its own integer id, an md5 key that must be unique,
 * and the stored text. The table itself ignores duplicate md5 inserts, so the first value for a
 * hash stays. Upgrading or truncating drops and recreates the table.
 */
package eu.dordevik.jgame.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Md5CacheDatabase extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "md5cache";
    /**
     * Internal row id; lookups use the md5 column, COLUMN_KEY.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_KEY = "md5";
    public static final String COLUMN_VALUE = "value";

    private static final String DATABASE_NAME = "md5cache.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_KEY + " CHAR(32) NOT NULL, " +
            COLUMN_VALUE + " TEXT NOT NULL, " +
            "UNIQUE(" + COLUMN_KEY + ") ON CONFLICT IGNORE" +
            ");";

    public Md5CacheDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(Md5CacheDatabase.class.getName(),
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
}
