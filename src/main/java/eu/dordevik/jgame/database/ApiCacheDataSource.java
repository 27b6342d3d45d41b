/*
 * Singleton cache of API replies in apicache.db, with one JSON text per integer key from
 * ApiCacheDatabase's KEY_API_ constants. setApiObject stores a reply's string form and replaces
 * any earlier one; getApiObject parses it back. Each call opens the writable database and closes
 * the helper before it returns. The public data methods are synchronized on the instance.
 */
package eu.dordevik.jgame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import eu.dordevik.jgame.api.ApiObject;

import org.json.JSONException;

public class ApiCacheDataSource {

    private SQLiteDatabase database;
    private ApiCacheDatabase dbApiCache;
    private String[] allColumns = { ApiCacheDatabase.COLUMN_KEY, ApiCacheDatabase.COLUMN_VALUE };

    private static ApiCacheDataSource instance = null;

    /**
     * constructor
     */
    private ApiCacheDataSource(Context context)
    {
        dbApiCache = new ApiCacheDatabase(context);
    }

    /**
     * get instance
     */
    public static synchronized ApiCacheDataSource instance(Context context)
    {
        if(instance == null)
            instance = new ApiCacheDataSource(context);
        return instance;
    }

    /**
     * open database connection
     * @throws SQLException
     */
    private void open() throws SQLException {
        database = dbApiCache.getWritableDatabase();
    }

    /**
     * close database connection
     */
    public void close() {
        dbApiCache.close();
    }

    /**
     * set api object
     */
    public synchronized void setApiObject(int _key, ApiObject _apiObject)
    {
        ContentValues cv = new ContentValues();
        cv.put(ApiCacheDatabase.COLUMN_KEY, _key);
        // The object is stored as its JSON text via toString; getApiObject parses that text back.
        cv.put(ApiCacheDatabase.COLUMN_VALUE, _apiObject.toString());

        open();
        // REPLACE on the primary key keeps one row per key, so the newest reply wins.
        database.insertWithOnConflict(ApiCacheDatabase.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    /**
     * get api object, an empty one if nothing valid is cached
     */
    public synchronized ApiObject getApiObject(int _key)
    {
        ApiObject apiObject;
        // Default used when no row exists, so a cache miss yields an empty ApiObject rather than
        // null.
        String value = "{}";
        open();

        // The key is bound as a string selection argument, e.g. 3 becomes "3".
        String[] selectionArgs = { ""+_key };
        Cursor cursor = database.query(ApiCacheDatabase.TABLE_NAME, allColumns, ApiCacheDatabase.COLUMN_KEY + " = ?", selectionArgs, null, null, null);
        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            value = cursor.getString(1);
        }
        cursor.close();

        try {
            apiObject = new ApiObject(value);
        }
        catch (JSONException e) {
            // Stored text that fails to parse also gives an empty object, so this method never
            // returns null.
            apiObject = new ApiObject();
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
        dbApiCache.truncate(database);
        close();
    }
}
