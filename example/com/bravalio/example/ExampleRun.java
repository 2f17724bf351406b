/*
 * Drives the example game from start to finish inside a Robolectric test. It starts a local
 * PlatformServer on the port taken from the SDK's platform URL and builds GameActivity. It then
 * signs up and logs in by filling the SDK's login dialog, reports a player and a server, and steps
 * through the purchase screen's payment buttons. SDK callbacks land in the shared heard list, and
 * each step polls the main looper with until() until that list grows or the expected view appears.
 * Sign-up comes first so the login that follows uses the same account, and the server is stopped
 * in finally even when a step throws.
 */
package com.bravalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.PurchaseActivity;
import com.bravalio.platform.android.R;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import platformstub.PlatformServer;

/**
 * The example game's run, hosted by Robolectric against the platform stand-in:
 * mvn -q test -Dtest=ExampleRun -Daccount=NAME -Dpassword=PASS
 * It signs the account up and logs it in through the SDK's window, reports a player and a
 * server, and opens the purchase screen, printing what each step gave.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	/**
	 * Every listener callback appends one line here. login() compares the list's size before and
	 * after to know the SDK answered, then prints the last entry.
	 */
	private final List<String> heard = new ArrayList<String>();

	/**
	 * One listener serves both sign-up and login. It only records text, so a failure or exception
	 * doesn't stop the run; it shows up in the printed line instead.
	 */
	private final Xinyd.XydLoginListener listener = new Xinyd.XydLoginListener() {
		@Override
		public void onComplete(XinydResponse response, XinydUser user) {
			heard.add("logged in: user " + user.getUserId() + " (" + user.getUserName() + "), " + response.getMsg());
		}

		@Override
		public void onFail(int state, String msg) {
			heard.add("failed: " + state + " " + msg);
		}

		@Override
		public void onException(XinydLoginException exception) {
			heard.add("exception: " + exception.getMessage());
		}
	};

	/** Runs the main looper, where the SDK's worker threads post, for up to five seconds. */
	private static void until(Callable<Boolean> condition) throws Exception {
		// Checks the condition first, then idles the looper and sleeps 20 ms. When five seconds
		// pass it returns without error, leaving the caller to find the state as it is.
		for (long end = System.currentTimeMillis() + 5000; !condition.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Idling runs whatever has been posted to the main thread between polls, such as
			// runOnUiThread work and dialog shows.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Walks depth-first, parent before children, so list indexes follow layout order. In the login
	 * window, EditText 0 is the account and 1 the password; Button 0 is login and 1 is register.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		// The loop condition both checks the type and bounds the index, so a view that isn't a
		// group contributes only itself.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The platform's ad panel on the game's window, if it shows. */
	private static RelativeLayout ad(Activity game) {
		// Robolectric's shadow records views added straight to the window manager. The first
		// RelativeLayout among them is taken as the ad panel, and null means none is showing.
		ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
		for (View view : windows.getViews()) {
			if (view instanceof RelativeLayout) {
				return (RelativeLayout) view;
			}
		}
		return null;
	}

	/** The SDK's login window once it shows, opened after the given dialog. */
	private static View window(Dialog previous) {
		Dialog latest = ShadowDialog.getLatestDialog();
		// A dialog counts as the login window only when it is newer than the one seen before login
		// started, is showing, and holds exactly two text fields, as Navigate's window does.
		boolean open = latest != previous && latest.isShowing() && views(latest.getWindow().getDecorView(), EditText.class).size() == 2;
		return open ? latest.getWindow().getDecorView() : null;
	}

	/** Logs in (button 0) or signs up (1) through the SDK's window, closing the platform's ad first. */
	private void login(Activity game, int button, String account, String password) throws Exception {
		// Remembers how many callbacks were heard, so the wait below ends on this call's own
		// answer rather than an earlier one.
		int before = heard.size();
		// Taken before login starts, so an older dialog, such as the window from the previous
		// call, isn't mistaken for the new one.
		Dialog previous = ShadowDialog.getLatestDialog();
		Xinyd.login(listener, true);
		// Startup may put the platform's ad up before the login window; whichever shows first ends
		// the wait.
		until(() -> window(previous) != null || ad(game) != null);
		if (ad(game) != null) {
			System.out.println("platform ad shown; closing it");
			// Clicks the first button found in the ad panel, then waits again for the login
			// window, which follows the ad.
			views(ad(game), Button.class).get(0).performClick();
			until(() -> window(previous) != null);
		}
		View window = window(previous);
		views(window, EditText.class).get(0).setText(account);
		views(window, EditText.class).get(1).setText(password);
		// The button's index picks register or login. The window sends that button's word as the
		// platform request's action.
		views(window, Button.class).get(button).performClick();
		// Ends once any listener callback has been recorded, whether success, failure or
		// exception.
		until(() -> heard.size() > before);
		System.out.println((button == 1 ? "sign-up " : "login ") + heard.get(heard.size() - 1));
	}

	@Test
	public void run() throws Exception {
		// The platform URL in the SDK's resources decides the port, so the local server listens
		// where the SDK will send its requests.
		String url = RuntimeEnvironment.getApplication().getString(R.string.xinyd_platform_url);
		PlatformServer platform = new PlatformServer(new URL(url).getPort());
		try {
			Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
			// Sign-up and login read the same properties, so login uses the account just signed
			// up. The defaults apply when no -D value is given.
			login(game, 1, System.getProperty("account", "player"), System.getProperty("password", "secret"));
			login(game, 0, System.getProperty("account", "player"), System.getProperty("password", "secret"));
			Xinyd.createPlayer(1, "hero-1", "Hero");
			Xinyd.selectServer(1);
			System.out.println("player hero-1 created and server 1 chosen");
			Xinyd.doPurchase(game, "1", "1", false, false, new int[0], new int[0]);
			// Robolectric records the purchase activity's intent but doesn't launch it, so the
			// test builds the screen from the game's next started activity.
			Activity screen = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
			View content = screen.getWindow().getDecorView();
			// The payment method buttons appear only after the payment_list answer has been
			// handled on the main looper.
			until(() -> !views(content, Button.class).isEmpty());
			// Counted once before any click. Method buttons come first in the layout, and the
			// fragment a click puts in the container adds its buttons after them, so the sublist
			// from methods onward holds the chosen method's buttons.
			int methods = views(content, Button.class).size();
			for (int i = 0; i < methods; i++) {
				Button method = views(content, Button.class).get(i);
				method.performClick();
				// The fragment transaction commits asynchronously, so the looper is idled before
				// its buttons are read.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("payment method " + method.getText() + ":");
				for (Button goods : views(content, Button.class).subList(methods, views(content, Button.class).size())) {
					System.out.println("  " + goods.getText());
				}
			}
		} finally {
			// Stopping in finally frees the port even when a step throws.
			platform.stop();
		}
	}
}
