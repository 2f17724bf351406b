/*
 * Tests the login flow. An ad panel can come before the login window, login waits for startup
 * behind a loading dialog, and accounts are registered and logged in by pressing the window's
 * buttons. Failures reach the listener while the window stays open, and the older three-value
 * listener also hears results. Recorder collects the logged-in user, the response and the failure
 * strings.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.db.TimeRecordDBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTest {

	@Test
	public void adThenWindowThenRegisterAndLogin() throws Exception {
		Xinyd.startup();
		// The ad panel needs the ad picture and link that startup loads.
		waitFor(() -> Constant.isStartUpFinished);
		Recorder recorder = new Recorder();
		Xinyd.login(recorder, true);
		idle();
		RelativeLayout panel = panel(RelativeLayout.class);
		// Tapping the ad picture opens the ad link in another activity and leaves the panel in
		// place.
		views(panel, ImageView.class).get(0).performClick();
		assertEquals(base + "ad?game_id=7", shadowOf(activity).getNextStartedActivity().getDataString());
		assertSame(panel, panel(RelativeLayout.class));
		// The panel's first button closes it and opens the login window.
		views(panel, Button.class).get(0).performClick();
		idle();
		assertNull(panel(RelativeLayout.class));
		Dialog window = ShadowDialog.getLatestDialog();
		// The last argument picks the window button: 1 registers "cat", and 0 later logs in with
		// the same account.
		press(window, "cat", "pw", 1);
		waitFor(() -> recorder.user != null);
		recorder.user = null;
		Xinyd.login(recorder, true);
		idle();
		// Once closed, the ad panel does not show on the next login.
		assertNull(panel(RelativeLayout.class));
		window = ShadowDialog.getLatestDialog();
		press(window, "cat", "pw", 0);
		waitFor(() -> recorder.user != null);
		assertEquals("cat", recorder.user.getUserName());
		assertEquals(0, recorder.response.getShortErrorCode());
		assertSame(recorder.user, Constant.CURRENT_USER);
		assertFalse(window.isShowing());
		// After a successful login the window stays closed, even when onStart comes again.
		Xinyd.xinydOnStart();
		assertFalse(window.isShowing());
	}

	@Test
	public void loginWaitsForStartup() throws Exception {
		// With the ad marked as closed, login goes straight to the loading dialog because startup
		// has not run.
		TimeRecordDBManager.recordAdClosed(activity);
		Xinyd.login(new Recorder(), false);
		idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading...", views(loading, TextView.class).get(0).getText().toString());
		Xinyd.startup();
		// When startup finishes, the loading dialog is replaced by the login window with its
		// account and password fields.
		waitFor(() -> ShadowDialog.getLatestDialog() != loading);
		assertFalse(loading.isShowing());
		assertEquals(2, views(ShadowDialog.getLatestDialog(), EditText.class).size());
	}

	@Test
	public void failuresKeepTheWindow() throws Exception {
		register("dan");
		Recorder recorder = new Recorder();
		Dialog window = loginWindow(recorder);
		// Stopping the activity hides the window's decor view, and starting it shows it again.
		Xinyd.xinydOnStop();
		assertEquals(View.GONE, window.getWindow().getDecorView().getVisibility());
		Xinyd.xinydOnStart();
		assertEquals(View.VISIBLE, window.getWindow().getDecorView().getVisibility());
		// An empty password is refused with a toast and adds no failure to the recorder.
		press(window, "dan", "", 0);
		idle();
		assertEquals("Please enter the account and the password.", ShadowToast.getTextOfLatestToast());
		press(window, "dan", "wrong", 0);
		waitFor(() -> recorder.fails.size() == 1);
		// With the server stopped, the correct password fails with the network error, code -1.
		platform.stop();
		press(window, "dan", "secret", 0);
		waitFor(() -> recorder.fails.size() == 2);
		// Each failure is recorded as "code:message".
		assertEquals(Arrays.asList("1:wrong account or password", "-1:Network error, please try again."), recorder.fails);
		assertTrue(window.isShowing());
		assertNull(recorder.user);
	}

	@Test
	public void oldLoginHearsStateMessageAndUser() throws Exception {
		register("eve");
		List<Object> heard = new ArrayList<Object>();
		// Each answer is flattened into three entries: state, message and user name (null when
		// there is no user).
		Xinyd.login(activity, (state, msg, user) -> heard.addAll(Arrays.asList(state, msg, user == null ? null : user.getUserName())));
		idle();
		press(ShadowDialog.getLatestDialog(), "eve", "wrong", 0);
		waitFor(() -> heard.size() == 3);
		press(ShadowDialog.getLatestDialog(), "eve", "secret", 0);
		waitFor(() -> heard.size() == 6);
		// A failure has state 1 and no user; a success has state 0, a welcome message and the
		// user.
		assertEquals(Arrays.asList(1, "wrong account or password", null, 0, "welcome eve", "eve"), heard);
	}
}
