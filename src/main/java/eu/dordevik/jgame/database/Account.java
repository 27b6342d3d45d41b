/*
 * Read-only view of the account values loaded by AccountDataSource, keyed by AccountDatabase's
 * KEY_ constants; each getter returns null when its key was never stored.
 */
package eu.dordevik.jgame.database;

import android.util.SparseArray;

public class Account {
    private SparseArray<String> values;

    /**
     * constructor
     */
    public Account(SparseArray<String> _values)
    {
        values = _values;
    }

    /**
     * Only the user id and the key must be present; name, gold, points and md5 may be missing.
     */
    public boolean isValid()
    {
        return getUserId() != null && getKey() != null;
    }

    public String getName() { return values.get(AccountDatabase.KEY_NAME); }
    public String getUserId() { return values.get(AccountDatabase.KEY_USER_ID); }
    public String getGold() { return values.get(AccountDatabase.KEY_GOLD); }
    public String getPoints() { return values.get(AccountDatabase.KEY_POINTS); }
    public String getKey() { return values.get(AccountDatabase.KEY_KEY); }
    public String getResourceMd5() {
        String md5 = values.get(AccountDatabase.KEY_RESOURCE_MD5);
        // An empty string and the literal text "null" both count as missing, so callers only need
        // a null check.
        if(md5 == null || md5.equals("") || md5.equals("null")) return null;
        return md5;
    }
}
