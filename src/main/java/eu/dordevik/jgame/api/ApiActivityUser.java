/*
 * Asks the server for the logged-in user's activity data and game session. Each is an encrypted
 * request with an empty body under the account's user id.
 */
package eu.dordevik.jgame.api;

import eu.dordevik.jgame.database.Account;

public class ApiActivityUser extends ApiEncryption {

    public ApiActivityUser(Account account) {
        super(account);
    }

    public ApiObject data() {
        ApiObject data = new ApiObject();

        return request("activity_user", "data", data);
    }

    public ApiObject game_session() {
        ApiObject data = new ApiObject();

        return request("activity_user", "game_session", data);
    }

}
