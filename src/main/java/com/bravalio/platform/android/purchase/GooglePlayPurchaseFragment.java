/*
 * Sells goods through Google Play. A row tap creates a platform order through createStoreOrder.
 * handleOrder then, on the UI thread, registers an IabHelper under the order number in
 * Constant.GooglePlayPurchaseHelpers and launches the purchase flow with that number as payload.
 * When the listener reports a paid purchase, complete posts the purchase data and signature to the
 * platform on a worker thread. It reports the outcome on the UI thread and redraws the rows so a
 * used first-purchase double mark disappears.
 */
package com.bravalio.platform.android.purchase;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.google.GooglePlayPurchaseHelper;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment through Google Play. The purchase is launched from the purchase activity; its result
 * comes back through Xinyd.xinydOnActivityResult to the IabHelper kept for the order.
 */
public class GooglePlayPurchaseFragment extends PaymentBaseFragment {

	public GooglePlayPurchaseFragment() {
		super();
	}

	public GooglePlayPurchaseFragment(ArrayList<Goods> goodsList, String tips) {
		super(goodsList, tips);
	}

	@Override
	public String createOrder(Goods goods) throws IOException {
		return createStoreOrder(goods);
	}

	@Override
	public void handleOrder(final String res, final Goods goods) {
		// handleOrder is called from the row's worker thread, and launching the purchase starts an
		// activity and shows UI, so the work is moved to the UI thread.
		Constant.purchaseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject orderObject = new JSONObject(res);
					XinydUtils.logE(orderObject.toString());
					if (orderObject.getInt("error_code") == 0) {
						final String orderSn = orderObject.getString("order_sn");
						IabHelper mHelper = new IabHelper(Constant.purchaseActivity);
						// The helper goes into the list before the launch, so it is already there
						// when the result comes back.
						Constant.GooglePlayPurchaseHelpers.add(new GooglePlayPurchaseHelper(orderSn, mHelper));
						// 10001 is the request code that IabHelper.handleActivityResult later
						// matches, and goods.getExtra() is the store's product id.
						mHelper.launchPurchaseFlow(Constant.purchaseActivity, goods.getExtra(), 10001, new IabHelper.OnIabPurchaseFinishedListener() {
							@Override
							public void onIabPurchaseFinished(boolean paid, String purchaseData, String signature) {
								if (paid) {
									complete(orderSn, purchaseData, signature, goods);
								} else {
									XinydUtils.complain(Constant.purchaseActivity, XinydUtils.getWords("purchaseFailed"));
								}
							}
						}, orderSn);
					} else {
						XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("initial_order_failed"));
					}
				} catch (JSONException e) {
					XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("networkError"));
				}
			}
		});
	}

	/**
	 * Hands the paid purchase to the platform, at most three tries while it refuses, then tells
	 * the player.
	 */
	private void complete(String orderSn, String purchaseData, String signature, final Goods goods) {
		final HashMap<String, String> payload = new HashMap<String, String>();
		payload.put("order_sn", orderSn);
		payload.put("purchase_data", purchaseData);
		payload.put("signature", signature);
		new Thread() {
			@Override
			public void run() {
				int retcode = -1;
				try {
					// Tries stop at the first error_code of 0. After three non-zero answers
					// retcode stays non-zero. An IOException or JSONException ends the tries at
					// once, leaving retcode at its last value, or -1 if no answer was parsed.
					for (int loop = 0; loop < 3 && retcode != 0; loop++) {
						String r = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
						retcode = new JSONObject(r).getInt("error_code");
					}
				} catch (IOException | JSONException e) {
					XinydUtils.logE("complete_google_order failed:" + e);
				}
				final boolean completed = retcode == 0;
				Constant.purchaseActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (completed) {
							if (Constant.first_double_on) {
								XinydUtils.removeChargeID(goods);
							}
							refreshFirstDouble(goodsList, tips);
							XinydUtils.complain(Constant.purchaseActivity, XinydUtils.getWords("offerSuccess"));
						} else {
							XinydUtils.complain(Constant.purchaseActivity, XinydUtils.getWords("offerFailed"));
						}
					}
				});
			}
		}.start();
	}
}
