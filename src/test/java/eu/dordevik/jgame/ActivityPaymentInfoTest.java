/*
 * Drives the payment screen end to end under Robolectric: open() signs a user in, starts the app,
 * opens the screen from menu item 3 and waits for the price on its ok button. The unpaid case
 * keeps the store that TestHost prepares for every test, while the other two cases swap in
 * PaidStore through Device.prepare before the app starts. A paid purchase is fed back as an
 * activity result built by purchase(), and the test then checks the gold on the server, the
 * consumed token, the emptied payment cache and the overview. The last case fills the payment
 * cache directly to show that a leftover purchase is confirmed at the next start.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.ActivityGameRevisionInfoTest.text;
import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import eu.dordevik.jgame.host.Device;
import eu.dordevik.jgame.host.PlayStoreBilling;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 18: buying gold through Play billing, and purchases that wait for the server.
 */
public class ActivityPaymentInfoTest extends TestHost {

	/**
	 * A store that takes the payment: test code only, the stand-in answers unpaid.
	 */
	static class PaidStore extends PlayStoreBilling {
		/**
		 * The developer payload the app passed when asking for the buy intent; the paid case
		 * echoes it back inside the purchase data.
		 */
		String payload;
		/**
		 * Purchase tokens the app consumed, in call order; the tests expect exactly one token
		 * here.
		 */
		final List<String> consumed = new ArrayList<>();

		PaidStore() {
			// Offers only the payment package, priced with the text that open() waits for on the
			// ok button.
			super(Collections.singletonMap(Vars.paymentPackage, "0,99 €"));
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			payload = developerPayload;
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			// Response code 0 with a pending intent lets the app start the purchase flow, and the
			// test sees that launch as the last intent-sender request.
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), 0));
			return result;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// Records the token and answers 0, so every consume counts as done.
			consumed.add(purchaseToken);
			return 0;
		}
	}

	/**
	 * User id of the signed-in user, set by open() or by the test itself, used to read that user's
	 * gold on the server.
	 */
	private String me;

	@Test
	public void unpaidBringsNoGoldAndTheScreenSaysSo() throws Exception {
		ActivityPaymentInfo payment = open("quy");
		payment.findViewById(R.id.payment_info_button_ok).performClick();
		// Without a store that takes the payment, the screen reports the failure in its message
		// field.
		await(() -> text(payment, R.id.payment_info_message).startsWith("could not show payment"));
		// 100 is the gold of a new user on the server, and it must stay unchanged.
		assertEquals(100, server.users.get(me).getInt("gold"));
	}

	@Test
	public void paidIsConfirmedConsumedAndTheGoldRefreshed() throws Exception {
		PaidStore store = new PaidStore();
		// Prepared before open() starts the app, so the app works with this store.
		Device.prepare(RuntimeEnvironment.getApplication(), store);
		ActivityPaymentInfo payment = open("ria");
		payment.findViewById(R.id.payment_info_button_ok).performClick();
		// Once this request exists the buy intent has been launched, so the result below answers a
		// real request.
		await(() -> shadowOf(payment).getLastIntentSenderRequest() != null);

		// Response code 0 plus purchase data carrying the payload the app sent, as the purchase
		// flow returns after a successful buy.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "signed")
				.putExtra("INAPP_PURCHASE_DATA", purchase(store.payload, "token-1"));
		shadowOf(payment).callOnActivityResult(1000, Activity.RESULT_OK, result);
		await(payment::isFinishing);
		// One purchase adds 1000 gold: 100 before, 1100 after.
		assertEquals(1100, server.users.get(me).getInt("gold"));
		assertEquals(Collections.singletonList("token-1"), store.consumed);
		// A confirmed purchase leaves nothing behind in the local payment cache.
		assertEquals(0, MainActivity.dataSourcePaymentCache.getPayments().size());
		await(() -> text(MainActivity.instance, R.id.overview_user_gold).equals("1100 gold"));
	}

	@Test
	public void aCachedPurchaseIsSentAgainAtTheNextStart() throws Exception {
		PaidStore store = new PaidStore();
		Device.prepare(RuntimeEnvironment.getApplication(), store);
		me = TestHost.signIn("sam");
		// Gets a payment uid from the server as the app does before buying, so the cached purchase
		// carries a payload the server knows.
		String uid = server.call(me, "payment_google/init", new JSONObject()).getString("payment_uid");
		// Stores the purchase as if the app had stopped after paying but before the server
		// confirmed it.
		eu.dordevik.jgame.database.PaymentCacheDataSource.instance(RuntimeEnvironment.getApplication())
				.addPayment(uid, "token-2", purchase(uid, "token-2"), "signed");

		MainActivity main = TestHost.startApp();
		// Starting the app alone must send the cached purchase and raise the gold to 1100.
		await(() -> server.users.get(me).getInt("gold") == 1100);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.payment_completed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Collections.singletonList("token-2"), store.consumed);
		assertEquals(0, MainActivity.dataSourcePaymentCache.getPayments().size());
	}

	private ActivityPaymentInfo open(String name) throws Exception {
		me = TestHost.signIn(name);
		// Menu item 3 leads to the payment screen.
		assertTrue(shadowOf(TestHost.startApp()).clickMenuItem(3));
		ActivityPaymentInfo payment = TestHost.follow(ActivityPaymentInfo.class);
		// The price on the button shows the product details are loaded, so the screen is ready for
		// a click.
		await(() -> text(payment, R.id.payment_info_button_ok).equals("0,99 €"));
		return payment;
	}

	private static String purchase(String payload, String token) throws Exception {
		// Only the payload and the token vary between tests; the product is always the payment
		// package.
		return new JSONObject().put("productId", Vars.paymentPackage).put("developerPayload", payload)
				.put("purchaseToken", token).toString();
	}
}
