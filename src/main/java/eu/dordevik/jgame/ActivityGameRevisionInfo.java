/*
 * Shows details for one game revision and lets the user start it, optionally with a key. On
 * creation, the revision uid from the intent is stored, and a network task fetches the revision
 * through the cached getGameRevision. That task then posts each field to the views on the UI
 * thread. The OK button sends the uid and the typed key to the start call on a network thread. On
 * "ok", the activity closes, the overview fragment refreshes if present, and the main activity
 * shows page 0; otherwise the server message is shown. loadingShow and loadingHide bracket each
 * request by swapping the progress bar and the content box.
 */
package eu.dordevik.jgame;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.dordevik.jgame.api.ApiGameRevision;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.database.ApiCacheDatabase;
import eu.dordevik.jgame.object.GameRevision;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

public class ActivityGameRevisionInfo extends Activity {

	private View rootView;
	private EditText inputKey;
	private ImageView inputKeyIcon;
	/**
	 * Set by setGameRevisionUid before any network work, and read back by the start task through
	 * getGameRevisionUid.
	 */
	private String game_revision_uid = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        
		setContentView(R.layout.activity_game_revision_info);
		
		rootView = this.findViewById(R.id.gameRevisionInfo_Box);
		inputKey = (EditText)rootView.findViewById(R.id.gameRevisionInfo_key);
		inputKeyIcon = (ImageView)rootView.findViewById(R.id.gameRevisionInfo_key_icon);
		
		// A missing extra gives null, which is passed on unchanged to the info request.
		String game_revision_uid = getIntent().getStringExtra("game_revision_uid");
		setGameRevisionUid(game_revision_uid);
				
		/* button back */
		ImageButton buttonBack = (ImageButton)rootView.findViewById(R.id.gameRevisionInfo_button_back);
		final ActivityGameRevisionInfo info = this;
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				info.finish();
			}
		});
		
		/* button ok */
        final ImageButton buttonOK = (ImageButton)rootView.findViewById(R.id.gameRevisionInfo_button_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		
        		// Clears any earlier error before the new attempt; an empty string hides the
        		// message view.
        		TextView message = (TextView)findViewById(R.id.gameRevisionInfo_message);
        		setMessage(message,"");
        		
        		loadingShow();
        		
        		EditText inputPassword = (EditText)findViewById(R.id.gameRevisionInfo_key);
        		// Read at click time and captured as final, so the background task uses the key
        		// exactly as typed then.
        		final String password = inputPassword.getText().toString();
        		
        		/* run with priority */
				ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {						
						/* start game by game_revision_uid and password */
						ApiGameRevision api = new ApiGameRevision(Func.getAccount());
						ApiObject data = api.start(info.getGameRevisionUid(),password);
						// Only status "ok" counts as success. Any other status with a "message"
						// shows the text that Vars.getString returns for it with the
						// "api_game_revision_" prefix. A failed reply without "message" only hides
						// the spinner.
						if(data.getString("status").equals("ok")) {
							/* disable button */
							buttonOK.setOnClickListener(null);
							info.finish();
							/* show overview tab */
							if(FragmentGameOverview.instance!=null) {
								FragmentGameOverview.instance.triggerRefresh();
							}
							MainActivity.instance.showPage(0);
							
						}
						else if(data.has("message")){
							String text = Vars.getString(data.getString("message"),"api_game_revision_");
							info.setMessage(message,text);
						}
						// Reached on every path, so the content box reappears after both success
						// and failure.
						info.loadingHide();
						return null;
					}
				},ThreadPool.PRIO_MEDIUM);		
        	}
        });
	}
	
	/**
	 * Stores the uid first so getGameRevisionUid sees it, shows the spinner, then loads the
	 * details off the UI thread at medium priority.
	 */
	private void setGameRevisionUid(String game_revision_uid) {
		this.game_revision_uid = game_revision_uid;
		this.loadingShow();
		/* run with priority */
		final ActivityGameRevisionInfo info = this;
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				info.loadGameRevisionUid(game_revision_uid);
				return null;
			}
		},ThreadPool.PRIO_MEDIUM);
	}
	
	public String getGameRevisionUid() {
		return this.game_revision_uid;
	}	
	
	/**
	 * Cached under KEY_API_GAME_INFO, for one revision uid at a time. The cache is refetched when
	 * the uid differs or the timeout has passed. For example, fetched at 1000 gives timeout 1060: the
	 * entry is reused while now is at most 1060 and fetched again at 1061.
	 */
	public static ApiObject getGameRevision(String game_revision_uid) {
		ApiObject apiObject = MainActivity.dataSourceApiCache.getApiObject(ApiCacheDatabase.KEY_API_GAME_INFO);
		if(!TextUtils.equals(apiObject.getString("game_revision_uid"), game_revision_uid) ||
				apiObject.getInt("timeout") < Func.currentTimestamp()) {
			
    		ApiGameRevision api = new ApiGameRevision(Func.getAccount());
    		apiObject = api.info(game_revision_uid);
    		/* cache timeout */
    		apiObject.put("timeout", Func.currentTimestamp()+60);
    		MainActivity.dataSourceApiCache.setApiObject(ApiCacheDatabase.KEY_API_GAME_INFO, apiObject);
		}
		return apiObject;
	}
	
	/**
	 * Runs on a network thread. It gets fresh or cached revision data, and every view change goes
	 * through setText, setVisible or loadingHide, which post it to the UI thread.
	 */
	private void loadGameRevisionUid(String game_revision_uid) {
		
		GameRevision game_revision = new GameRevision(getGameRevision(game_revision_uid));
		
		/* image */
		ImageView imageView = (ImageView)rootView.findViewById(R.id.gameRevisionInfo_image);
		Func.setImage(imageView, game_revision);
	    
	    /* title */
	    TextView textTitle = (TextView)rootView.findViewById(R.id.gameRevisionInfo_title);
	    setText(textTitle,game_revision.getString("name"));
		
        /* description */
	    TextView textDescription = (TextView)rootView.findViewById(R.id.gameRevisionInfo_description);
	    setText(textDescription, game_revision.getString("description"));
		
        /* player */
	    TextView textPlayer = (TextView)rootView.findViewById(R.id.gameRevisionInfo_player_text);
	    setText(textPlayer, game_revision.getString("count_player"));
		
        /* points */
	    TextView textPoints = (TextView)rootView.findViewById(R.id.gameRevisionInfo_points_text);
	    setText(textPoints, game_revision.getString("points"));
		
        /* gold */
        TextView textGold = (TextView)rootView.findViewById(R.id.gameRevisionInfo_gold_text);
	    setText(textGold, game_revision.getString("gold"));
		
        /* update */
        TextView textUpdate = (TextView)rootView.findViewById(R.id.gameRevisionInfo_clock_text);        
        // Needs timestamp_release to have at least ten characters. The label is its first ten
        // characters plus " #" and the revision number.
        String version = game_revision.getString("timestamp_release").substring(0, 10);
            version += " #" + game_revision.getString("revision");
	    setText(textUpdate,version);
		
        /* GUID */
        TextView textGuid = (TextView)rootView.findViewById(R.id.gameRevisionInfo_guid_text);
        setText(textGuid,game_revision.getString("game_revision_uid"));
        
        /* star */
        int intStar = Math.round(Float.valueOf(game_revision.getString("popularity")));
        
        TextView textStar = (TextView)rootView.findViewById(R.id.gameRevisionInfo_star_text);
        
		String star = intStar+"%";
        setText(textStar,star);
        
        /* type  */
        boolean visible = (game_revision.getString("type").equals("public"));
		setVisible(inputKey,visible);
		setVisible(inputKeyIcon,visible);
		
		this.loadingHide();
	}
	
	/**
	 * Posted at high priority to the UI thread; a true flag sets GONE and false sets VISIBLE.
	 */
	private void setVisible(final View v, final boolean visible) {
		/* high priority */
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {			
                v.setVisibility(visible ? View.GONE : View.VISIBLE);
			}			
		},ThreadPool.PRIO_HIGH);
	}
	
	/**
	 * Posts through MainActivity.instance, so it depends on that static being set.
	 */
	private void setText(final TextView textView, final String text) {
		/* run on ui */
		MainActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        textView.setText(text);
			}
		});
	}
	
	/**
	 * Callable from any thread: the views are looked up at call time, and only the visibility
	 * change is posted. INVISIBLE keeps the box's layout space while the bar shows.
	 */
	public void loadingShow() {
		final ProgressBar bar = (ProgressBar)this.findViewById(R.id.gameRevisionInfo_ProgressBar);
		final View view = this.findViewById(R.id.gameRevisionInfo_Box);
		/* high priority */
		ThreadPool.addUi(new Runnable() {			
			@Override
			public void run() {				
				bar.setVisibility(View.VISIBLE);
				view.setVisibility(View.INVISIBLE);				
			}			
		},ThreadPool.PRIO_HIGH);		
	}

	public void loadingHide() {		
		final ProgressBar bar = (ProgressBar)this.findViewById(R.id.gameRevisionInfo_ProgressBar);
		final View view = this.findViewById(R.id.gameRevisionInfo_Box);
		/* high priority */		
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				bar.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
		},ThreadPool.PRIO_HIGH);		
	}
	
	/**
	 * An empty message hides the view and leaves its old text; otherwise the text is set and
	 * shown.
	 */
	public void setMessage(final TextView view,final String message) {
		ThreadPool.addUi(new Runnable() {			
			@Override
			public void run() {				
				if(message.isEmpty()) {
					view.setVisibility(View.INVISIBLE);
				}
				else {
					view.setText(message);
					view.setVisibility(View.VISIBLE);	
				}				
			}			
		},ThreadPool.PRIO_HIGH);	
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
}
