/*
 * Sends JSON requests to the API server by HTTP POST and turns each answer into an ApiObject.
 * Every request runs encode, then do_request, then decode, then checkNull. Subclasses change the
 * wire format by overriding encode and decode. All calls of one instance share a single lazily
 * built HttpClient. A failed request never yields null: it yields an object whose status is error.
 */
package eu.dordevik.jgame.api;

import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.Vars;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;

public abstract class ApiClass {

    private HttpClient httpclient = null;

    /**
     * Built on first use and reused after that. It is synchronized so two threads cannot each
     * create a client. The user agent is the configured name plus the app version.
     */
    protected synchronized HttpClient getHttpClient() {
        if (httpclient == null) {
            httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                    Vars.userAgent + "/" + Func.getAppVersionName());
        }
        return httpclient;
    }

    /**
     * Gives callers a non-null result: a failed transfer or an unparsable answer becomes an object
     * holding only status error.
     */
    private ApiObject checkNull(ApiObject apiObject) {
        if (apiObject == null) {
            apiObject = new ApiObject();
            apiObject.put(ApiObject.FIELD_STATUS, ApiObject.STATUS_ERROR);
        }
        return apiObject;
    }

    /**
     * The path is /user_id/area/func; for example, user 42 with area game_list and func last gives
     * /42/game_list/last.
     */
    protected ApiObject request(String area, String func, ApiObject json, String user_id) {
        return checkNull(decode(do_request(encode(json), "/" + user_id + "/" + area + "/" + func)));
    }

    protected ApiObject request(String area, String func, String user_id) {
        return request(area, func, new ApiObject(), user_id);
    }

    /**
     * This path has no user id. ApiEncryption overrides this overload, so in its subclasses the
     * two-argument form also ends up on the user-id path.
     */
    protected ApiObject request(String area, String func, ApiObject json) {
        return checkNull(decode(do_request(encode(json), "/" + area + "/" + func)));
    }

    protected ApiObject request(String area, String func) {
        return request(area, func, new ApiObject());
    }

    /**
     * Returns the whole body only on status 200, with its lines joined without separators. Any
     * other status or an IOException gives null.
     */
    private String do_request(String body, String rest) {
        String ret = null;
        try {
            // the body may carry credentials, so only the target is logged
            Func.logDebug(" => " + Vars.getUrlApi() + rest);
            HttpPost httppost = new HttpPost(Vars.getUrlApi() + rest);

            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json; charset=UTF-8");

            httppost.setEntity(new StringEntity(body));

            HttpResponse response = getHttpClient().execute(httppost);
            if (response.getStatusLine().getStatusCode() == 200) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));
                String line;
                ret = "";
                while ((line = rd.readLine()) != null) {
                    ret += line;
                }
            } else if (response.getEntity() != null) {
                response.getEntity().consumeContent(); // frees the connection for the next call
            }
            Func.logDebug(" <= " + ret);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    protected String encode(ApiObject json) {
        return json.toString();
    }

    /**
     * Returns null for a null or non-JSON string; checkNull then turns that into an error object.
     */
    protected ApiObject decode(String string) {
        Func.logDebug(" [DEC] " + string);
        ApiObject res = null;
        if (string != null) {
            try {
                res = new ApiObject(string);
            } catch (JSONException e) {
            }
        }
        return res;
    }

}
