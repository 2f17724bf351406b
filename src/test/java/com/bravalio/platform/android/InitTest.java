/*
 * Tests Xinyd's setup and global settings, reading their effects from the static Constant fields.
 * It covers both init forms, the exception thrown by calls made before init, language and mode
 * changes, the debug log of the current user, and lifecycle calls passed to the current CN
 * channel. Some tests set Constant fields directly, such as isInitFinished and CURRENT_CNCHANNEL,
 * to reach a state.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.facebook.UiLifecycleHelper;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.utility.XinydUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class InitTest extends SdkTest {

	@Test
	public void initInBothFormsAndCallsBeforeInitThrow() throws Exception {
		init(Xinyd.Mode.MODE_HOVER_BUTTON);
		assertEquals(Xinyd.Mode.MODE_HOVER_BUTTON, Constant.mode);
		assertEquals("client", Constant.clientID);
		assertEquals(activity.getPackageName(), Constant.channel);
		assertTrue(Constant.platformURL.startsWith("http://127.0.0.1:"));
		// Clearing this flag makes the SDK act as if init never ran, so guarded calls throw.
		Constant.isInitFinished = false;
		assertThrows(XinydCallMethodBeforeInitException.class, Xinyd::startup);
		assertThrows(XinydCallMethodBeforeInitException.class, () -> Xinyd.setLanguage(Xinyd.Language.LANG_ZH_CN));
		// The unknown language code "xx_XX" gives LANG_DEFAULT, and this init form leaves the mode
		// at MODE_NORMAL.
		Xinyd.init(activity, 8, "xx_XX", 2, "c2", "s2", false);
		assertEquals(Xinyd.Mode.MODE_NORMAL, Constant.mode);
		assertEquals(Xinyd.Language.LANG_DEFAULT, Constant.language);
		assertEquals(activity.getPackageName(), Constant.resPackageName);
		assertEquals(8, Constant.gameID);
	}

	@Test
	public void settings() throws Exception {
		// The default language gives the English word.
		assertEquals("Login", XinydUtils.getWords("login"));
		Xinyd.setLanguage(Xinyd.Language.LANG_ZH_CN);
		assertEquals("登录", XinydUtils.getWords("login"));
		// LANG_KR returns the same word as LANG_ZH_CN.
		Xinyd.setLanguage(Xinyd.Language.LANG_KR);
		assertEquals("登录", XinydUtils.getWords("login"));
		// A key with no entry is returned unchanged.
		assertEquals("no such key", XinydUtils.getWords("no such key"));
		init(Xinyd.Mode.MODE_HOVER_BUTTON);
		// Switching to MODE_CN_CHANNEL leaves the mode as it was, while switching to MODE_NORMAL
		// takes effect.
		Xinyd.setMode(Xinyd.Mode.MODE_CN_CHANNEL);
		assertEquals(Xinyd.Mode.MODE_HOVER_BUTTON, Constant.mode);
		Xinyd.setMode(Xinyd.Mode.MODE_NORMAL);
		assertEquals(Xinyd.Mode.MODE_NORMAL, Constant.mode);
		assertEquals(7, Xinyd.getSDKVersion());
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// Dialogs opened after setActivity use the new activity as their base context.
		Xinyd.setActivity(other);
		loginWindow(new Recorder());
		assertSame(other, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void debugModeAndCurrentUser() throws Exception {
		// With debug mode off, nothing is logged under the "Xinyd" tag.
		Xinyd.setDebugMode(false);
		Xinyd.showCurrentUserEntity();
		assertTrue(ShadowLog.getLogsForTag("Xinyd").isEmpty());
		Xinyd.setDebugMode(true);
		Xinyd.showCurrentUserEntity();
		assertEquals("current user is null", ShadowLog.getLogsForTag("Xinyd").get(0).msg);
		String uid = register("amy").getUserId();
		Xinyd.showCurrentUserEntity();
		// The user entry is logged under its own tag and starts with the id and the name.
		assertTrue(ShadowLog.getLogsForTag("XinydUser").get(0).msg.startsWith("user_id:" + uid + ",user_name:amy"));
	}

	@Test
	public void lifecycleReachesTheGamesChannel() throws Exception {
		// The first onCreate creates the Facebook UiLifecycleHelper; a later onCreate keeps the
		// same one.
		Xinyd.xinydOnCreate(null);
		UiLifecycleHelper helper = Constant.uiLifecycleHelper;
		assertNotNull(helper);
		List<String> calls = new ArrayList<String>();
		// The proxy records the name of every method called on the channel. The ternary always
		// returns null, which suits void methods.
		Constant.CURRENT_CNCHANNEL = (CNChannel) Proxy.newProxyInstance(CNChannel.class.getClassLoader(),
				new Class<?>[] { CNChannel.class }, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
		// Outside MODE_CN_CHANNEL, lifecycle calls are not passed to the channel.
		Xinyd.xinydOnResume();
		assertTrue(calls.isEmpty());
		init(Xinyd.Mode.MODE_CN_CHANNEL);
		Xinyd.xinydOnCreate(null);
		assertSame(helper, Constant.uiLifecycleHelper);
		// The xinyd-prefixed forms reach the channel in call order, including onNewIntent.
		Xinyd.xinydOnStart();
		Xinyd.xinydOnResume();
		Xinyd.xinydOnPause();
		Xinyd.xinydOnStop();
		Xinyd.xinydOnDestroy();
		Xinyd.xinydOnRestart();
		Xinyd.xinydOnBackPressed();
		Xinyd.xinydOnNewIntent(new Intent());
		// The forms that take an activity reach the channel too; they have no onNewIntent.
		Xinyd.onCreate(activity);
		Xinyd.onStart(activity);
		Xinyd.onResume(activity);
		Xinyd.onPause(activity);
		Xinyd.onStop(activity);
		Xinyd.onDestroy(activity);
		Xinyd.onRestart(activity);
		Xinyd.onBackPressed(activity);
		List<String> forms = Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy", "onRestart", "onBackPressed");
		List<String> expected = new ArrayList<String>(forms);
		expected.add("onNewIntent");
		expected.addAll(forms);
		assertEquals(expected, calls);
		// Without init, the xinyd form throws, while the activity form neither throws nor reaches
		// the channel, so the call count stays the same.
		Constant.isInitFinished = false;
		assertThrows(XinydCallMethodBeforeInitException.class, Xinyd::xinydOnResume);
		Xinyd.onResume(activity);
		assertEquals(expected.size(), calls.size());
	}
}
