package eu.dordevik.jgame;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Shows a game's page in Cordova's web view. It is opened by ActivityGameSessionLoader with the
 * extras game_session_uid, index_file and index_dir; the page reaches the session through the
 * Api_v1 plugin.
 */
public class GameActivity extends CordovaActivity {

	public static GameActivity instance = null;

	/**
	 * The head tags that the loader puts at the page's HEAD placeholder.
	 */
	public static String getHtmlHead() {
		return "<meta charset=\"utf-8\">\n"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">\n"
				+ "<script src=\"file:///android_asset/www/cordova.js\"></script>";
	}

	/**
	 * The script that the loader puts at the page's API placeholder: api.request, api.response and
	 * api.finish call the plugin's actions through Cordova.
	 */
	public static String getHtmlApi() {
		return "<script>\n"
				+ "var api = {\n"
				+ "    request: function (success, error) { cordova.exec(success, error, \"Api_v1\", \"request\", []); },\n"
				+ "    response: function (data, success, error) { cordova.exec(success, error, \"Api_v1\", \"response\", [data]); },\n"
				+ "    finish: function (success, error) { cordova.exec(success, error, \"Api_v1\", \"finish\", []); }\n"
				+ "};\n"
				+ "</script>";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		loadUrl("file://" + getIntent().getStringExtra("index_file"));
	}
}
