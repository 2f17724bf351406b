/*
 * Gives the game one static entry point for the SDK: setup, login, purchases, hover button, social
 * sharing, Google Play Games and activity lifecycle forwarding. Most public methods first call
 * `XinydUtils.checkInit`, which can throw `XinydCallMethodBeforeInitException`. They then read or
 * write shared static fields in `Constant`. Login runs `login`, then `showADView`, then
 * `LoginAdRunnable`, then `showLoginView`, which opens a `Navigate` window. The host activity must
 * forward its lifecycle calls and `onActivityResult` here. These fan out to Chartboost, the
 * `Navigate` window, the hover button, the CN channel object, Facebook helpers and the Google API
 * client. The Google client is built by `initGooglePlayGamesClient` and connected later.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.fb.FacebookWindow;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.wx.WBLogin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入方式：<br>
 * <br>
 * 1.在主Activity中调用onCreate,onResume,onPause,onDestroy进行生命周期的管理，如下 <br>
 * <br>
 * @Override<br>
 * public void onCreate(Bundle savedInstanceState) { <br>
 * super.onCreate(savedInstanceState);<br>
 * Xinyd.onCreate(this);<br>
 * }<br>
 * <br>
 * @Override<br>
 * protected void onResume() {<br>
 * super.onResume();<br>
 * Xinyd.onResume(this);<br>
 * }<br>
 * <br>
 * @Override<br>
 * protected void onPause() {<br>
 * super.onPause();<br>
 * Xinyd.onPause(this);<br>
 * }<br>
 * <br>
 * @Override<br>
 * protected void onDestroy() { <br>
 * super.onDestroy();<br>
 * Xinyd.onDestroy(this);<br>
 * }<br>
 * <br>
 * 2.登陆方式，在登陆的Acticity中添加如下代码<br>
 * <br>
 * Xinyd.login(LoginActiviy.this, mLoginListener);
 * <br>----------------------------------------------<br>
 * mLoginListener = new LoginListener(){<br>
public void onComplete(int state, String msg, XinydUser user) {<br>
switch (state) {<br>
case 0: // 登陆成功<br>
Toast.makeText(LoginActiviy.this, msg + user, Toast.LENGTH_LONG).show();<br>
LoginActiviy.this.finish(); // 关闭Login页面<br>
break;<br>
case 1: // 登陆失败<br>
Toast.makeText(LoginActiviy.this, msg, Toast.LENGTH_LONG).show();<br>
break;
}<br>
}<br>
};
<br>----------------------------------------------<br>
 * <br>
 * 3.Activity代码中付费调用如下：<br>
 * Xinyd.doPurchase(LoginActiviy.this, game168_channel_id, SERVER_ID, is_on,
 * purchaseListener);
 *
 */
public final class Xinyd {
	

	/**
	 * 平台号
	 *
	 */
	public class Platform {
		public static final int GAME168 = 1;
		public static final int VNWEBGAME = 2;
		public static final int THWEBGAME = 3;
		public static final int CAROLGAMES = 29;
		public static final int IDGAMELAND = 38;
		public static final int MANGALOANDAU = 53;
		public static final int QIQIWU = 56;
		public static final int POCKETSUMMONERS = 55;
		public static final int KRWEBGAME = 58;
		public static final int COCO2GAMES = 60;
	}

	/**
	 * 模式
	 *
	 */
	public class Mode {
		public static final String MODE_NORMAL = "normal";
		public static final String MODE_HOVER_BUTTON = "hover_button";
		public static final String MODE_CN_CHANNEL = "cn_channel";
	}
	/**
	 * 语言
	 *
	 */
	public class Language {
		public static final String LANG_EN = "en_EN";
		public static final String LANG_KR = "ko_KR";
		public static final String LANG_VN = "vn_VN";
		public static final String LANG_ZH_TW = "zh_TW";
		public static final String LANG_TH = "th_TH";
		public static final String LANG_INDO = "id_ID";
		/**
		 * `LANG_DEFAULT` is the same string as `LANG_EN`, not a separate locale.
		 */
		public static final String LANG_DEFAULT = LANG_EN;
		public static final String LANG_US = "en_US";
		public static final String LANG_ZH_CN = "zh_CN";
	}

	/**
	 * 登陆接口
	 *
	 */
	@Deprecated
	public static interface LoginListener {
		/**
		 * 登陆完成的回掉
		 * 
		 * @param state
		 *            登陆状态
		 * @param msg
		 *            登陆返回的信息
		 * @param user
		 *            用户
		 */
		void onComplete(int state, String msg, XinydUser user);
	}

	/**
	 * 新登陆接口
	 *
	 */
	public static interface XydLoginListener {
		/**
		 * 登陆完成的回掉
		 *
		 * @param response
		 *            成功登录后的服务器响应
		 * @param user
		 *            登录成功后的用户对象
		 */
		void onComplete(XinydResponse response, XinydUser user);

		/**
		 * 登陆失败的回掉(内部失败时会直接回调该接口方法)
		 *
		 * @param state
		 *            失败问题ID
		 * @param msg
		 *            失败返回信息
		 */
		void onFail(int state, String msg);

		/**
		 * 登陆异常的回掉(代码使用问题时会回调这个方法，请按返回的exception信息检查自己代码逻辑)
		 *
		 * @param exception
		 *            异常内容
		 */
		void onException(XinydLoginException exception);
	}
	
	/**
	 * Google Play 内购回调
	 * 
	 *
	 */
	public static interface XinydGooglePlayPurchaseListener
	{
		/**
		 *  Google Play 内购回调方法
		 * @param state
		 * @param message
		 */
		void onGooglePlayPurchaseComplete(int state,String message);
	}
	/**
	 * 购买响应接口
	 *
	 */
	@Deprecated
	public static interface PurchaseListener {
		/**
		 * 购买返回的回掉
		 * 
		 * @param state
		 *            返回的状态
		 * @param msg
		 *            返回的信息
		 */
		void onComplete(int state, String msg);
	}

	private static final String TAG = "Xinyd";
	/**
	 * Set while Play Games sign-in needs the user to pick an account. While it is set,
	 * `xinydOnStart` does not start another connection; `onConnected` and other failures clear it.
	 */
	private static boolean duringLoginFlag = false;
	/**
	 * Holds the most recent login window. `showLoginView` replaces it on each call, and lifecycle
	 * and activity-result calls are forwarded to it.
	 */
	private static Navigate mNavigate;
	/**
	 * Holds the single hover button instance. It is created lazily by `hoverButtonShow` and
	 * cleared when the login window opens in hover mode.
	 */
	private static HoverButton mHoverButton;

	/**
	 * The constructor is private and ignores `channelID`, so the class is used through its static
	 * members.
	 */
	private Xinyd(String channelID) {
	}

	// ************ 创建角色 *******************
	/**
	 * 旧方法
	 * (创建角色)
	 */
	@Deprecated
	public static void create_player(int server_id, String player_id,
			String player_name) {
		createPlayer(server_id, player_id, player_name);
	}

	/**
	 * (创建角色)
	 */
	public static void createPlayer(int server_id, String player_id,
									String player_name) {
		XinydUtils.create_player(server_id, player_id, player_name);
	}

	/**
	 * 付费
	 * @param context 当前的Activity
	 * @param channel_id 充值渠道号
	 * @param server_id 服务器ID
	 * @param is_on 是否为正式服渠道 (仅官网为on，其他均为off)
	 * @param isNeedToken 是否需要跳转网页购买
	 * @param token 跳转网页购买时，需要的充值点的ID
	 * @param packages 使用SDK充值界面时的充值包显示顺序和个数
	 * @throws XinydCallMethodBeforeInitException 接入代码使用问题时会抛出该异常
	 */
	public static void doPurchase(final Context context, String channel_id, String server_id, boolean is_on, boolean isNeedToken, int[] token, int[] packages) throws XinydCallMethodBeforeInitException {
		// The init check runs before any shared state is written, so a failed check leaves the
		// channel, server and `is_on` values untouched.
		XinydUtils.checkInit();
		// These values go into static `Constant` fields rather than the intent, so each call
		// replaces what an earlier purchase set.
		Constant.channelID = channel_id;
		Constant.CURRENT_SERVER = server_id;
		Constant.is_on = is_on;
		Intent mPurchaseIntent = new Intent(context, PurchaseActivity.class);
		mPurchaseIntent.putExtra("isNeedToken", isNeedToken);
		mPurchaseIntent.putExtra("token", token);
		// The `packages` array travels under the key `package_id`. A null `token` or `packages` is
		// passed through as null; the log line below reports it as size 0.
		mPurchaseIntent.putExtra("package_id", packages);
		XinydUtils.logE("channel_id:"+(channel_id == null ? "null" : channel_id)+",server_id:"+(server_id == null ? "null" : server_id)+",is_on:"+is_on+",isNeedToken:"+isNeedToken+",token size:"+(token == null ? 0 : token.length)+",packages size:"+(packages == null ? 0 : packages.length));
		context.startActivity(mPurchaseIntent);

	}

	/**
	 * 付费
	 * @param context 当前的Activity
	 * @param channel_id 充值渠道号
	 * @param server_id 服务器ID
	 * @param is_on 是否为正式服渠道 (仅官网为on，其他均为off)
	 * @param isNeedToken 是否需要跳转网页购买
	 * @param token 跳转网页购买时，需要的充值点的ID
	 * @param packages 使用SDK充值界面时的充值包显示顺序和个数
	 * @param extra  道具自定义字段
	 * @throws XinydCallMethodBeforeInitException 接入代码使用问题时会抛出该异常
	 */
	public static void doPurchase(final Context context, String channel_id, String server_id, boolean is_on, boolean isNeedToken, int[] token, int[] packages,String extra) throws XinydCallMethodBeforeInitException {
		// `extra` is stored before delegation, and so before `checkInit` runs. It is written even
		// if the init check then throws, and it stays set for later purchases until overwritten.
		Constant.purchaseExtra = extra;
		doPurchase(context,channel_id,server_id,is_on,isNeedToken,token,packages);
	}

	/**
	 * 付费
	 * @param context 当前的Activity
	 * @param channel_id 充值渠道号
	 * @param server_id 服务器ID
	 * @param is_on 是否为正式服渠道 (仅官网为on，其他均为off)
	 * @param isNeedToken 是否需要跳转网页购买
	 * @param token 跳转网页购买时，需要的充值点的ID
	 * @param packages 使用SDK充值界面时的充值包显示顺序和个数
	 * @param extra  道具自定义字段
	 * @param firstChargeId 首冲奖励ID
	 * @throws XinydCallMethodBeforeInitException 接入代码使用问题时会抛出该异常
	 */
	public static void doPurchase(final Context context, String channel_id, String server_id, boolean is_on, boolean isNeedToken, int[] token, int[] packages,String extra,String firstChargeId) throws XinydCallMethodBeforeInitException {
		// `firstChargeId` is stored first and stays in `Constant` for later purchases, the same
		// way `extra` does.
		Constant.firstChargeId = firstChargeId;
		doPurchase(context,channel_id,server_id,is_on,isNeedToken,token,packages,extra);
	}

	/**
	 * (付费接口)
	 * 
	 * @param context
	 *            充值Activity
	 * @param channel_id
	 *            充值渠道ID
	 * @param server_id
	 *            游戏内的服务器ID
	 * @param is_on
	 *            是否是官方渠道
	 * @param purchaseListener
	 *            充值回调
	 */
	@Deprecated
	public static void doPurchase(final Context context, final int channel_id,
			int server_id, boolean is_on, final PurchaseListener purchaseListener) {
		// The int channel and server ids are forwarded with `isNeedToken` true and an empty token
		// array. `purchaseListener` is not used by the overload it reaches.
		doPurchase(context, channel_id,server_id,is_on,purchaseListener,true,new int[0]);
	}

	/**
	 * (该方法已过期，请使用新的方法)
	 * @param context
	 * @param channel_id
	 * @param server_id
	 * @param is_on
	 * @param purchaseListener
	 * @param isNeedToken
	 * @param token
	 */
	@Deprecated
	public static void doPurchase(final Context context, final int channel_id,
								  int server_id, boolean is_on, final PurchaseListener purchaseListener,boolean isNeedToken,int[] token) {
		// This converts the ids to strings. If the init check throws, the stack trace is printed
		// and nothing is rethrown to the legacy caller.
		try {
			doPurchase(context, String.valueOf(channel_id), String.valueOf(server_id), is_on, true, new int[0], token);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * (获取SDKversion)
	 */
	public static int getSDKVersion(){
		return 7;
	}

	/**
	 * (加载信游SDK)<br>
	 *
	 * @param activity
	 *           Activity
	 * @param platformID
	 *           	平台ID
	 * @param gameID
	 * 				游戏ID
	 * @param display_mode
	 *            弹出框样式(normal,hover_button)
	 * @param language
	 *            语言
	 * @param debugMode
	 *            是否调试模式
	 * @param clientID		
	 * 			   对应网站的频道ID
	 * @param clientSecret		
	 * 			   对应网站的频道密钥
	 * @param package_string
	 *            包名
	 * @param res_package_string
	 *            res包名
	 *
	 */
	public static void init(Activity activity, int gameID,String language, int platformID, String clientID, String clientSecret, boolean debugMode,
			String display_mode, String package_string, String res_package_string) {
		XinydUtils.init(activity, gameID,language, platformID, clientID, clientSecret, debugMode, display_mode,
				package_string, res_package_string);
	}

	/**
	 * (加载信游SDK)<br>
	 *
	 * @param activity
	 *           Activity
	 * @param platformID
	 *           	平台ID
	 * @param gameID
	 * 				游戏ID
	 * @param language
	 *            语言
	 * @param debugMode
	 *            是否调试模式
	 * @param clientID
	 * 			   对应网站的频道ID
	 * @param clientSecret
	 * 			   对应网站的频道密钥
	 *
	 */
	public static void init(Activity activity, int gameID,String language, int platformID, String clientID, String clientSecret, boolean debugMode){
		// This form uses normal display mode and the activity's own package name for both the code
		// and resource package.
		init(activity,gameID,language,platformID,clientID,clientSecret,debugMode,Mode.MODE_NORMAL,activity.getPackageName(),activity.getPackageName());
	}
	
	/**
	 * (登陆接口)
	 * @param xydLoginListener 登陆回调
	 * @param isLandscape  是否横屏
	 */
	public static void login(XydLoginListener xydLoginListener, boolean isLandscape) throws XinydCallMethodBeforeInitException {
		// The check runs before the dialog is built, so a failed check creates no UI.
		XinydUtils.checkInit();
		// The dialog is created on every call but shown only on the not-yet-started-up path.
		final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity,XinydUtils.getWords("loading"));
		// When startup has already finished, the ad or login view is shown at once. Otherwise the
		// dialog is shown on the UI thread and `LoginWaitThread` gets the dialog and both login
		// arguments.
		if(Constant.isStartUpFinished){
			showADView(xydLoginListener,isLandscape);
		}else{
			Constant.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(waitingDialog!=null && waitingDialog.isShowing()==false){
						waitingDialog.show();
					}
				}
			});
			new LoginWaitThread(waitingDialog, xydLoginListener, isLandscape).start();
		}
	}

	/**
	 * (显示广告窗口)
	 * @param xydLoginListener
	 * @param isLandscape
	 */
	static void showADView(final XydLoginListener xydLoginListener,final boolean isLandscape) {
		// Posting to the UI thread lets `login` be called from any thread, including
		// `LoginWaitThread`.
		Constant.activity.runOnUiThread(new LoginAdRunnable(xydLoginListener, isLandscape));
	}

	/**
	 * (显示登录/注册窗口)
	 * @param xydLoginListener
	 * @param isLandscape
	 * @throws XinydLoginException
     */
	static void showLoginView(final XydLoginListener xydLoginListener, final boolean isLandscape)
			throws XinydLoginException {
		// The listener is stored before the mode check, so it is saved even in a mode that opens
		// no window.
		Constant.mXydLoginListener = xydLoginListener;
		// Only the normal and hover-button modes open the login window; in any other mode this
		// method shows nothing.
		if(Constant.mode.equals(Mode.MODE_NORMAL)){
			Constant.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNavigate = new Navigate(Constant.activity);
					mNavigate.showWindow(isLandscape);
				}
			});
		}else if(Constant.mode.equals(Mode.MODE_HOVER_BUTTON)){
			Constant.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNavigate = new Navigate(Constant.activity);
					mNavigate.showWindow(isLandscape);
					// Opening the login window removes the existing hover button. A later
					// `hoverButtonShow` then creates a fresh one.
					if (mHoverButton != null) {
						mHoverButton.clearWindow();
						mHoverButton = null;
					}
				}
			});
		}
	}
	/**
	 * (打开悬浮窗)
	 * @param activity 当前Activity
	 * @param isLandscape  是否横屏
	 * @param playerID 当前登录账号的游戏角色ID
	 */
	public static void hoverButtonShow(final Activity activity, final boolean isLandscape, final String playerID) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The button is shown only in hover-button mode, with a non-empty function map and
				// helper picture and a helper picture version other than -1. Otherwise the call
				// does nothing.
				if(Constant.mode.equals(Mode.MODE_HOVER_BUTTON) && Constant.founctionMap != null 
						&& !Constant.founctionMap.isEmpty() && Constant.helper_picture != null 
						&& !Constant.helper_picture.isEmpty() && Constant.helper_picture_version != -1){
					// An existing button is reused, so `playerID` only takes effect when the
					// button is first created. Afterwards `setPlayerID` must be used.
					if (mHoverButton == null) {
						mHoverButton = new HoverButton(activity, playerID);
					}
					mHoverButton.showButton(isLandscape);
				}
			}
		});
	}

	/**
	 * (旧)打开悬浮窗
	 * @param activity 当前Activity
	 * @param isLandscape 是否横屏
     */
	@Deprecated
	public static void hoverButtonShow(final Activity activity, final boolean isLandscape) throws XinydCallMethodBeforeInitException {
		hoverButtonShow(activity,isLandscape,"");
	}
	/**
	 * @param playerID
	 * 			当前玩家的游戏ID 
	 */
	public static void setPlayerID(String playerID) {
		// This does nothing until `hoverButtonShow` has created the button.
		if (mHoverButton != null) {
			mHoverButton.setCurrentPlayerID(playerID);
		}
	}


	/**
	 * (旧方法)
	 * (设置选择的服务器ID)
	 *
	 */
	@Deprecated
	public static void select_server(int serverID) throws XinydCallMethodBeforeInitException {
		selectServer(serverID);
	}

	/**
	 * (旧方法)
	 * (多渠道模式设置选择的服务器ID)
	 *
	 */
	@Deprecated
	public static void select_server(int serverID, String characterID) throws XinydCallMethodBeforeInitException {
		selectServer(serverID, characterID);
	}

	/**
	 * (设置选择的服务器ID,登录时使用)
	 *
	 */
	public static void selectServer(int serverID) throws XinydCallMethodBeforeInitException {
		// This form passes a null character id and calls `XinydUtils.selectServer` without its own
		// `checkInit` call first.
		XinydUtils.selectServer(serverID, null);
	}

	/**
	 * (多渠道模式设置选择的服务器ID,customGetLoginType时使用)
	 *
	 */
	public static void selectServer(int serverID, String characterID) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		XinydUtils.selectServer(serverID, characterID);
	}


	/**
	 * (设置当前的Activity)<br>
	 *
	 * @param activity
	 *            当前的Activity
	 */
	public static void setActivity(Activity activity) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		Constant.activity = activity;
	}

	/**
	 * (设置是否LOG模式)<br>
	 *
	 * @param debugMode
	 *            是否LOG状态
	 */
	public static void setDebugMode(boolean debugMode) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		Constant.isDebugMode = debugMode;
		// Debug on maps to `XinydDebug` level 0 and off to level 1, alongside the
		// `Constant.isDebugMode` flag.
		if(debugMode){
			XinydDebug.setDebugMode(0);
		}else{
			XinydDebug.setDebugMode(1);
		}
	}

	/**
	 * (设置当前的语言)<br>
	 *
	 * @param lang
	 *            语言
	 */
	public static void setLanguage(String lang) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// A language with no entry in `Constant.words` is ignored without error, so the previous
		// language stays active.
		if (Constant.words.get(lang) != null) {
			Constant.language = lang;
		}
	}

	/**
	 * (设置悬浮窗模式)
	 */
	public static void setMode(String modeStr) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// Only `MODE_NORMAL` changes the mode. Any other string leaves `Constant.mode` unchanged,
		// and a null string throws from the switch.
		switch (modeStr) {
			case Mode.MODE_NORMAL:
				Constant.mode = Mode.MODE_NORMAL;
				break;
		}
	}
	
	public static void startup() throws XinydCallMethodBeforeInitException {
		// The log line runs before the init check, so it appears even when `checkInit` throws.
		Log.e("xydSDK", "startup"+Constant.isInitFinished);
		XinydUtils.checkInit();
		XinydUtils.startup();
	}

	// *************************** 生命周期 ********************************//

	public static void xinydOnCreate(Bundle savedInstanceState) throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onCreate");
		XinydUtils.checkInit();
		Chartboost.onCreate(Constant.activity);
		Session.StatusCallback statusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {

			}
		};
		// The Facebook lifecycle helper is created only once. Later `onCreate` calls keep the
		// first helper and its empty status callback.
		if (Constant.uiLifecycleHelper ==null) {
			Constant.uiLifecycleHelper = new UiLifecycleHelper(Constant.activity,statusCallback);
		}
		// The CN channel object gets the lifecycle calls only in CN channel mode and only when one
		// is set. The same guard repeats in each lifecycle method below.
		if(Constant.mode == Mode.MODE_CN_CHANNEL && Constant.CURRENT_CNCHANNEL != null){
			Constant.CURRENT_CNCHANNEL.onCreate(savedInstanceState);
		}
	}

	public static void xinydOnStart() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onStart");
		XinydUtils.checkInit();
		Chartboost.onStart(Constant.activity);
		if(mNavigate != null){
			mNavigate.onActivitystart();
			XinydUtils.logE("xinydOnStart:"+mNavigate.toString());
		}
		// The Play Games client reconnects on every start unless it is already connected or
		// connecting, or an account choice is pending. Any exception from the client is swallowed.
		try{
			if (Constant.googleApiClient != null && !Constant.googleApiClient.isConnected() && !Constant.googleApiClient.isConnecting() && !duringLoginFlag) {
				Constant.googleApiClient.connect();
			}
		}catch (Exception e){

		}
		if(Constant.mode == Mode.MODE_CN_CHANNEL && Constant.CURRENT_CNCHANNEL != null){
			Constant.CURRENT_CNCHANNEL.onStart();
		}
	}

	public static void xinydOnResume() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onResume");
		XinydUtils.checkInit();
		Chartboost.onResume(Constant.activity);
		// The hover button is paused and resumed with the activity, but only once it exists.
		if (mHoverButton != null) {
			mHoverButton.onActivityResume();
		}
		if(Constant.mode == Mode.MODE_CN_CHANNEL && Constant.CURRENT_CNCHANNEL != null){
			Constant.CURRENT_CNCHANNEL.onResume();
		}
	}

	public static void xinydOnPause() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onPause");
		XinydUtils.checkInit();
		Chartboost.onPause(Constant.activity);
		if (mHoverButton != null) {
			mHoverButton.onActivityonPause();
		}
		if(Constant.mode == Mode.MODE_CN_CHANNEL && Constant.CURRENT_CNCHANNEL != null){
			Constant.CURRENT_CNCHANNEL.onPause();
		}
	}

	public static void xinydOnStop() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onStop");
		XinydUtils.checkInit();
		Chartboost.onStop(Constant.activity);
		if(mNavigate != null) {
			mNavigate.onActivityStop();
			XinydUtils.logE("xinydOnStop:"+mNavigate.toString());
		}
		try{
			// The client disconnects on every stop. Reconnection relies on `xinydOnStart`, the
			// resolution result or the achievement calls.
			if (Constant.googleApiClient != null) {
				Constant.googleApiClient.disconnect();
			}
		}catch (Exception e){

		}
		if(Constant.mode == Mode.MODE_CN_CHANNEL && Constant.CURRENT_CNCHANNEL != null){
			Constant.CURRENT_CNCHANNEL.onStop();
		}
	}

	public static void xinydOnDestroy() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onDestroy");
		XinydUtils.checkInit();
		Chartboost.onDestroy(Constant.activity);
		if(Constant.mode == Mode.MODE_CN_CHANNEL && Constant.CURRENT_CNCHANNEL != null){
			Constant.CURRENT_CNCHANNEL.onDestroy();
		}
	}

	public static void xinydOnRestart() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onRestart");
		XinydUtils.checkInit();
		if(Constant.mode == Mode.MODE_CN_CHANNEL && Constant.CURRENT_CNCHANNEL != null){
			Constant.CURRENT_CNCHANNEL.onRestart();
		}
	}

	public static void xinydOnBackPressed() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onBackPressed");
		XinydUtils.checkInit();
		Chartboost.onBackPressed();
		if(Constant.mode == Mode.MODE_CN_CHANNEL && Constant.CURRENT_CNCHANNEL != null){
			Constant.CURRENT_CNCHANNEL.onBackPressed();
		}
	}

	public static void xinydOnNewIntent(Intent newIntent) throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity on new intent");
		XinydUtils.checkInit();
		if(Constant.mode == Mode.MODE_CN_CHANNEL && Constant.CURRENT_CNCHANNEL != null){
			Constant.CURRENT_CNCHANNEL.onNewIntent(newIntent);
		}
	}

	/**
	 * (绑定Facebook)
	 * @param context 当前Activity
	 * @param listener 绑定结果的回掉
	 */
	public static void bind(Context context ,FacebookInterface.OnBindCompleteListener listener){
		// A null context or listener makes the call do nothing, and no callback fires.
		if(context == null || listener == null){
			return;
		}
		FacebookFunction fb_func = FacebookFunction.getInstance(context);
		fb_func.setBindListener(listener);
		fb_func.login(null , 1);
	}
	
	/**
	 * (获取未绑定Facebook好友)
	 * @param context 当前Activity
	 * @param listener 获取好友结果的回掉
	 */
	public static void getUnbindFriend(Context context ,FacebookInterface.OnUnbindFriendListener listener){
		if(context == null || listener == null){
			return;
		}
		FacebookFunction fb_func = FacebookFunction.getInstance(context);
		fb_func.setUnbindFriendListener(listener);
		fb_func.getUnbindFriends();
	}
	
	/**
	 * (邀请好友)
	 * @param context 当前Activity
	 * @param listener 邀请结果的回掉
	 * @param friend_id 要邀请的好友list
	 * @param msg 邀请消息
	 */
	public static void invite(Context context ,FacebookInterface.InviteCompleteListener listener ,String friend_id[],String msg){
		// Only the context and friend list are checked; `listener` and `msg` go through as given.
		if(context == null || friend_id == null || friend_id.length == 0  ){
			return ;
		}
		FacebookFunction fb_func = FacebookFunction.getInstance(context);
		fb_func.inviteFriends(friend_id, listener,msg);
	}
	
	/**
	 * (检查帐号是否已经绑定Facebook)
	 */
	public static void isUidBindToFb(Context context ,FacebookInterface.FbIsBindListener listener){
		
		// This needs a logged-in user; without one the listener is never called.
		if(Constant.CURRENT_USER == null || context == null || listener == null){
			return;
		}
		FacebookFunction fb_func = FacebookFunction.getInstance(context);
		fb_func.isUidBindToFb(Constant.CURRENT_USER.getUserId(), listener);
	}

	/**
	 * (Facebook分享)
	 * @param context 当前Activity
	 * @param des 描述
	 * @param link 链接
	 * @param msg 内容
	 * @param img_link 图片链接
	 * @param listener 分享结果的回掉
	 */
	public static void fbShare(Context context,String des,String link,String msg ,String img_link ,FacebookInterface.OnFbPublishListener listener){
		// Only the context, image link and listener are required; `des`, `link` and `msg` may be
		// null.
		if(context == null || img_link == null || listener == null){
			return;
		}
		FacebookFunction fb_func = FacebookFunction.getInstance(context);
		fb_func.share(des, link, msg, img_link, listener);
	}

	public static void xinydOnActivityResult(int requestCode,int resultCode,Intent data) throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("onActivityResult : requestCode "+requestCode+",resultCode "+resultCode);
        XinydUtils.checkInit();
        XinydUtils.logE("navigate is "+(mNavigate == null ? "null" : "exist"));
        // Every result goes first to the login window, the Facebook helper and the WB login helper
        // when they exist, whatever its request code. Each decides for itself whether the result
        // is its own.
        if(mNavigate != null) {
            mNavigate.onActivityResult(requestCode, resultCode, data);
        }
		if(FacebookFunction.getInstance() != null) {
			FacebookFunction.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		if (WBLogin.getInstance() != null){
			WBLogin.getInstance().onActivityResult(requestCode,resultCode,data);
		}
		// 401 is the offer-wall request; 10001 is a Google Play purchase, handed to the helper
		// that launched it.
		if (requestCode == 401){
			if (resultCode == Activity.RESULT_OK){
				XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("offerSuccess"));
			}else if (resultCode == Activity.RESULT_CANCELED){
				//不处理
			}
		}else if (requestCode == 10001){

				IabHelper mHelper = null;
				JSONObject parseObj = null;
				String orderId = "";
				try {
					// The purchase JSON is read from the result intent. If it fails to parse,
					// `orderId` stays empty and the method returns below.
					parseObj = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
					orderId = parseObj.optString("orderId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(orderId)){
					return;
				}
				// The loop does not stop at a match, so if several helpers share an order id the
				// last one in the list handles the result.
				for (int i = 0;i < Constant.GooglePlayPurchaseHelpers.size(); i++){
					// Order ids are compared by value.
					if (orderId.equals(Constant.GooglePlayPurchaseHelpers.get(i).getOrderId())){
						mHelper = Constant.GooglePlayPurchaseHelpers.get(i).getmHelper();
					}
				}
				// These early returns also skip the Facebook lifecycle forwarding and the Play
				// Games reconnect below for this request code.
				if (mHelper == null){
					return;
				}
				mHelper.handleActivityResult(requestCode, resultCode, data);


		}
		// The Facebook lifecycle helper gets every result that reaches this point, including the
		// offer-wall code.
		if(Constant.uiLifecycleHelper != null){
			Constant.uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
		}
		try{
			//Play Games 连接失败的解决流程返回后，重新连接
			if (requestCode == 74833 && Constant.googleApiClient != null && !Constant.googleApiClient.isConnected() && !Constant.googleApiClient.isConnecting()) {
				Constant.googleApiClient.connect();
			}
		}catch (Exception e){

		}
	}

	
	public static void showCurrentUserEntity(){
		XinydUser user = Constant.CURRENT_USER;
		// With no user, the message is logged at `XinydDebug` level 1 and nothing else happens.
		if(user == null){
			XinydDebug.log(TAG, "current user is null", 1);
		}else{
			user.show();
		}
	}
	//*************************************以下是旧接口***********************************//
	/**
	 * (旧方法)
	 */
	@Deprecated
	public static void onCreate(Activity activity) {
		try {
			xinydOnCreate(null);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}
	/**
	 * (旧方法)
	 */
	@Deprecated
	public static void onRestart(Activity activity) {
		try {
			xinydOnRestart();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * (旧方法)
	 */
	@Deprecated
	public static void onStart(Activity activity) {
		try {
			xinydOnStart();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * (旧方法)
	 */
	@Deprecated
	public static void onResume(Activity activity) {
		try {
			xinydOnResume();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * (旧方法)
	 */
	@Deprecated
	public static void onPause(Activity activity) {
		try {
			xinydOnPause();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * (旧方法)
	 */
	@Deprecated
	public static void onStop(Activity activity) {
		try {
			xinydOnStop();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * (旧方法)
	 */
	@Deprecated
	public static void onDestroy(Activity activity) {
		try {
			xinydOnDestroy();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * (旧方法)
	 */
	@Deprecated
	public static boolean onBackPressed(Activity activity) {
		try {
			xinydOnBackPressed();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
		// The result is false whether or not forwarding succeeded, so the caller keeps handling
		// back presses itself.
		return false;

	}

	/**
	 * (旧方法)
	 */
	@Deprecated
	public static void login(final Context context ,final LoginListener loginListener) {
		// With a null listener nothing happens. A failure reaches old callers as state 1; the
		// exception callback is dropped.
		if (loginListener != null) {
			try {
				// Legacy login always asks for the landscape login window and ignores the
				// `context` argument.
				login(new XydLoginListener() {
					@Override
					public void onComplete(XinydResponse response, XinydUser user) {
						// The response's short error code becomes the old `state` value, so a
						// successful new-style login is reported with whatever code the server
						// sent.
						loginListener.onComplete(response.getShortErrorCode(), response.getMsg(), user);
					}
					@Override
					public void onFail(int errorCode, String errorMsg) {
						loginListener.onComplete(1, errorMsg, null);
					}
					@Override
					public void onException(XinydLoginException exception) {

					}
				} , true);
			} catch (Exception e) {
				// `checkInit` failures land here and are only logged; the old listener gets no
				// callback.
				XinydDebug.log(TAG , "old login failed(exception)" , -2);
			}
		}
	}

	public static void playLevelTenTracking(
			String sdkUserId,String server,String playerId,String playerName,String exp){
		XinydTracking.playerLevelTenTracking(sdkUserId, server, playerId, playerName, exp);

	}



	/**
	 * (打开Facebook主页窗口)
	 * @param pageUrl 主页链接(为空时不打开)
	 * @param pageId 主页ID
	 */
	public static void showFacebookPlatform(String pageUrl,String pageId) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// A null or empty page URL skips the window entirely. `pageId` is passed through
		// unchecked.
		if (pageUrl != null && !"".equals(pageUrl)) {
			Constant.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						new FacebookWindow(Constant.activity, pageUrl, pageId);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
		}
	}

	/**
	 * (获取Facebook主页点赞数)
	 * @param pageId 主页ID
	 * 
	 */
	public static void getFacebookLikeAmount(String pageId , FacebookInterface.OnPublicCompleteListener listener) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		FacebookFunction fb_func = FacebookFunction.getInstance(Constant.activity);
		fb_func.getFacebookLikedAmount(pageId,listener);
	}

	/**
	 * (通过FQL得到Facebook点赞总数)
	 */
	public static void getFacebookLikeAmountByFQLQuery(final String url , final GetFacebookLikeAmountByFQLQueryCompleteListener listener) {

		// The request runs on a new thread, so both listener methods are called off the UI thread.
		Thread t = new Thread(){
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("query", "select like_count from link_stat where url=\"" + url + "\""));
				params.add(new BasicNameValuePair("format", "json"));
				BufferedReader br_nio = null;
				try {
					// The query and format parameters are URL-encoded as UTF-8 into the query
					// string.
					URL myURL = new URL("https://api.facebook.com/method/fql.query?" + URLEncodedUtils.format(params, "UTF-8"));
					URLConnection ucon = myURL.openConnection();

					br_nio = new BufferedReader(new InputStreamReader(ucon.getInputStream())); // 阻塞输入流
					// Only the first response line is parsed, as a JSON array whose first object
					// holds the count.
					JSONArray array = new JSONArray(br_nio.readLine());
					JSONObject jobj = array.getJSONObject(0);
					// `optInt` gives 0 when `like_count` is missing, so a zero may mean either no
					// likes or no field.
					listener.onComplete(jobj.optInt("like_count"));
					
				} catch (Exception e) {
					// Any failure reaches `onFailed`: a network error, bad JSON or an empty array.
					listener.onFailed(e);
				} finally {
					if (br_nio != null) {
						try {
							br_nio.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		t.start();
		
	}
	//google play game service
	public static void initGooglePlayGamesClient(){
		// The client is built only when `checkGoogleService` passes. Otherwise
		// `Constant.googleApiClient` keeps its earlier value, possibly null, and every Play Games
		// call becomes a no-op.
		if(XinydUtils.checkGoogleService(Constant.activity,false)) {
			try {
				GoogleApiClient.Builder gacBuilder = new GoogleApiClient.Builder(Constant.activity)
						.addApi(Games.API)
						.addScope(Games.SCOPE_GAMES)
						.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
							@Override
							public void onConnectionSuspended(int i) {
								XinydUtils.logE("gac connection suspended");
							}

							@Override
							public void onConnected(Bundle bundle) {
								XinydUtils.logE("gac connected");
								// A successful connection clears the pending-account flag, so
								// later `xinydOnStart` calls may reconnect again.
								duringLoginFlag = false;
								Games.setViewForPopups(Constant.googleApiClient, Constant.activity.findViewById(android.R.id.content));
							}
						}).
								addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
									@Override
									public void onConnectionFailed(ConnectionResult connectionResult) {
										XinydUtils.logE("gac connection failed.Error code:" + connectionResult.getErrorCode());
										//【控制重复点击】error_code:4需要用户选择账号导致连接失败，这种情况下设置标志位，避免重复登录
										if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
											duringLoginFlag = true;
										} else {
											duringLoginFlag = false;
										}
										try {
											// The resolution result comes back through
											// `xinydOnActivityResult` under this request code, and
											// there it triggers a reconnect.
											connectionResult.startResolutionForResult(Constant.activity, 74833);
										} catch (IntentSender.SendIntentException e) {
											e.printStackTrace();
										}
									}
								})
								.setViewForPopups(Constant.activity.findViewById(android.R.id.content));
				gacBuilder.useDefaultAccount();
				// The client is only built here, not connected. An exception while building is
				// swallowed and leaves no client stored.
				Constant.googleApiClient = gacBuilder.build();

			} catch (Exception e) {
			}
		}
	}

	public interface GetFacebookLikeAmountByFQLQueryCompleteListener{
		void onComplete(int amount);
		void onFailed(Exception e);
	}

	//google play game achievement public interfaces
	public static void unlockGooglePlayGamesAchievement(String achievementID , int step){
		// A null or empty achievement id returns before any connection attempt.
		if(TextUtils.isEmpty(achievementID)){
			return;
		}
		if(XinydUtils.checkGoogleService(Constant.activity,false)) {
			if (Constant.googleApiClient != null) {
				if (!Constant.googleApiClient.isConnected() && !Constant.googleApiClient.isConnecting()) {
					Constant.googleApiClient.connect();
				}
				// Games calls need a connected client; until it connects nothing is sent.
				if (!Constant.googleApiClient.isConnected()) {
					return;
				}
				Games.setViewForPopups(Constant.googleApiClient, Constant.activity.findViewById(android.R.id.content));
				// A step of -1 means a one-time unlock; any other value increments an incremental
				// achievement by that many steps.
				if(step == -1) {
					Games.Achievements.unlock(Constant.googleApiClient, achievementID);
				}else{
					Games.Achievements.increment(Constant.googleApiClient, achievementID,step);
				}
			}
		}
	}
	//展示google play平台对应游戏的成就界面
	public static void showDefaultGooglePlayGamesAchievementActivity(){
		if(XinydUtils.checkGoogleService(Constant.activity,false)) {
			if (Constant.googleApiClient != null) {
				if (!Constant.googleApiClient.isConnected() && !Constant.googleApiClient.isConnecting()) {
					Constant.googleApiClient.connect();
				}
				// Games calls need a connected client; until it connects nothing is sent.
				if (!Constant.googleApiClient.isConnected()) {
					return;
				}
				Games.setViewForPopups(Constant.googleApiClient, Constant.activity.findViewById(android.R.id.content));
				// The achievements screen result returns under request code 74832, which
				// `xinydOnActivityResult` only passes on through its general forwarding.
				Constant.activity.startActivityForResult(Games.Achievements.getAchievementsIntent(Constant.googleApiClient), 74832);
			}
		}
	}
	//【上次登录用户】获取区服
	public static void getLastLoginUserPlayedServer(final GetPlayerServerListener listener){
		// With no logged-in user, an empty user id is sent and `XinydUtils` decides how to answer.
		XinydUtils.getUserPlayedServer(Constant.CURRENT_USER==null ? "" : Constant.CURRENT_USER.getUserId(), listener);
	}
	public interface GetPlayerServerListener{
		void onComplete(final ArrayList<Integer> serverList);
		void onFailed(int net_state,String tip_msg);
	}
}
