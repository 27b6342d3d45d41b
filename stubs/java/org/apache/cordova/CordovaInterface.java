/*
 * Stand-in for Cordova's CordovaInterface: what a plugin may use of its host.
 */
package org.apache.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
	Activity getActivity();

	ExecutorService getThreadPool();
}
