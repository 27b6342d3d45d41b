/*
 * Shows the cached user list and invites the tapped user to the game session named by the "suid"
 * extra. onCreate builds three position-aligned lists from the cache (ids, names, image md5s) and
 * passes names and images to the adapter. A tap maps its position back to a user id and calls
 * inviteUser. inviteUser sends the invite on a high-priority network task and, on success, closes
 * the screen and refreshes the game overview.
 */
package eu.dordevik.jgame;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import eu.dordevik.jgame.adapter.UserListItemAdapter;
import eu.dordevik.jgame.api.ApiGameSession;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.database.ApiCacheDatabase;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserList extends Activity {
	
	private ListView listView;
    private TextView textView;
    private View rootView;
    private UserListItemAdapter adapter = null;
    /**
     * Kept so anonymous listeners and tasks can reach the activity.
     */
    private ActivityUserList self;
    private ImageButton button_back;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        self = this;
		setContentView(R.layout.activity_user_list);
		getWindow().setBackgroundDrawableResource( R.drawable.flat_dialog );
		
		rootView = findViewById(R.id.user_list_root);
		listView = (ListView) rootView.findViewById(R.id.user_list_list);
        textView = (TextView) rootView.findViewById(R.id.user_list_message);
        button_back = (ImageButton) rootView.findViewById(R.id.user_list_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });

        final String suid = self.getIntent().getStringExtra("suid");
        // Without a session id, or without a usable cache entry, the list stays empty and the
        // message view stays visible.
        if ( suid != null ) {
            ApiObject cache = MainActivity.dataSourceApiCache.getApiObject(ApiCacheDatabase.KEY_API_USER_LIST);
            if ( cache != null && !cache.getStatus().equals("error") ) {
                // The three lists are filled in the same order, so index i in each describes the
                // same user; onItemClick relies on this to turn a position into a user id.
                final List<ApiObject> list = cache.toOrderedList();
                final List<String> user_ids = new ArrayList<String>();
                final List<String> names = new ArrayList<String>();
                final List<String> images = new ArrayList<String>();
                for (ApiObject data : list) {
                    user_ids.add(data.getString("user_id"));
                    names.add(data.getString("name"));
                    images.add(data.getString("resource_md5"));
                }
                // The message view is hidden only when at least one user is listed.
                if (names.size() > 0) {
                    textView.setVisibility(View.GONE);
                }
                adapter = new UserListItemAdapter(self, names.toArray(new String[names.size()]), images);
                self.listView.setAdapter(adapter);
                self.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        String user_id = user_ids.get(position);
                        self.inviteUser(suid, user_id);
                    }
                });
            }
        }
    }

    public void inviteUser( final String game_session_uid, final String user_id ){
        ThreadPool.addNetwork( new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                ApiGameSession api = new ApiGameSession( Func.getAccount() );
                ApiObject apiObject = api.invite( game_session_uid, user_id );
                if ( apiObject.getStatus().equals("ok") ) {
                    // Finishing and refreshing are posted together to the UI thread at high
                    // priority.
                    ThreadPool.addUi( new Runnable() { @Override public void run() {
                        self.finish();
                        FragmentGameOverview.instance.triggerRefresh();
                    }}, ThreadPool.PRIO_HIGH );
                } else {
                    // Falls back to "Error" when the response has no message; otherwise the
                    // message is localized with the api_game_session_ prefix. The screen stays
                    // open, so another user can be picked.
                    String text = "Error";
                    if ( apiObject.has("message") ) {
                    text = Vars.getString( apiObject.getString("message"), "api_game_session_" );
                    }
                    MainActivity.instance.alertDialog( Vars.getString("error"), text );
                }
                return null;
            }
        }, ThreadPool.PRIO_HIGH);
    }

    /**
     * Closes the list without inviting anyone.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
