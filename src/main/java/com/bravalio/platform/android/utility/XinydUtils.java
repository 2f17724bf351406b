/*
 * Shared helpers for the SDK, most of them working on the static fields of Constant. init fills
 * those fields, loads the per-language word table from assets and marks the SDK ready, which
 * checkInit then requires. Requests go through makeRequest as form POSTs to Constant.platformURL.
 * requestAsync and startup run them on worker threads, and requestAsync hands its answers back on
 * the UI thread, where errorCode and errorMsg read them. The other helpers build dialogs, look up
 * words and payment methods, and keep the current user, the current server and the first-purchase
 * double list.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.model.XinydUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XinydUtils {

	private static final String TAG = "xydSDK";

	/**
	 * A platform answer handed back on the UI thread; null when the platform could not be
	 * reached or did not answer JSON.
	 */
	public interface AnswerListener {
		void onAnswer(JSONObject answer);
	}

	public static void init(Activity activity, int gameID, String language, int platformID, String clientID, String clientSecret,
			boolean debugMode, String display_mode, String package_string, String res_package_string) {
		Constant.activity = activity;
		Constant.gameID = gameID;
		Constant.platformID = platformID;
		Constant.clientID = clientID;
		Constant.clientSecret = clientSecret;
		Constant.isDebugMode = debugMode;
		// The boolean maps onto XinydDebug's modes: true gives 0, which prints everything, and
		// false gives 1.
		XinydDebug.setDebugMode(debugMode ? 0 : 1);
		Constant.mode = display_mode;
		Constant.packageName = package_string;
		// The package string serves as both the package name and the channel that store orders
		// send in extra_data.
		Constant.channel = package_string;
		Constant.resPackageName = res_package_string;
		try {
			// The asset is a JSON object keyed by language, each entry holding key-to-text pairs.
			// A missing or malformed file is only logged and leaves Constant.words as it was, so
			// getWords falls back to the keys themselves.
			JSONObject table = new JSONObject(read(activity.getAssets().open("xinyd_words.json")));
			for (Iterator<String> langs = table.keys(); langs.hasNext(); ) {
				String lang = langs.next();
				Constant.words.put(lang, toMap(table.getJSONObject(lang)));
			}
		} catch (IOException | JSONException e) {
			XinydDebug.log(TAG, "words table not loaded: " + e, -1);
		}
		// A language with no table in the loaded words falls back to the default language.
		Constant.language = Constant.words.get(language) != null ? language : Xinyd.Language.LANG_DEFAULT;
		Resources res = activity.getResources();
		// The URL is a string resource named xinyd_platform_url, looked up in the resource package
		// rather than the app package. If it is absent, getIdentifier returns 0, getString throws,
		// and isInitFinished stays false.
		Constant.platformURL = res.getString(res.getIdentifier("xinyd_platform_url", "string", res_package_string));
		Constant.isInitFinished = true;
	}

	public static void checkInit() throws XinydCallMethodBeforeInitException {
		if (!Constant.isInitFinished) {
			throw new XinydCallMethodBeforeInitException("call Xinyd.init first");
		}
	}

	public static void logE(String msg) {
		if (Constant.isDebugMode) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * The current language's text for the key, else the default language's, else the key.
	 */
	public static String getWords(String key) {
		for (String lang : new String[] { Constant.language, Xinyd.Language.LANG_DEFAULT }) {
			HashMap<String, String> table = Constant.words.get(lang);
			// A key that is present but holds a null value counts as missing, so the search moves
			// on to the next table.
			if (table != null && table.get(key) != null) {
				return table.get(key);
			}
		}
		return key;
	}

	public static Dialog createLoadingDialog(Context context, String text) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		int padding = dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setPadding(padding, 0, 0, 0);
		textView.setText(text);
		layout.addView(textView);
		dialog.setContentView(layout);
		// The dialog cannot be cancelled by the user, so the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.75 is 17.5,
		// plus 0.5 is 18.0, giving 18 instead of the truncated 17.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void complain(Activity activity, String text) {
		new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Whether Google Play services are available; with tellUser, a user without them is told.
	 */
	public static boolean checkGoogleService(Activity activity, boolean tellUser) {
		boolean available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
		if (!available && tellUser) {
			complain(activity, getWords("googleServiceUnavailable"));
		}
		return available;
	}

	public static String encode(Map<String, String> payload) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : payload.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// Keys and values are percent-encoded as UTF-8 and joined with &, in the map's iteration
		// order.
		return URLEncodedUtils.format(params, "UTF-8");
	}

	/**
	 * POSTs the payload, with the action and the client id, to the platform and returns the
	 * body of its answer. An unreachable server or an HTTP error throws IOException.
	 */
	public static String makeRequest(String url, HashMap<String, String> payload, String mid) throws IOException {
		// Copies the payload so that adding action and client_id leaves the caller's map
		// unchanged; a payload key named action or client_id is overwritten.
		HashMap<String, String> params = new HashMap<String, String>(payload);
		params.put("action", mid);
		params.put("client_id", Constant.clientID);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return read(connection.getInputStream());
	}

	/**
	 * Sends the request on a worker thread and hands the answer to the listener, if any, on the
	 * UI thread.
	 */
	public static void requestAsync(final String action, final HashMap<String, String> payload, final AnswerListener listener) {
		new Thread() {
			@Override
			public void run() {
				JSONObject answer = null;
				try {
					answer = new JSONObject(makeRequest(Constant.platformURL, payload, XinydMid.mid(action)));
					logE(action + ":" + answer);
				} catch (IOException | JSONException e) {
					logE(action + " failed:" + e);
				}
				// The answer is copied into a final local so the UI-thread Runnable can capture
				// it.
				final JSONObject result = answer;
				if (listener != null) {
					// Posting through Constant.activity needs init to have run; with no listener
					// the answer is only logged.
					Constant.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onAnswer(result);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * The error code of an answer of requestAsync; -1 when the platform gave none.
	 */
	public static int errorCode(JSONObject answer) {
		// optInt coerces a numeric string such as "0", and a non-numeric value gives the fallback
		// -1.
		return answer == null ? -1 : answer.optInt("error_code", -1);
	}

	/**
	 * The message of a failed answer; networkError when the platform could not be reached.
	 */
	public static String errorMsg(JSONObject answer) {
		return answer == null ? getWords("networkError") : answer.optString("msg");
	}

	/**
	 * The current user's id ("" with nobody logged in) and the game id, which most requests carry.
	 */
	public static HashMap<String, String> userPayload() {
		HashMap<String, String> payload = new HashMap<String, String>();
		payload.put("uid", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId());
		payload.put("game_id", String.valueOf(Constant.gameID));
		return payload;
	}

	/**
	 * Asks the platform for the ad, the hover-button functions and the helper picture on a
	 * worker thread. isStartUpFinished is set at the end even when that failed, so that login goes
	 * on without them.
	 */
	public static void startup() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Every field read below is required. A missing one throws JSONException after
					// the earlier fields have been set, leaving the later ones at their old
					// values.
					JSONObject answer = new JSONObject(makeRequest(Constant.platformURL, userPayload(), XinydMid.mid("startup")));
					if (answer.getInt("error_code") == 0) {
						// The ad picture is downloaded on this same thread, so the finished flag
						// waits for that download too.
						Constant.platformGameAdPic = BitmapFactory.decodeStream(new URL(answer.getString("ad_pic")).openStream());
						Constant.platformGameAdLinkUrl = answer.getString("ad_link");
						Constant.founctionMap = toMap(answer.getJSONObject("functions"));
						Constant.helper_picture = answer.getString("helper_picture");
						Constant.helper_picture_version = answer.getInt("helper_picture_version");
					}
				} catch (IOException | JSONException e) {
					logE("startup failed:" + e);
				}
				Constant.isStartUpFinished = true;
			}
		}.start();
	}

	public static void create_player(int server_id, String player_id, String player_name) {
		HashMap<String, String> payload = userPayload();
		payload.put("server_id", String.valueOf(server_id));
		payload.put("player_id", player_id);
		payload.put("player_name", player_name);
		requestAsync("create_player", payload, null);
	}

	public static void selectServer(int serverID, String characterID) {
		// The server is stored before the request is sent, so store orders created later carry it
		// even if this request fails.
		Constant.CURRENT_SERVER = String.valueOf(serverID);
		HashMap<String, String> payload = userPayload();
		payload.put("server_id", Constant.CURRENT_SERVER);
		if (characterID != null) {
			payload.put("character_id", characterID);
		}
		requestAsync("select_server", payload, null);
	}

	public static void getUserPlayedServer(String uid, final Xinyd.GetPlayerServerListener listener) {
		HashMap<String, String> payload = userPayload();
		// The given uid replaces the current user's id that userPayload put in.
		payload.put("uid", uid);
		requestAsync("played_servers", payload, new AnswerListener() {
			@Override
			public void onAnswer(JSONObject answer) {
				// A null answer gives error code -1, so network failures reach onFailed with the
				// networkError text.
				if (errorCode(answer) != 0) {
					listener.onFailed(errorCode(answer), errorMsg(answer));
				} else {
					ArrayList<Integer> servers = new ArrayList<Integer>();
					JSONArray list = answer.optJSONArray("servers");
					// A missing servers array gives an empty list.
					for (int i = 0; list != null && i < list.length(); i++) {
						servers.add(list.optInt(i));
					}
					listener.onComplete(servers);
				}
			}
		});
	}

	/**
	 * Hands a login answer to the listener: on success its user becomes the current one and
	 * onComplete is called, else onFail. Returns whether the login succeeded.
	 */
	public static boolean loginAnswer(Xinyd.XydLoginListener listener, JSONObject answer) {
		if (errorCode(answer) != 0) {
			listener.onFail(errorCode(answer), errorMsg(answer));
		} else {
			try {
				// The current user is set before onComplete, so the listener already finds it in
				// Constant.CURRENT_USER. A success answer missing user_id, user_name or token is
				// reported to onFail with -1.
				Constant.CURRENT_USER = new XinydUser(answer);
				listener.onComplete(new XinydResponse(answer), Constant.CURRENT_USER);
				return true;
			} catch (JSONException e) {
				listener.onFail(-1, getWords("networkError"));
			}
		}
		return false;
	}

	/**
	 * A linear search of Constant.paymentMethods that returns the first method with a matching id,
	 * or null when none matches.
	 */
	public static PaymentMethod getPaymentMethodWithPaymentID(int paymentID) {
		for (PaymentMethod method : Constant.paymentMethods) {
			if (method.getPayment_id() == paymentID) {
				return method;
			}
		}
		return null;
	}

	/**
	 * The product has been bought: it no longer gets the first-purchase double.
	 */
	public static void removeChargeID(Goods goods) {
		// Boxing the id selects remove(Object), so the id is removed by value; an id that is not
		// present changes nothing.
		Constant.doubleProductIds.remove(Integer.valueOf(goods.getProduct_id()));
	}

	private static LinkedHashMap<String, String> toMap(JSONObject object) throws JSONException {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// A LinkedHashMap keeps the keys in the order in which the JSON object iterates them.
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, object.getString(key));
		}
		return map;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads in 4 KB chunks until read reports no more bytes, then closes the stream. The whole
		// buffer is decoded as UTF-8 in one go, so a multi-byte character split across two chunks
		// stays intact.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
