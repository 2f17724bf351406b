/*
 * Robolectric tests of the SDK's Facebook features, using the static fields of Graph (me, friends,
 * posts, requests, pageLikes) as the Facebook account and its data. Every listener answer goes
 * into the shared heard list through Heard. next() waits for that list to grow and returns the
 * first new entry, so each test makes one call and then reads one answer. A call that needs a
 * Facebook login starts an authorize activity, and answerFacebook completes it by passing the
 * result to Xinyd.xinydOnActivityResult, as the game's activity would.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Graph;
import com.facebook.Session;
import com.bravalio.platform.android.fb.FacebookInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends SdkTest {

	/**
	 * Shared by every Heard instance; answers are appended in arrival order.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	/** Hears every Facebook listener's answer. */
	private class Heard implements FacebookInterface.OnBindCompleteListener, FacebookInterface.OnUnbindFriendListener,
			FacebookInterface.InviteCompleteListener, FacebookInterface.FbIsBindListener, FacebookInterface.OnFbPublishListener,
			FacebookInterface.OnPublicCompleteListener {
		public void onComplete(String id) {
			heard.add(id);
		}

		/**
		 * Stored as JSON text so a test can compare the whole friend list as one string.
		 */
		public void onComplete(JSONArray friends) {
			heard.add(friends.toString());
		}

		/**
		 * Wrapped in a list so equals compares the ids rather than the array identity.
		 */
		public void onComplete(String[] ids) {
			heard.add(Arrays.asList(ids));
		}

		public void onComplete(boolean isBind) {
			heard.add(isBind);
		}

		public void onComplete(int likeAmount) {
			heard.add(likeAmount);
		}

		/**
		 * The prefix keeps failure messages apart from successful String answers such as ids.
		 */
		public void onFailed(String msg) {
			heard.add("failed: " + msg);
		}
	}

	private Object next() throws Exception {
		// The size is taken when next() is called, and the entry at that index is returned: the
		// first answer added after this point, not the latest one.
		int size = heard.size();
		waitFor(() -> heard.size() > size);
		return heard.get(size);
	}

	@Before
	public void signIn() {
		// Sets the Facebook account that logins sign in as, and empties the collections so a test
		// only sees its own friends, posts and requests.
		Graph.me = "fb_1";
		Graph.friends.clear();
		Graph.posts.clear();
		Graph.requests.clear();
	}

	/** Answers the Facebook login that the SDK started, as the game forwards the result. */
	private void answerFacebook(int resultCode) throws Exception {
		// getNextStartedActivityForResult removes the started login, so each answerFacebook
		// matches exactly one login the SDK began.
		assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		Xinyd.xinydOnActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, resultCode, null);
	}

	@Test
	public void loginWindowsFacebookButton() throws Exception {
		Recorder recorder = new Recorder();
		Dialog window = loginWindow(recorder);
		// Button index 2 is the Facebook button; the window's decor view is hidden while the
		// Facebook login is in front.
		views(window, Button.class).get(2).performClick();
		assertEquals(View.GONE, window.getWindow().getDecorView().getVisibility());
		// A cancelled login shows the window again and delivers no user.
		answerFacebook(Activity.RESULT_CANCELED);
		assertEquals(View.VISIBLE, window.getWindow().getDecorView().getVisibility());
		views(window, Button.class).get(2).performClick();
		answerFacebook(Activity.RESULT_OK);
		waitFor(() -> recorder.user != null);
		assertEquals("Facebook Player", recorder.user.getUserName());
		String uid = recorder.user.getUserId();
		// Cleared so the next waitFor only passes on the second login's user.
		recorder.user = null;
		views(loginWindow(recorder), Button.class).get(2).performClick();
		answerFacebook(Activity.RESULT_OK);
		waitFor(() -> recorder.user != null);
		// Logging in again with the same Facebook account gives the same SDK user id.
		assertEquals(uid, recorder.user.getUserId());
		assertSame(recorder.user, Constant.CURRENT_USER);
	}

	@Test
	public void bindCheckAndUnboundFriends() throws Exception {
		// The newly registered user has no Facebook binding yet, so the check answers false.
		register("hal");
		Xinyd.isUidBindToFb(activity, new Heard());
		assertEquals(false, next());
		Xinyd.bind(activity, new Heard());
		answerFacebook(Activity.RESULT_OK);
		assertEquals("fb_1", next());
		Xinyd.isUidBindToFb(activity, new Heard());
		assertEquals(true, next());
		// A second user binding the same Facebook account fb_1 is refused with a failure message.
		register("ida");
		Xinyd.bind(activity, new Heard());
		answerFacebook(Activity.RESULT_OK);
		assertEquals("failed: facebook user bound to another user", next());
		// fb_1 is both the signed-in Facebook account and already bound, and it is left out of the
		// unbound friends.
		Graph.friends.put("fb_1", "Ann");
		Graph.friends.put("fb_2", "Ben");
		Graph.friends.put("fb_3", "Cid");
		Xinyd.getUnbindFriend(activity, new Heard());
		assertEquals("[{\"id\":\"fb_2\",\"name\":\"Ben\"},{\"id\":\"fb_3\",\"name\":\"Cid\"}]", next());
	}

	@Test
	public void invitesSharesAndPage() throws Exception {
		// The invite answers with the invited ids, and the request reaches Graph with the ids
		// joined by commas in "to".
		Xinyd.invite(activity, new Heard(), new String[] { "fb_2", "fb_3" }, "join me");
		assertEquals(Arrays.asList("fb_2", "fb_3"), next());
		assertEquals("join me", Graph.requests.get(0).getString("message"));
		assertEquals("fb_2,fb_3", Graph.requests.get(0).getString("to"));
		Xinyd.fbShare(activity, "des", "http://link", "msg", "http://img", new Heard());
		assertEquals("fb_1_1", next());
		Bundle post = Graph.posts.get(0);
		assertEquals("des http://link msg http://img", post.getString("description") + " " + post.getString("link") + " "
				+ post.getString("message") + " " + post.getString("picture"));
		// The like count is read from Graph.pageLikes, and an unknown page fails with its path in
		// the message.
		Graph.pageLikes.put("page1", 42);
		Xinyd.getFacebookLikeAmount("page1", new Heard());
		assertEquals(42, next());
		Xinyd.getFacebookLikeAmount("nopage", new Heard());
		assertEquals("failed: unknown path nopage", next());
		// Running the looper with idle() lets any dialog open; an empty URL opens none, so the
		// latest dialog stays the same.
		Dialog before = ShadowDialog.getLatestDialog();
		Xinyd.showFacebookPlatform("", "page1");
		idle();
		assertSame(before, ShadowDialog.getLatestDialog());
		// With a URL, a dialog opens that shows the page's like count and loads that URL in its
		// WebView.
		Xinyd.showFacebookPlatform("https://facebook.example/game", "page1");
		waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).contains("Likes: 42"));
		assertEquals("https://facebook.example/game", shadowOf(views(ShadowDialog.getLatestDialog(), WebView.class).get(0)).getLastLoadedUrl());
	}
}
