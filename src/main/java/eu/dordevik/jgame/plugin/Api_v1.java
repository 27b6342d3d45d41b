/*
 * Cordova plugin that lets the game's web code talk to the native app. It hands over the pending
 * session request, sends the game's response data to the server, and closes the game screens. It
 * reaches shared state through the static instance fields of ActivityGameSessionLoader,
 * GameActivity and FragmentGameOverview, so it only acts while those screens exist. Network work
 * runs on Cordova's thread pool, and screen closing runs on the UI thread.
 */
package eu.dordevik.jgame.plugin;

import eu.dordevik.jgame.ActivityGameSessionLoader;
import eu.dordevik.jgame.FragmentGameOverview;
import eu.dordevik.jgame.GameActivity;
import eu.dordevik.jgame.api.ApiGameSession;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.Vars;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Api_v1 extends CordovaPlugin {

	@Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException

	{
        // Returning true tells Cordova the action is known. The actual result reaches JavaScript
        // later through callbackContext, after execute has returned.
        boolean result = true;

        if (action.equals("request")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    request(callbackContext);
                }
            });
        }
        else if (action.equals("response")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        // The first argument is cast to String. With no arguments, or if reading
                        // it throws JSONException, the literal text "null" is sent instead.
                        response(
                                args.length() > 0
                                        ? (String) args.get(0)
                                        : "null",
                                callbackContext);
                    }
                    catch (JSONException err) {
                        response("null", callbackContext);
                    }

                }
            });
        }
        else if (action.equals("finish")) {
            // Activities must be finished on the UI thread, so this action skips the thread pool.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    finish(callbackContext);
                }
            });
        }
		else {
            result = false;
        }

		return result;
	}

    private void request(CallbackContext callbackContext) {

        // A missing loader and a loader without a request both produce the same error text.
        if (ActivityGameSessionLoader.instance != null) {

            if (ActivityGameSessionLoader.instance.getRequest() != null) {
                callbackContext.success(ActivityGameSessionLoader.instance.getRequest());
            }
            else {
                callbackContext.error("Expected one non-empty string argument.");
            }

        }
        else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    private void response(String data, CallbackContext callbackContext) {

        String game_session_uid;
        ApiGameSession api;
        ApiObject response;

        if (ActivityGameSessionLoader.instance != null)
        {
            game_session_uid = ActivityGameSessionLoader.instance.getGameSessionUid();

            if (!game_session_uid.isEmpty())
            {
                api = new ApiGameSession(Func.getAccount());

                response = api.response(
                        game_session_uid,
                        data);

                // Only the status "ok" counts as success. On failure, the server's message key,
                // prefixed with api_game_session_, is passed to Vars.getString to build the error
                // text.
                if (response.getStatus().equals("ok"))
                {
                    callbackContext.success();
                }
                else
                {
                    if (response.has("message"))
                    {
                        String text = Vars.getString(
                                response.getString("message"),
                                "api_game_session_");
                        callbackContext.error(text);
                    }
                    else {
                        callbackContext.error("Cannot push response data to server.");
                    }
                }
            }
            else {
                callbackContext.error("Cannot push response data to server.");
            }
        }
        else {
            callbackContext.error("Cannot push response data to server.");
        }

        // Runs after every outcome, success or error, so the overview list is refreshed whenever a
        // response is attempted.
        if(FragmentGameOverview.instance != null){ // refresh game overview
            FragmentGameOverview.instance.triggerRefresh();
        }
    }
	
    private void finish(CallbackContext callbackContext) {

        // The game screen closes first, then the loader. Neither has to exist, and no callback is
        // sent back to JavaScript for this action.
        if (GameActivity.instance != null) {
            GameActivity.instance.finish();
        }

        if (ActivityGameSessionLoader.instance != null) {
            ActivityGameSessionLoader.instance.finish();
        }

    }

}
