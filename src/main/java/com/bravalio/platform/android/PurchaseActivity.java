/*
 * Shows purchases for the current user and server. With isNeedToken in the intent, it loads the
 * platform's web_purchase page in a WebView with the token array flattened into the address.
 * Otherwise it asks the platform for payment_list and builds one button per method above a
 * fragment container. That answer also replaces the purchase state in Constant, and a method's
 * click puts the fragment for its type into the container, with its goods filtered by package_id.
 * The activity registers itself as Constant.purchaseActivity and passes activity results to Xinyd.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.purchase.AmazonPurchaseFragment;
import com.bravalio.platform.android.purchase.GooglePlayPurchaseFragment;
import com.bravalio.platform.android.purchase.OneCodeOnlyPurchaseFragment;
import com.bravalio.platform.android.purchase.OneStorePurchaseFragment;
import com.bravalio.platform.android.purchase.PaymentBaseFragment;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase screen that Xinyd.doPurchase starts: the platform's web purchase page, or one
 * button per payment method and the chosen method's goods.
 */
public class PurchaseActivity extends Activity {

	/**
	 * Filled by showMethods once payment_list answers; empty until then.
	 */
	private LinearLayout methodButtons;
	/**
	 * The layout is built in code, so an id is generated at runtime to give the fragment
	 * transaction a target.
	 */
	private int containerId;
	/**
	 * Null when the intent has no package_id; the web path never sets it.
	 */
	private int[] packages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so SDK code running during the purchase can reach this screen.
		Constant.purchaseActivity = this;
		HashMap<String, String> payload = XinydUtils.userPayload();
		payload.put("server_id", Constant.CURRENT_SERVER);
		payload.put("channel_id", Constant.channelID);
		payload.put("is_on", String.valueOf(Constant.is_on));
		if (getIntent().getBooleanExtra("isNeedToken", false)) {
			payload.put("action", XinydMid.mid("web_purchase"));
			// Arrays.toString gives "[1, 2, 3]"; stripping brackets and spaces leaves "1,2,3". A
			// missing token array becomes "null".
			payload.put("token", Arrays.toString(getIntent().getIntArrayExtra("token")).replaceAll("[\\[\\] ]", ""));
			WebView webView = new WebView(this);
			setContentView(webView);
			webView.loadUrl(Constant.platformURL + "?" + XinydUtils.encode(payload));
			// The web path stops here: no payment list request and no method buttons.
			return;
		}
		packages = getIntent().getIntArrayExtra("package_id");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		methodButtons = new LinearLayout(this);
		layout.addView(methodButtons);
		FrameLayout container = new FrameLayout(this);
		containerId = View.generateViewId();
		container.setId(containerId);
		layout.addView(container);
		setContentView(layout);
		// first_charge_id is sent only with payment_list, and only when a value is set.
		if (Constant.firstChargeId != null) {
			payload.put("first_charge_id", Constant.firstChargeId);
		}
		XinydUtils.requestAsync("payment_list", payload, new XinydUtils.AnswerListener() {
			@Override
			public void onAnswer(JSONObject answer) {
				try {
					// A null answer is reported as a network error; a non-zero error_code as a
					// failed payment list.
					if (answer == null) {
						XinydToastUtil.showMessage(PurchaseActivity.this, XinydUtils.getWords("networkError"));
					} else if (answer.getInt("error_code") != 0) {
						XinydToastUtil.showMessage(PurchaseActivity.this, XinydUtils.getWords("getpaymentFailed"));
					} else {
						showMethods(answer);
					}
				} catch (JSONException e) {
					// A JSONException, whether thrown while reading the answer here or inside
					// showMethods, gets the same failed message.
					XinydToastUtil.showMessage(PurchaseActivity.this, XinydUtils.getWords("getpaymentFailed"));
				}
			}
		});
	}

	private void showMethods(JSONObject answer) throws JSONException {
		// The lists are built locally and then assigned to Constant, replacing what an earlier
		// screen stored rather than adding to it.
		ArrayList<PaymentMethod> methods = new ArrayList<PaymentMethod>();
		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		JSONArray list = answer.getJSONArray("methods");
		for (int i = 0; i < list.length(); i++) {
			PaymentMethod method = new PaymentMethod(list.getJSONObject(i));
			methods.add(method);
			// goodsList gathers every method's goods in method order, keeping duplicates.
			goodsList.addAll(method.getGoods());
		}
		ArrayList<Integer> doubleProductIds = new ArrayList<Integer>();
		JSONArray doubles = answer.getJSONArray("first_double");
		for (int i = 0; i < doubles.length(); i++) {
			doubleProductIds.add(doubles.getInt(i));
		}
		Constant.paymentMethods = methods;
		Constant.goodsList = goodsList;
		// getBoolean throws when first_double_on is missing, while onestore_appid is optional and
		// becomes an empty string when absent.
		Constant.first_double_on = answer.getBoolean("first_double_on");
		Constant.doubleProductIds = doubleProductIds;
		Constant.OneStoreAppId = answer.optString("onestore_appid");
		for (final PaymentMethod method : methods) {
			Button button = new Button(this);
			button.setText(method.getMethod_name());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMethod(method);
				}
			});
			methodButtons.addView(button);
		}
	}

	/**
	 * Shows the method's fragment with its goods, only those that package_id names (in its
	 * order) when it names any.
	 */
	private void showMethod(PaymentMethod method) {
		ArrayList<Goods> goods = method.getGoods();
		// With an empty or missing filter, every goods item of the method is shown.
		if (packages != null && packages.length > 0) {
			goods = new ArrayList<Goods>();
			// Output follows the filter's order, not the method's: packages {3, 1} over goods 1,
			// 2, 3 gives 3 then 1. An id repeated in the filter, or shared by two goods, is added
			// at each match, and ids the method lacks are skipped.
			for (int productId : packages) {
				for (Goods item : method.getGoods()) {
					if (item.getProduct_id() == productId) {
						goods.add(item);
					}
				}
			}
		}
		PaymentBaseFragment fragment;
		// Card, OneStore and Amazon each get their own fragment; any other type gets the Google
		// Play fragment.
		switch (method.getType()) {
			case PaymentMethod.TYPE_CARD:
				fragment = new OneCodeOnlyPurchaseFragment(goods, method.getTips());
				break;
			case PaymentMethod.TYPE_ONESTORE:
				fragment = new OneStorePurchaseFragment(goods, method.getTips());
				break;
			case PaymentMethod.TYPE_AMAZON:
				fragment = new AmazonPurchaseFragment(goods, method.getTips());
				break;
			default:
				fragment = new GooglePlayPurchaseFragment(goods, method.getTips());
				break;
		}
		// replace swaps out the previous method's fragment, so only one method's goods show at a
		// time.
		getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results of activities started from this screen go through the same SDK handler as
			// the game's.
			Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}
}
