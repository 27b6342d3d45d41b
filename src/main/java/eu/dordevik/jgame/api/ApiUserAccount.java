/*
 * Reads and changes the logged-in user's account on the server: name, password, email and chosen
 * character resources, plus achievements and statistics access. All calls go encrypted under the
 * user id, and one shared instance is kept per user id.
 */
package eu.dordevik.jgame.api;

import eu.dordevik.jgame.database.Account;
import eu.dordevik.jgame.tools.Func;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ApiUserAccount extends ApiEncryption {

    private static String instance_user_id = "0";
    private static ApiUserAccount instance = null;

    private ApiUserAccount(Account account) {
        super(account);
    }

    /**
     * Reuses the cached instance while the user id matches; a different or null id makes a new
     * one. A null id therefore gets a new instance on every call. This method is not synchronized.
     */
    public static ApiUserAccount instance(Account account) {
        if (instance == null || account.getUserId() == null
                || !account.getUserId().equals(instance_user_id)) {
            instance_user_id = account.getUserId();
            instance = new ApiUserAccount(account);
        }
        return instance;
    }

    public ApiObject set_character_resources(List<Integer> list_resource_id) {
        ApiObject data = new ApiObject();
        // The ids go out as a JSON array, for example [3, 7]; an empty list sends an empty array.
        JSONArray resource_ids = new JSONArray();
        for (int resource_id : list_resource_id) {
            resource_ids.put(resource_id);
        }

        // The try is needed because putting a JSONArray uses the put inherited from JSONObject,
        // which declares JSONException, unlike the wrappers in ApiObject.
        try {
            data.put("resource_ids", resource_ids);
        } catch (JSONException e) {
            Func.logDebug(e.getMessage());
        }

        return request("user_account", "set_character_resources", data);
    }

    public ApiObject set_name(String name) {
        ApiObject data = new ApiObject();
        data.put("name", name);
        return request("user_account", "set_name", data);
    }

    public ApiObject set_password(String password) {
        ApiObject data = new ApiObject();
        data.put("password", password);
        return request("user_account", "set_password", data);
    }

    public ApiObject set_email(String email) {
        ApiObject data = new ApiObject();
        data.put("email", email);
        return request("user_account", "set_email", data);
    }

    /**
     * The two-argument request sends an empty body through the encrypted user-id path.
     */
    public ApiObject get_achievements() {
        return request("user_account", "get_achievements");
    }

    public ApiObject get_character_resources() {
        return request("user_account", "get_character_resources");
    }

    public ApiObject get_character_resources_by_md5(String md5) {
        ApiObject data = new ApiObject();
        data.put("md5", md5);
        return request("user_account", "get_character_resources_by_md5", data);
    }

    public ApiObject get_statistic_access() {
        return request("user_account", "get_statistic_access");
    }

}
