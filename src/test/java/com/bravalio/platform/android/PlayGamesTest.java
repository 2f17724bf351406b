/*
 * Tests Google Play Games through the client that initGooglePlayGamesClient stores in Constant.
 * The static GoogleApiClient.accountSignedIn switch decides whether connecting works. The client
 * connects on xinydOnStart and disconnects on xinydOnStop, and achievement unlocks and step
 * increments reach the Games fake. When signed out, the SDK starts an account picker and connects
 * once its result is passed back.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PlayGamesTest extends SdkTest {

	@Test
	public void connectsOnStartAndRecordsAchievements() throws Exception {
		GoogleApiClient.accountSignedIn = true;
		Xinyd.initGooglePlayGamesClient();
		GoogleApiClient client = Constant.googleApiClient;
		Xinyd.unlockGooglePlayGamesAchievement("first_win", -1);
		Xinyd.showDefaultGooglePlayGamesAchievementActivity();
		// These calls come while the client is still connecting.
		assertTrue(client.isConnecting());
		Xinyd.xinydOnStart();
		idle();
		assertTrue(client.isConnected());
		// Game popups are attached to the activity's content view.
		assertSame(activity.findViewById(android.R.id.content), Games.popupView);
		Xinyd.unlockGooglePlayGamesAchievement("first_win", -1);
		Xinyd.unlockGooglePlayGamesAchievement("gems", 3);
		// Step increments add up, 3 + 3 = 6, and an achievement with an empty id is ignored.
		Xinyd.unlockGooglePlayGamesAchievement("gems", 3);
		Xinyd.unlockGooglePlayGamesAchievement("", 3);
		assertTrue(Games.Achievements.unlocked.contains("first_win"));
		assertEquals(6, (int) Games.Achievements.steps.get("gems"));
		assertFalse(Games.Achievements.steps.containsKey(""));
		Xinyd.showDefaultGooglePlayGamesAchievementActivity();
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		// The achievements screen opens with request code 74832.
		assertEquals(74832, shown.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
		Xinyd.xinydOnStop();
		assertFalse(client.isConnected());
	}

	@Test
	public void signedOutPicksAnAccountThenConnects() throws Exception {
		GoogleApiClient.accountSignedIn = false;
		Xinyd.initGooglePlayGamesClient();
		Xinyd.xinydOnStart();
		idle();
		assertFalse(Constant.googleApiClient.isConnected());
		// When signed out, the client does not connect and the account picker opens with request
		// code 74833.
		assertEquals(74833, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// Another onStart while the picker is open does not start connecting again.
		Xinyd.xinydOnStart();
		assertFalse(Constant.googleApiClient.isConnecting());
		GoogleApiClient.accountSignedIn = true;
		// Passing back RESULT_OK for 74833 connects once the account is signed in.
		Xinyd.xinydOnActivityResult(74833, Activity.RESULT_OK, null);
		idle();
		assertTrue(Constant.googleApiClient.isConnected());
	}
}
