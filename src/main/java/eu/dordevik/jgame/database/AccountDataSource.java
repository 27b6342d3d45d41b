/*
 * Singleton that keeps the account key/value table in step with a cached Account object.
 * getAccount loads all rows into a SparseArray once and reuses the result until a reload is
 * requested. update writes rows, clears the cache and reloads; truncate empties the table and
 * clears the cache. Each operation opens the writable database and closes the helper again before
 * it returns. All of them are synchronized on the one instance, so a load cannot interleave with a
 * write.
 */
package eu.dordevik.jgame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

public class AccountDataSource {
    private SQLiteDatabase database;
    private AccountDatabase dbAccount = null;
    private String[] allColumns = { AccountDatabase.COLUMN_KEY, AccountDatabase.COLUMN_VALUE };
    /**
     * Shared instance; only the Context of the first call to instance is used to build it.
     */
    private static AccountDataSource dbAccountSource = null;

    /**
     * Result of the last load; null means the next getAccount reads the table.
     */
    private Account account = null;

    /**
     * constructor
     */
    private AccountDataSource(Context context)
    {
        dbAccount = new AccountDatabase(context);
    }

    /**
     * get instance
     */
    public static synchronized AccountDataSource instance(Context context)
    {
        if(dbAccountSource == null)
            dbAccountSource = new AccountDataSource(context);
        return dbAccountSource;
    }

    /**
     * open database connection
     * @throws SQLException
     */
    private synchronized void open() throws SQLException {
        database = dbAccount.getWritableDatabase();
    }

    /**
     * close database connection
     */
    public synchronized void close() {
        dbAccount.close();
    }

    /**
     * get account
     */
    public synchronized Account getAccount() { return getAccount(false); }

    /**
     * get account, reloading it from the database if requested or not cached yet
     */
    public synchronized Account getAccount(boolean _reload)
    {
        // Reads the table when nothing is cached or the caller forces it; otherwise the same
        // Account object is returned.
        if(account == null || _reload == true)
        {
            open();

            // Capacity 5 is only the starting size; the SparseArray grows as rows are added.
            SparseArray<String> values = new SparseArray<String>(5);

            Cursor cursor = database.query(AccountDatabase.TABLE_ACCOUNT, allColumns, null, null, null, null, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                // Column 0 is the integer key (e.g. 1 for KEY_USER_ID) and column 1 is its text
                // value.
                values.put(cursor.getInt(0), cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
            account = new Account(values);
            close();
        }
        return account;
    }

    /**
     * update account
     */
    public synchronized Account update(ContentValues[] values)
    {
        open();

        // Each ContentValues should carry the key and value columns; a row whose key already
        // exists replaces the old value.
        for(ContentValues value : values) {
            database.insertWithOnConflict(AccountDatabase.TABLE_ACCOUNT, null, value, SQLiteDatabase.CONFLICT_REPLACE);
        }

        close();
        // Clearing the cache before getAccount makes it read the rows just written instead of
        // returning the old object.
        account = null;
        return getAccount();
    }

    /**
     * delete all accounts
     */
    public synchronized void truncate()
    {
        open();
        dbAccount.truncate(database);
        // The next getAccount then loads the empty table, giving an Account whose isValid is
        // false.
        account = null;
        close();
    }
}
