/*
 * Lets the user open a game revision or join a game session by typing its uid, or by receiving one
 * as a "guid" or "suid" Intent extra. Each field has a button that is enabled only while that
 * field holds text. A click, the keyboard's Done action or an incoming extra runs buttonGUID or
 * buttonSUID. Those block touches on the main activity's window, show a progress bar and query the
 * server on a network task. They then either hand off to the next screen and finish, or show the
 * server's message, with every view change queued back through ThreadPool.addUi.
 */
package eu.dordevik.jgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.dordevik.jgame.api.ApiGameSession;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.database.SettingsDatabase;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

public class ActivityLoadUid extends Activity {

	/**
	 * Container found by R.id.form_load_uid; every other control is looked up inside it.
	 */
	private View rootView = null;
	private ProgressBar progressBar = null;
	/**
	 * Shows a server error message; it is set to INVISIBLE while the message is empty.
	 */
	private TextView textView = null;

	private EditText inputGUID = null;
	private EditText inputSUID = null;
	private ImageButton buttonGUID = null;
	private ImageButton buttonSUID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_load_uid);
		rootView = findViewById(R.id.form_load_uid);

		getWindow().setBackgroundDrawableResource(R.drawable.flat_dialog);

		// Controls
		progressBar = (ProgressBar) rootView.findViewById(R.id.gamePrivate_progressbar);
		textView = (TextView) rootView.findViewById(R.id.gamePrivate_message);
		inputGUID = (EditText) rootView.findViewById(R.id.gamePrivate_text_guid);
		inputSUID = (EditText) rootView.findViewById(R.id.gamePrivate_text_suid);
		buttonGUID = (ImageButton) rootView.findViewById(R.id.gamePrivate_button_guid);
		buttonSUID = (ImageButton) rootView.findViewById(R.id.gamePrivate_button_suid);

		buttonGUID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonGUID(view);
			};
		});

		buttonSUID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonSUID(view);
			};
		});

		// Enables the button only while the field holds text; setButtonEnabled ignores calls that
		// repeat the current state, so each keystroke costs little.
		inputGUID.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setButtonEnabled(buttonGUID, inputGUID.getText().toString().length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		inputSUID.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setButtonEnabled(buttonSUID, inputSUID.getText().toString().length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Done submits only when the field holds text, but returning true consumes the action even
		// for an empty field.
		inputGUID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (inputGUID.getText().toString().length() > 0) {
						buttonGUID(v);
					}
					handled = true;
				}
				return handled;
			}

		});

		inputSUID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (inputSUID.getText().toString().length() > 0) {
						buttonSUID(v);
					}
					handled = true;
				}
				return handled;
			}

		});

		// Shared by both fields: the keyboard is hidden only when a field loses focus and neither
		// field still holds it.
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && !inputGUID.hasFocus() && !inputSUID.hasFocus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		};

		inputGUID.setOnFocusChangeListener(onFocusChangeListener);
		inputSUID.setOnFocusChangeListener(onFocusChangeListener);

		// Intent
		String textGUID = getIntent().getStringExtra("guid");
		String textSUID = getIntent().getStringExtra("suid");

		// A "guid" extra wins over "suid"; either one fills its field and submits at once. A button
		// whose field stays empty starts disabled because no text change has run for it.
		if (textGUID != null) {
			inputGUID.setText(textGUID);
			buttonClickGUID();
			setButtonEnabled(buttonSUID, false);
		} else if (textSUID != null) {
			inputSUID.setText(textSUID);
			buttonClickSUID();
			setButtonEnabled(buttonGUID, false);
		} else {
			setButtonEnabled(buttonGUID, false);
			setButtonEnabled(buttonSUID, false);
		}
	}

	/**
	 * Changes nothing when the button already has the requested state, so the icon is swapped only
	 * on a real transition. A disabled button shows a dimmed button_ok icon, and an enabled one
	 * shows a freshly loaded copy.
	 */
	private void setButtonEnabled(ImageButton button, boolean enabled) {
		if (button.isEnabled() != enabled) {
			button.setEnabled(enabled);

			Drawable originalIcon = button.getResources().getDrawable(R.drawable.button_ok);
			if (enabled) {
				button.setImageDrawable(originalIcon);
			} else {
				// mutate() keeps the alpha change from reaching other drawables loaded from the
				// same resource.
				Drawable clone = originalIcon.mutate();
				// A value of 0 means transparent, and 255 means opaque.
				clone.setAlpha(85);
				button.setImageDrawable(clone);
			}
		}
	}

	/**
	 * Runs the same path as a click, with the GUID button as the view; onCreate uses it when a
	 * "guid" extra arrives.
	 */
	public void buttonClickGUID() {
		buttonGUID(buttonGUID);
	}

	public void buttonClickSUID() {
		buttonSUID(buttonSUID);
	}

	/**
	 * The loading, focus and message steps are only queued for the UI thread; the field is read
	 * later on the network task. Success means the server echoed the same game_revision_uid back.
	 * Otherwise the server's message, passed through Vars.getString with the api_game_revision_
	 * prefix, is shown, or "error" when there is none.
	 */
	public void buttonGUID(View view) {
		// loading
		loadingShow();
		clearFocus();
		setMessage("");

		final Activity activity = this;
		// load
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				String game_revision_uid = inputGUID.getText().toString();

				// get
				ApiObject apiObject = ActivityGameRevisionInfo.getGameRevision(game_revision_uid);
				if (apiObject.getString("game_revision_uid").equals(game_revision_uid)) {
					// activityGameRevision
					Intent intent = new Intent(MainActivity.instance, ActivityGameRevisionInfo.class);
					intent.putExtra("game_revision_uid", game_revision_uid);
					MainActivity.instance.startActivity(intent);
					activity.finish();
				} else {
					if (apiObject.has("message")) {
						String message = Vars.getString(apiObject.getString("message"), "api_game_revision_");
						setMessage(message);
					} else {
						setMessage("error");
					}
				}

				// loading
				loadingHide();

				return null;
			}

		}, ThreadPool.PRIO_MEDIUM);

	}

	/**
	 * Joins the session as the current account, and again treats an echoed game_session_uid as
	 * success. On success the game overview is refreshed if one exists, the user-list timeout
	 * setting is set to "0", the main activity shows page 0 and this screen finishes. On failure
	 * the message is looked up with the api_game_session_ prefix.
	 */
	public void buttonSUID(View view) {
		// loading
		loadingShow();
		clearFocus();
		setMessage("");

		final Activity activity = this;
		// load
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				String game_session_uid = inputSUID.getText().toString();

				// get
				ApiGameSession api = new ApiGameSession(Func.getAccount());
				ApiObject apiObject = api.join(game_session_uid);
				if (apiObject.getString("game_session_uid").equals(game_session_uid)) {
					if (FragmentGameOverview.instance != null) {
						FragmentGameOverview.instance.triggerRefresh();
					}
					MainActivity.dataSourceSettings.update(SettingsDatabase.KEY_TIMEOUT_USER_LIST, "0");
					MainActivity.instance.showPage(0);
					activity.finish();
				} else {
					if (apiObject.has("message")) {
						String message = Vars.getString(apiObject.getString("message"), "api_game_session_");
						setMessage(message);
					} else {
						setMessage("error");
					}
				}

				// loading
				loadingHide();

				return null;
			}

		}, ThreadPool.PRIO_MEDIUM);
	}

	/**
	 * When one field holds focus, clearing it fires the shared focus listener, which then hides
	 * the keyboard.
	 */
	private void clearFocus() {
		// ui
		ThreadPool.addUi(new Runnable() {

			@Override
			public void run() {
				inputGUID.clearFocus();
				inputSUID.clearFocus();
			}

		});
	}

	/**
	 * Sets FLAG_NOT_TOUCHABLE on MainActivity's window rather than this one's, and shows the
	 * progress bar; loadingHide undoes both.
	 */
	private void loadingShow() {
		// ui
		ThreadPool.addUi(new Runnable() {

			@Override
			public void run() {
				MainActivity.instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				progressBar.setVisibility(View.VISIBLE);
			}

		}, ThreadPool.PRIO_HIGH);
	}

	private void loadingHide() {
		// ui
		ThreadPool.addUi(new Runnable() {

			@Override
			public void run() {
				MainActivity.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				progressBar.setVisibility(View.GONE);
			}

		}, ThreadPool.PRIO_HIGH);
	}

	/**
	 * An empty message clears the text and sets the view to INVISIBLE, so it keeps its layout
	 * space. buttonGUID and buttonSUID pass "" before each request to clear an earlier error.
	 */
	private void setMessage(final String message) {
		// ui
		ThreadPool.addUi(new Runnable() {

			@Override
			public void run() {
				if (message.isEmpty()) {
					textView.setText("");
					textView.setVisibility(View.INVISIBLE);
				} else {
					textView.setText(message);
					textView.setVisibility(View.VISIBLE);
				}
			}

		}, ThreadPool.PRIO_HIGH);
	}

}
