/*
 * Builds requests for the "user_setting" API module and sends them through the inherited request
 * method. Each request takes an ApiObject of parameters and returns the reply. The private set and
 * remove helpers carry most of the public calls: set stores a name/value pair under a setting
 * type, remove deletes one, and getAll reads every setting of a type. Account name, password and
 * email changes go to ApiUserAccount instead. updateAppData gathers the app version, OS name, SDK
 * level and a UUID and sends each one as a "device" setting, one request after another.
 */
package eu.dordevik.jgame.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.database.Account;
import eu.dordevik.jgame.tools.Func;

public class ApiUserSetting extends ApiEncryption {

    /**
     * Type name for device-level settings; the methods below pass the same text as a literal.
     */
    public final static String TYPE_DEVICE = "device";

    /**
     * Setting names, sent as the "name" parameter of set and remove.
     */
    public final static String KEY_DEVICE_UUID =  "uuid";
    public final static String KEY_DEVICE_OS_NAME =  "os_name";
    public final static String KEY_DEVICE_OS_VERSION =  "os_version";
    public final static String KEY_DEVICE_APP_VERSION =  "app_version";
    public final static String KEY_DEVICE_ADVERTS = "show_adverts";
    public final static String KEY_DEVICE_SUID = "show_suid";
    public final static String KEY_DEVICE_GCM_REGISTRATION_ID = "google_cloud_message_registration_id";
    public final static String KEY_DEVICE_EMAIL = "email_address";

    /**
     * constructor
     */
    public ApiUserSetting(Account _account)
    {
        super(_account);
    }

    /** user.setting.get_all
     */
    public ApiObject getAll(String _type) {
        // Only the type is sent, e.g. "device", so the reply holds every setting stored under that
        // type.
        ApiObject data = new ApiObject();
        data.put("type", _type);
        return request("user_setting", "get_all", data);
    }

    /** user.setting.set
     */
    private ApiObject set(String _type, String _name, String _value)
    {
        ApiObject data = new ApiObject();
        data.put("type", _type);
        data.put("name", _name);
        data.put("value", _value);
        return request("user_setting", "set", data);
    }

    /** user.setting.remove
     */
    private ApiObject remove(String _type, String _name)
    {
        ApiObject data = new ApiObject();
        data.put("type", _type);
        data.put("name", _name);
        return request("user_setting", "remove", data);
    }

    /** add or remove show adverts
     */
    public ApiObject showAdverts(boolean _active)
    {
        // Turning adverts off deletes the setting rather than storing another value, so only the
        // presence of "yes" marks them as on.
        return _active ? set("device", KEY_DEVICE_ADVERTS, "yes") : remove("device", KEY_DEVICE_ADVERTS);
    }

    /**
     * remove user setting google cloud message registration id
     */
    public ApiObject removeGcmRegistrationId()
    {
        return remove("device", KEY_DEVICE_GCM_REGISTRATION_ID);
    }

    /**
     * set user setting google cloud message registration id
     */
    public ApiObject setGcmRegistrationId(String _value)
    {
        return set("device", KEY_DEVICE_GCM_REGISTRATION_ID, _value);
    }

    /**
     * set new account name
     */
    public ApiObject setAccountName(String _name)
    {
        // Account changes go through the account module; an ApiUserAccount is looked up for the
        // inherited account on every call.
        ApiUserAccount api = ApiUserAccount.instance(account);
        return api.set_name(_name);
    }

    /**
     * set account password
     */
    public ApiObject setAccountPassword(String _password)
    {
        ApiUserAccount api = ApiUserAccount.instance(account);
        return api.set_password(_password);
    }

    /**
     * set email address
     */
    public ApiObject setAccountEmail(String _email)
    {
        ApiUserAccount api = ApiUserAccount.instance(account);
        return api.set_email(_email);
    }

    /**
     * send request to update operating system name
     */
    private ApiObject updateOsName()
    {
        return set("device", KEY_DEVICE_OS_NAME, "android");
    }

    /**
     * send request to update operating system version
     */
    private ApiObject updateOsVersion()
    {
        // The SDK level is sent as text, so API level 28 becomes "28".
        return set("device", KEY_DEVICE_OS_VERSION, ""+Build.VERSION.SDK_INT);
    }

    /**
     * send request to update application version
     */
    private ApiObject updateAppVersion(String version)
    {
        return set("device", KEY_DEVICE_APP_VERSION, version);
    }

    /**
     * send request to update uuid
     */
    private ApiObject updateUUID()
    {
        // The UUID is sent in its string form.
        return set("device", KEY_DEVICE_UUID, Func.getUUID().toString());
    }

    /**
     * fetch all app data and send it to the api
     * @return true on success
     */
    public boolean updateAppData()
    {
        try {
            // Reads the package info of the running app through MainActivity.instance; flag 0 asks
            // for no extra data.
            PackageInfo pInfo = MainActivity.instance.getPackageManager().getPackageInfo(MainActivity.instance.getPackageName(), 0);
            String app_version = pInfo.versionName;

            // The requests run in order: app version, OS name, OS version, UUID. The && chain
            // stops at the first reply whose status is "error", so the later settings are not
            // sent. Settings sent before the error are not undone.
            if (!updateAppVersion(app_version).getStatus().equals("error") &&
                !updateOsName().getStatus().equals("error") &&
                !updateOsVersion().getStatus().equals("error") &&
                !updateUUID().getStatus().equals("error"))
            {
                return true;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the stack trace is printed and the method
            // falls through to false.
            e.printStackTrace();
        }
        return false;
    }
}
