/*
 * SQLite helper for paymentcache.db. Each record has a row id, an eight-character payment uid, a
 * purchase token and two text data fields, all required, and the payment uid must be unique. On a
 * version change, onUpgrade shows an exit alert through MainActivity and leaves the table
 * untouched.
 */
package eu.dordevik.jgame.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.dordevik.jgame.MainActivity;

public class PaymentCacheDatabase extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "paymentcache";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PAYMENT_UID = "payment_uid";
    public static final String COLUMN_PURCHASE_TOKEN = "purchase_token";
    public static final String COLUMN_DATA1 = "data1";
    public static final String COLUMN_DATA2 = "data2";

    private static final String DATABASE_NAME = "paymentcache.db";
    /**
     * Raising this number runs onUpgrade, which shows the exit alert rather than changing the
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_PAYMENT_UID + " CHAR(8) NOT NULL, " +
            COLUMN_PURCHASE_TOKEN + " TEXT NOT NULL, " +
            COLUMN_DATA1 + " TEXT NOT NULL, " +
            COLUMN_DATA2 + " TEXT NOT NULL, " +
            "UNIQUE(" + COLUMN_PAYMENT_UID + ") ON CONFLICT REPLACE" + // on conflict replace the first entry
            ");";

    public PaymentCacheDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Displays the error msg and exit
        MainActivity.instance.alertExit("error", "could not upgrade the payment cache. please contact the developer.");
    }
}
