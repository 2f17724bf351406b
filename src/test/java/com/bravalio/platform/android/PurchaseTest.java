/*
 * Tests the purchase screen that Xinyd.doPurchase starts. It shows four method buttons (Card, ONE
 * store, Amazon, Google Play), then rows of goods for the chosen method. Each payment path runs
 * against fakes of the store libraries, the test server's cards and orders, and the SDK's local
 * tables extra_order and amazon_order. screen holds the activity built from the intent doPurchase
 * started; texts and tap read from it. Payments finish off the main thread, so the tests wait for
 * the alert or toast that reports the result.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.InAppBillingService;
import com.skplanet.dodo.IapPlugin;
import com.bravalio.platform.android.db.XinydDBHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends SdkTest {

	/**
	 * Set by open, and set again when a test builds a second screen.
	 */
	private PurchaseActivity screen;

	/** Logs in and opens the purchase screen that doPurchase starts. */
	private PurchaseActivity open(boolean isNeedToken, int[] token, int... packages) throws Exception {
		register("gus");
		Xinyd.doPurchase(activity, "9", "3", true, isNeedToken, token, packages);
		// The activity is built from the started intent so it gets doPurchase's extras.
		screen = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		// A token purchase shows a web page instead of buttons, so there is nothing to wait for.
		waitFor(() -> isNeedToken || texts(Button.class).size() == 4);
		return screen;
	}

	private List<String> texts(Class<? extends TextView> type) {
		return texts(screen.getWindow().getDecorView(), type);
	}

	/** Taps the method's button, then the goods' row, without running the main looper. */
	private void tap(int method, int goods) {
		// The four method buttons come first and the goods rows follow, hence index 4 + goods.
		// idle() lets the chosen method's rows appear before the second click.
		List<Button> buttons = views(screen.getWindow().getDecorView(), Button.class);
		buttons.get(method).performClick();
		idle();
		views(screen.getWindow().getDecorView(), Button.class).get(4 + goods).performClick();
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" when no alert has been shown, so message.equals(alert()) works.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void waitForAlert(String message) throws Exception {
		waitFor(() -> message.equals(alert()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private static int count(String sql) {
		// The count of rows the query returns.
		Cursor cursor = XinydDBHelper.open(Constant.activity).rawQuery(sql, null);
		return cursor.getCount();
	}

	@Test
	public void screenListsMethodsAndGoods() throws Exception {
		open(false, new int[0], 3, 1);
		// Before a method is chosen, only the four method buttons are shown.
		assertEquals("[Card, ONE store, Amazon, Google Play]", texts(Button.class).toString());
		views(screen.getWindow().getDecorView(), Button.class).get(2).performClick();
		idle();
		// Choosing Amazon lists its goods with price and first-purchase bonus, and shows its tips.
		assertEquals("[Card, ONE store, Amazon, Google Play, 980 gems  10.0 USD  x2 first purchase, "
				+ "60 gems  1.0 USD  x2 first purchase]", texts(Button.class).toString());
		assertTrue(texts(TextView.class).contains("Amazon tips"));
		// With a token, the screen loads a web page whose query carries the tokens joined by
		// commas.
		Xinyd.doPurchase(activity, "9", "3", true, true, new int[] { 11, 12 }, new int[0]);
		screen = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		String page = shadowOf(views(screen.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
		assertEquals("11,12", Uri.parse(page).getQueryParameter("token"));
		// The "\A" delimiter reads the whole page body as one token.
		assertTrue(new Scanner(new URL(page).openStream()).useDelimiter("\\A").next().contains("tokens 11,12"));
	}

	private AlertDialog enterCard(String serial) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(0, 0);
		// Waits for a new card dialog, not one left from an earlier entry.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		views(dialog, EditText.class).get(0).setText(serial);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cardPayments() throws Exception {
		// Each test card pays its value toward an order of 1000.
		platform.cards.put("full", 1000.0);
		platform.cards.put("small", 400.0);
		open(false, new int[0]);
		enterCard("");
		waitForToast("Please enter the serial number.");
		enterCard("small");
		// A partial card pays 400 of 1000 and leaves 600 to pay.
		waitForToast("Paid 400.0 so far, 600.0 still to pay.");
		AlertDialog next = enterCard("small");
		// The next card dialog shows the running total, and using the same card again is refused.
		assertTrue(texts(next.getWindow().getDecorView(), TextView.class).contains("Paid so far: 400.0, still to pay: 600.0."));
		waitForToast("This card has already been used.");
		enterCard("nope");
		waitForToast("Card is invalid");
		// A card that covers the rest completes the order.
		enterCard("full");
		waitForToast("Stored value success");
		// Product 1 is no longer in doubleProductIds after being bought.
		assertFalse(Constant.doubleProductIds.contains(1));
		assertEquals(1, count("SELECT * FROM extra_order WHERE order_sn = 'order_1'"));
		assertTrue(platform.orders.get("order_1").isPaid());
	}

	@Test
	public void oneStorePayments() throws Exception {
		open(false, new int[0]);
		// A failed ONE store payment creates order_1 on the server but leaves it unpaid; the retry
		// creates order_2, which is paid.
		IapPlugin.setPaying(false);
		tap(1, 0);
		waitForAlert("The purchase failed.");
		assertFalse(platform.orders.get("order_1").isPaid());
		IapPlugin.setPaying(true);
		tap(1, 0);
		waitForAlert("Purchase complete.");
		assertTrue(platform.orders.get("order_2").isPaid());
	}

	@Test
	public void amazonPayments() throws Exception {
		open(false, new int[0]);
		// A failed Amazon payment leaves no row in amazon_order.
		PurchasingService.setPaying(false);
		tap(2, 0);
		waitForAlert("The purchase failed.");
		assertEquals(0, count("SELECT * FROM amazon_order"));
		PurchasingService.setPaying(true);
		tap(2, 1);
		waitForAlert("Purchase complete.");
		Cursor row = XinydDBHelper.open(activity).rawQuery("SELECT receipt_id, status, order_sn FROM amazon_order", null);
		assertTrue(row.moveToFirst());
		// A completed Amazon purchase fulfils its receipt, stores status 3 and marks the server
		// order as paid.
		assertTrue(PurchasingService.fulfilledReceipts.contains(row.getString(0)));
		assertEquals(3, row.getInt(1));
		assertTrue(platform.orders.get(row.getString(2)).isPaid());
		assertFalse(Constant.doubleProductIds.contains(2));
	}

	/** Taps a Google Play row and answers the purchase the way the Play Store would. */
	private void payGoogle(int goods, boolean pay, boolean refuse) throws Exception {
		// Sets whether the fake billing pays, then waits for the buy request with code 10001.
		// refuse clears the server's orders so completion cannot find its order. Finally it passes
		// the billing answer back to the screen.
		InAppBillingService.setPaying(pay);
		tap(3, goods);
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult buy = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(10001, buy.requestCode);
		if (refuse) {
			platform.orders.clear();
		}
		shadowOf(screen).receiveResult(buy.intent, InAppBillingService.resultCode(), InAppBillingService.answer(buy.intent));
	}

	@Test
	public void googlePlayPayments() throws Exception {
		open(false, new int[0]);
		// The failed first purchase leaves order_1 unpaid, and the second purchase creates
		// order_2.
		payGoogle(0, false, false);
		waitForAlert("The purchase failed.");
		payGoogle(1, true, false);
		waitForAlert("Purchase complete.");
		assertTrue(platform.orders.get("order_2").isPaid());
		assertFalse(platform.orders.get("order_1").isPaid());
	}

	@Test
	public void refusedCompletionsFail() throws Exception {
		open(false, new int[0]);
		payGoogle(0, true, true);
		waitForAlert("The purchase could not be completed.");
		PurchasingService.setPaying(true);
		tap(2, 0);
		// Waits until the Amazon order exists on the server, then clears it so completion is
		// refused.
		while (platform.orders.isEmpty()) {
			Thread.sleep(10);
		}
		platform.orders.clear();
		waitForAlert("The purchase could not be completed.");
		Cursor row = XinydDBHelper.open(activity).rawQuery("SELECT receipt_id, status FROM amazon_order", null);
		assertTrue(row.moveToFirst());
		// The refused Amazon purchase stores status 2 and its receipt is not fulfilled.
		assertEquals(2, row.getInt(1));
		assertFalse(PurchasingService.fulfilledReceipts.contains(row.getString(0)));
	}
}
