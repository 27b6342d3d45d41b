/*
 * Stand-in for Cordova's plugin base (Cordova is the game page's host and is not loaded here):
 * the host sets cordova, and the page's calls arrive at execute.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaInterface cordova;

	/**
	 * Returns false for an action the plugin does not handle.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
