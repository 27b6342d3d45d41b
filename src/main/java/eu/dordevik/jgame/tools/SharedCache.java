package eu.dordevik.jgame.tools;

import android.util.LruCache;

/**
 * Caches shared by all screens for the life of the process. bitmap() holds composed images under
 * their hash; the least recently used entries make room for new ones.
 */
public class SharedCache {
	private static SharedCache bitmap = null;

	private final LruCache<String, Object> values;

	private SharedCache(int maxEntries) {
		values = new LruCache<String, Object>(maxEntries);
	}

	public static synchronized SharedCache bitmap() {
		if (bitmap == null) {
			bitmap = new SharedCache(100);
		}
		return bitmap;
	}

	public boolean has(String key) {
		return values.get(key) != null;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}
}
