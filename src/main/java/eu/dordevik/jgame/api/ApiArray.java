package eu.dordevik.jgame.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        JSONObject object = super.optJSONObject(i);
        try { // parsed elements are plain JSONObject, so each is read into an ApiObject
            return object == null ? null : new ApiObject(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ApiArray getApiArray(int i) {
        return read(super.optJSONArray(i));
    }

    /**
     * Parsing makes plain JSONArray values, so each is read into an ApiArray; null stays null.
     */
    static ApiArray read(JSONArray array) {
        try {
            return array == null ? null : new ApiArray(array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
