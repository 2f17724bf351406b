package com.bravalio.platform.android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.bravalio.platform.android.google.GooglePlayPurchaseHelper;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.model.XinydUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The SDK's process-wide state: what init was given, what startup and the payment list
 * delivered, and the current user, server and purchase.
 */
public class Constant {

	// init
	public static Activity activity;
	public static int gameID;
	public static int platformID;
	public static String clientID;
	public static String clientSecret;
	public static boolean isDebugMode;
	/**
	 * Defaults that hold while nothing else has been set.
	 */
	public static String mode = Xinyd.Mode.MODE_NORMAL;
	public static String language = Xinyd.Language.LANG_DEFAULT;
	public static String packageName;
	public static String resPackageName;
	public static String channel;
	public static String platformURL;
	/** Language to its table of key to text. */
	public static HashMap<String, HashMap<String, String>> words = new HashMap<String, HashMap<String, String>>();
	public static boolean isInitFinished = false;

	// startup
	public static volatile boolean isStartUpFinished = false;
	public static Bitmap platformGameAdPic;
	public static String platformGameAdLinkUrl;
	/** Hover-button function name to its page address. */
	public static LinkedHashMap<String, String> founctionMap;
	public static String helper_picture;
	/**
	 * -1 stands for no picture version yet.
	 */
	public static int helper_picture_version = -1;

	// login and lifecycle
	public static XinydUser CURRENT_USER;
	/**
	 * The login in progress reports here, from Navigate's buttons and from Facebook login.
	 */
	public static Xinyd.XydLoginListener mXydLoginListener;
	public static UiLifecycleHelper uiLifecycleHelper;
	/**
	 * Null unless the game sets its own channel.
	 */
	public static CNChannel CURRENT_CNCHANNEL;
	public static GoogleApiClient googleApiClient;

	// purchase
	public static String CURRENT_SERVER;
	/**
	 * channelID and is_on go with the current server into every payment_list request;
	 * firstChargeId goes only when non-null.
	 */
	public static String channelID;
	public static boolean is_on;
	public static String purchaseExtra;
	public static String firstChargeId;
	public static Activity purchaseActivity;
	/**
	 * PurchaseActivity replaces these lists whole rather than filling them, so anyone holding an
	 * old list keeps its old contents.
	 */
	public static ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
	public static ArrayList<Goods> goodsList = new ArrayList<Goods>();
	public static boolean first_double_on;
	/** Product ids that still get the first-purchase double. */
	public static ArrayList<Integer> doubleProductIds = new ArrayList<Integer>();
	public static String OneStoreAppId;
	public static ArrayList<GooglePlayPurchaseHelper> GooglePlayPurchaseHelpers = new ArrayList<GooglePlayPurchaseHelper>();
}
