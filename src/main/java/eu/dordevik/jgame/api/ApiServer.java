/*
 * Fetches server settings by an unencrypted POST of an empty JSON object to /server/settings,
 * without a user id.
 */
package eu.dordevik.jgame.api;

public class ApiServer extends ApiClass {

    public ApiObject settings() {
        return request("server", "settings");
    }

}
