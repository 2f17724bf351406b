/*
 * Wraps the Facebook session for the SDK through one shared instance. Login type 0 signs the
 * Facebook user in through the platform's fb_login, and type 1 binds it with bind_fb; the other
 * methods make graph or platform calls and hand the result to the listener passed in. Work is
 * chained through callbacks: the session's status callback runs a graph "me" request, whose result
 * feeds a platform request, whose answer reaches the listener. The activity given to getInstance
 * is used to open sessions and deliver results, and a started login finishes only when the host
 * calls onActivityResult.
 */
package com.bravalio.platform.android.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's Facebook work: login and bind through the Facebook session, and the graph and
 * platform calls behind Xinyd's Facebook methods.
 */
public class FacebookFunction {

	/**
	 * Created by the first getInstance with a context; getInstance() without one returns null
	 * before that.
	 */
	private static FacebookFunction instance;

	private Activity activity;
	private Xinyd.XydLoginListener loginListener;
	private FacebookInterface.OnBindCompleteListener bindListener;
	private FacebookInterface.OnUnbindFriendListener unbindFriendListener;
	/** A login or bind started here is waiting for the session's activity result. */
	private boolean waiting = false;

	private interface ResultListener {
		void onResult(JSONObject result);
	}

	public static FacebookFunction getInstance(Context context) {
		if (instance == null) {
			instance = new FacebookFunction();
		}
		// Overwritten on each call, so the latest caller's activity is used for later sessions and
		// results. A context that isn't an Activity fails this cast.
		instance.activity = (Activity) context;
		return instance;
	}

	public static FacebookFunction getInstance() {
		return instance;
	}

	public void setBindListener(FacebookInterface.OnBindCompleteListener listener) {
		bindListener = listener;
	}

	public void setUnbindFriendListener(FacebookInterface.OnUnbindFriendListener listener) {
		unbindFriendListener = listener;
	}

	/**
	 * Opens the Facebook session and reads its user. Type 0 logs that user in to the platform;
	 * type 1 binds it to the current user.
	 */
	public void login(Xinyd.XydLoginListener listener, final int type) {
		// Kept in a field, so the status callback, which fires later, reports to the listener of
		// the latest login.
		loginListener = listener;
		waiting = true;
		final FacebookInterface.FailListener failure = new FacebookInterface.FailListener() {
			@Override
			public void onFailed(String msg) {
				// Type 0 failures go to the login listener with state -1, type 1 failures to the
				// bind listener. A failure is skipped when its listener is missing.
				if (type == 0 && loginListener != null) {
					loginListener.onFail(-1, msg);
				} else if (type == 1 && bindListener != null) {
					bindListener.onFailed(msg);
				}
			}
		};
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Cleared on any status, so activity results stop being forwarded once the session
				// has answered.
				waiting = false;
				// A session that didn't open fails, with its state's name as the message.
				if (!session.isOpened()) {
					failure.onFailed(String.valueOf(state));
					return;
				}
				graph("me", null, HttpMethod.GET, failure, new ResultListener() {
					@Override
					public void onResult(JSONObject me) {
						final String fbId = me.optString("id");
						HashMap<String, String> payload = XinydUtils.userPayload();
						payload.put("fb_id", fbId);
						payload.put("fb_name", me.optString("name"));
						if (type == 0) {
							XinydUtils.requestAsync("fb_login", payload, new XinydUtils.AnswerListener() {
								@Override
								public void onAnswer(JSONObject answer) {
									// The platform's answer goes to loginAnswer with the listener
									// saved for this login.
									XinydUtils.loginAnswer(loginListener, answer);
								}
							});
						} else {
							platform("bind_fb", payload, failure, new ResultListener() {
								@Override
								public void onResult(JSONObject answer) {
									// Success reports the Facebook id that was bound.
									bindListener.onComplete(fbId);
								}
							});
						}
					}
				});
			}
		});
	}

	/**
	 * The Facebook friends that are bound to no platform user.
	 */
	public void getUnbindFriends() {
		graph("me/friends", null, HttpMethod.GET, unbindFriendListener, new ResultListener() {
			@Override
			public void onResult(JSONObject friends) {
				HashMap<String, String> payload = XinydUtils.userPayload();
				// The friend array travels as its JSON text; a missing data array sends "null".
				payload.put("friends", String.valueOf(friends.optJSONArray("data")));
				platform("unbind_friends", payload, unbindFriendListener, new ResultListener() {
					@Override
					public void onResult(JSONObject answer) {
						unbindFriendListener.onComplete(answer.optJSONArray("friends"));
					}
				});
			}
		});
	}

	public void inviteFriends(String[] ids, final FacebookInterface.InviteCompleteListener listener, String msg) {
		Bundle params = new Bundle();
		// Ids are joined with commas, so {"a","b"} is sent as "a,b"; the answer's to field is
		// split back the same way.
		params.putString("to", TextUtils.join(",", ids));
		params.putString("message", msg);
		graph("apprequests", params, HttpMethod.POST, listener, new ResultListener() {
			@Override
			public void onResult(JSONObject request) {
				if (listener != null) {
					// A missing to field splits into one empty string.
					listener.onComplete(request.optString("to").split(","));
				}
			}
		});
	}

	public void isUidBindToFb(String uid, final FacebookInterface.FbIsBindListener listener) {
		HashMap<String, String> payload = XinydUtils.userPayload();
		payload.put("uid", uid);
		platform("is_bind_fb", payload, listener, new ResultListener() {
			@Override
			public void onResult(JSONObject answer) {
				// A missing is_bind reads as false.
				listener.onComplete(answer.optBoolean("is_bind"));
			}
		});
	}

	public void share(String des, String link, String msg, String img_link, final FacebookInterface.OnFbPublishListener listener) {
		Bundle params = new Bundle();
		params.putString("description", des);
		params.putString("link", link);
		params.putString("message", msg);
		params.putString("picture", img_link);
		graph("me/feed", params, HttpMethod.POST, listener, new ResultListener() {
			@Override
			public void onResult(JSONObject post) {
				listener.onComplete(post.optString("id"));
			}
		});
	}

	public void getFacebookLikedAmount(String pageId, final FacebookInterface.OnPublicCompleteListener listener) {
		Bundle params = new Bundle();
		params.putString("fields", "likes");
		graph(pageId, params, HttpMethod.GET, listener, new ResultListener() {
			@Override
			public void onResult(JSONObject page) {
				// A page without likes reports 0.
				listener.onComplete(page.optInt("likes"));
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded only while a login or bind waits and a session exists; otherwise results are
		// ignored here.
		if (waiting && Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * A graph request of the active session; a failure goes to the fail listener, if any.
	 */
	private void graph(String path, Bundle params, HttpMethod method, final FacebookInterface.FailListener fail, final ResultListener then) {
		new Request(Session.getActiveSession(), path, params, method, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// A response without a graph object counts as a failure; with no fail listener it
				// is dropped.
				if (response.getGraphObject() != null) {
					then.onResult(response.getGraphObject());
				} else if (fail != null) {
					fail.onFailed(response.getError());
				}
			}
		}).executeAsync();
	}

	/**
	 * A platform request; an answer other than success goes to the fail listener.
	 */
	private void platform(String action, HashMap<String, String> payload, final FacebookInterface.FailListener fail, final ResultListener then) {
		XinydUtils.requestAsync(action, payload, new XinydUtils.AnswerListener() {
			@Override
			public void onAnswer(JSONObject answer) {
				// Error code 0 is success; anything else goes to the fail listener with errorMsg's
				// text.
				if (XinydUtils.errorCode(answer) == 0) {
					then.onResult(answer);
				} else {
					fail.onFailed(XinydUtils.errorMsg(answer));
				}
			}
		});
	}
}
