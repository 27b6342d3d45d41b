/*
 * Fetches the first 20 entries of the server's last_user list as an encrypted call, keeping one
 * cached instance per user id.
 */
package eu.dordevik.jgame.api;

import eu.dordevik.jgame.database.Account;

public class ApiUserList extends ApiEncryption {

    private static ApiUserList instance = null;
    private static String instance_user_id = "0";

    /**
     * Same caching as ApiUserAccount: a new instance is made when none exists, or when the user id
     * is null or differs.
     */
    public static ApiUserList instance(Account account) {
        if (instance == null || account.getUserId() == null
                || !account.getUserId().equals(instance_user_id)) {
            instance_user_id = account.getUserId();
            instance = new ApiUserList(account);
        }
        return instance;
    }

    public ApiUserList(Account account) {
        super(account);
    }

    public ApiObject lastUser() {
        ApiObject data = new ApiObject();
        data.put("start", 0);
        data.put("limit", 20);
        return request("user_list", "last_user", data);
    }

}
