/*
 * Wraps every ApiClass request in Blowfish encryption and sends it under the account's user id.
 * encode stamps a timestamp into the JSON, encrypts it and Base64-encodes it. decode reverses
 * this; a padding failure wipes the stored account and API cache and asks the user to log in
 * again. The cipher key comes from the account and is cached per instance. Accounts without a key
 * use a built-in default key.
 */
package eu.dordevik.jgame.api;

import android.util.Base64;

import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.database.Account;
import eu.dordevik.jgame.database.AccountDataSource;
import eu.dordevik.jgame.database.ApiCacheDataSource;
import eu.dordevik.jgame.database.SettingsDatabase;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

public abstract class ApiEncryption extends ApiClass {

    private SecretKeySpec key = null;
    private SecretKeySpec defaultKey = null;
    protected Account account;

    public ApiEncryption(Account account) {
        this.account = account;
    }

    @Override
    protected String encode(ApiObject json) {
        // timestamp is in seconds plus the stored time shift: 1000500 ms with a shift of 5 gives
        // 1005.
        int time_shift = 0;
        try {
            String timeString = MainActivity.dataSourceSettings.getSettings().get(SettingsDatabase.KEY_TIME_SHIFT);
            if (timeString != null)
                time_shift = Integer.valueOf(timeString);
            json.put("timestamp", System.currentTimeMillis() / 1000 + time_shift);
        } catch (JSONException e1) {
        }

        return encodeBlowfish(super.encode(json), getKey());
    }

    @Override
    protected ApiObject decode(String string) {
        String pure_string;

        ApiObject res = null;
        if (string != null) {
            try {
                // A BadPaddingException means the answer was not encrypted with this key. The
                // result then stays null, which checkNull turns into an error status.
                pure_string = decodeBlowfish(string, getKey());
                res = super.decode(pure_string);
            } catch (BadPaddingException e) {
                relogin();
            }
        }
        return res;
    }

    /**
     * Decrypted once and kept in key for the life of this object, so a later change of the account
     * key is not seen here.
     */
    protected SecretKeySpec getKey() {
        String accountKey;
        if (account.getKey() == null)
            return getDefaultKey();

        if (key == null) {
            // the stored account key is normally encrypted with the default key
            try {
                accountKey = decodeBlowfish(account.getKey(), getDefaultKey());
            } catch (BadPaddingException e) {
                // The stored key is not cipher text of the default key, so its raw value is used.
                accountKey = account.getKey();
            }
            if (accountKey == null) // no cipher text at all: the key is stored plain
                accountKey = account.getKey();
            key = new SecretKeySpec(accountKey.getBytes(), "Blowfish");
        }
        return key;
    }

    protected SecretKeySpec getDefaultKey() {
        if (defaultKey == null)
            defaultKey = new SecretKeySpec(("DEFAULT_BLOWFISH_KEY_PLACEHOLDER").getBytes(),
                    "Blowfish");
        return defaultKey;
    }

    @Override
    protected ApiObject request(String area, String func, ApiObject json) {
        // Adds the account's user id, so every request of the subclasses goes to
        // /user_id/area/func.
        return super.request(area, func, json, account.getUserId());
    }

    /**
     * Returns Base64 text of the UTF-8 bytes encrypted with Blowfish/ECB/PKCS5Padding, or null
     * when the cipher fails. Base64.DEFAULT wraps long output across lines.
     */
    protected String encodeBlowfish(String pure_string, SecretKeySpec key) {

        String encryptedString = null;

        try {
            byte[] encrypt = pure_string.getBytes("UTF-8");

            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result64 = Base64.encode(cipher.doFinal(encrypt), Base64.DEFAULT);

            encryptedString = new String(result64, Charset.forName("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | NoSuchPaddingException
                | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }

        return encryptedString;
    }

    /**
     * Inverse of encodeBlowfish. BadPaddingException is passed to the caller so it can fall back
     * or log out; the other cipher failures give null.
     */
    protected String decodeBlowfish(String encrypted_string, SecretKeySpec key)
            throws BadPaddingException {

        String decryptedString = null;

        try {
            byte[] encrypt = Base64.decode(encrypted_string.getBytes("UTF-8"), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result64 = cipher.doFinal(encrypt);

            decryptedString = new String(result64, Charset.forName("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | NoSuchPaddingException
                | InvalidKeyException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return decryptedString;
    }

    /**
     * Clears the API cache and account tables before showing the exit alert, so no stored login is
     * left. Nothing happens when no MainActivity instance exists.
     */
    protected synchronized void relogin() {
        if (MainActivity.instance != null) {
            ApiCacheDataSource.instance(MainActivity.instance).truncate();
            AccountDataSource.instance(MainActivity.instance).truncate();
        }

        if (MainActivity.instance != null)
            MainActivity.instance.alertExit("api connection",
                    "an error has occured. please re-login.");
    }

}
