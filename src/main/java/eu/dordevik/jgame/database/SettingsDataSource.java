/*
 * Singleton around settings.db that caches the whole table as one Settings object. getSettings
 * loads all key/value rows once and reuses them until a reload is requested. update writes one row
 * and patches the cached object, so the cache stays in step without a reread. Each operation opens
 * the writable database and closes the helper again before it returns.
 */
package eu.dordevik.jgame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

public class SettingsDataSource {
    private SQLiteDatabase database;
    private SettingsDatabase dbSettings = null;
    private String[] allColumns = { SettingsDatabase.COLUMN_KEY, SettingsDatabase.COLUMN_VALUE };
    private static SettingsDataSource dbSettingsSource = null;

    /**
     * Null until the first load. truncate does not reset it, so a cached object keeps its values
     * until a reload.
     */
    private Settings settings = null;

    /**
     * constructor
     */
    private SettingsDataSource(Context context)
    {
        dbSettings = new SettingsDatabase(context);
    }

    /**
     * get instance
     */
    public static synchronized SettingsDataSource instance(Context context)
    {
        if(dbSettingsSource == null)
            dbSettingsSource = new SettingsDataSource(context);
        return dbSettingsSource;
    }

    /**
     * open database connection
     * @throws SQLException
     */
    private void open() throws SQLException {
        database = dbSettings.getWritableDatabase();
    }

    /**
     * close database connection
     */
    public void close() {
        dbSettings.close();
    }

    /**
     * get settings
     */
    public Settings getSettings() { return getSettings(false); }

    /**
     * get settings, reloading them from the database if requested or not cached yet
     */
    public synchronized Settings getSettings(boolean _reload)
    {
        // Reads the table when nothing is cached or the caller forces it; otherwise the same
        // Settings object is returned.
        if(settings == null || _reload == true)
        {
            open();

            SparseArray<String> values = new SparseArray<String>(5);

            Cursor cursor = database.query(SettingsDatabase.TABLE_NAME, allColumns, null, null, null, null, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                // Column 0 is the integer key (e.g. 5 for KEY_TIME_SHIFT) and column 1 is its text
                // value.
                values.put(cursor.getInt(0), cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
            close();

            settings = new Settings(values);
        }
        return settings;
    }

    /**
     * update settings
     */
    public synchronized void update(int _key, String _val)
    {
        ContentValues cv = new ContentValues();
        cv.put(SettingsDatabase.COLUMN_KEY, _key);
        cv.put(SettingsDatabase.COLUMN_VALUE, _val);

        open();

        // REPLACE on the primary key overwrites any earlier value for this key.
        database.insertWithOnConflict(SettingsDatabase.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        close();

        // When nothing is cached yet, there is no need to patch, because the next getSettings
        // reads the row just written.
        if(settings != null)
            settings.set(_key, _val);
    }

    /**
     * delete all data
     */
    public synchronized void truncate()
    {
        open();
        dbSettings.truncate(database);
        close();
    }
}
