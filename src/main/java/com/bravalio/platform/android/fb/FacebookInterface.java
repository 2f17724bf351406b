package com.bravalio.platform.android.fb;

import org.json.JSONArray;

/**
 * The listeners of Xinyd's Facebook calls: each hears of completion or failure.
 */
public interface FacebookInterface {

	/**
	 * Every listener below extends this, so each call also reports failure here, with a message.
	 */
	interface FailListener {
		void onFailed(String msg);
	}

	interface OnBindCompleteListener extends FailListener {
		void onComplete(String fbId);
	}

	interface OnUnbindFriendListener extends FailListener {
		/**
		 * @param friends the friends (id and name) who are bound to no user
		 */
		void onComplete(JSONArray friends);
	}

	interface InviteCompleteListener extends FailListener {
		void onComplete(String[] invitedIds);
	}

	interface FbIsBindListener extends FailListener {
		void onComplete(boolean isBind);
	}

	interface OnFbPublishListener extends FailListener {
		void onComplete(String postId);
	}

	/**
	 * FacebookWindow uses this to receive the page's like count.
	 */
	interface OnPublicCompleteListener extends FailListener {
		void onComplete(int likeAmount);
	}
}
