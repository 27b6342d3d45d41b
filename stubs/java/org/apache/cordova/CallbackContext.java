/*
 * Stand-in for Cordova's CallbackContext: hands a plugin's result back to the page call that
 * started it.
 */
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
	private final String callbackId;
	private final CordovaActivity host;

	CallbackContext(String callbackId, CordovaActivity host) {
		this.callbackId = callbackId;
		this.host = host;
	}

	public void success() {
		host.sendResult(callbackId, true, null);
	}

	public void success(String message) {
		host.sendResult(callbackId, true, message);
	}

	public void error(String message) {
		host.sendResult(callbackId, false, message);
	}

	static String quote(String message) {
		return message == null ? "null" : JSONObject.quote(message);
	}
}
