/*
 * Builds a settings screen whose buttons each start an AsyncTask that calls ApiUserSetting or
 * clears local caches, while widgets are changed only through helpers that post to the UI thread.
 * onCreate looks up every view once, fills the initial state from the user settings object, and
 * wires the click, text and focus listeners. Each task disables its button while it runs and
 * re-enables it, or not, through setButtonEnabled, which fades a disabled icon. Advert and e-mail
 * changes end with updateUserSettings so the API cache and the game overview pick up the new
 * values.
 */
package eu.dordevik.jgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.api.ApiUserSetting;
import eu.dordevik.jgame.database.AccountDataSource;
import eu.dordevik.jgame.database.ApiCacheDataSource;
import eu.dordevik.jgame.database.ApiCacheDatabase;
import eu.dordevik.jgame.database.Md5CacheDataSource;
import eu.dordevik.jgame.database.SettingsDataSource;
import eu.dordevik.jgame.tools.FileCache;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.GoogleTools;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

public class ActivityUserSettings extends Activity
{
    /**
     * Root layout view; clearFocus gives it focus so that none of the three text fields keeps it.
     */
    private View rootView;

    private ImageButton buttonGcm;
    /**
     * The two advert buttons work as a pair: one is shown at a time to reflect the current
     * show_adverts value, and clicking it swaps to the other.
     */
    private ImageButton buttonAdvertOn;
    private ImageButton buttonAdvertOff;
    private ImageButton buttonSetName;
    private ImageButton buttonSetPassword;
    private ImageButton buttonSetEmail;
    private ImageButton buttonClearFiles;
    private ImageButton buttonClearDatabases;

    private EditText inputName;
    private EditText inputPassword;
    private EditText inputEmail;

    /**
     * Status lines under each account field, green after success and red with the text of a server
     * error.
     */
    private TextView messageName;
    private TextView messagePassword;
    private TextView messageEmail;
    /**
     * The two cache titles get a size suffix in megabytes appended to their layout text.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private TextView messageFiles;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView messageDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_settings);

        // Kept so the database-clearing task can finish this activity from inside its anonymous
        // classes.
        final ActivityUserSettings settings = this;
        rootView = findViewById(R.id.user_settings);
        // Read once, for the initial advert state and the e-mail text; later changes are picked up
        // through updateUserSettings instead.
        final ApiObject userSettings = Func.getUserSettings(false);

        buttonGcm = (ImageButton) rootView.findViewById(R.id.user_settings_button_gcm);
        buttonAdvertOn = (ImageButton) rootView.findViewById(R.id.user_settings_button_advert_checked);
        buttonAdvertOff = (ImageButton) rootView.findViewById(R.id.user_settings_button_advert_unchecked);
        buttonSetName = (ImageButton) rootView.findViewById(R.id.user_settings_button_account_name);
        buttonSetPassword = (ImageButton) rootView.findViewById(R.id.user_settings_button_account_password);
        buttonSetEmail = (ImageButton) rootView.findViewById(R.id.user_settings_button_account_email);
        buttonClearFiles = (ImageButton) rootView.findViewById(R.id.user_settings_button_clear_game_cache);
        buttonClearDatabases = (ImageButton) rootView.findViewById(R.id.user_settings_button_clear_database_cache);

        inputName = (EditText) rootView.findViewById(R.id.user_settings_account_name);
        inputPassword = (EditText) rootView.findViewById(R.id.user_settings_account_password);
        inputEmail = (EditText) rootView.findViewById(R.id.user_settings_account_email);

        messageName = (TextView) rootView.findViewById(R.id.user_settings_account_name_message);
        messagePassword = (TextView) rootView.findViewById(R.id.user_settings_account_password_message);
        messageEmail = (TextView) rootView.findViewById(R.id.user_settings_account_email_message);
        messageFiles = (TextView) rootView.findViewById(R.id.user_settings_app_cache_title);
        messageDatabase = (TextView) rootView.findViewById(R.id.user_settings_database_cache_title);

        // gcm
        buttonGcm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled at once so further taps do nothing while the task runs; doInBackground
                // re-enables it when done.
                setButtonEnabled(buttonGcm, false, R.drawable.icon_accept);
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... arg0)
                    {
                        // The old registration id is removed on the server first, and a new one is
                        // sent only if GoogleTools returns one, so a null id leaves the account
                        // with none.
                        ApiUserSetting api = new ApiUserSetting(Func.getAccount());
                        api.removeGcmRegistrationId();
                        String registrationId = GoogleTools.getGcmRegistrationId();
                        if (registrationId != null)
                        {
                            api.setGcmRegistrationId(registrationId);
                        }
                        // Re-enabled whatever the outcome; setButtonEnabled posts the change to
                        // the UI thread.
                        setButtonEnabled(buttonGcm, true, R.drawable.icon_accept);
                        return null;
                    }
                }.execute();
            }
        });

        // show_adverts
        if (userSettings.getString("show_adverts").equals("yes"))
        {
            // Only the exact string "yes" counts as on; any other value shows the unchecked
            // button.
            show(buttonAdvertOn);
            hide(buttonAdvertOff);
        }
        else
        {
            show(buttonAdvertOff);
            hide(buttonAdvertOn);
        }
        buttonAdvertOff.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The unchecked button turns adverts on; after the server call the buttons swap
                // visibility, and the checked one is enabled in case an earlier click left it
                // disabled.
                setButtonEnabled(buttonAdvertOff, false, R.drawable.icon_unchecked);
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... arg0)
                    {
                        ApiUserSetting api = new ApiUserSetting(Func.getAccount());
                        api.showAdverts(true);
                        hide(buttonAdvertOff);
                        setButtonEnabled(buttonAdvertOn, true, R.drawable.icon_checked);
                        show(buttonAdvertOn);

                        // Reloads the settings so the cache and the overview fragment follow the
                        // new advert flag.
                        updateUserSettings();
                        return null;
                    }
                }.execute();
            }
        });
        buttonAdvertOn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mirror of the handler above: the checked button turns adverts off and brings
                // back the unchecked one.
                setButtonEnabled(buttonAdvertOn, false, R.drawable.icon_checked);
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... arg0)
                    {
                        ApiUserSetting api = new ApiUserSetting(Func.getAccount());
                        api.showAdverts(false);
                        hide(buttonAdvertOn);
                        setButtonEnabled(buttonAdvertOff, true, R.drawable.icon_unchecked);
                        show(buttonAdvertOff);

                        updateUserSettings();
                        return null;
                    }
                }.execute();
            }
        });

        // name
        setButtonEnabled(buttonSetName, false, R.drawable.icon_accept);
        // The name button starts disabled and then follows the field: it is enabled only while the
        // field holds at least one character, so an empty name is never sent from here.
        inputName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                setButtonEnabled(buttonSetName, inputName.getText().toString().length() > 0, R.drawable.icon_accept);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        buttonSetName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button is disabled and the old status text cleared before the request
                // starts; clearFocus also lets the focus listener hide the keyboard.
                setButtonEnabled(buttonSetName, false, R.drawable.icon_accept);
                clearFocus();
                setMessageOk(messageName, "");
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... arg0)
                    {
                        ApiUserSetting api = new ApiUserSetting(Func.getAccount());
                        // The field text is read on the background thread at the moment of
                        // sending.
                        ApiObject result = api.setAccountName(inputName.getText().toString());
                        // A result with a message key counts as a failure and its text becomes
                        // display text through Vars.getString with the api_user_account_ prefix;
                        // without one the change counts as done.
                        if (result.has("message"))
                        {
                            String text = Vars.getString(result.getString("message"), "api_user_account_");
                            setMessageError(messageName, text);
                        }
                        else
                        {
                            setMessageOk(messageName, "ok");
                            // The overview may not exist; when it does, it reloads the user so the
                            // new name shows there.
                            if (FragmentGameOverview.instance != null)
                            {
                                FragmentGameOverview.instance.refreshUser();
                            }
                        }
                        // Left disabled after the request, success or not; typing in the field
                        // again is what enables it.
                        setButtonEnabled(buttonSetName, false, R.drawable.icon_accept);
                        return null;
                    }
                }.execute();
            }
        });

        // password
        setButtonEnabled(buttonSetPassword, false, R.drawable.icon_accept);
        inputPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same rule as the name field: the password button is enabled only for non-empty
                // input.
                setButtonEnabled(buttonSetPassword, inputPassword.getText().toString().length() > 0, R.drawable.icon_accept);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        buttonSetPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setButtonEnabled(buttonSetPassword, false, R.drawable.icon_accept);
                clearFocus();
                setMessageOk(messagePassword, "");
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... arg0)
                    {
                        ApiUserSetting api = new ApiUserSetting(Func.getAccount());
                        // Errors are reported exactly as for the name, but no other screen is
                        // refreshed.
                        ApiObject result = api.setAccountPassword(inputPassword.getText().toString());
                        if (result.has("message"))
                        {
                            String text = Vars.getString(result.getString("message"), "api_user_account_");
                            setMessageError(messagePassword, text);
                        }
                        else
                        {
                            setMessageOk(messagePassword, "ok");
                        }
                        // Like the name button, it stays disabled until the password text changes
                        // again.
                        setButtonEnabled(buttonSetPassword, false, R.drawable.icon_accept);
                        return null;
                    }
                }.execute();
            }
        });

        // email
        inputEmail.setText(userSettings.getString("email_address"));
        // The e-mail field is prefilled from email_address and has no text watcher, so this button
        // is never tied to the field's contents.
        buttonSetEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setButtonEnabled(buttonSetEmail, false, R.drawable.icon_accept);
                clearFocus();
                setMessageOk(messageEmail, "");
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... arg0)
                    {
                        ApiUserSetting api = new ApiUserSetting(Func.getAccount());
                        ApiObject result = api.setAccountEmail(inputEmail.getText().toString());
                        if (result.has("message"))
                        {
                            String text = Vars.getString(result.getString("message"), "api_user_account_");
                            setMessageError(messageEmail, text);
                        }
                        else
                        {
                            setMessageOk(messageEmail, "ok");
                        }
                        // Unlike name and password, the e-mail button is re-enabled after the
                        // request, and the settings are reloaded so the cache holds the new
                        // address.
                        setButtonEnabled(buttonSetEmail, true, R.drawable.icon_accept);
                        updateUserSettings();
                        return null;
                    }
                }.execute();
            }
        });

        // app_cache
        final String messageFilesBase = messageFiles.getText().toString();
        // The layout title is captured once as a base, so each refresh replaces the size suffix
        // instead of appending another; a base B and a size of 12 give "B (12 mb)".
        messageFiles.setText(messageFilesBase + " (" + FileCache.getExternalFilesDirSize() + " mb)");
        buttonClearFiles.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setButtonEnabled(buttonClearFiles, false, R.drawable.icon_accept);
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... arg0)
                    {
                        // Deletion runs off the UI thread; the label is then rebuilt on the UI
                        // thread with the size read again there.
                        FileCache.clearExternalFilesDir();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                messageFiles.setText(messageFilesBase + " (" + FileCache.getExternalFilesDirSize() + " mb)");
                            }
                        });
                        setButtonEnabled(buttonClearFiles, true, R.drawable.icon_accept);
                        return null;
                    }
                }.execute();
            }
        });

        // database_cache
        final String messageDatabaseBase = messageDatabase.getText().toString();
        // Same base-plus-size label, here for the internal files directory.
        messageDatabase.setText(messageDatabaseBase + " (" + FileCache.getInternalFilesDirSize() + " mb)");
        buttonClearDatabases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setButtonEnabled(buttonClearDatabases, false, R.drawable.icon_accept);
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... arg0)
                    {
                        // remove gcm_registration_id from user account on server
                        final ApiUserSetting api = new ApiUserSetting(Func.getAccount());
                        // The server-side registration id is removed first, before any local table
                        // is truncated.
                        api.removeGcmRegistrationId();

                        // clear databases
                        if (MainActivity.instance != null)
                        {
                            // The four tables are truncated only when the main activity exists, as
                            // each data source is obtained from it; the internal files are cleared
                            // in either case.
                            SettingsDataSource.instance(MainActivity.instance).truncate();
                            ApiCacheDataSource.instance(MainActivity.instance).truncate();
                            Md5CacheDataSource.instance(MainActivity.instance).truncate();
                            AccountDataSource.instance(MainActivity.instance).truncate();
                        }
                        FileCache.clearInternalFilesDir();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                messageDatabase.setText(messageDatabaseBase + " (" + FileCache.getInternalFilesDirSize() + " mb)");
                            }
                        });
                        // Re-enabled before the close check, so the button is usable again if the
                        // screen stays open.
                        setButtonEnabled(buttonClearDatabases, true, R.drawable.icon_accept);
                        // close app
                        if (MainActivity.instance != null)
                        {
                            // Finishing both the main activity and this one closes the app; when
                            // MainActivity.instance is null neither is finished and this screen
                            // stays open.
                            MainActivity.instance.finish();
                            settings.finish();
                        }

                        return null;
                    }
                }.execute();
            }
        });

        // focus listener
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Shared by the three fields; the keyboard is hidden only when a field lost focus
                // and none of the others took it, so moving between fields keeps it up.
                if (!hasFocus)
                {
                    if (!inputName.hasFocus() && !inputPassword.hasFocus() && !inputEmail.hasFocus())
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The window token of the field that lost focus is used, which belongs to
                        // this activity's window.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        };
        inputName.setOnFocusChangeListener(onFocusChangeListener);
        inputPassword.setOnFocusChangeListener(onFocusChangeListener);
        inputEmail.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Posts to the UI thread so background tasks can call it, and posts nothing when the button
     * already has the requested enabled state.
     */
    private void setButtonEnabled(final ImageButton ib, final boolean enabled, final int drawable)
    {
        if (ib.isEnabled() != enabled)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ib.setEnabled(enabled);
                    Drawable originalIcon = ib.getResources().getDrawable(drawable);
                    if (enabled)
                    {
                        // An enabled button gets the resource drawable unfaded.
                        ib.setImageDrawable(originalIcon);
                    }
                    else
                    {
                        // mutate() gives this drawable its own state, so the alpha of 0x55, 85 of
                        // 255 or about one third opaque, does not reach other users of the same
                        // resource.
                        Drawable clone = originalIcon.mutate();
                        clone.setAlpha(0x55);
                        ib.setImageDrawable(clone);
                    }
                }
            });
        }
    }

    /**
     * Posted to the UI thread because the advert tasks call it from doInBackground.
     */
    private void show(final ImageButton ib)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ib.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE, so the hidden advert button keeps its layout space and the
     * visible one does not shift.
     */
    private void hide(final ImageButton ib)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ib.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Green text; an empty message is used to clear the line before a request.
     */
    private void setMessageOk(final TextView tv, final String message)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tv.setText(message);
                tv.setTextColor(getResources().getColor(R.color.androidgreen));
            }
        });
    }

    /**
     * Red text, used for messages returned by a failed request.
     */
    private void setMessageError(final TextView tv, final String message)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tv.setText(message);
                tv.setTextColor(getResources().getColor(R.color.androidred));
            }
        });
    }

    /**
     * Posted to this activity's UI thread. Moving focus to the root view takes it off all three
     * fields, which lets the focus listener hide the keyboard.
     */
    private void clearFocus()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                inputName.clearFocus();
                inputPassword.clearFocus();
                inputEmail.clearFocus();
                rootView.requestFocus();
            }
        });
    }

    /**
     * Called from background tasks in this class. Stores the reloaded settings in the API cache
     * under KEY_API_USER_SETTINGS and passes the advert flag to the overview when it exists. Only
     * "yes" shows adverts.
     */
    public static void updateUserSettings()
    {
        ApiObject userSettings = Func.getUserSettings(true);
        MainActivity.dataSourceApiCache.setApiObject(ApiCacheDatabase.KEY_API_USER_SETTINGS, userSettings);
        if (FragmentGameOverview.instance != null)
        {
            FragmentGameOverview.instance.showAds(userSettings.optString("show_adverts").equals("yes"));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back just finishes this activity; tasks already started keep running.
        finish();
    }
}
