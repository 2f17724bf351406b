package com.skplanet.dodo;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for ONE store's payment plug-in. A payment request is answered on the main thread:
 * unpaid (a result code other than "0000"), unless a test's own call to setPaying has made it
 * pay; paid, with a txid and a receipt of its own.
 */
public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse data);
		void onError(String reqid, String errcode, String errmsg);
	}

	private static boolean paying = false;
	private static int payments = 0;

	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public static IapPlugin getPlugin(Activity activity, String mode) {
		return new IapPlugin();
	}

	public void sendPaymentRequest(String param, final RequestCallback callback) {
		JSONObject result = new JSONObject();
		try {
			result.put("code", paying ? "0000" : "9100");
			result.put("product_id", Uri.parse("?" + param).getQueryParameter("product_id"));
			if (paying) {
				payments++;
				result.put("txid", "txid_" + payments).put("receipt", "receipt_" + payments);
			}
			result = new JSONObject().put("result", result);
		} catch (JSONException e) {
			callback.onError("", "9999", e.toString());
			return;
		}
		final String content = result.toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(new IapResponse(content));
			}
		});
	}

	public void exit() {
	}
}
