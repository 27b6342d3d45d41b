/*
 * Shows the no-internet icon on the main activity whenever a connectivity broadcast reports a
 * network that is neither connected nor connecting.
 */
package eu.dordevik.jgame.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.dordevik.jgame.MainActivity;

public class NetworkState extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (networkInfo!=null){
			boolean connected = false;
			// CONNECTING counts as online too, so the icon hides as soon as a connection starts.
			if (networkInfo.getState() == NetworkInfo.State.CONNECTED ||
				networkInfo.getState() == NetworkInfo.State.CONNECTING){
				connected = true;
			}

			if (MainActivity.instance!=null){
				MainActivity.instance.showIconNoInternet(!connected);
			}
		}
	}
}
