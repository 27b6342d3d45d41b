/*
 * Registers and updates in-app payments with the server through encrypted calls under the current
 * account's user id.
 */
package eu.dordevik.jgame.api;

import eu.dordevik.jgame.database.Account;
import eu.dordevik.jgame.tools.Func;

public class ApiPaymentGoogle extends ApiEncryption {

    private static ApiPaymentGoogle instance = null;

    /**
     * Builds a new client from Func.getAccount() on each call and stores it in instance, so the
     * account is read at call time.
     */
    public static synchronized ApiPaymentGoogle instance() {
        instance = new ApiPaymentGoogle(Func.getAccount());
        return instance;
    }

    private ApiPaymentGoogle(Account account) {
        super(account);
    }

    public ApiObject init() {
        ApiObject data = new ApiObject();
        return request("payment_google", "init", data);
    }

    public ApiObject update(String payment_uid, String data1, String data2) {
        ApiObject data = new ApiObject();

        data.put("payment_uid", payment_uid);
        data.put("data1", data1);
        data.put("data2", data2);

        return request("payment_google", "update", data);
    }

}
