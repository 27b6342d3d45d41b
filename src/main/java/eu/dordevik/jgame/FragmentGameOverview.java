/*
 * Drives the overview tab: a header with the signed-in user's name, points, gold and image, and a
 * list of the user's game sessions. Each refresh runs on the network pool, writes the server's
 * answer to the local databases and then re-renders from those databases, so the same show methods
 * serve both view creation and refresh. View updates are posted to the UI thread. The session
 * list's freshness lives in a settings timestamp that isOutdated reads and setOutdated clears,
 * which lets other code force a fetch on the next resume.
 */
package eu.dordevik.jgame;

import android.app.Fragment;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.dordevik.jgame.adapter.GameOverviewItemAdapter;
import eu.dordevik.jgame.api.ApiActivityUser;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.database.Account;
import eu.dordevik.jgame.database.AccountDatabase;
import eu.dordevik.jgame.database.ApiCacheDatabase;
import eu.dordevik.jgame.database.SettingsDatabase;
import eu.dordevik.jgame.object.GameSession;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jsgame.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Page 0 of MainActivity: the user's name, points, gold and look, and the user's game sessions.
 * The sessions are cached and fetched again on triggerRefresh or once the cache is outdated.
 */
public class FragmentGameOverview extends Fragment implements FragmentGame {

	/**
	 * Set in onCreate to the latest fragment, so other code can reach it, for example to mark the
	 * sessions outdated.
	 */
	public static FragmentGameOverview instance = null;

	/**
	 * Seconds for which the cached sessions count as current.
	 */
	private static final int TIMEOUT = 60;

	private TextView textName;
	private TextView textPoints;
	private TextView textGold;
	private View advert;
	private ListView listView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_game_overview, container, false);
		textName = (TextView) rootView.findViewById(R.id.overview_user_name);
		textPoints = (TextView) rootView.findViewById(R.id.overview_user_points);
		textGold = (TextView) rootView.findViewById(R.id.overview_user_gold);
		advert = rootView.findViewById(R.id.overview_advert);
		listView = (ListView) rootView.findViewById(R.id.overview_list);
		progressBar = (ProgressBar) rootView.findViewById(R.id.overview_progressbar);

		showUser();
		showList();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Func.getAccount().isValid() && isOutdated()) {
			triggerRefresh();
		}
	}

	/**
	 * User data and sessions are fetched as two separate network tasks; either may finish first.
	 */
	public void triggerRefresh() {
		refreshUser();
		refreshList(0);
	}

	/**
	 * Stores the user's data from the server in the account rows and shows it.
	 */
	public void refreshUser() {
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ApiObject data = new ApiActivityUser(Func.getAccount()).data();
				if (data.getStatus().equals("ok")) {
					// keys and fields pair up by index: the server's name field goes to KEY_NAME,
					// points to KEY_POINTS, and so on.
					int[] keys = { AccountDatabase.KEY_NAME, AccountDatabase.KEY_POINTS, AccountDatabase.KEY_GOLD, AccountDatabase.KEY_RESOURCE_MD5 };
					String[] fields = { "name", "points", "gold", "resource_md5" };
					ContentValues[] values = new ContentValues[keys.length];
					for (int i = 0; i < keys.length; i++) {
						values[i] = new ContentValues();
						values[i].put(AccountDatabase.COLUMN_KEY, keys[i]);
						values[i].put(AccountDatabase.COLUMN_VALUE, data.getString(fields[i]));
					}
					// All four rows are written in one update before showUser reads them back
					// through Func.getAccount.
					MainActivity.dataSourceAccount.update(values);
					showUser();
				}
				return null;
			}
		}, ThreadPool.PRIO_HIGH);
	}

	private void showUser() {
		final Account account = Func.getAccount();
		// No stored name means the user data was never stored; the header keeps its layout
		// defaults until refreshUser stores it.
		if (account.getName() == null) {
			return;
		}
		// The strings are formatted on the calling thread; only the view writes run on the UI
		// thread.
		final String points = getString(R.string.overview_points, account.getPoints());
		final String gold = getString(R.string.overview_gold, account.getGold());
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				textName.setText(account.getName());
				textPoints.setText(points);
				textGold.setText(gold);
				// The image is looked up by its hash and set at 32 by 32 on the name view; without
				// a hash the name shows alone.
				if (account.getResourceMd5() != null) {
					Func.setImageResourcesByMd5(textName, account.getResourceMd5(), 32, 32);
				}
			}
		}, ThreadPool.PRIO_HIGH);
	}

	/**
	 * Fetches the sessions into the cache and shows them. The overview has a single page.
	 */
	@Override
	public void refreshList(int page) {
		// page is ignored; the whole session set arrives in one call.
		showProgressBar(true);
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ApiObject sessions = new ApiActivityUser(Func.getAccount()).game_session();
				if (sessions.getStatus().equals("ok")) {
					MainActivity.dataSourceApiCache.setApiObject(ApiCacheDatabase.KEY_API_GAME_OVERVIEW_GAME_SESSION, sessions);
					// The new expiry is now plus 60 seconds, so a resume within that minute does
					// not fetch again.
					MainActivity.dataSourceSettings.update(SettingsDatabase.KEY_TIMEOUT_OVERVIEW_GAME_SESSION, "" + (Func.currentTimestamp() + TIMEOUT));
					showList();
				}
				// Hidden whatever the status; on failure the cached list stays shown.
				showProgressBar(false);
				return null;
			}
		}, ThreadPool.PRIO_HIGH);
	}

	/**
	 * Shows the cached sessions, sorted by GameSession.getOrder.
	 */
	@Override
	public void showList() {
		final List<GameSession> sessions = new ArrayList<GameSession>();
		for (ApiObject session : MainActivity.dataSourceApiCache.getApiObject(ApiCacheDatabase.KEY_API_GAME_OVERVIEW_GAME_SESSION).toOrderedList()) {
			sessions.add(new GameSession(session));
		}
		// Ascending by getOrder, so the session with the smallest order comes first.
		Collections.sort(sessions, new Comparator<GameSession>() {
			@Override
			public int compare(GameSession s1, GameSession s2) {
				return s1.getOrder() - s2.getOrder();
			}
		});
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				// A new adapter replaces the old one on each call, with the activity as its
				// context.
				listView.setAdapter(new GameOverviewItemAdapter(MainActivity.instance, R.layout.fragment_game_overview_list_item, sessions));
			}
		});
	}

	@Override
	public boolean isOutdated() {
		String timeout = MainActivity.dataSourceSettings.getSettings().get(SettingsDatabase.KEY_TIMEOUT_OVERVIEW_GAME_SESSION);
		return timeout == null || Integer.valueOf(timeout) < Func.currentTimestamp();
	}

	public void setOutdated() {
		// 0 is earlier than any current timestamp, so isOutdated turns true and the next onResume
		// with a valid account fetches again.
		MainActivity.dataSourceSettings.update(SettingsDatabase.KEY_TIMEOUT_OVERVIEW_GAME_SESSION, "0");
	}

	/**
	 * Adverts are a service that is not part of this app: a placeholder view stands in for them.
	 */
	public void showAds(final boolean show) {
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				// GONE removes the placeholder from the layout so the other views take its space.
				advert.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void showProgressBar(final boolean show) {
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				// INVISIBLE keeps the bar's space, so the list does not move when the bar is shown
				// or hidden.
				progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			}
		}, ThreadPool.PRIO_HIGH);
	}
}
