/*
 * Shows one of three server game lists in a grid, backed by the API cache, and pages through it on
 * demand. onCreateView fills the grid from the cache at once, onResume fetches page 0 when the
 * account is valid and the list's timeout has passed, and onScroll asks for the next page once the
 * last item is visible. refreshList runs on the network pool, merges the answer into the cached
 * list and calls showList, which reads the cache and hands the list to the adapter on the UI
 * thread. The loading flag is shared by the scroll listener and the background task.
 */
package eu.dordevik.jgame;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import eu.dordevik.jgame.adapter.GameListItemAdapter;
import eu.dordevik.jgame.api.ApiGameList;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.database.ApiCacheDatabase;
import eu.dordevik.jgame.database.SettingsDatabase;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jsgame.R;

import org.json.JSONException;

import java.util.List;

/**
 * A grid of game revisions. ARG_SECTION_NUMBER chooses the list: 1 release, 2 last, 3 popularity.
 * The loaded pages are cached together; the next page is fetched when the grid reaches its end.
 */
public class FragmentGameListSection extends FragmentGameList {

	/**
	 * Indexed by section number, so entry 0 is a filler; sections 1, 2 and 3 map to the release,
	 * last and popularity caches.
	 */
	private static final int[] CACHE_KEYS = { 0, ApiCacheDatabase.KEY_API_GAME_LIST_RELEASE, ApiCacheDatabase.KEY_API_GAME_LIST_LAST, ApiCacheDatabase.KEY_API_GAME_LIST_POPULARITY };
	/**
	 * Same indexing as CACHE_KEYS: each section keeps its own expiry time in the settings.
	 */
	private static final int[] TIMEOUT_KEYS = { 0, SettingsDatabase.KEY_TIMEOUT_LIST_RELEASE, SettingsDatabase.KEY_TIMEOUT_LIST_LAST, SettingsDatabase.KEY_TIMEOUT_LIST_POPULARITY };

	/**
	 * Seconds for which a cached list counts as current.
	 */
	private static final int TIMEOUT = 300;

	private int section;
	private GameListItemAdapter adapter;
	/**
	 * Set before a fetch is queued and cleared when it ends; onScroll checks it so reaching the
	 * end again does not queue a duplicate page.
	 */
	private boolean loading = false;

	public static FragmentGameListSection newInstance(int section) {
		FragmentGameListSection fragment = new FragmentGameListSection();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, section);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The section must be 1, 2 or 3 to index the key arrays; refreshList treats any value
		// other than 1 and 2 as popularity.
		section = getArguments().getInt(ARG_SECTION_NUMBER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_game_list, container, false);
		gridView = (GridView) rootView.findViewById(R.id.game_list_grid);
		progressBar = (ProgressBar) rootView.findViewById(R.id.game_list_progressbar);

		adapter = new GameListItemAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ActivityGameRevisionInfo.class);
				// The uid is read from the adapter's revision at the clicked position, since the
				// grid and the adapter share positions.
				intent.putExtra("game_revision_uid", adapter.getListItem(position).getString("game_revision_uid"));
				startActivity(intent);
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// only a full last page can have a next one
				if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount == getPageCount() * ApiGameList.limit) {
					// The page count is the index of the next page: with 2 full pages loaded, this
					// asks for page 2.
					refreshList(getPageCount());
				}
			}
		});

		showList();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Func.getAccount().isValid() && isOutdated()) {
			refreshList(0);
		}
	}

	/**
	 * Page 0 replaces the cached list, a later page takes its place after the earlier ones.
	 */
	@Override
	public void refreshList(final int page) {
		loading = true;
		showProgressBar(true);
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ApiGameList api = new ApiGameList(Func.getAccount());
				ApiObject result = section == 1 ? api.release(page) : section == 2 ? api.last(page) : api.popularity(page);
				if (result.getStatus().equals("ok")) {
					// Page 0 starts from an empty object, so entries of an earlier, longer list
					// are dropped; later pages extend the cached object.
					ApiObject list = page == 0 ? new ApiObject() : MainActivity.dataSourceApiCache.getApiObject(CACHE_KEYS[section]);
					// Orders continue across pages: if limit were 20, page 2's first revision gets
					// order 40, keeping its key apart from those of pages 0 and 1.
					int order = page * ApiGameList.limit;
					try {
						for (ApiObject revision : result.toOrderedList()) {
							revision.put(ApiObject.FIELD_ORDER, order);
							list.put("" + order++, revision);
						}
					} catch (JSONException e) {
						// A parse failure keeps the revisions added before it, and that partial
						// list is still cached.
						e.printStackTrace();
					}
					MainActivity.dataSourceApiCache.setApiObject(CACHE_KEYS[section], list);
					if (page == 0) {
						// Only a fresh first page renews the timeout, so fetching later pages does
						// not make an old first page count as current.
						MainActivity.dataSourceSettings.update(TIMEOUT_KEYS[section], "" + (Func.currentTimestamp() + TIMEOUT));
					}
					showList();
				}
				// Reset even when the status is not ok, so a later scroll can try again.
				loading = false;
				showProgressBar(false);
				return null;
			}
		}, ThreadPool.PRIO_MEDIUM);
	}

	@Override
	public void showList() {
		// The cache is read on the calling thread, a network worker when called from refreshList;
		// only the adapter update is posted to the UI thread.
		final List<ApiObject> list = MainActivity.dataSourceApiCache.getApiObject(CACHE_KEYS[section]).toOrderedList();
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean isOutdated() {
		String timeout = MainActivity.dataSourceSettings.getSettings().get(TIMEOUT_KEYS[section]);
		// The setting holds the expiry in seconds as text; no setting means the list was never
		// fetched, so it counts as outdated.
		return timeout == null || Integer.valueOf(timeout) < Func.currentTimestamp();
	}

	/**
	 * The number of pages loaded so far.
	 */
	@Override
	protected int getPageCount() {
		// Rounds up: if limit were 20, 41 items give (41 + 19) / 20 = 3 pages, 40 items give 2,
		// and an empty grid gives 0.
		return (adapter.getCount() + ApiGameList.limit - 1) / ApiGameList.limit;
	}
}
