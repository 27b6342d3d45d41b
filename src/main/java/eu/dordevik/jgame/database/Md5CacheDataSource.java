/*
 * Singleton cache that maps md5 strings to API reply JSON in md5cache.db. A key is written only
 * once: storing under an md5 that is already present is ignored, and the first object stays.
 * getApiObject reads and parses the stored text. It gives an empty object when nothing is stored
 * and null when the stored text fails to parse. Each call opens and closes the database, and the
 * public data methods are synchronized.
 */
package eu.dordevik.jgame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import eu.dordevik.jgame.api.ApiObject;

import org.json.JSONException;

public class Md5CacheDataSource {

    private SQLiteDatabase database;
    private Md5CacheDatabase db;
    private String[] allColumns = { Md5CacheDatabase.COLUMN_KEY, Md5CacheDatabase.COLUMN_VALUE };

    private static Md5CacheDataSource instance = null;

    /**
     * constructor
     */
    private Md5CacheDataSource(Context context)
    {
        db = new Md5CacheDatabase(context);
    }

    /**
     * get instance
     */
    public static synchronized Md5CacheDataSource instance(Context context)
    {
        if(instance == null)
            instance = new Md5CacheDataSource(context);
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
     * set api object
     */
    public synchronized void setApiObject(String _key, ApiObject _apiObject)
    {
        ContentValues cv = new ContentValues();
        cv.put(Md5CacheDatabase.COLUMN_KEY, _key);
        cv.put(Md5CacheDatabase.COLUMN_VALUE, _apiObject.toString());

        open();
        // IGNORE, together with the table's UNIQUE md5 column, drops a second write for the same
        // md5, so content under a hash never changes once stored.
        database.insertWithOnConflict(Md5CacheDatabase.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        close();
    }

    /**
     * get api object, null if the cached value is no valid json
     */
    public synchronized ApiObject getApiObject(String _key)
    {
        ApiObject apiObject = null;
        // When no row matches, this "{}" is parsed, so a miss yields an empty object, not null.
        String value = "{}";
        open();

        String[] selectionArgs = { ""+_key };
        Cursor cursor = database.query(Md5CacheDatabase.TABLE_NAME, allColumns, Md5CacheDatabase.COLUMN_KEY + " = ?", selectionArgs, null, null, null);
        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            value = cursor.getString(1);
        }
        cursor.close();

        try {
            apiObject = new ApiObject(value);
        }
        catch (JSONException e) {
            // Unlike ApiCacheDataSource, a parse failure gives null here, so callers must check
            // for both null and an empty object.
            apiObject = null;
        }
        close();
        return apiObject;
    }

    /**
     * delete all data
     */
    public synchronized void truncate()
    {
        open();
        db.truncate(database);
        close();
    }
}
