/*
 * Holds app setting values keyed by SettingsDatabase's KEY_ constants, as loaded by
 * SettingsDataSource; set changes only this in-memory copy, and get returns null for a key never
 * stored.
 */
package eu.dordevik.jgame.database;

import android.util.SparseArray;

public class Settings {
    private SparseArray<String> values;

    /**
     * constructor
     */
    public Settings(SparseArray<String> _values)
    {
        values = _values;
    }

    public String get(int i) { return values.get(i); }

    /**
     * set setting
     */
    public void set(int _key, String _value)
    {
        values.put(_key, _value);
    }

    public String toString() { return values.toString(); }
}
