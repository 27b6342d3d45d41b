/*
 * Shows a dialog-styled window whose title and message come from the launching intent's "title"
 * and "message" string extras. Each text view is set and made visible only when its extra is
 * present, so a missing extra leaves that view as the layout defines it.
 */
package eu.dordevik.jgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import eu.dordevik.jsgame.R;

public class ActivityDialog extends Activity {

	private View rootView = null;
	private TextView textTitle = null;
	private TextView textMessage = null;
	
   	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_dialog);
		
		rootView = this.findViewById(R.id.form_load_uid);
		
		this.getWindow().setBackgroundDrawableResource(R.drawable.flat_dialog);
		
		
		textTitle = (TextView)rootView.findViewById(R.id.activity_dialog_title);
		textMessage = (TextView)rootView.findViewById(R.id.activity_dialog_message);
		
		Intent intent = getIntent();

		if(intent.hasExtra("title")) {
			textTitle.setText(intent.getStringExtra("title"));
			textTitle.setVisibility(View.VISIBLE);
		}
		if(intent.hasExtra("message")) {		
			textMessage.setText(intent.getStringExtra("message"));
			textMessage.setVisibility(View.VISIBLE);
		}
	}

}
