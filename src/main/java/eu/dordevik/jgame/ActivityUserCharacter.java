/*
 * Lets the player choose the character's look for each resource group and save it. onCreate wires
 * five group buttons to showResources, which fills the grid with the sorted choices for one group.
 * It also starts two network tasks. The first loads the worn resources into characterResource,
 * from the md5 cache when present and otherwise from the server. The second loads resourceGroups
 * and achievements and then reveals the button panel. setResource swaps one group's entry and
 * redraws the character, and save sends the resource_id of each worn entry and closes the screen
 * on success.
 */
package eu.dordevik.jgame;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.dordevik.jgame.adapter.UserCharacterItemAdapter;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.api.ApiUserAccount;
import eu.dordevik.jgame.object.CharacterResource;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;

public class ActivityUserCharacter extends Activity {
	private View rootView;
	private GridView gridView;
	private TextView message;
	private ProgressBar progressbar;
	private ImageView character;
	private ImageButton buttonBody;
	private ImageButton buttonHair;
	private ImageButton buttonFace;
	private ImageButton buttonGear1;
	private ImageButton buttonGear2;
	private ImageButton buttonSave;

	/**
	 * Worn resources keyed by group, each value an object that may carry resource_id; save reads
	 * it and showCharacterResources draws it.
	 */
	private ApiObject characterResource;
	/**
	 * Available resources per group name, set by the second network task; showResources reads it,
	 * so it must be loaded before a group button is used.
	 */
	private ApiObject resourceGroups;
	/**
	 * Result of get_achievements, handed unchanged to each grid adapter.
	 */
	private ApiObject achievements;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_character);
        
		rootView = findViewById(R.id.user_character_group_list);
		gridView = (GridView) findViewById(R.id.user_character_group_items);
		message = (TextView) findViewById(R.id.user_character_message);
		progressbar = (ProgressBar) findViewById(R.id.user_character_progressbar);
		// The image and every button are looked up inside rootView, which stays invisible until
		// resourceGroups has loaded, so the group buttons cannot be tapped before showResources
		// has data.
		character = (ImageView) rootView.findViewById(R.id.user_character_image);
		buttonBody = (ImageButton) rootView.findViewById(R.id.user_character_button_body);
		buttonHair = (ImageButton) rootView.findViewById(R.id.user_character_button_hair);
		buttonFace = (ImageButton) rootView.findViewById(R.id.user_character_button_face);
		buttonGear1 = (ImageButton) rootView.findViewById(R.id.user_character_button_gear1);
		buttonGear2 = (ImageButton) rootView.findViewById(R.id.user_character_button_gear2);
		buttonSave = (ImageButton) rootView.findViewById(R.id.user_character_button_save);
		
		final ActivityUserCharacter activity = this;

        buttonBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResources("body");
			}
		});

        buttonHair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResources("hair");
			}
		});

        buttonFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResources("face");
			}
		});

        buttonGear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResources("gear1");
			}
		});

        buttonGear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResources("gear2");
			}
		});
        
        buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingShow();

                // Collects one id per worn group: keys whose value is not an object, or objects
                // lacking resource_id, are skipped. For body {resource_id:3} and hair {} the list
                // is [3].
                final ArrayList<Integer> list_resource_id = new ArrayList<Integer>(characterResource.length());
                Iterator<String> keys = characterResource.keys();
                while( keys.hasNext() ){
                    String key = keys.next();
                    if (characterResource.hasApiObject(key)){
                        ApiObject resource = activity.characterResource.getApiObject(key);
                        if (resource.has("resource_id")) {
                            list_resource_id.add(resource.getInt("resource_id"));
                        }
                    }
                }
                                    
            	// On "ok" the returned resource is cached under its md5, so later lookups by that
            	// md5 need no request. Then the overview refreshes and the screen closes. On
            	// failure the screen stays open with the message and the choices shown again, and
            	// the progress bar is hidden either way.
            	ThreadPool.addNetwork(new AsyncTask<Void,Void,Void>(){
        			@Override
        			protected Void doInBackground(Void... arg0) {
                        ApiUserAccount api = ApiUserAccount.instance( Func.getAccount() );
    					ApiObject data = api.set_character_resources( list_resource_id );
    					if ( data.getStatus().equals("ok" ) ){
    						if ( data.has("md5") && data.has("character_resource") ){
    							String md5 = data.getString("md5");
    							ApiObject character_resource = data.getApiObject("character_resource");
    							MainActivity.dataSourceMd5Cache.setApiObject(md5, character_resource);
    						}
                            FragmentGameOverview.instance.triggerRefresh();
                            activity.finish();
                        } else if ( data.has("message") ) {
    						String text = Vars.getString( data.getString("message"), "api_user_account_" );
    						activity.setMessage( text );
    						activity.show(activity.rootView);
    					}
    					// Runs on both paths; when the status is not ok and there is no message,
    					// only the progress bar is hidden and the panel stays invisible.
    					activity.hide(activity.progressbar);
    					return null;
    			    }
                });
			}
		});
        
		// Starts in the loading state with the panel and grid hidden, the spinner shown and the
		// message cleared.
		ThreadPool.addUi( new Runnable(){@Override public void run(){
			rootView.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.INVISIBLE);
			progressbar.setVisibility(View.VISIBLE);
			activity.setMessage("");
		}});
		
		// The account's resource md5 is the cache key for the worn set, so an unchanged look is
		// drawn without a request.
		final String md5 = MainActivity.dataSourceAccount.getAccount(true).getResourceMd5();
		characterResource = MainActivity.dataSourceMd5Cache.getApiObject(md5);
		
		// An empty cached object counts as a miss and is fetched again.
		if ( characterResource == null || characterResource.length() == 0 ){
        ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				ApiUserAccount api = ApiUserAccount.instance( Func.getAccount() );
				ApiObject resources = api.get_character_resources_by_md5( md5 );
				if ( resources.getStatus().equals("error") ) {
	    			// The alert text stays empty when the server sends no message; otherwise it is
	    			// ": " followed by the localized text.
	    			String message = "";
	    			if ( resources.has("message") ){
	        			String text = Vars.getString( resources.getString("message"), "api_user_account_" );
	        			message += ": " + text;
	        		}
            		MainActivity.instance.alertInfo( "Error", message );
	    		} else {
					// This task and the one below run independently, so the character may be drawn
					// before or after the panel appears.
					activity.characterResource = resources.getApiObject("character_resource");
					activity.showCharacterResources();
				}
				
				return null;
			}}
        );
		} else {
			showCharacterResources();
		}
        
        // Both responses are requested before the first one's status is checked, and achievements
        // is stored whatever its own status.
        ThreadPool.addNetwork(new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... arg0) {
                ApiUserAccount api = ApiUserAccount.instance( Func.getAccount() );
				ApiObject data = api.get_character_resources();
				ApiObject achievements = api.get_achievements();
				if ( data.getStatus().equals("ok" ) ){
					activity.resourceGroups = data.getApiObject("resource_group");
					activity.achievements = achievements;
					activity.show(activity.rootView);
				} else if ( data.has("message") ) {
					String text = Vars.getString( data.getString("message"), "api_user_account_" );
					activity.setMessage( text );
				}
				// The spinner is hidden on every outcome; on failure only the message is left
				// visible.
				activity.hide(activity.progressbar);
				return null;
		    }
        });
	}
        
	/**
	 * Returns to the loading state before a save request, with the same steps as the start of
	 * onCreate.
	 */
	private void loadingShow(){
		final ActivityUserCharacter activity = this;
		ThreadPool.addUi( new Runnable(){ @Override public void run(){
			activity.rootView.setVisibility(View.INVISIBLE);
			activity.gridView.setVisibility(View.INVISIBLE);
			activity.progressbar.setVisibility(View.VISIBLE);
			activity.setMessage("");
		}});
	}
	
	/**
	 * hide and show post to the UI thread, so they may be called from doInBackground.
	 */
	private void hide(final View v){
		ThreadPool.addUi( new Runnable(){ @Override public void run(){
			v.setVisibility(View.INVISIBLE);
		}});
	}

	private void show(final View v){
		ThreadPool.addUi( new Runnable(){ @Override public void run(){
			v.setVisibility(View.VISIBLE);
		}});
	}
	
	/**
	 * Replaces the worn entry for the resource's group with its values, keyed by
	 * resource_group_id, then redraws. A JSONException from put is only printed and the character
	 * is not redrawn.
	 */
	public void setResource( CharacterResource resource ){
		try {
			characterResource.put( resource.getString("resource_group_id"), resource.values() );
			showCharacterResources();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps in a whole worn set and redraws.
	 */
	public void setResources( ApiObject resources ){
		characterResource = resources;
		showCharacterResources();
	}
	
	/**
	 * Draws the worn resources into the character image, passing 48 by 48 to
	 * Func.setImageResources.
	 */
	private void showCharacterResources(){
		Func.setImageResources( character, characterResource, 48, 48 );
	}
	
	/**
	 * Builds the grid for one group, turning each entry of resourceGroups under name into a
	 * CharacterResource.
	 */
	private void showResources( final String name ){
		ArrayList<CharacterResource> resources = new ArrayList<CharacterResource>();
		ApiObject values = resourceGroups.getApiObject(name);
		Iterator<String> keys = values.keys();
        while( keys.hasNext() ){
            String key = keys.next();
            CharacterResource resource = new CharacterResource( values.getApiObject(key) );
    		resources.add( resource );
        }
        // Order values are compared as strings, so "10" sorts before "9".
        Collections.sort(resources, new Comparator<CharacterResource>(){
            @Override public int compare( CharacterResource r1, CharacterResource r2 ){
                String o1 = r1.getString("order");
                String o2 = r2.getString("order");
                return (o1.compareTo( o2 ));
            }
        });
        // every group except the body gets an empty entry first, so it can be cleared
        if ( name != "body" && resources.size() > 0 ){
        	ApiObject tmp = new ApiObject();
        	tmp.put( "resource_group_id", resources.get(0).getString("resource_group_id") );
        	resources.add(0, new CharacterResource(tmp) );
        }
        // The grid is shown only after its adapter is set.
        gridView.setAdapter(new UserCharacterItemAdapter(this, resources, this.achievements ));
        show(gridView);
	} 

    /**
     * An empty message hides the view but leaves its old text; any other text is set and shown.
     */
    public void setMessage(final String message){
    	final ActivityUserCharacter activity = this;
		ThreadPool.addUi( new Runnable(){ @Override public void run(){
			if ( message.isEmpty() ){
				activity.message.setVisibility(View.INVISIBLE);
			} else {
				activity.message.setText( message );
				activity.message.setVisibility(View.VISIBLE);
			}
    	}});
    }
    
    /**
     * Closes the screen without saving.
     */
    @Override
    public void onBackPressed() {
    	finish();
    }
}
