/*
 * Base for Robolectric tests of the SDK. Before each test it clears Xinyd's and Constant's static
 * state, builds an activity and calls Xinyd.init, and only then starts a PlatformServer on the
 * port of Constant.platformURL; the server is stopped after the test. Helpers run the main looper
 * until a condition holds, find views by type, and drive the login dialog through loginWindow,
 * press and register.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import platformstub.PlatformServer;

/**
 * Starts each test as a new process would: a game activity, Xinyd.init, and the platform
 * stand-in on the port of the platform address setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

	protected Activity activity;
	protected PlatformServer platform;
	protected String base;

	/** Records what a login listener heard. */
	protected static class Recorder implements Xinyd.XydLoginListener {
		public XinydResponse response;
		public XinydUser user;
		/**
		 * Each failure as "state:msg" in the order heard; for example, state 3 with message "x"
		 * gives "3:x".
		 */
		public List<String> fails = new ArrayList<String>();

		@Override
		public void onComplete(XinydResponse response, XinydUser user) {
			// A later onComplete overwrites the previous response and user.
			this.response = response;
			this.user = user;
		}

		@Override
		public void onFail(int state, String msg) {
			fails.add(state + ":" + msg);
		}

		/**
		 * Exceptions are dropped, so a test waiting on user or fails times out instead.
		 */
		@Override
		public void onException(XinydLoginException exception) {
		}
	}

	@Before
	public void startProcess() throws Exception {
		// Clears two private static fields of Xinyd by reflection so an earlier test in the same
		// JVM leaves nothing behind; if either field is renamed, getDeclaredField throws and every
		// test fails.
		for (String name : new String[] { "mNavigate", "mHoverButton" }) {
			Field field = Xinyd.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Static fields survive between tests, so each is put back to its starting value here.
		Constant.isStartUpFinished = false;
		Constant.CURRENT_USER = null;
		Constant.platformGameAdPic = null;
		Constant.founctionMap = null;
		Constant.helper_picture_version = -1;
		Constant.uiLifecycleHelper = null;
		Constant.googleApiClient = null;
		// setup takes the activity through create, start and resume before init receives it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		init(Xinyd.Mode.MODE_NORMAL);
		platform = new PlatformServer(new URL(Constant.platformURL).getPort());
		base = Constant.platformURL;
	}

	@After
	public void stopPlatform() {
		// Frees the port so the next test's server can bind it.
		platform.stop();
	}

	protected void init(String mode) {
		Xinyd.init(activity, 7, Xinyd.Language.LANG_EN, 1, "client", "secret", true, mode, activity.getPackageName(), activity.getPackageName());
	}

	/** Runs the main looper, where worker threads post, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Deadline of ten seconds. Each round idles the looper before checking, so callbacks
		// already posted are seen, then sleeps 10 ms while worker threads run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * Runs only the tasks already queued on the main looper and does not wait for worker threads.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The panels added to the game activity's window. */
	protected <T extends View> T panel(Class<T> type) {
		// Returns the first match in the window manager's view order, or null if none matches.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		for (View view : windows.getViews()) {
			if (type.isInstance(view)) {
				return type.cast(view);
			}
		}
		return null;
	}

	/**
	 * Depth-first, with a parent before its children and the root included, so the index order
	 * follows the layout order.
	 */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		// A leaf view fails the instanceof test, so the loop stops at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	protected static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
		return views(dialog.getWindow().getDecorView(), type);
	}

	protected static List<String> texts(View root, Class<? extends TextView> type) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(root, type)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	/** Fills the login window and presses its button (0 login, 1 register, 2 Facebook). */
	protected static void press(Dialog window, String account, String password, int button) {
		List<EditText> fields = views(window, EditText.class);
		fields.get(0).setText(account);
		fields.get(1).setText(password);
		views(window, Button.class).get(button).performClick();
	}

	/** Opens the login window, startup having delivered no ad. */
	protected Dialog loginWindow(Xinyd.XydLoginListener listener) throws Exception {
		// Set before login is called; idle then runs the queued main-looper tasks, and
		// getLatestDialog gives the newest dialog, or null if none was shown.
		Constant.isStartUpFinished = true;
		Xinyd.login(listener, true);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Registers a new account through the login window, which logs it in. */
	protected XinydUser register(String name) throws Exception {
		Recorder recorder = new Recorder();
		// Every account gets the password "secret". If onComplete never sets a user, for example
		// because only onFail is heard, waitFor fails after ten seconds.
		press(loginWindow(recorder), name, "secret", 1);
		waitFor(() -> recorder.user != null);
		return recorder.user;
	}
}
