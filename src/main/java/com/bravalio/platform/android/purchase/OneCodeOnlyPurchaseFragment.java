/*
 * Shows a dialog where the user enters a card serial number, then submits an order for the chosen
 * goods and reports the server's answer as toasts. createOrder posts the dialog to the UI thread
 * and returns an empty string at once. createInnerView builds the dialog body and stores the label
 * and input in the tv and et fields. The positive button reads et, so the dialog must be built
 * before it is clicked. The button's background thread posts the order, parses the nested result,
 * and may update totalPay on matching entries in Constant.goodsList.
 */
package com.bravalio.platform.android.purchase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results are handled inside createOrder's worker thread rather than in handleOrder, which is left
 * empty.
 */
public class OneCodeOnlyPurchaseFragment extends PaymentBaseFragment {

	private TextView tv = null;
	private EditText et = null;
	/**
	 * Loading dialog shown while the order request runs; replaced on each commit click.
	 */
	private Dialog waitingDialog = null;

	public OneCodeOnlyPurchaseFragment() {
		super();
	}
	
	public OneCodeOnlyPurchaseFragment(ArrayList<Goods> goodsList, String tips) {
		super(goodsList, tips);
	}
	
	@Override
	public String createOrder(final Goods goods) throws IOException {
		
		// The dialog is built inside runOnUiThread, so createOrder returns "" before the user has
		// entered anything or any request has been sent.
		Constant.purchaseActivity.runOnUiThread(new Runnable()
		{
			@SuppressLint("NewApi")
			@Override
			public void run() {
				AlertDialog.Builder builder = null;
				// Above API 10 the holo light theme is passed explicitly; older versions use the
				// default builder theme.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					builder = new AlertDialog.Builder(
							getActivity(),
							AlertDialog.THEME_HOLO_LIGHT);
				} else {
					builder = new AlertDialog.Builder(getActivity());
				}
				
				// The title comes from the payment method that matches the goods' payment id, and
				// the body comes from createInnerView.
				builder
						.setView(createInnerView(goods))
						.setTitle(XinydUtils.getPaymentMethodWithPaymentID(goods.getPayment_id()).getMethod_name())
						.setNegativeButton(
								XinydUtils.getWords("card_back"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Passes true, so the reflective write in
										// dialogDismissController sets the showing flag to true
										// before dismiss is called.
										dialogDismissController(
												dialog, true);
									}
								}).setPositiveButton(
										XinydUtils.getWords("card_input_card_commit"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										final String cardNo = et.getText().toString();
										// An empty serial shows a message and sends nothing; no
										// loading dialog or thread is started.
										if (TextUtils.isEmpty(cardNo)) {
											XinydToastUtil.showMessage(getActivity(),
													XinydUtils.getWords("empty serial number"));
										}
										else {
											waitingDialog = XinydUtils.createLoadingDialog(
													getActivity(),
													XinydUtils.getWords("loading"));
											if (waitingDialog != null
													&& !waitingDialog.isShowing()) {
												waitingDialog.show();
											}
											// The request and response parsing run on a new thread
											// so that the network call stays off the UI thread.
											new Thread() {
												@Override
												public void run() {
													HashMap<String, String> post = new HashMap<String, String>();
													post.put("pay_amount", String.valueOf(goods.getPay_amount()));
													post.put("uid", Constant.CURRENT_USER.getUserId());
													post.put("game_id", String.valueOf(Constant.gameID));
													post.put("server_id", Constant.CURRENT_SERVER);
													post.put("payment_id", String.valueOf(goods.getPayment_id()));
													post.put("product_id", String.valueOf(goods.getProduct_id()));
													post.put("currency_name", XinydUtils.getPaymentMethodWithPaymentID(
															goods.getPayment_id()).getCurrency_name());
													JSONObject pay_method_data = new JSONObject();
													try {
														pay_method_data.put("serial_number", cardNo);
													} catch (JSONException e) {
														e.printStackTrace();
													}
													// The serial number and the game data are sent as
													// JSON strings inside form fields, not as nested
													// maps.
													post.put("pay_method_data", pay_method_data.toString());
													JSONObject game_data = new JSONObject();
													try {
														game_data.put("sdk_id", String.valueOf(Constant.channelID));
														// The extra field is added only when
														// Constant.purchaseExtra is non-empty, so the server
														// may receive game_data with sdk_id alone.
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
													// If makeRequest throws, res stays "", and new
													// JSONObject("") then throws JSONException, which
													// ends in the networkError toast.
													String res = "";
													try {
														res = XinydUtils.makeRequest(
																Constant.platformURL, post, XinydMid.mid("create_order"));
													} catch (IOException e1) {
														e1.printStackTrace();
													}
													XinydUtils.logE("create order result:" + res);
													
													// The loading dialog is closed before parsing, so it
													// closes on both success and failure.
													if (waitingDialog != null
															&& waitingDialog.isShowing()) {
														waitingDialog.dismiss();
													}

													JSONObject orderObject;
													int error_code;
													try {
														orderObject = new JSONObject(res);
														error_code = orderObject.getInt("error_code");
														XinydUtils.logE(orderObject.toString());
														// A zero outer error_code means the order was
														// created; the nested initial_res.error_code then
														// selects the outcome. Inner codes other than 0 to 3
														// show no message.
														if (error_code == 0) {
															JSONObject initial_res = orderObject.getJSONObject("initial_res"); 
															int errorCode = initial_res.getInt("error_code");
															switch (errorCode) {
															case 0:
																// When first_double_on is set, a completed payment
																// clears the goods' charge id.
																if (Constant.first_double_on){
																	if (goods != null)
																		XinydUtils.removeChargeID(goods);
																}
																// A totalPay of -1 means no partial payment is
																// tracked. Otherwise every list entry with the same
																// product id is reset to 0 once the full amount is
																// paid.
																if (goods.getTotalPay() != -1){
																	for (Goods temp : Constant.goodsList) {
																		if (temp.getProduct_id() == goods.getProduct_id()) {
																			temp.setTotalPay(0); 
																		}
																	}
																}
																XinydToastUtil.showMessage(getActivity(), XinydUtils
																		.getWords("Stored value success"));
																//insert into db
																ExtraOrderDBManager.insertExtraOrder(orderObject.getString("order_sn"));
																break;
															case 1:
																// Partial payment: the amount charged so far becomes
																// totalPay on each matching product. For example,
																// pay_amount 10 and charged 3 give a toast with 3.0
																// and 7.0 remaining.
																double charged = initial_res.getDouble("pay_amount");
																XinydUtils.logE("charged:" + charged);
																// A charged value of -1 is treated as a failed
																// payment, and totalPay is left unchanged.
																if (charged != -1) {
																	for (Goods temp : Constant.goodsList) {
																		if (temp.getProduct_id() == goods.getProduct_id()) {
																			temp.setTotalPay(charged);	
																		}
																	}
																	XinydToastUtil
																	.showMessage(
																			getActivity(),
																			XinydUtils.getWords("smallcardsuccesshint1")
																			+ Double.toString(charged)
																			+ XinydUtils.getWords("smallcardsuccesshint2")
																			+ Double.toString(goods.getPay_amount() - charged)
																			+ XinydUtils.getWords("smallcardsuccesshint3"));
																}
																else {
																	XinydToastUtil
																	.showMessage(getActivity(),
																			XinydUtils.getWords("getpaymentFailed"));
																}
																break;
															case 2:
																XinydToastUtil.showMessage(getActivity(), XinydUtils
																		.getWords("Stored value failure"));
																break;
															case 3:
																XinydToastUtil.showMessage(getActivity(), XinydUtils
																		.getWords("Card is invalid"));
																break;
															}
														}
														else {
															// A non-zero outer error_code means the order could
															// not be created.
															XinydToastUtil.showMessage(
																	Constant.purchaseActivity,
																	XinydUtils.getWords("initial_order_failed"));
														}
													} catch (JSONException e) {
														XinydToastUtil.showMessage(
																Constant.purchaseActivity,
																XinydUtils.getWords("networkError"));
													}
												}
											}.start();											
										}
									}
								}).show();
			}
		});
		return "";
	}

	/**
	 * Builds a vertical layout with an optional hint line followed by a row holding the serial
	 * label and the input. Each call replaces the tv and et fields that the commit button reads.
	 */
	private View createInnerView(Goods goods) {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The hint appears only when a partial total is tracked. For example, pay amount 10 and
		// total pay 4 show 4 as paid and 6 as remaining.
		if (goods.getTotalPay() != -1) {
			TextView cardhint = new TextView(getActivity());
			cardhint.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			cardhint.setTextSize(12);
			cardhint.setTextColor(Color.rgb(0, 0, 0));
			cardhint.setGravity(Gravity.CENTER_HORIZONTAL);
			cardhint.setTypeface(Typeface.SANS_SERIF);
			cardhint.setText(XinydUtils.getWords("smallcardhint1") + goods.getTotalPay()
				+ XinydUtils.getWords("smallcardhint2") + (goods.getPay_amount() - goods.getTotalPay()) + XinydUtils.getWords("smallcardhint3"));
			linearLayout.addView(cardhint);
		}
		
		LinearLayout innerLinearLayout = new LinearLayout(getActivity());
		innerLinearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		tv = new TextView(getActivity());
		LinearLayout.LayoutParams tvLayoutparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The left margin is converted from 5 dip to pixels so the spacing stays the same across
		// screen densities.
		tvLayoutparams.setMargins(XinydUtils.dip2px(getActivity(), 5), 0, 0, 0);
		tv.setLayoutParams(tvLayoutparams);
		tv.setTextSize(15);
		tv.setSingleLine();
		tv.setText(XinydUtils.getWords("serial number"));

		et = new EditText(getActivity());
		et.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		et.setTextSize(15);
		et.setHint(XinydUtils.getWords("input serial number"));
		innerLinearLayout.addView(tv);
		innerLinearLayout.addView(et);

		linearLayout.addView(innerLinearLayout);

		return linearLayout;
	}
	
	/**
	 * Uses reflection to write the boolean field mShowing declared on the dialog's superclass,
	 * then calls dismiss. Any reflection failure is swallowed, and in that case dismiss is not
	 * reached.
	 */
	public void dialogDismissController(DialogInterface dialog, boolean shouldDismiss) {
		/* used to not dismiss the dialog after calling dismiss() */
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, shouldDismiss);
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Left empty because order results are processed inside createOrder.
	 */
	@Override
	public void handleOrder(String res, Goods good) {
		
	}
}
