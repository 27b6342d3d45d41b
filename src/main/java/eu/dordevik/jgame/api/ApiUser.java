/*
 * Sends login, registration and reset calls. Since it extends ApiClass directly, they go as plain
 * JSON with no user id in the path.
 */
package eu.dordevik.jgame.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;

import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.tools.Func;

import java.util.LinkedList;
import java.util.List;

public class ApiUser extends ApiClass {

    public ApiObject login(String name, String password) {
        ApiObject data = new ApiObject();
        data.put("name", name);
        data.put("password", password);
        return request("user", "login", data);
    }

    public ApiObject register(String name, String password) {
        ApiObject data = new ApiObject();
        data.put("name", name);
        data.put("password", password);
        return request("user", "register", data);
    }

    /**
     * Besides name and password, the body holds the device uuid and an info text with the first
     * device account name and the device model.
     */
    public ApiObject reset(String name, String password) {
        ApiObject data = new ApiObject();
        data.put("name", name);
        data.put("password", password);
        data.put("uuid", Func.getUUID().toString());

        // Infos
        String info = "Account: " + getGoogleAccountEmail() + "\n" + "Device: " + Build.MODEL;
        data.put("info", info);

        return request("user", "reset", data);
    }

    /**
     * Returns the name of the first account of that type, or unknown when there is none or its
     * name is null.
     */
    private String getGoogleAccountEmail() {
        AccountManager am = AccountManager.get(MainActivity.instance);
        Account[] accounts = am.getAccountsByType("com.google");

        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            return possibleEmails.get(0);
        } else
            return "unknown";
    }

}
