/*
 * Extends JSONObject with accessors that do not throw. Puts return this for chaining. Missing
 * values read as an empty string, zero or an empty object. Nested objects and arrays are turned
 * into ApiObject and ApiArray. It also carries the status field names and values used by the
 * request classes, and can turn integer-keyed entries into a list sorted by their order field.
 */
package eu.dordevik.jgame.api;

import eu.dordevik.jgame.tools.Func;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiObject extends JSONObject {

    public static final String FIELD_STATUS = "status";
    public static final String FIELD_TIMEOUT = "timeout";
    public static final String FIELD_ORDER = "order";

    public static final String STATUS_OK = "ok";
    public static final String STATUS_ERROR = "error";

    public ApiObject(String string) throws JSONException {
        super(string);
    }

    public ApiObject() {
        super();
    }

    /**
     * Prints any JSONException and returns this either way, so calls can be chained.
     */
    public ApiObject put(String name, String value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public ApiObject put(String name, int value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Copies the top-level entries of the named object into a new ApiObject; nested values are the
     * same instances. A missing name, or a value that is not an object, gives an empty ApiObject.
     */
    public ApiObject getApiObject(String name) {
        ApiObject jcopy = new ApiObject();
        try {
            if (super.has(name)) {
                JSONObject j = getJSONObject(name);
                Iterator<String> i = j.keys();
                while (i.hasNext()) { // copy the top-level entries
                    String key = i.next();
                    jcopy.put(key, j.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jcopy;
    }

    /**
     * Keeps only entries whose key passes Func.isInteger and sorts them by their order field, with
     * a missing order counting as 0. For example, key 1 with order 2 and key 2 with order 1 come
     * back as 2, then 1.
     */
    public List<ApiObject> toOrderedList() {
        List<ApiObject> list = new ArrayList<ApiObject>();

        Iterator<String> i = keys();

        while (i.hasNext()) {
            String key = i.next();
            if (Func.isInteger(key)) {
                list.add(getApiObject(key));
            }
        }

        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject jo1, JSONObject jo2) {
                // order values must parse as integers.
                Integer o1 = Integer.valueOf(jo1.optString(FIELD_ORDER, "0"));
                Integer o2 = Integer.valueOf(jo2.optString(FIELD_ORDER, "0"));
                return o1.compareTo(o2);
            }
        });

        return list;
    }

    public ApiArray getApiArray(String name) {
        return ApiArray.read(super.optJSONArray(name));
    }

    public boolean hasApiObject(String name) {
        return has(name) && (optJSONObject(name) != null);
    }

    /**
     * A missing name gives an empty string instead of a JSONException.
     */
    @Override
    public String getString(String name) {
        String s = "";
        try {
            if (super.has(name)) {
                s = super.getString(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public String getStatus() {
        return getString(ApiObject.FIELD_STATUS);
    }

    /**
     * Missing or non-numeric values give 0.
     */
    @Override
    public int getInt(String name) {
        int i = 0;
        try {
            if (super.has(name)) {
                i = super.getInt(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;
    }

}
