/*
 * Base of the purchase screens. onCreateView builds a vertical container and fills it through
 * refreshFirstDouble, which writes the tips and one button per goods showing name, price and the
 * payment method's currency. A tap runs createOrder and then handleOrder on a new thread, so both
 * subclass methods run off the UI thread, and handleOrder must switch threads for any UI work.
 * createStoreOrder is the shared body of createOrder for store payments.
 */
package com.bravalio.platform.android.purchase;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment method's screen: its tips and one row per goods. Tapping a row creates the order and
 * hands it on, on a worker thread.
 */
public abstract class PaymentBaseFragment extends Fragment {

	/**
	 * The empty defaults let the no-argument constructor, which Android uses when it recreates a
	 * fragment, produce a screen with no rows.
	 */
	protected ArrayList<Goods> goodsList = new ArrayList<Goods>();
	protected String tips = "";
	protected Dialog waitingDialog;
	/**
	 * Set in onCreateView, and refreshFirstDouble clears and refills it, so the view must exist
	 * before a refresh.
	 */
	private LinearLayout rows;

	public PaymentBaseFragment() {
	}

	public PaymentBaseFragment(ArrayList<Goods> goodsList, String tips) {
		this.goodsList = goodsList;
		this.tips = tips;
	}

	/**
	 * Creates the platform's order for the goods and returns the platform's answer.
	 */
	public abstract String createOrder(Goods goods) throws IOException;

	/**
	 * Goes on with the order that the answer of createOrder names.
	 */
	public abstract void handleOrder(String res, Goods goods);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rows = new LinearLayout(getActivity());
		rows.setOrientation(LinearLayout.VERTICAL);
		refreshFirstDouble(goodsList, tips);
		return rows;
	}

	/**
	 * Draws the rows again, with the double mark on the goods that still get the first-purchase
	 * double.
	 */
	public void refreshFirstDouble(ArrayList<Goods> goodsList, String tips) {
		// Clearing first keeps a refresh from duplicating the tips and the rows.
		rows.removeAllViews();
		TextView tipsView = new TextView(getActivity());
		tipsView.setText(tips);
		rows.addView(tipsView);
		for (final Goods goods : goodsList) {
			String text = goods.getName() + "  " + goods.getPay_amount() + " "
					+ XinydUtils.getPaymentMethodWithPaymentID(goods.getPayment_id()).getCurrency_name();
			// The mark needs both the global switch and the product id still in doubleProductIds;
			// removeChargeID takes the id out after a purchase.
			if (Constant.first_double_on && Constant.doubleProductIds.contains(goods.getProduct_id())) {
				text += "  " + XinydUtils.getWords("first_double");
			}
			Button row = new Button(getActivity());
			row.setText(text);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// createOrder does network I/O, which Android does not allow on the main
					// thread. Only IOException is caught, and its toast goes through
					// XinydToastUtil, which moves itself to the main thread.
					new Thread() {
						@Override
						public void run() {
							try {
								handleOrder(createOrder(goods), goods);
							} catch (IOException e) {
								XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("networkError"));
							}
						}
					}.start();
				}
			});
			rows.addView(row);
		}
	}

	/**
	 * Sends create_order for a store payment, the store's product id (Goods.getExtra()) in
	 * pay_method_data, and returns the platform's answer.
	 */
	protected String createStoreOrder(Goods good) throws IOException {
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("pay_amount", String.valueOf(good.getPay_amount()));
		post.put("uid", Constant.CURRENT_USER.getUserId());
        post.put("game_id", String.valueOf(Constant.gameID));
        post.put("server_id", Constant.CURRENT_SERVER);
        post.put("payment_id", String.valueOf(good.getPayment_id()));
        post.put("currency_name", XinydUtils.getPaymentMethodWithPaymentID(good.getPayment_id()).getCurrency_name());
        post.put("product_id", String.valueOf(good.getProduct_id()));
        JSONObject game_data = new JSONObject();
		// The nested objects game_data, extra_data and pay_method_data each travel as JSON text
		// inside a single form field. extra is added to game_data only when Constant.purchaseExtra
		// is non-empty.
		try {
			game_data.put("sdk_id", String.valueOf(Constant.channelID));
			if (!TextUtils.isEmpty(Constant.purchaseExtra)){
				game_data.put("extra", Constant.purchaseExtra);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        post.put("game_data", game_data.toString());
        JSONObject extra_data = new JSONObject();
        try {
			extra_data.put("channel", Constant.channel);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        post.put("extra_data", extra_data.toString()); 
        JSONObject pay_method_data = new JSONObject();
        try {
			pay_method_data.put("third_product_id", good.getExtra());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        post.put("pay_method_data", pay_method_data.toString());
        // Returns the raw body; GooglePlayPurchaseFragment.handleOrder parses it and checks
        // error_code.
        return XinydUtils.makeRequest(Constant.platformURL, post, XinydMid.mid("create_order"));
	}
}
