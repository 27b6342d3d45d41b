/*
 * Renders one game session per row, with avatars for its users and invitees, a status colour, and
 * action buttons chosen by the session status. getView reads the session fields, resets the
 * recycled GameOverviewItemHolder, fills its avatar slots in order, then wires the buttons for the
 * "pending", "in_process", "invite" and "failed" states. Clicks either start activities through
 * MainActivity.instance or run API calls on ThreadPool's network queue. Those calls post their UI
 * work, such as toasts, re-enabling a button or refreshing FragmentGameOverview, back through
 * ThreadPool.addUi. Opening the user list first checks a timeout stored in the settings database
 * and reloads the cached user list only once that timeout has passed.
 */
package eu.dordevik.jgame.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.dordevik.jgame.ActivityGameSessionLoader;
import eu.dordevik.jgame.ActivityUserList;
import eu.dordevik.jgame.FragmentGameOverview;
import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.api.ApiGameSession;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.api.ApiUserList;
import eu.dordevik.jgame.database.ApiCacheDatabase;
import eu.dordevik.jgame.database.SettingsDatabase;
import eu.dordevik.jgame.object.GameSession;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

import java.util.List;

public class GameOverviewItemAdapter extends ArrayAdapter<GameSession>
{
    private final Context context;
    /**
     * Created on the first share and reused afterwards; each call to share overwrites its subject
     * and text extras.
     */
    private Intent shareIntent = null;

    public GameOverviewItemAdapter (Context context, int listViewResourceId, List<GameSession> values) {
        super(context, listViewResourceId, values);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        final GameOverviewItemHolder holder;
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.fragment_game_overview_list_item, parent, false);

            holder = new GameOverviewItemHolder();
            holder.layout = (RelativeLayout) row.findViewById(R.id.gameOverviewList_layout);
            holder.imageView = (ImageView) row.findViewById(R.id.gameOverviewList_image);
            holder.template = (ImageView) row.findViewById(R.id.gameOverviewList_user_image);
            holder.button_add = (ImageButton) row.findViewById(R.id.gameOverviewList_button_add);
            holder.button_share = (ImageButton) row.findViewById(R.id.gameOverviewList_button_share);
            holder.button_play = (ImageButton) row.findViewById(R.id.gameOverviewList_button_play);
            holder.button_invite_accept = (ImageButton) row.findViewById(R.id.gameOverviewList_button_invite_accept);
            holder.button_invite_deny = (ImageButton) row.findViewById(R.id.gameOverviewList_button_invite_deny);
            holder.button_info = (ImageButton) row.findViewById(R.id.gameOverviewList_button_info);
            holder.view_name = (TextView) row.findViewById(R.id.gameOverviewList_player_current);
            // Records the main image's X position once per holder. getUserImage uses it as the
            // start offset for the cloned avatar views.
            holder.viewIndent = holder.imageView.getX();
            row.setTag(holder);
        }
        else
        {
            holder = (GameOverviewItemHolder) row.getTag();
        }

        // get GameSession at current list position
        final GameSession gameSession = getItem(position);

        // shortcuts
        final String suid = gameSession.getString("game_session_uid");
        final String user_id = gameSession.getString("user_id");
        final List<ApiObject> listUser = gameSession.getApiObject("list_user").toOrderedList();
        final List<ApiObject> listInvite = gameSession.getApiObject("list_invite").toOrderedList();
        // Parsed with Integer.valueOf, so a missing or non-numeric "count_player" throws
        // NumberFormatException and the row cannot be built.
        final int count_player = Integer.valueOf(gameSession.getString("count_player"));
        final int count_user = listUser.size();
        final int count_invite = listInvite.size();

        // The settings are read only for the "show_suid" flag in the pending case below.
        ApiObject userSettings = Func.getUserSettings(false);


        // A recycled row may still show another session's avatars, buttons and name, so all of
        // them are hidden or cleared before binding.
        holder.restoreDefaults();

        // Clears the background; each status case below sets its own colour, and any other status
        // leaves the row uncoloured.
        row.setBackgroundResource(0);

        // check users
        int index = 0;
        // Users fill avatar slots from index 0, and invites continue from the same counter so the
        // slots stay contiguous. For example, 2 users and 1 invite use slots 0 and 1 for users and
        // slot 2 for the invite. getUserImage creates any slot that does not exist yet.
        for (ApiObject user : listUser) {
            // highlight element current user
            if (user_id.equals(user.getString("user_id"))) {
                holder.getUserImage(index).setBackgroundResource(R.drawable.flat_image_highlight);
            }
            String md5 = user.getString("resource_md5");
            // A resource_md5 that is empty or the literal text "null" gets the placeholder image
            // instead of a lookup by hash.
            if (md5.isEmpty() || md5.equals("null")) {
                holder.getUserImage(index).setImageResource(R.drawable.character_not_found);
            } else {
                Func.setImageResourcesByMd5(holder.getUserImage(index), md5, 48, 48);
            }
            holder.getUserImage(index).setVisibility(View.VISIBLE);
            index++;
        }
        // check invites
        for (ApiObject invite : listInvite) {
            // The lowered alpha marks invitees who have not joined; restoreDefaults sets it back
            // to 1 when the slot is reused.
            holder.getUserImage(index).setAlpha(0.3f);
            String md5 = invite.getString("resource_md5");
            if (md5.isEmpty() || md5.equals("null")) {
                holder.getUserImage(index).setImageResource(R.drawable.character_not_found);
            } else {
                Func.setImageResourcesByMd5(holder.getUserImage(index), md5, 48, 48);
            }
            holder.getUserImage(index).setVisibility(View.VISIBLE);
            index++;
        }

        // assign listener
        String status = gameSession.getString("status");
        switch (status) {
            case "pending":
                // Add and share are offered only while seats remain. With count_player 4, 2 users
                // and 1 invite, 3 < 4, so both buttons show; with 2 invites the total is 4, so the
                // row stays uncoloured and has no buttons.
                if (count_user + count_invite < count_player) {
                    row.setBackgroundResource(R.color.lightyellow);
                    // add
                    holder.button_add.setVisibility(View.VISIBLE);
                    holder.button_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadUserList(suid);
                        }
                    });
                    // share
                    holder.button_share.setVisibility(View.VISIBLE);
                    holder.button_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title = gameSession.getString("name");
                            String content = Func.getUrlJoin(gameSession);
                            share(title, content);
                        }
                    });
                    // set suid instead of "pending" or "playing" label
                    if (userSettings.getString("show_suid").equals("1")) {
                        holder.view_name.setText(suid);
                    }
                }
                break;
            case "in_process":
                // Play is offered only when the session names a user_id and it matches the
                // signed-in account's id.
                if (!gameSession.isNull("user_id") && user_id.equals(Func.getAccount().getUserId())) {
                    holder.button_play.setVisibility(View.VISIBLE);
                    row.setBackgroundResource(R.color.lightgreen);
                    holder.button_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the overview as outdated before leaving, so it can reload when
                            // the user comes back from the session.
                            FragmentGameOverview.instance.setOutdated();
                            startActivityGameSessionLoader(gameSession.getString("game_session_uid"));
                        }
                    });
                }
                if (!gameSession.isNull("user_name")) {
                    String user_name = gameSession.getString("user_name");
                    holder.view_name.setText(user_name);
                }
                break;
            case "invite":
                row.setBackgroundResource(R.color.lightblue);
                // accept
                holder.button_invite_accept.setVisibility(View.VISIBLE);
                holder.button_invite_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String game_session_uid = gameSession.getString("game_session_uid");
                        MainActivity.instance.showActivityLoadUid(null, game_session_uid);
                    }
                });
                // deny
                holder.button_invite_deny.setVisibility(View.VISIBLE);
                holder.button_invite_deny.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final String game_session_uid = gameSession.getString("game_session_uid");
                        // Disabled so the deny request cannot be sent again while one is running;
                        // the UI task below enables it again.
                        v.setEnabled(false);
                        // async api call
                        AsyncTask<Void, Void, Void> thread = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(final Void... params)
                            {
                                ApiGameSession api = new ApiGameSession(Func.getAccount());
                                ApiObject apiObject = api.disinvite(game_session_uid);
                                // A response without "message" shows no toast, but the UI task is
                                // still posted either way.
                                if (apiObject.has("message")) {
                                    // The API message is mapped to a text with the
                                    // "api_game_session_" prefix. makeToast is needed because
                                    // this code runs off the UI thread.
                                    String message = Vars.getString(apiObject.getString("message"), "api_game_session_");
                                    makeToast(message, Toast.LENGTH_LONG);

                                }
                                // Re-enabling the button and refreshing the overview touch views,
                                // so they are posted to the UI queue instead of being run on the
                                // network thread.
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        v.setEnabled(true);
                                        FragmentGameOverview.instance.triggerRefresh();
                                    }
                                };
                                ThreadPool.addUi(task, ThreadPool.PRIO_HIGH);
                                return null;
                            }
                        };
                        // The task is handed to ThreadPool's network queue instead of being
                        // started with execute.
                        ThreadPool.addNetwork(thread, ThreadPool.PRIO_HIGH);
                    }
                });
                break;
            case "failed":
                row.setBackgroundResource(R.color.lightred);
                if (!gameSession.isNull("user_name")) {
                    String user_name = gameSession.getString("user_name");
                    holder.view_name.setText(user_name);
                }
                break;
        }

        // info
        if (!gameSession.isNull("message")) {
            holder.button_info.setVisibility(View.VISIBLE);
            holder.button_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = gameSession.getString("message");
                    MainActivity.instance.showActivityDialog(null, message);
                }
            });
        }

        // request image
        String file_uid = gameSession.getString("file_uid");
        String file_size = gameSession.getString("file_size");
        String file_time = gameSession.getString("file_time");
        // The session image is identified by its file uid, size and time, which are passed on to
        // Func.setImage.
        Func.setImage(holder.imageView, file_uid, file_size, file_time, 8);
        return row;
    }

    // ====================================================================== //
    // listener start
    // ====================================================================== //


    private void showUserList(String game_session_uid) {
        Intent intent = new Intent(MainActivity.instance, ActivityUserList.class);
        intent.putExtra("suid", game_session_uid);
        MainActivity.instance.startActivity(intent);
    }

    /**
     * Can be called from a background thread; the toast is built inside a task that
     * ThreadPool.addUi runs.
     */
    private void makeToast(final String message, final int showLength) {
        final Context that = this.getContext();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(that, message, showLength).show();
            }
        };
        ThreadPool.addUi(task);
    }

    /**
     * Reloads the cached user list only when its timeout has passed. The stored value is the time
     * of the last load plus 10, in Func.currentTimestamp units. With a load at 1000 the value is
     * 1010, so a click at 1005 opens the list straight away and a click at 1010 reloads it. A
     * missing value always forces a reload.
     */
    private void loadUserList(final String game_session_uid) {
        // check for "is outdated"
        boolean do_refresh = false;
        String timestampString = MainActivity.dataSourceSettings.getSettings().get(SettingsDatabase.KEY_TIMEOUT_USER_LIST);
        if (timestampString == null) {
            do_refresh = true;
        } else {
            int timestampStart = Integer.valueOf(timestampString);
            if (timestampStart <= Func.currentTimestamp()) {
                do_refresh = true;
            }
        }
        if (do_refresh) {
            // Shows a modal, indeterminate dialog with empty title and message while the user list
            // loads.
            final ProgressDialog dialog = ProgressDialog.show(MainActivity.instance, "", "", true);
            dialog.show();

            // async api call
            AsyncTask<Void, Void, Void> thread = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params)
                {
                    ApiUserList api = new ApiUserList(Func.getAccount());
                    ApiObject apiObject = api.lastUser();
                    // The cache and the new timeout are written before the list activity is
                    // started.
                    MainActivity.dataSourceApiCache.setApiObject(ApiCacheDatabase.KEY_API_USER_LIST, apiObject);
                    MainActivity.dataSourceSettings.update(SettingsDatabase.KEY_TIMEOUT_USER_LIST, "" + (Func.currentTimestamp() + 10));
                    showUserList(game_session_uid);
                    dialog.dismiss();

                    return null;
                }
            };
            ThreadPool.addNetwork(thread, ThreadPool.PRIO_HIGH);
        } else {
            showUserList(game_session_uid);
        }
    }

    /**
     * Starts the session loader activity for the given session uid.
     */
    private void startActivityGameSessionLoader(String game_session_uid) {
        Intent intentSubmenu = new Intent(MainActivity.instance, ActivityGameSessionLoader.class);
        intentSubmenu.putExtra("game_session_uid", game_session_uid);
        MainActivity.instance.startActivity(intentSubmenu);
    }

    /**
     * Called when sharing button is clicked.
     * @param title
     * @param content
     */
    public void share(String title, String content)
    {
        if (shareIntent == null) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // From KitKat on, the send intent is started directly; older versions wrap it in a chooser
        // with no title.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT)
        context.startActivity(shareIntent);
        else
        context.startActivity(Intent.createChooser(shareIntent, null));
    }



    // ====================================================================== //
    // listener end
    // ====================================================================== //
}
