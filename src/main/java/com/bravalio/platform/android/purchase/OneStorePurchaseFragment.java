/*
 * Runs a purchase through the IapPlugin payment plugin in three stages. handleOrder reads the
 * platform's order response on the UI thread, records order_sn, and calls buy. buy sends the
 * payment request; when the plugin returns result code "0000", a background thread posts the
 * transaction id and receipt to the platform, making up to three attempts. mPlugin is created in
 * onAttach and released in onDetach, so buy needs the fragment to be attached. goodsList and tips
 * are kept so that refreshFirstDouble can run after a successful completion.
 */
package com.bravalio.platform.android.purchase;

import android.app.Activity;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStorePurchaseFragment extends PaymentBaseFragment {

	/**
	 * Defaults to an empty list and "" when the no-argument constructor is used; both are passed
	 * to refreshFirstDouble.
	 */
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();
	private String tips = "";
	private IapPlugin mPlugin;
	
	
	public OneStorePurchaseFragment() {
		super();
	}
	
	public OneStorePurchaseFragment(ArrayList<Goods> goodsList, String tips) {
		super(goodsList, tips);
		this.goodsList = goodsList;
		this.tips = tips;
	}

	@Override
	public String createOrder(Goods good) throws IOException {
		// Order creation is delegated to createStoreOrder; its response is expected to reach
		// handleOrder.
		return createStoreOrder(good);
	}

	@Override
	public void handleOrder(final String res, final Goods good) {
		Constant.purchaseActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				try {
					JSONObject orderObject = new JSONObject(res);
					int error_code = orderObject.getInt("error_code");
					XinydUtils.logE(orderObject.toString());
					// Only error_code 0 goes on to payment. Other codes show initial_order_failed,
					// and unparseable text shows networkError.
					if (error_code == 0) {
						String orderId = orderObject.getString("order_sn");
						// The order id is stored before the payment request is sent.
						ExtraOrderDBManager.insertExtraOrder(orderId);
						buy(orderId, good);
					}
					else {
						XinydToastUtil.showMessage(Constant.purchaseActivity, 
								XinydUtils.getWords("initial_order_failed"));
					}
				
				} catch (JSONException e1) {
					XinydToastUtil.showMessage(Constant.purchaseActivity, 
							XinydUtils.getWords("networkError"));
				}
			}
		});
	}
	
	
	
	private void buy(final String orderId, final Goods goods) {
		String payment = getPaymentParam(goods);
		XinydUtils.logE("onestore start buy:" + payment);
		mPlugin.sendPaymentRequest(payment, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse data) {
				String paymentResult;
				try {
					paymentResult = data.getContentToString();
					
					JSONObject result = (new JSONObject(paymentResult))
							.getJSONObject("result");
					
					// optString returns "" when code is absent, so a missing code takes the
					// purchaseFailed branch.
					final String code = result.optString("code");

					if ("0000".equals(code)) {
						// The loading dialog is created lazily once and then reused across
						// purchases.
						if (waitingDialog == null)
							waitingDialog = XinydUtils
							.createLoadingDialog(Constant.purchaseActivity,
									XinydUtils.getWords("loading"));
						
						if (!waitingDialog.isShowing())
							waitingDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									final String txid = result.optString("txid");
									String receipt = result
											.optString("receipt");
									HashMap<String, String> payload = new HashMap<String, String>();
									payload.put("appid",
											Constant.OneStoreAppId);
									payload.put("order_sn", orderId);
									payload.put("txid", txid);
									payload.put("receipt_id", receipt);
									
									/* first request */
									String r = XinydUtils.makeRequest(Constant.platformURL,
											payload, XinydMid.mid("complete_onestore_order"));
									
									// The first attempt is followed by at most two retries: loop
									// starts at 1, a retry runs at 1 and 2, and the loop stops at
									// 3. A reply that is not valid JSON throws and skips any
									// remaining retries.
									int retcode = new JSONObject(r).getInt("error_code");	
									int loop = 1;
									XinydUtils.logE("order_sn:" + orderId + ",r:" + r);
									
									while (retcode != 0 && loop <= 2){
										r = XinydUtils.makeRequest(Constant.platformURL,
												payload, XinydMid.mid("complete_onestore_order"));
										retcode = new JSONObject(r).getInt("error_code");
										loop++;
										XinydUtils.logE("order_sn:" + orderId + ",r:" + r);
									} 
									
									// The dialog is dismissed on the UI thread whatever the final
									// retcode is.
									Constant.purchaseActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (waitingDialog != null
													&& waitingDialog
															.isShowing())
												waitingDialog
														.dismiss();
										}
									});
									
									// A non-zero code after the last attempt is reported as
									// offerFailed.
									if (retcode != 0) {
										Constant.purchaseActivity
												.runOnUiThread(new Runnable() {
													@Override
													public void run() { 
														XinydUtils
																.complain(
																		Constant.purchaseActivity,
																		XinydUtils.getWords("offerFailed"));
													}
												});
									}
									else {
										Constant.purchaseActivity
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// On success, the charge id is cleared when
												// first_double_on is set, and then the goods list is
												// refreshed.
												if (Constant.first_double_on && goods != null) {
													XinydUtils.removeChargeID(goods);
												}
												refreshFirstDouble(goodsList, tips);
												XinydUtils
														.complain(
																Constant.purchaseActivity,
																XinydUtils.getWords("offerSuccess"));
											}
										});
									}
								} catch (IOException | JSONException e1) {
									// Network or parsing errors during completion close the dialog
									// and show networkError.
									Constant.purchaseActivity
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (waitingDialog != null
															&& waitingDialog
																	.isShowing())
														waitingDialog
																.dismiss();
													XinydUtils
															.complain(
																	Constant.purchaseActivity,
																	XinydUtils.getWords("networkError"));
												}
											});
								}
							}
						}).start();
					} else {
						Constant.purchaseActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (waitingDialog != null
										&& waitingDialog.isShowing())
									waitingDialog.dismiss();
								XinydUtils
				.complain(
						Constant.purchaseActivity,
						XinydUtils.getWords("purchaseFailed"));
							}
						});
					}

				} catch (JSONException e) {
					Constant.purchaseActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (waitingDialog != null && waitingDialog.isShowing())
								waitingDialog.dismiss();
							XinydUtils.complain(Constant.purchaseActivity, 
									XinydUtils.getWords("networkError"));
						}
					});
				}
			}

			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				// A plugin-level error shows purchaseFailed without touching the loading dialog.
				XinydUtils
						.complain(Constant.purchaseActivity,
								XinydUtils.getWords("purchaseFailed"));
			}

		});
	}

	/**
	 * Builds the query-style payment string. For example, goods extra "p1" gives
	 * "product_id=p1&appid=" followed by Constant.OneStoreAppId.
	 */
	private String getPaymentParam(Goods goods) {
		return "product_id=" + goods.getExtra() + "&appid=" + Constant.OneStoreAppId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The plugin instance is created for this activity with the "release" argument and is used
		// by buy.
		mPlugin = IapPlugin.getPlugin(activity, "release");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The plugin is released when the fragment detaches.
		mPlugin.exit();
	}

}
