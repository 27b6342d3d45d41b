/*
 * Static helpers shared across the app: cached server and user settings, image loading into views,
 * hashing, version comparison and a device identifier. Image loading follows one path: a
 * network-pool task decides from size, time, MD5 and a 90-day age whether the file under the files
 * directory must be downloaded again, then a UI-pool task decodes it, rounds its corners and sets
 * it on the view. Decoded results are often kept in the shared bitmap cache under an MD5 of the
 * source and its parameters, so later calls skip decoding. Settings are read through the API cache
 * database and fetched from the server only when absent or when a reload is asked for.
 */
package eu.dordevik.jgame.tools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.api.ApiFile;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.api.ApiServer;
import eu.dordevik.jgame.api.ApiUserAccount;
import eu.dordevik.jgame.api.ApiUserSetting;
import eu.dordevik.jgame.database.Account;
import eu.dordevik.jgame.database.ApiCacheDatabase;
import eu.dordevik.jgame.object.CharacterResource;
import eu.dordevik.jgame.object.GameRevision;
import eu.dordevik.jgame.object.GameSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

public class Func {
	
	/**
	 * Filled by getAppVersionName on its first call and reused afterwards.
	 */
	private static String appVersionName = null;
    
    public static ApiObject getSettings() {
    	return getSettings(false);
    }

    /**
     * Returns the cached server settings, asking the server and overwriting the cache when none
     * are stored or reload is true; the fetched object is cached whatever it contains.
     */
    public static ApiObject getSettings(boolean reload) {
    	ApiObject settings = MainActivity.dataSourceApiCache.getApiObject(ApiCacheDatabase.KEY_API_SERVER_SETTINGS);
    	if (settings == null || reload) {
    		settings = (new ApiServer()).settings();
    		MainActivity.dataSourceApiCache.setApiObject(ApiCacheDatabase.KEY_API_SERVER_SETTINGS, settings);
    	}
    	return settings;
    }

    /**
     * Unlike getSettings, the cache is written only when the response status is "ok"; on any other
     * status the previously cached value, possibly null, is returned.
     */
    public static ApiObject getUserSettings(boolean reload) {
    	ApiObject settings = MainActivity.dataSourceApiCache.getApiObject(ApiCacheDatabase.KEY_API_USER_SETTINGS);
    	if (settings == null || reload) {
	    	ApiObject apiObject = new ApiUserSetting(getAccount()).getAll("device");
	    	if (apiObject.getStatus().equals("ok")) {
	    		settings = apiObject.getApiObject("setting");
	    		MainActivity.dataSourceApiCache.setApiObject(ApiCacheDatabase.KEY_API_USER_SETTINGS, settings);
	    	}
    	}
    	return settings;
    }

	/**
	 * Return current timestamp
	 *
	 * @return Integer
	 */
	public static int currentTimestamp() {
		// Integer division of the milliseconds by 1000 already yields whole seconds; the double
		// and the cast turn that long into an int.
		double d = System.currentTimeMillis() / 1000;
		return (int) d;
	}

	public static Account getAccount() {
		return MainActivity.dataSourceAccount.getAccount();
	}
	
	/**
	 * True only when the argument parses as a decimal int; a NumberFormatException, including for
	 * an out-of-range value such as "3000000000", gives false.
	 */
	public static boolean isInteger(Object s) {
	    boolean found = false;
	    try {
	        Integer.parseInt((String)s);
	        found = true;
	    } catch(NumberFormatException e) { }
		
        return found;
	}
	
	/**
	 * Runs on the UI pool; the cache key hashes the absolute path with the radius appended, so the
	 * same file at another radius is cached separately. A file that fails to decode leaves the
	 * view unchanged.
	 */
	private static void setImageFile(final ImageView imageView, final File file, final int radius) {
		ThreadPool.addUi(new Runnable() {
			
			public void run() {
				String hash = Func.getMd5(file.getAbsolutePath()+radius);
				if (SharedCache.bitmap().has(hash)) {
					imageView.setImageBitmap((Bitmap) SharedCache.bitmap().get(hash));
				} else {
					Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bm != null) {
						Bitmap bm_rounded = Func.getRoundedCornerBitmap(bm, radius);
						imageView.setImageBitmap(bm_rounded);
						SharedCache.bitmap().set(hash, bm_rounded);
					}
				}
			}
		});

    }

	/**
	 * Scales to the given dp size and optionally pixelizes; its result is not put in the shared
	 * cache, so each call decodes the file again.
	 */
	private static void setImageFile(final ImageView imageView, final File file, final int radius, final int widthDp, final int heightDp, final float quality) {
		ThreadPool.addUi(new Runnable() {
			
			public void run() {
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());

				if (bm != null) {
					int widthPx  = Math.round(Func.convertDpToPx(widthDp));
					int heightPx = Math.round(Func.convertDpToPx(heightDp));
					
					// A quality of 1 or more skips pixelizing; 0.25 shrinks to a quarter of each
					// side before scaling back.
					if (quality < 1.f) { bm = Func.getPixelizedBitmap(bm, quality); }
					Bitmap bm_rounded = Func.getRoundedCornerBitmap(Bitmap.createScaledBitmap(bm, widthPx, heightPx, true), radius);
					imageView.setImageBitmap(bm_rounded);
				}
			}
		});
    }

	/**
	 * Downscales by quality without filtering and scales back up to the original size, so each
	 * kept pixel becomes a block: with quality 0.5 a 100x80 bitmap goes to 50x40 and back to
	 * 100x80.
	 */
	private static Bitmap getPixelizedBitmap(Bitmap bm, float quality) {
		int widthPx  = bm.getWidth();
		int heightPx = bm.getHeight();
		int widthTmp  = Math.round(widthPx  * quality);
		int heightTmp = Math.round(heightPx * quality);

		Bitmap bm_tmp = Bitmap.createScaledBitmap(bm, widthTmp, heightTmp, false);
		return Bitmap.createScaledBitmap(bm_tmp, widthPx, heightPx, false);
	}
	
	public static void setImage(final ImageView imageView, final String file_uid, final String file_size, final String file_time) {
		setImage(imageView, file_uid, file_size, file_time, 4);
	}
	
	/**
	 * Field values arrive as strings in which the text "null" marks a missing value.
	 */
	public static synchronized void setImage(final ImageView imageView, final String file_uid, final String file_size, final String file_time, final int radius) {
		
		final String path = "image"+File.separator+file_uid;
		final File file = new File(FileCache.getFilesDir(), path);

		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
    		protected Void doInBackground(Void... params) {
    			boolean do_update = false;
    			
    			// Without a file id there is nothing to show, so the view is cleared further down.
    			if (file_uid.equals("null")) {
    				do_update = false;
    			} else if (!file.exists()) {
    				do_update = true;
    			} else if (file_size.equals("null") || Float.valueOf(file_size) != file.length()) {
    				do_update = true;
    			} else if (file_time.equals("null") || Float.valueOf(file_time) > (file.lastModified()/1000)) {
    				do_update = true;
    			} else if (file.lastModified()/1000 < Func.currentTimestamp()-(90*24*60*60)) {
    				do_update = true;
    			}
    			
    			if (do_update) {
        			ApiFile api = new ApiFile(getAccount());
        			// The view is set only after a successful download; on failure it keeps
        			// whatever it showed.
        			if (api.downloadImage(file_uid)) {
        				setImageFile(imageView, file, radius);
        			}
    			} else if (!file_uid.equals("null")) {
    				setImageFile(imageView, file, radius);
    			} else {
    				// remove
    				ThreadPool.addUi(new Runnable() {
    					public void run() {
    						imageView.setImageDrawable(null);
    					}
    				});
    			}
        		
    			return null;
    		}
    	});
    }

	public static void setImage(final ImageView imageView, final CharacterResource resource) {
		setImage(imageView, resource, 1);
	}

	/**
	 * True when the cached file must be fetched: absent, size differs, server time is newer than
	 * the file's modification second, MD5 differs, or older than 90 days. A field equal to "null"
	 * skips its check. Example: file_size "2048" against a 2000-byte file gives true.
	 */
	private static boolean do_update(File file, String file_size, String file_time, String file_md5) {
		boolean do_update = false;

		if (!file.exists()) {
			do_update = true;
		} else if (!file_size.equals("null") && Float.valueOf(file_size) != file.length()) {
			do_update = true;
		} else if (!file_time.equals("null") && Float.valueOf(file_time) > (file.lastModified()/1000)) {
			do_update = true;
		} else if (!file_md5.equals("null") && !file_md5.equals(Func.getMd5(file))) {
			do_update = true;
		} else if (file.lastModified()/1000 < Func.currentTimestamp()-(90*24*60*60)) {
			do_update = true;
		}

		return do_update;
	}

	/**
	 * An empty resource name yields a transparent 48dp square so the layout keeps its space.
	 * Otherwise the file lives under resource/<path><name> and is shown at 48x48 dp with radius 4
	 * after a check or download.
	 */
	public static synchronized void setImage(final ImageView imageView, final CharacterResource resource, final float quality) {
		if (resource.getString("name").equals("")) {
			int w = Math.round(Func.convertDpToPx(48));
			Bitmap temp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
			imageView.setImageBitmap(temp);
		} else {
			final String path = "resource"+File.separator+resource.getString("path")+resource.getString("name");
			
			final String file_size = resource.getString("file_size");
			final String file_time = resource.getString("file_time");
			final String file_md5 = resource.getString("file_md5");
			final File file = new File(FileCache.getFilesDir(), path);

			ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {

					if (do_update(file, file_size, file_time, file_md5)) {
		    			ApiFile api = new ApiFile(getAccount());
		    			if (api.downloadCharacterResource(resource)) {
		    				setImageFile(imageView, file, 4, 48, 48, quality);
		    			}
					} else if (!resource.getString("resource_id").equals("null")) {
						setImageFile(imageView, file, 4, 48, 48, quality);
					}

					return null;
				}
			});
		}
    }
	
	public static void setImage(final ImageView imageView, final GameRevision gameRevision) {
		String file_uid = gameRevision.getString("file_uid");
		String file_size = gameRevision.getString("file_size");
		String file_time = gameRevision.getString("file_time");
			
		setImage(imageView, file_uid, file_size, file_time);
    }
	
	public static void setImage(final ImageView imageView, final GameSession gameSession) {
		String file_uid = gameSession.getString("file_uid");
		String file_size = gameSession.getString("file_size");
		String file_time = gameSession.getString("file_time");
			
		setImage(imageView, file_uid, file_size, file_time);
	}
	
	/**
	 * Draws an opaque rounded rectangle, then draws the source with SRC_IN so only pixels inside
	 * that shape remain; the fill colour acts only as an alpha mask. The corner radius in pixels
	 * is twice the argument and not scaled by density, so 4 gives 8px corners.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radiusDp) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
	                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    final float roundPx = (radiusDp*2);

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);

	    return output;
	  }
	
	public static float convertDpToPx(int dp) {
		// Multiplies by the display density, so 48dp at density 2.0 gives 96.0px; needs
		// MainActivity.instance to be set.
		return dp * MainActivity.instance.getResources().getDisplayMetrics().density;
	}
	
    public static String getUrlJoin(GameSession gameSession) {
    	return Vars.getUrlRef()+"/suid/"+gameSession.getString("game_session_uid");
    }
    
	/**
	 * Hex MD5 of the string's bytes in the platform default charset; OR-ing 0x100 forces three hex
	 * digits so substring(1,3) keeps two, e.g. byte 0x0a becomes "10a" then "0a". Returns null if
	 * MD5 is unavailable.
	 */
	public static String getMd5(String string) {
		String s = null;

	    try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(string.getBytes());
	        byte messageDigest[] = digest.digest();
	 
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++)
	            hexString.append(Integer.toHexString(0xFF & messageDigest[i]|0x100).substring(1,3));
	        
	        s = hexString.toString();
	        
	    } catch (NoSuchAlgorithmException e) { }
		
		return s;
	}

	/**
	 * Streams the file in 4 KiB blocks into the digest and returns 32 lowercase hex digits; any
	 * exception, including a missing file, yields null.
	 */
	public static String getMd5(final File file) {
		final char[] hexDigits = "0123456789abcdef".toCharArray();
		String md5 = null;

		try {
			final InputStream is = new FileInputStream(file.getPath());
			final byte[] buf = new byte[4096];
			int len;
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			while ((len = is.read(buf)) != -1) {
				digest.update(buf, 0, len);
			}

			final byte[] messageDigest = digest.digest();
			final StringBuilder sb = new StringBuilder(32);
			for (byte b : messageDigest) {
				sb.append(hexDigits[(b >> 4) & 0x0f]);
				sb.append(hexDigits[b & 0x0f]);
			}
			md5 = sb.toString();

			is.close();
		} catch (Exception e) { }

		return md5;
	}

	/**
	 * Reads the package version name once; an unknown package falls back to "0.0.0".
	 */
	public static String getAppVersionName() {
		if (appVersionName == null) {
			try {
				PackageInfo pInfo = MainActivity.instance.getPackageManager().getPackageInfo(MainActivity.instance.getPackageName(), 0);
				appVersionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e)  {
				appVersionName = "0.0.0";
			}
		}

		return appVersionName;
	}

	/**
	 * Compares after right-aligning each dot-separated part to width 4, so numeric parts order by
	 * value: "1.10" becomes "   1  10" and "1.9" becomes "   1   9", so 1.10 sorts higher. The
	 * result is the sign of String.compareTo, not limited to -1, 0 and 1.
	 */
	public static int compareVersion(String v1, String v2) {
		String s1 = normalisedVersion(v1);
		String s2 = normalisedVersion(v2);
		return s1.compareTo(s2);
	}

	private static String normalisedVersion(String version) {
		return normalisedVersion(version, ".", 4);
	}

	private static String normalisedVersion(String version, String sep, int maxWidth) {
		String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : split) {
			sb.append(String.format("%" + maxWidth + 's', s));
		}
		return sb.toString();
	}

	public static void setImageResources(final ImageView iv, final ApiObject resources, final int widthDp, final int heightDp) {
		setImageResources(iv, resources, widthDp, heightDp, 3);
	}

	/**
	 * Builds a layered character image from the resource groups and shows it, caching the result
	 * under an MD5 of the resources' text and the size.
	 */
	public static void setImageResources(final ImageView iv, final ApiObject resources, final int widthDp, final int heightDp, final int retry) {
		final String hash = Func.getMd5(resources.toString() + widthDp + heightDp);

		if (SharedCache.bitmap().has(hash)) {
			final Bitmap bm = (Bitmap) SharedCache.bitmap().get(hash);
			ThreadPool.addUi(new Runnable() {
				public void run() {
			    	iv.setImageBitmap(bm);
		    	}
		    });
		} else {
			// Layers are stacked in this order, so group 1 is drawn at the bottom and group 5 on
			// top.
			String[] group_ids = { "1", "3", "4", "2", "5" };
			ArrayList<File> images = new ArrayList<File>();
			for (String group_id : group_ids) {
				if (resources.hasApiObject(group_id)) {

					final CharacterResource res = new CharacterResource(resources.getApiObject(group_id));

					final String path = res.getString("path");
					final String name = res.getString("name");
					final String file_size = res.getString("file_size");
					final String file_time = res.getString("file_time");
					final String file_md5 = res.getString("file_md5");

					// Entries without a path or name are left out of the image.
					if (path.equals("null") || path.equals("")
							|| name.equals("null") || name.equals("")) {
						continue;
					}

					final File file = new File(FileCache.getFilesDir(), "resource"+File.separator+path + name);
					// At the first stale layer one download is scheduled and the method returns
					// without drawing; after a successful download it calls itself with one retry
					// fewer, stopping once retry reaches 0. The check is repeated inside the task
					// because the file may have been fetched meanwhile, and downloads happen only
					// with a valid account.
					if (do_update(file, file_size, file_time, file_md5)) {
						ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(Void... params) {
								if (getAccount().isValid() && do_update(file, file_size, file_time, file_md5)) {
					    			ApiFile api = new ApiFile(getAccount());
					    			if (api.downloadCharacterResource(res) && retry > 0) {
					    				setImageResources(iv, resources, widthDp, heightDp, retry - 1);
					    			}
								}

								return null;
							}
						});
						return;
					}

					images.add(file);
				}
			}

			Bitmap bm;
			// With no usable layer a blank 10x10 bitmap is used and then scaled to the requested
			// size.
			if (images.size() == 0) {
				bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			} else {
				ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(images.size());
				for (File file : images) {
					Bitmap tmp = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (tmp != null) // a layer that does not decode is left out
						bitmaps.add(tmp);
				}
				bm = bitmaps.isEmpty() ? Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888) : combineImageIntoOne(bitmaps);
			}

			int widthPx  = Math.round(Func.convertDpToPx(widthDp));
			int heightPx = Math.round(Func.convertDpToPx(heightDp));
			// The bitmap is handed to the UI pool while the calling thread stores it in the cache.
			final Bitmap bm_rounded = Func.getRoundedCornerBitmap(Bitmap.createScaledBitmap(bm, widthPx, heightPx, true), 4);
			ThreadPool.addUi(new Runnable() {
				public void run() {
			    	iv.setImageBitmap(bm_rounded);
		    	}
		    });
			SharedCache.bitmap().set(hash, bm_rounded);
		}
	}

	/**
	 * Lets a TextView show the layered image: an anonymous ImageView redirects setImageBitmap to
	 * set the bitmap as the left compound drawable with 12dp padding. That ImageView is never
	 * attached to a layout.
	 */
	public static void setImageResourcesByMd5(final TextView tv, final String md5, final int widthDp, final int heightDp) {
		ImageView iv = new ImageView(tv.getContext()) {
			@Override
			public void setImageBitmap(Bitmap bm) {
				BitmapDrawable myIcon = new BitmapDrawable(tv.getContext().getResources(), bm);
				tv.setCompoundDrawablesWithIntrinsicBounds(myIcon, null, null, null);

				tv.setCompoundDrawablePadding(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 12,
								tv.getContext().getResources().getDisplayMetrics()
						)
				);
	    	}
	    };

	    setImageResourcesByMd5(iv, md5, widthDp, heightDp);
	}

	/**
	 * Looks up the resource set for the md5 in its cache; when empty, fetches it from the server,
	 * alerts on an error status or a missing character_resource, and on success caches it and
	 * calls itself again from the UI pool, which then finds the entry and draws through
	 * setImageResources.
	 */
	public synchronized static void setImageResourcesByMd5(final ImageView iv, final String md5, final int widthDp, final int heightDp) {
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {

				ApiObject resources = MainActivity.dataSourceMd5Cache.getApiObject(md5);
				if (resources.length() == 0) {
					ApiUserAccount api = ApiUserAccount.instance(getAccount());
					resources = api.get_character_resources_by_md5(md5);

					if (resources.getStatus().equals("error")) {
						String message = "";
						if (resources.has("message")) {
							String text = Vars.getString(resources.getString("message"), "api_user_account_");
							message += ": "+text;
						}
						MainActivity.instance.alertInfo("Error", message);
					} else if (!resources.hasApiObject("character_resource")) {
						String message = "server response invalid";
						MainActivity.instance.alertInfo("Error", message);
					} else {
						MainActivity.dataSourceMd5Cache.setApiObject(md5, resources.getApiObject("character_resource"));
						ThreadPool.addUi(new Runnable() {
							public void run() {
								setImageResourcesByMd5(iv, md5, widthDp, heightDp);
							}
						});
					}

				} else {
					setImageResources(iv, resources, widthDp, heightDp);
				}
				
				return null;
			}
		});
	}

	/**
	 * Sizes the canvas to the widest and tallest input and draws every bitmap at the top-left
	 * corner in list order, so later ones cover earlier ones; smaller layers are not centred.
	 */
	private static Bitmap combineImageIntoOne(ArrayList<Bitmap> bitmap) {
		int w = 0, h = 0;
		for (int i = 0; i < bitmap.size(); i++) {
			w = Math.max(w, bitmap.get(i).getWidth());
			h = Math.max(h, bitmap.get(i).getHeight());
		}
		Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);

		for (int i = 0; i < bitmap.size(); i++) {
			canvas.drawBitmap(bitmap.get(i), 0, 0, null);
		}

		return temp;
	}

	/**
	 * Copies drawable, scale type and layout params into a new view, ignoring a failure to set the
	 * layout params. The id is random in 0 to 99, so it may match another view's id.
	 */
	public static ImageView clone(ImageView iv) {
		ImageView obj = new ImageView(iv.getContext());
		obj.setImageDrawable(iv.getDrawable());
		obj.setScaleType(iv.getScaleType());
		try {
			obj.setLayoutParams(iv.getLayoutParams());
		} catch (Exception e) { }
		obj.setId((int) (Math.random()*100));

		return obj;
	}

	/**
	 * Derives a name-based UUID from the secure Android ID, so the value stays the same while that
	 * ID does; a random UUID is used only if the charset is unsupported.
	 */
	public static UUID getUUID() {
		String string = Settings.Secure.getString(MainActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);

		UUID uuid;
		try {
			uuid = UUID.nameUUIDFromBytes(string.getBytes("utf8"));
		} catch (UnsupportedEncodingException e) {
			uuid = UUID.randomUUID();
		}

		return uuid;
	}

	/**
	 * Logs under the "dordevik" tag only while Vars.debugMode is set.
	 */
	public static void logDebug(String message) {
		if (Vars.debugMode) {
			Log.d("dordevik", message);
		}
	}
}
