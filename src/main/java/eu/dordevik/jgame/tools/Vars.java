package eu.dordevik.jgame.tools;

import android.content.res.Resources;

import eu.dordevik.jgame.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds global switches and picks server URLs. It also resolves string resources by name and
 * caches each result, including name-derived fallbacks.
 */
public class Vars {
	public static boolean debugMode = true;
	public static boolean liveUrl = true;
	public static boolean useSSL = true;

	public static String userAgent = "GameClient";
	public static String paymentPackage = "gold_1000_1";

	private static Map<String, String> resourcesString = new HashMap<>();

	public static String getUrlApi(){
		// The system property jgame.server points the client at another server, such as a
		// stand-in on this machine.
		if (System.getProperty("jgame.server") != null) return System.getProperty("jgame.server") + "/api";
		// Without the property, liveUrl and useSSL pick the host: for example, live without SSL
		// gives the plain game API host, and liveUrl false always gives the dev host.
		return liveUrl ? useSSL?"https://ssl-host.example/api":"http://api.game.example" : "http://api.dev.example";
	}

	public static String getUrlRef(){
		if (System.getProperty("jgame.server") != null) return System.getProperty("jgame.server") + "/ref";
		return liveUrl ? "http://ref.game.example" : "http://ref.dev.example";
	}

	/**
	 * Looks in the cache first. Then it looks up a string resource named id. If that fails, it
	 * derives the text from id: it drops as many leading characters as startRemove has and turns
	 * underscores into spaces, e.g. "item_gold_bar" with "item_" gives "gold bar".
	 */
	public static String getString(String id,String startRemove){
		String name = "";
		if (resourcesString.containsKey(id)){
			name = resourcesString.get(id);
		} else {
			if (MainActivity.instance!=null){
				Resources res = MainActivity.instance.getResources();
				String packageName = MainActivity.instance.getPackageName();
				int resourceId = res.getIdentifier(id, "string", packageName);
				// getIdentifier returns 0 when no resource has that name.
				if (resourceId>0){
					name = MainActivity.instance.getString(resourceId);
					resourcesString.put(id, name);
					return name;
				}
			}

			name = id;
			if (startRemove!=null){
				name = name.substring(startRemove.length()).replace("_", " ");
			}

			// The fallback is cached too, so a resource that becomes reachable later is not looked
			// up again for this id.
			resourcesString.put(id, name);
		}

		return name;
	}

	public static String getString(String id){
		return getString(id, null);
	}
}
