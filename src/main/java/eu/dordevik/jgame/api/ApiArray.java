package eu.dordevik.jgame.api;

import org.json.JSONArray;
import org.json.JSONException;

public class ApiArray extends JSONArray {

    public ApiArray(String string) throws JSONException {
        super(string);
    }

    /**
     * Construct an empty JSONArray.
     */
    public ApiArray() {
        super();
    }

    public ApiObject getApiObject(int i) {
        return (ApiObject) super.optJSONObject(i);
    }

    public ApiArray getApiArray(int i) {
        return (ApiArray) super.optJSONArray(i);
    }

}
