/*
 * Runs Amazon in-app purchases for a list of goods. handleOrder reads the server's order-creation
 * response, stores the order number and goods, registers this object as the Amazon listener and
 * starts the purchase. onPurchaseResponse saves the receipt in a local order table and reports it
 * to the platform server on a background thread. If the server accepts it, Amazon is told the
 * purchase is fulfilled, the local record is updated and the first-double display is refreshed.
 * tempOrderSN and tempGoods carry state from handleOrder to the response callback, so handleOrder
 * must come first.
 */
package com.bravalio.platform.android.purchase;

import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.AmazonOrder;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.AmazonOrderDBManager;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPurchaseFragment extends GooglePlayPurchaseFragment implements PurchasingListener {
	public AmazonPurchaseFragment(){

	}

	/**
	 * Keeps its own references as well, because refreshFirstDouble is later called with this
	 * class's private goodsList and tips.
	 */
	public AmazonPurchaseFragment(ArrayList<Goods> goodsList, String tips){
		super(goodsList, tips);
		this.goodsList = goodsList;
		this.tips = tips;
	}

	/**
     * Amazon
     */
    @Override
	public void onProductDataResponse(ProductDataResponse productDataResponse) {

	}
	
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
		// The loading dialog is created for every response. The default branch closes it at once
		// for any status other than SUCCESSFUL.
		waitingDialog = XinydUtils.createLoadingDialog(Constant.purchaseActivity, XinydUtils.getWords("loading"));
		if (!waitingDialog.isShowing()) {
			waitingDialog.show();
		}
		switch(status){
		case SUCCESSFUL:
			final UserData userData = purchaseResponse.getUserData();
			final String amazonUserID = userData.getUserId();
			final String amazonUserMarketPlace = userData.getMarketplace();
			
			final Receipt receipt = purchaseResponse.getReceipt();

			XinydUtils.logE("amazon receipt toString:" + receipt.toString());
			XinydUtils.logE("amazon receipt toJSON toString:" + receipt.toJSON().toString());
			XinydUtils.logE("amazon userID:" + amazonUserID);
			
			// If no order number was stored but the goods are known, an order is created here. If
			// createOrder throws IOException, tempOrderSN stays empty and is sent to the server
			// that way.
			if(TextUtils.isEmpty(tempOrderSN) && tempGoods != null){
				try {
					tempOrderSN = createOrder(tempGoods);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// The local record starts at status 2 and moves to 3 only after the server returns
			// error_code 0.
			final int cpStatus = 2;
			final AmazonOrder order =  new AmazonOrder(receipt.getReceiptId(), 
					amazonUserID,
					amazonUserMarketPlace, 
					cpStatus, 
					tempOrderSN);
			// The receipt is written locally before the server request, so it stays on the device
			// even if reporting fails.
			AmazonOrderDBManager.insertOrder(Constant.purchaseActivity, order);
			
			
			new Thread() {
				public void run() {
					try {
						HashMap<String, String> payload = new HashMap<String, String>();
						payload.put("purchase", receipt.toString());
						payload.put("order_sn", tempOrderSN);
						payload.put("receipt_id", receipt.getReceiptId());
						payload.put("user_id", amazonUserID);
						payload.put("amazonUserMarketPlace", amazonUserMarketPlace);

						String r = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_amazon_order"));
						int retcode = new JSONObject(r).getInt("error_code");
						// The server is asked up to three times in all. After the first request
						// loop is 1, and retries run while loop is 1 and 2, so the loop stops once
						// loop reaches 3.
						int loop = 1;
						XinydUtils.logE("order_sn:" + tempOrderSN +",r:"+r);
				
						while (retcode != 0 && loop<=2) {
							r = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_amazon_order"));
							retcode = new JSONObject(r).getInt("error_code");
							loop++;
							
							XinydUtils.logE("order_sn:" + tempOrderSN +",r:"+r);
						}
				
						// The dialog is closed whatever the retry loop ended with. It must close
						// on the UI thread because this code runs on a worker thread.
						Constant.purchaseActivity.runOnUiThread(new Runnable() {
							public void run() {
								if(waitingDialog != null && waitingDialog.isShowing()){
									waitingDialog.dismiss();
								}
							}
						});
				
						// A nonzero code after the last attempt means Amazon is never told of
						// fulfillment, and the local record stays at status 2.
						if (retcode != 0) {
							Constant.purchaseActivity.runOnUiThread(new Runnable() {
								public void run() {
									XinydUtils.complain(Constant.purchaseActivity, XinydUtils.getWords("offerFailed"));
								}
							});
						} else {
							PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
							// The status is set on the worker thread, but the database write is
							// posted to the UI thread below.
							order.setStatus(3);
							Constant.purchaseActivity.runOnUiThread(new Runnable() {
								public void run() {
									AmazonOrderDBManager.updateOrder(Constant.purchaseActivity, order);
									
									// When first-double is on, the charge ID of the goods just
									// bought is removed before the display is refreshed.
									if(Constant.first_double_on && tempGoods != null){
										XinydUtils.removeChargeID(tempGoods);
									}
									//刷新首次双倍
									refreshFirstDouble(goodsList, tips);
									
									ExtraOrderDBManager.insertExtraOrder(tempOrderSN);
									
									XinydUtils.complain(Constant.purchaseActivity, XinydUtils.getWords("offerSuccess"));
								}
							});
						}
					} catch (IOException e) {
						e.printStackTrace();
						
						Constant.purchaseActivity.runOnUiThread(new Runnable() {
							public void run() {
								XinydUtils.complain(Constant.purchaseActivity, XinydUtils.getWords("offerFailed"));
							}
						});
					} catch (JSONException e) {
						Constant.purchaseActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								XinydUtils.complain(Constant.purchaseActivity,
										XinydUtils.getWords("offerFailed"));
							}
						});
					}
				}
			}.start();
			break;
		default:
			if(waitingDialog != null && waitingDialog.isShowing()){
				waitingDialog.dismiss();
			}
			XinydUtils.complain(Constant.purchaseActivity, XinydUtils.getWords("purchaseFailed"));
			break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {

	}

	@Override
	public void onUserDataResponse(UserDataResponse userDataResponse) {

	}
	
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();
	private String tips = "";

	/**
	 * Written by handleOrder on the UI thread and read by onPurchaseResponse and its worker
	 * thread.
	 */
	private String tempOrderSN = "";
	private Goods tempGoods = null;
	
	@Override
	public void handleOrder(final String res, final Goods goods){
		Constant.purchaseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject orderObject = new JSONObject(res);
					int error_code = orderObject.getInt("error_code");
					XinydUtils.logE(orderObject.toString());
					
					if (error_code == 0) {
						tempOrderSN = orderObject.getString("order_sn");
						// The listener is registered before purchase is called, so the purchase
						// response reaches this instance.
						PurchasingService.registerListener(Constant.purchaseActivity, AmazonPurchaseFragment.this);
						// The goods' extra field is used as the Amazon SKU.
						String sku = goods.getExtra();
						tempGoods = goods;
						PurchasingService.purchase(sku);
					} else {
						XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("initial_order_failed"));
					}
				} catch (JSONException e) {
					// A malformed or incomplete order response is shown as a network error, and no
					// purchase is started.
					XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("networkError"));
				}
			}
		});
		
	}
}
