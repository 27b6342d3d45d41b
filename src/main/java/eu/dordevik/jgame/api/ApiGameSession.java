/*
 * Sends encrypted game session calls, each carrying the session uid in the body plus extra fields
 * where a call needs them. Also decrypts revision keys with the default key.
 */
package eu.dordevik.jgame.api;

import eu.dordevik.jgame.database.Account;

import javax.crypto.BadPaddingException;

public class ApiGameSession extends ApiEncryption {

    public ApiGameSession(Account account) {
        super(account);
    }

    public ApiObject join(String game_session_uid) {
        ApiObject data = new ApiObject();
        data.put("game_session_uid", game_session_uid);
        return request("game_session", "join", data);
    }

    /**
     * This public one-argument request only overloads the inherited ones. The three-argument call
     * below still resolves to the ApiEncryption version.
     */
    public ApiObject request(String game_session_uid) {
        ApiObject data = new ApiObject();
        data.put("game_session_uid", game_session_uid);
        return request("game_session", "request", data);
    }

    public ApiObject response(String game_session_uid, String response_data) {
        ApiObject data = new ApiObject();
        data.put("game_session_uid", game_session_uid);
        data.put("response", response_data);
        return request("game_session", "response", data);
    }

    /**
     * user_id here names the invited user, not the account whose id forms the path.
     */
    public ApiObject invite(String game_session_uid, String user_id) {
        ApiObject data = new ApiObject();
        data.put("game_session_uid", game_session_uid);
        data.put("user_id", user_id);
        return request("game_session", "invite", data);
    }

    public ApiObject disinvite(String game_session_uid) {
        ApiObject data = new ApiObject();
        data.put("game_session_uid", game_session_uid);
        return request("game_session", "disinvite", data);
    }

    /**
     * Decrypts a revision key with the default key; returns the input unchanged if it is not
     * encrypted.
     */
    public String decodeRevisionKey(String key) {
        // Only a BadPaddingException keeps the input; the other cipher failures are caught inside
        // decodeBlowfish and give null.
        try {
            key = decodeBlowfish(key, getDefaultKey());
        } catch (BadPaddingException e) {
        }
        return key;
    }

}
