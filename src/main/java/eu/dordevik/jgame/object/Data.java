/*
 * Base wrapper that holds one ApiObject and reads from it by key. Each subclass only adds key
 * constants and, at most, derived values built on these getters.
 */
package eu.dordevik.jgame.object;

import eu.dordevik.jgame.api.ApiArray;
import eu.dordevik.jgame.api.ApiObject;

public abstract class Data {

    protected ApiObject values = null;

    public Data(
            ApiObject values)
    {
        // The reference is kept as is, so changes made to the ApiObject elsewhere show through
        // every getter.
        this.values = values;
    }

    public String getString(String key)
    {
        return values.getString(key);
    }

    public boolean isNull(String key)
    {
        return values.isNull(key);
    }

    public String toString()
    {
        return values.toString();
    }

    public ApiObject values()
    {
        return values;
    }

    public ApiObject getApiObject(
            String key)
    {
        return values.getApiObject(key);
    }

    public ApiArray getApiArray(
            String key)
    {
        return values.getApiArray(key);
    }
}
