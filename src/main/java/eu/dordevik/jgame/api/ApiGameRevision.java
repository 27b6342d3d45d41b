/*
 * Fetches info on a game revision, and starts a revision with a password. Both are encrypted
 * requests under the account's user id.
 */
package eu.dordevik.jgame.api;

import eu.dordevik.jgame.database.Account;

public class ApiGameRevision extends ApiEncryption {

    public ApiGameRevision(Account account) {
        super(account);
    }

    public ApiObject info(String game_revision_uid) {
        ApiObject data = new ApiObject();
        data.put("game_revision_uid", game_revision_uid);

        return request("game_revision", "info", data);
    }

    /**
     * The password goes in the request body, which encode encrypts.
     */
    public ApiObject start(String game_revision_uid, String password) {
        ApiObject data = new ApiObject();
        data.put("game_revision_uid", game_revision_uid);
        data.put("password", password);
        return request("game_revision", "start", data);
    }

}
