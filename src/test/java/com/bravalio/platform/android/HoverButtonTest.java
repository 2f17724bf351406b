/*
 * Tests the floating help button. In hover-button mode, after startup, it shows a menu of the
 * functions the server sent, and each item opens a web page whose query carries the user id, game
 * id and player id. The tests also check that no button appears in normal mode or before startup,
 * that pause and resume hide and show it, and that login removes it.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.bravalio.platform.android.db.TimeRecordDBManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HoverButtonTest extends SdkTest {

	private void startup() throws Exception {
		Xinyd.startup();
		// Startup counts as done once the helper picture version from the test server, 1, has
		// arrived.
		waitFor(() -> Constant.helper_picture_version == 1);
	}

	/**
	 * Opens the button's menu, checks its two items, picks one by index and returns the URL its
	 * WebView loaded.
	 */
	private Uri choose(Button button, int function) {
		button.performClick();
		idle();
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[FAQ, Service]", Arrays.toString(list.getItems()));
		list.clickOnItem(function);
		idle();
		return Uri.parse(shadowOf(views(ShadowDialog.getLatestDialog(), WebView.class).get(0)).getLastLoadedUrl());
	}

	@Test
	public void buttonOpensTheFunctionsPages() throws Exception {
		init(Xinyd.Mode.MODE_HOVER_BUTTON);
		String uid = register("fay").getUserId();
		startup();
		Xinyd.hoverButtonShow(activity, true, "p1");
		Button button = panel(Button.class);
		assertEquals("Help", button.getText().toString());
		// The "Help" label is cleared after a while, and the test waits for that before using the
		// button.
		waitFor(() -> button.getText().length() == 0);
		Uri page = choose(button, 1);
		// The query is stripped so only the page path is compared.
		assertEquals(base + "service", page.toString().replaceAll("\\?.*", ""));
		assertEquals(uid, page.getQueryParameter("uid"));
		assertEquals("7", page.getQueryParameter("game_id"));
		assertEquals("p1", page.getQueryParameter("player_id"));
		// A new player id is used by pages opened later from the same button.
		Xinyd.setPlayerID("p2");
		assertEquals("p2", choose(button, 0).getQueryParameter("player_id"));
	}

	@Test
	public void noButtonInNormalModeOrBeforeStartup() throws Exception {
		init(Xinyd.Mode.MODE_HOVER_BUTTON);
		Xinyd.hoverButtonShow(activity, true);
		idle();
		// Without startup, hoverButtonShow adds no button even in hover-button mode.
		assertNull(panel(Button.class));
		startup();
		// After startup, normal mode still gives no button.
		init(Xinyd.Mode.MODE_NORMAL);
		Xinyd.hoverButtonShow(activity, true);
		idle();
		assertNull(panel(Button.class));
	}

	@Test
	public void pauseHidesResumeShowsLoginRemoves() throws Exception {
		init(Xinyd.Mode.MODE_HOVER_BUTTON);
		startup();
		Xinyd.hoverButtonShow(activity, false, "p1");
		idle();
		Button button = panel(Button.class);
		Xinyd.xinydOnPause();
		assertEquals(View.GONE, button.getVisibility());
		Xinyd.xinydOnResume();
		assertEquals(View.VISIBLE, button.getVisibility());
		TimeRecordDBManager.recordAdClosed(activity);
		Xinyd.login(new Recorder(), false);
		idle();
		// After login the button is gone from the panel.
		assertNull(panel(Button.class));
	}
}
