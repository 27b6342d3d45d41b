/*
 * Requests pages of game lists from three server endpoints, each page limit entries long, as
 * encrypted calls.
 */
package eu.dordevik.jgame.api;

import eu.dordevik.jgame.database.Account;

public class ApiGameList extends ApiEncryption {

    /**
     * Shared by all instances. Page i starts at limit * i; for example, page 2 with limit 20
     * starts at 40.
     */
    public static int limit = 20;

    public ApiGameList(Account account) {
        super(account);
    }

    public ApiObject last(int i) {
        ApiObject data = new ApiObject();
        data.put("start", limit * i);
        data.put("limit", limit);
        return request("game_list", "last", data);
    }

    public ApiObject popularity(int i) {
        ApiObject data = new ApiObject();
        data.put("start", limit * i);
        data.put("limit", limit);
        return request("game_list", "popularity", data);
    }

    public ApiObject release(int i) {
        ApiObject data = new ApiObject();
        data.put("start", limit * i);
        data.put("limit", limit);
        return request("game_list", "release", data);
    }

    /**
     * Sends nothing and returns an empty object.
     */
    public ApiObject dummy(int i) {
        ApiObject data = new ApiObject();
        return data;
    }

}
