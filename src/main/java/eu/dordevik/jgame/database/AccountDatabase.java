/*
 * SQLite helper for account.db: a single table mapping integer keys to text values. The KEY_
 * constants name the rows that AccountDataSource and Account use. Creating the database makes the
 * table. Moving to a newer schema version drops and recreates it, so stored account data is lost
 * on upgrade.
 */
package eu.dordevik.jgame.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AccountDatabase extends SQLiteOpenHelper {

    public static final String TABLE_ACCOUNT = "account";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    // Database
    private static final String DATABASE_NAME = "account.db";
    /**
     * Raising this number runs onUpgrade on existing installs, which wipes the account table.
     */
    private static final int DATABASE_VERSION = 2;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_ACCOUNT + "(" +
            COLUMN_KEY + " INTEGER PRIMARY KEY, " +
            COLUMN_VALUE + " VARCHAR(255) NOT NULL);";

    public AccountDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(AccountDatabase.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
        onCreate(db);
    }

    /**
     * truncate table
     */
    public void truncate(SQLiteDatabase db)
    {
        // Dropping and recreating the table empties it; the caller must pass an open, writable
        // database.
        db.execSQL("DROP TABLE "+TABLE_ACCOUNT);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Row keys stored in the key column; Account's getters read values through them.
     */
    public static final int KEY_USER_ID = 1;
    public static final int KEY_NAME = 2;
    public static final int KEY_POINTS = 3;
    public static final int KEY_GOLD = 4;
    public static final int KEY_KEY = 5;
    public static final int KEY_RESOURCE_MD5 = 6;

}
