/*
 * Shows the in-app purchase offer and carries a purchase through Google Play billing and the game
 * server. On creation it binds the billing service through GooglePayment, reads the details of the
 * one product named by Vars.paymentPackage and puts its price on the OK button. Pressing OK asks
 * the server for a payment uid, requests a buy intent carrying that uid as payload and launches
 * it. onActivityResult caches the purchase locally and reports it to the server. On an "ok" status
 * it consumes the purchase, deletes the cached row, refreshes the user and closes. Background
 * tasks reach this screen's views and helpers through the static instance.
 */
package eu.dordevik.jgame;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.api.ApiPaymentGoogle;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.GooglePayment;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPaymentInfo extends Activity {
	/**
	 * Set in onCreate; background tasks and onActivityResult reach the screen through it.
	 */
	public static ActivityPaymentInfo instance = null;

	TextView message;
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		setContentView(R.layout.activity_payment_info);
		message = (TextView) instance.findViewById(R.id.payment_info_message);

		rootView = instance.findViewById(R.id.payment_info_Box);

		final Button buttonOK = (Button) rootView.findViewById(R.id.payment_info_button_ok);
		final ImageButton buttonBack = (ImageButton) rootView.findViewById(R.id.payment_info_button_back);

		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityPaymentInfo.instance.finish();
			}
		});

		// bind to in-app-billing service
		instance.loadingShow();

		// The task given to GooglePayment.open checks the bound service, and treats null as no
		// Play Store: it shows an alert and closes the screen. Otherwise the product's price text
		// fills the OK button and the overlay is removed.
		GooglePayment.instance().open(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (GooglePayment.instance().getService() == null) {
					MainActivity.instance.alertDialog("info", "could not connect to google play store. have you installed it?");
					ActivityPaymentInfo.instance.finish();
				} else {
					final JSONObject object = getPaymentItem();
					if (object != null) {
						ThreadPool.addUi(new Runnable() {
							@Override
							public void run() {
								buttonOK.setText(object.optString("price", ""));
							}
						});
					}
					instance.loadingHide();
				}
				return null;
			}
		});

		TextView terms = (TextView) rootView.findViewById(R.id.payment_info_terms);
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		terms.setText(Html.fromHtml(getResources().getString(R.string.payment_info_5)));

		// buttonOK event
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.setMessage(message, "");
				instance.loadingShow();
				// add to queue
				ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ApiPaymentGoogle api = ApiPaymentGoogle.instance();
						ApiObject apiObject = api.init();
						// A server error is shown with its message, looked up through
						// Vars.getString with the api_payment_ prefix.
						if (apiObject.getStatus().equals("error")) {
							if (apiObject.has("message")) {
								String text = Vars.getString(apiObject.getString("message"), "api_payment_");
								instance.setMessage(message, text);
								instance.loadingHide();
							}
						} else {
							// payment_uid goes into getBuyIntent as the developer payload.
							// onActivityResult reads it back as developerPayload to tie the
							// purchase to the server's payment.
							String payment_uid = apiObject.getString("payment_uid");
							try {
								if (GooglePayment.instance().getService() == null) {
									MainActivity.instance.alertDialog("info", "could not connect to google play store. have you installed it?");
									ActivityPaymentInfo.instance.finish();
								} else {
									JSONObject object = getPaymentItem();
									if (object != null) {
										String sku = object.getString("productId");
										String price = object.getString("price");
										Bundle buyIntentBundle = GooglePayment.instance().getService().getBuyIntent(3, getPackageName(), sku, "inapp",
												payment_uid);
										PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
										if (pendingIntent != null) {
											// Request code 1000 must match the check in
											// onActivityResult; the overlay stays up until that
											// result arrives.
											startIntentSenderForResult(pendingIntent.getIntentSender(), 1000, new Intent(), 0, 0, 0);
										} else {
											instance.setMessage(message, "could not show payment indent. are you conntected to the play store?");
											instance.loadingHide();
										}
										Func.logDebug(sku + " -> " + price);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						return null;
					}

				}, ThreadPool.PRIO_HIGH);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 1000 are handled; the purchase JSON and its signature come
		// from the returned intent's extras.
		if (requestCode == 1000) {
			final int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			Func.logDebug("purchaseData: " + responseCode);
			Func.logDebug("dataSignature: " + dataSignature);

			// A cancelled or failed purchase only removes the overlay, because nothing has been
			// cached or reported yet.
			if (resultCode == RESULT_OK) {
				ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							ApiPaymentGoogle api = ApiPaymentGoogle.instance();
							long payment_id = 0;

							JSONObject jo = new JSONObject(purchaseData);

							String payment_uid = jo.getString("developerPayload");
							String purchaseToken = jo.getString("purchaseToken");

							// save payment details to database
							if (MainActivity.dataSourcePaymentCache != null) {
								payment_id = MainActivity.dataSourcePaymentCache.addPayment(payment_uid, purchaseToken, purchaseData, dataSignature);
							}

							ApiObject apiObject = api.update(payment_uid, purchaseData, dataSignature);
							if (instance != null) {
								if (apiObject.getStatus().equals("ok")) {
									// Consuming the token after the server accepted it lets the
									// same product be bought again.
									GooglePayment.instance().getService().consumePurchase(3, getPackageName(), purchaseToken);
									instance.loadingHide();
									instance.setMessage(message, "ok");

									// remove payment from database
									if (payment_id > 0) {
										MainActivity.dataSourcePaymentCache.removePayment(payment_id);
									}

									// refresh user
									FragmentGameOverview.instance.refreshUser();

									instance.finish();
								} else if (apiObject.has("message")) {
									instance.loadingHide();
									String text = Vars.getString(apiObject.getString("message"), "api_payment_");
									// For server_error a fixed warning replaces the looked-up
									// text; the payment row stays cached.
									if (apiObject.getString("message").equals("server_error")) {
										instance.setMessage(message,
												"server error. please don't remove this app until payment has been successfully completed!");
									} else {
										instance.setMessage(message, text);
									}
								} else {
									instance.loadingHide();
									instance.setMessage(message,
											"invalid server response. please don't remove this app until payment has been successfully completed!");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						return null;
					}

				}, ThreadPool.PRIO_HIGH);
			} else {
				if (instance != null) {
					instance.loadingHide();
				}
			}
		}
	}

	/**
	 * Asks the billing service for the details of the single id in Vars.paymentPackage and returns
	 * the first entry as JSON, from which callers read productId and price. A non-zero response
	 * code, a RemoteException or a JSONException yields null without a message. An empty list also
	 * shows payment_no_item and removes the overlay before returning null.
	 */
	private JSONObject getPaymentItem() {
		try {
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(Vars.paymentPackage);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			Bundle skuDetails = GooglePayment.instance().getService().getSkuDetails(3, getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				if (responseList.size() != 0) {
					return new JSONObject(responseList.get(0));
				} else {
					instance.setMessage(message, instance.getText(R.string.payment_no_item).toString());
					instance.loadingHide();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Releases the billing connection opened in onCreate before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		GooglePayment.instance().close();
		super.onDestroy();
	}

	/**
	 * Hides the whole payment box as INVISIBLE while the bar shows, so the OK and back buttons
	 * can't be pressed during a request.
	 */
	public void loadingShow() {
		final ProgressBar bar = (ProgressBar) findViewById(R.id.payment_info_ProgressBar);
		final View view = findViewById(R.id.payment_info_Box);
		// ui
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				bar.setVisibility(View.VISIBLE);
				view.setVisibility(View.INVISIBLE);
			}
		}, ThreadPool.PRIO_HIGH);
	}

	public void loadingHide() {
		final ProgressBar bar = (ProgressBar) findViewById(R.id.payment_info_ProgressBar);
		final View view = findViewById(R.id.payment_info_Box);
		// ui
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				bar.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
		}, ThreadPool.PRIO_HIGH);
	}

	/**
	 * The literal "ok" is drawn in green and any other text in red; onActivityResult passes "ok"
	 * on success. An empty message hides the view but leaves its old text.
	 */
	public void setMessage(final TextView view, final String message) {
		final ActivityPaymentInfo instance = this;
		// ui
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				if (message.isEmpty()) {
					view.setVisibility(View.INVISIBLE);
				} else {
					if (message.equals("ok")) {
						view.setTextColor(instance.getResources().getColor(R.color.androidgreen));
					} else {
						view.setTextColor(instance.getResources().getColor(R.color.androidred));
					}
					view.setText(message);
					view.setVisibility(View.VISIBLE);
				}
			}
		}, ThreadPool.PRIO_HIGH);
	}

	/**
	 * Back simply finishes, just as the on-screen back button does.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
