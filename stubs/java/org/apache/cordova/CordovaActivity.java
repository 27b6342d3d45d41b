/*
 * Stand-in for Cordova's CordovaActivity: shows a page in a web view, creates the plugins that
 * res/xml/config.xml declares and hands the page's calls (cordova.exec in assets/www/cordova.js)
 * to them, as Cordova does.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Creates every plugin listed in res/xml/config.xml as soon as it is created and sets only the
 * plugin's cordova field, unlike Cordova, which creates plugins on first use unless they are
 * marked onload and calls initialize on each. An unknown service or an unhandled action gets a
 * plain error text instead of Cordova's status codes.
 */
public class CordovaActivity extends Activity implements CordovaInterface {
	protected WebView appView;
	private final Map<String, CordovaPlugin> plugins = new HashMap<>();
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.getSettings().setAllowFileAccess(true);
		appView.addJavascriptInterface(new Bridge(), "_cordovaNative");
		setContentView(appView);
		loadConfig();
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	private void loadConfig() {
		XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("config", "xml", getPackageName()));
		try {
			String feature = null;
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (xml.getName().equals("feature")) {
					feature = xml.getAttributeValue(null, "name");
				} else if (xml.getName().equals("param") && "android-package".equals(xml.getAttributeValue(null, "name"))) {
					CordovaPlugin plugin = (CordovaPlugin) Class.forName(xml.getAttributeValue(null, "value")).newInstance();
					plugin.cordova = this;
					plugins.put(feature, plugin);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("config.xml", e);
		} finally {
			xml.close();
		}
	}

	void sendResult(String callbackId, boolean ok, String message) {
		final String script = "cordova.callbackFromNative(" + CallbackContext.quote(callbackId) + "," + ok + ","
				+ CallbackContext.quote(message) + ");";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appView.evaluateJavascript(script, null);
			}
		});
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * The page's side of the bridge: cordova.exec calls exec with the JSON text of its arguments.
	 */
	public class Bridge {
		@JavascriptInterface
		public void exec(String service, String action, String callbackId, String arguments) throws JSONException {
			CallbackContext callbackContext = new CallbackContext(callbackId, CordovaActivity.this);
			CordovaPlugin plugin = plugins.get(service);
			if (plugin == null || !plugin.execute(action, new JSONArray(arguments), callbackContext)) {
				callbackContext.error("invalid action: " + service + "." + action);
			}
		}
	}
}
