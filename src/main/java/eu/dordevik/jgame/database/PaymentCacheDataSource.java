/*
 * Stores payment records in paymentcache.db and hands them back as Payment objects. addPayment
 * inserts one record and returns its row id, removePayment deletes a record by that id, and
 * getPayments reads every row into an ApiObject named after the columns and wraps it in a Payment.
 * Each call opens the writable database and closes the helper before it returns. The data methods
 * are synchronized on the object they are called on. The constructor is public, so an object made
 * with new is separate from the shared instance and its lock.
 */
package eu.dordevik.jgame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.object.Payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentCacheDataSource {

    private SQLiteDatabase database;
    private PaymentCacheDatabase db;
    /**
     * The order matters: getPayments reads the columns by index 0 to 4.
     */
    private String[] allColumns = {
            PaymentCacheDatabase.COLUMN_ID,
            PaymentCacheDatabase.COLUMN_PAYMENT_UID,
            PaymentCacheDatabase.COLUMN_PURCHASE_TOKEN,
            PaymentCacheDatabase.COLUMN_DATA1,
            PaymentCacheDatabase.COLUMN_DATA2 };

    private static PaymentCacheDataSource instance = null;

    /**
     * constructor
     */
    public PaymentCacheDataSource(Context context)
    {
        db = new PaymentCacheDatabase(context);
    }

    /**
     * get instance
     */
    public static synchronized PaymentCacheDataSource instance(Context context)
    {
        if(instance == null)
            instance = new PaymentCacheDataSource(context);
        return instance;
    }

    /**
     * open database connection
     * @throws SQLException
     */
    private void open() throws SQLException {
        database = db.getWritableDatabase();
    }

    /**
     * close database connection
     */
    public void close() {
        db.close();
    }

    /**
     * add a payment
     */
    public synchronized long addPayment(String _payment_uid, String _purchase_token, String _data1, String _data2)
    {
        ContentValues cv = new ContentValues();
        cv.put(PaymentCacheDatabase.COLUMN_PAYMENT_UID, _payment_uid);
        cv.put(PaymentCacheDatabase.COLUMN_PURCHASE_TOKEN, _purchase_token);
        cv.put(PaymentCacheDatabase.COLUMN_DATA1, _data1);
        cv.put(PaymentCacheDatabase.COLUMN_DATA2, _data2);

        open();
        // The statement's IGNORE overrides the table's REPLACE clause, so a duplicate payment uid
        // or a null argument skips the row; insertWithOnConflict then returns -1 instead of a row
        // id.
        long insert_id = database.insertWithOnConflict(PaymentCacheDatabase.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        close();
        return insert_id;
    }

    /**
     * remove payment
     */
    public synchronized boolean removePayment(long _id)
    {
        boolean ok;
        open();
        // The id is put into the where clause as a number. The result is true only if at least one
        // row was deleted, so an unknown id gives false.
        ok = database.delete(PaymentCacheDatabase.TABLE_NAME, PaymentCacheDatabase.COLUMN_ID+"="+_id, null) > 0;
        close();
        return ok;
    }

    /**
     * get all payments
     */
    public synchronized List<Payment> getPayments()
    {
        open();

        List<Payment> values = new ArrayList<Payment>();
        Cursor cursor = database.query(PaymentCacheDatabase.TABLE_NAME, allColumns, null, null, null, null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            ApiObject row = new ApiObject();
            // The field names match the column names, and "id" carries the row id that
            // removePayment needs.
            row.put("id", cursor.getInt(0));
            row.put("payment_uid", cursor.getString(1));
            row.put("purchase_token", cursor.getString(2));
            row.put("data1", cursor.getString(3));
            row.put("data2", cursor.getString(4));
            values.add(new Payment(row));
            cursor.moveToNext();
        }
        cursor.close();

        close();
        return values;
    }
}
