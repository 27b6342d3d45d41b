/*
 * Keeps one shared connection to the in-app billing service. open binds the service when the
 * billing intent resolves to a service, and the connection callback hands the stored task to the
 * task pool once the binder arrives; when billing is unavailable the task is queued at once. The
 * open counter only moves between 0 and 1, so repeated open calls do not bind twice and close
 * unbinds whatever bind succeeded. getService returns null before the connection arrives and after
 * close.
 */
package eu.dordevik.jgame.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import eu.dordevik.jgame.MainActivity;

import java.util.List;

public class GooglePayment {
	private static GooglePayment instance = null;
	private IInAppBillingService mService = null;
	private int open = 0;
	private boolean bound = false;
	/**
	 * Task queued once the service connects or billing is unavailable; cleared after queuing so it
	 * runs at most once per open.
	 */
	private AsyncTask<Void, Void, Void> callback = null;
	
	ServiceConnection mServiceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			callback();
		}
	};

	private void callback() {
		if (callback != null) {
			ThreadPool.addTask(callback);
			callback = null;
		}
	}
	
	public synchronized static GooglePayment instance() {
		if (instance == null) { instance = new GooglePayment(); }
		return instance;
	}
	
	/**
	 * If the connection is already open, the new task is stored but not started by this call.
	 */
	public synchronized void open(AsyncTask<Void, Void, Void> callback) {
		this.callback = callback;
		open();
	}
	
	public synchronized void open() {
		if (open == 0) {
			if (isBillingAvailable(MainActivity.instance)) {
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				intent.setPackage("com.android.vending");
				bound = MainActivity.instance.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
			} else {
				callback();
			}

			open++;
		}
	}
	
	public synchronized void close() {
		if (open > 0) {
			// A bound service is unbound, also before its connection arrived, and is no longer used.
			if (bound) {
				MainActivity.instance.unbindService(mServiceConn);
				bound = false;
				mService = null;
			}
			
			open--;
		}
	}

	public IInAppBillingService getService() {
		return mService;
	}
	
	/**
	 * Billing counts as available when the package manager resolves at least one service for the
	 * bind action; a null context gives false.
	 */
	private boolean isBillingAvailable(Context context) {
		boolean result = false;
		
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
			
			if (list.size() > 0) { result = true; }
		}
		
		return result;
	}
}
