/*
 * Stand-in for the store's billing service on the device (Google Play, not rebuilt). It lists the
 * products it sells with their prices; no purchase goes through, so every buy request is
 * answered as unpaid and nothing is ever owned or consumed.
 */
package eu.dordevik.jgame.host;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class PlayStoreBilling extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Map<String, String> prices;

	public PlayStoreBilling(Map<String, String> prices) {
		this.prices = prices;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku)) {
				try {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", prices.get(sku)).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}
}
