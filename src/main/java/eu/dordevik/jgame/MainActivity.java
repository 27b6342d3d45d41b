/*
 * Hosts the main screen: four fragments stacked in one container, one per action-bar tab, with
 * only the selected one visible. onCreate opens the five data sources before it adds the
 * fragments, which read them through these static fields. The static instance plus the alert and
 * page methods let background code drive the screen; the methods that touch views or dialogs post
 * that work to the UI thread. Menu items map to activities by position in two parallel arrays.
 */
package eu.dordevik.jgame;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import eu.dordevik.jgame.database.AccountDataSource;
import eu.dordevik.jgame.database.ApiCacheDataSource;
import eu.dordevik.jgame.database.Md5CacheDataSource;
import eu.dordevik.jgame.database.PaymentCacheDataSource;
import eu.dordevik.jgame.database.SettingsDataSource;
import eu.dordevik.jgame.login.LoginThread;
import eu.dordevik.jgame.tools.ApplicationStateChecker;
import eu.dordevik.jgame.tools.GoogleReceiver;
import eu.dordevik.jgame.tools.GoogleTools;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jsgame.R;

/**
 * The start. Opens the databases, shows the game overview (page 0) and the game lists as tabs and
 * runs the login sequence on the ThreadPool. The alerts may be called from any thread.
 */
public class MainActivity extends Activity implements ActionBar.TabListener {

	/**
	 * Set in onCreate to the latest activity; fragments use it as a context and other classes call
	 * its public methods through it.
	 */
	public static MainActivity instance = null;

	/**
	 * Null until the first onCreate; other classes read them as MainActivity fields.
	 */
	public static SettingsDataSource dataSourceSettings = null;
	public static ApiCacheDataSource dataSourceApiCache = null;
	public static AccountDataSource dataSourceAccount = null;
	public static Md5CacheDataSource dataSourceMd5Cache = null;
	public static PaymentCacheDataSource dataSourcePaymentCache = null;

	/**
	 * Set when the login screen is left by back: the app closes instead of running without an
	 * account.
	 */
	public static boolean IsClosingActivities = false;

	/**
	 * Index i is tab position i and pages[i]; from 1 on it is also the section number given to
	 * FragmentGameListSection.
	 */
	private static final int[] PAGE_TITLES = { R.string.page_overview, R.string.page_release, R.string.page_last, R.string.page_popularity };
	/**
	 * MENU_TITLES and MENU_ACTIVITIES must keep the same length and order: a menu item's id is its
	 * index, and onOptionsItemSelected uses that id to pick the activity.
	 */
	private static final int[] MENU_TITLES = { R.string.menu_load_uid, R.string.menu_character, R.string.menu_statistics, R.string.menu_payment, R.string.menu_settings };
	private static final Class<?>[] MENU_ACTIVITIES = { ActivityLoadUid.class, ActivityUserCharacter.class, ActivityUserStatistics.class, ActivityPaymentInfo.class, ActivityUserSettings.class };

	private final Fragment[] pages = new Fragment[PAGE_TITLES.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		// Cleared on each new start, so a flag left from an earlier close does not finish this
		// instance at once.
		IsClosingActivities = false;

		dataSourceSettings = SettingsDataSource.instance(this);
		dataSourceApiCache = ApiCacheDataSource.instance(this);
		dataSourceAccount = AccountDataSource.instance(this);
		dataSourceMd5Cache = Md5CacheDataSource.instance(this);
		dataSourcePaymentCache = PaymentCacheDataSource.instance(this);

		setContentView(R.layout.activity_main);

		// page 0 is the overview, the game lists follow in the order of their section numbers
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			// The overview is page 0; list page i gets section i, which picks its cache, timeout
			// and endpoint.
			pages[i] = i == 0 ? new FragmentGameOverview() : FragmentGameListSection.newInstance(i);
			transaction.add(R.id.main_pages, pages[i]);
		}
		transaction.commit();

		// The fragments are in pages before any tab is added, since adding tabs can select one and
		// onTabSelected shows or hides every entry of pages.
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int title : PAGE_TITLES) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}

		GoogleTools.checkPlayServices();
		// The login sequence gets this activity and runs on the thread pool, off the UI thread.
		ThreadPool.addTask(new LoginThread(this), ThreadPool.PRIO_HIGH);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishing here skips the bookkeeping below, so the app is not marked as visible.
		if (IsClosingActivities) {
			finish();
			return;
		}
		// Marks the app as in the foreground for ApplicationStateChecker.is_visible; onPause
		// clears it.
		ApplicationStateChecker.activityResumed();
		GoogleReceiver.removeNotification();
	}

	@Override
	protected void onPause() {
		ApplicationStateChecker.activityPaused();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_TITLES.length; i++) {
			menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The id is the index given in onCreateOptionsMenu, so it selects the matching entry of
		// MENU_ACTIVITIES.
		startActivity(new Intent(this, MENU_ACTIVITIES[item.getItemId()]));
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		// Shows only the page at the tab's position and hides every other page.
		for (int i = 0; i < pages.length; i++) {
			if (i == tab.getPosition()) {
				transaction.show(pages[i]);
			} else {
				transaction.hide(pages[i]);
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	/**
	 * Callable from any thread.
	 */
	public void showPage(final int page) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Selecting the item calls onTabSelected, which swaps the visible fragment.
				getActionBar().setSelectedNavigationItem(page);
			}
		});
	}

	public void refreshGameLists() {
		// Starts at 1 to skip the overview; page 0 of each list replaces its cached list.
		for (int i = 1; i < pages.length; i++) {
			((FragmentGame) pages[i]).refreshList(0);
		}
	}

	public void showIconNoInternet(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.main_no_internet).setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void showActivityPayment() {
		startActivity(new Intent(this, ActivityPaymentInfo.class));
	}

	/**
	 * A null uid is left out of the intent.
	 */
	public void showActivityLoadUid(String guid, String suid) {
		startActivity(intent(ActivityLoadUid.class, "guid", guid, "suid", suid));
	}

	/**
	 * A null title or message is left out of the intent, so ActivityDialog keeps that view hidden.
	 */
	public void showActivityDialog(String title, String message) {
		startActivity(intent(ActivityDialog.class, "title", title, "message", message));
	}

	/**
	 * Adds each extra only when its value is not null, so the started activity reads null for a
	 * value left out.
	 */
	private Intent intent(Class<?> activity, String name1, String value1, String name2, String value2) {
		Intent intent = new Intent(this, activity);
		if (value1 != null) {
			intent.putExtra(name1, value1);
		}
		if (value2 != null) {
			intent.putExtra(name2, value2);
		}
		return intent;
	}

	/**
	 * OK closes the app.
	 */
	public void alertExit(CharSequence title, CharSequence message) {
		// Not cancelable, so back cannot dismiss it; only OK, which finishes this activity.
		showAlert(new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}));
	}

	/**
	 * Offers the store page of this package.
	 */
	public void alertUpdate(CharSequence title, CharSequence message) {
		showAlert(new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.dialog_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the store listing for this app's own package through a market URI.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					}
				}));
	}

	public void alertInfo(CharSequence title, CharSequence message) {
		// The same dialog as alertDialog: a title, a message and an OK that only dismisses it.
		alertDialog(title, message);
	}

	public void alertDialog(CharSequence title, CharSequence message) {
		showAlert(new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null));
	}

	/**
	 * The builder is made on the caller's thread, but the dialog is shown on the UI thread, so
	 * these alerts can be raised from worker threads.
	 */
	private void showAlert(final AlertDialog.Builder builder) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.show();
			}
		});
	}
}
