/*
 * Resends purchases held in the payment cache to the server once the billing service is open. Each
 * payment the server accepts is removed from the cache and consumed; the others stay for a later
 * run. One info dialog appears if at least one payment went through.
 */
package eu.dordevik.jgame.login;

import android.os.AsyncTask;
import android.os.RemoteException;

import eu.dordevik.jgame.FragmentGameOverview;
import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.api.ApiPaymentGoogle;
import eu.dordevik.jgame.object.Payment;
import eu.dordevik.jgame.tools.GooglePayment;
import eu.dordevik.jsgame.R;

import java.util.List;

class LoginThreadCheckPendingPayments {
	
	private MainActivity context;
	
	public LoginThreadCheckPendingPayments(MainActivity context) {
		this.context = context;
	}
	
	public void execute() {
		// With an empty cache the billing service is never opened.
		if( MainActivity.dataSourcePaymentCache.getPayments().size() > 0 ) {
			// The billing service connects on the UI thread, so the payments are sent once it has.
			GooglePayment.instance().open(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					send();
					return null;
				}
			});
		}
	}

	private void send() {
		List<Payment> payments = MainActivity.dataSourcePaymentCache.getPayments();

		// Set by any accepted payment, so the dialog appears once however many succeed.
		boolean success = false;

		if( payments.size() > 0 ) {

			for( Payment payment : payments ) {
				ApiPaymentGoogle api = ApiPaymentGoogle.instance();
				ApiObject apiObject = api.update(payment.getString("payment_uid"), payment.getString("data1"), payment.getString("data2"));

				// A payment whose status is not "ok" is left in the cache and retried on a later
				// run.
				if(apiObject.getStatus().equals("ok") ) {
					success = true;
					
					// The cache id is stored as a string and parsed with Long.valueOf; the entry
					// is removed before the purchase is consumed.
					MainActivity.dataSourcePaymentCache.removePayment(Long.valueOf(payment.getString("id")));
					
					try {
						GooglePayment.instance().getService().consumePurchase(3, MainActivity.instance.getPackageName(), payment.getString("purchase_token") );
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			GooglePayment.instance().close();
		}

		if( success ) {
			MainActivity.instance.alertDialog(context.getText(R.string.dialog_info)
					, context.getText(R.string.payment_completed));

			// The fragment may not exist yet, so the user refresh is skipped then.
			if( FragmentGameOverview.instance != null ) {
				FragmentGameOverview.instance.refreshUser();
			}
		}
	}

}
