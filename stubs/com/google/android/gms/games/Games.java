package com.google.android.gms.games;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play Games: achievements are recorded here, per achievement id. As the
 * service does, each call throws IllegalStateException while the client is not connected.
 */
public class Games {

	public static final String API = "games";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static View popupView;

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static void setViewForPopups(GoogleApiClient client, View view) {
		checkConnected(client);
		popupView = view;
	}

	public static class Achievements {

		public static final Set<String> unlocked = new HashSet<String>();
		/** Achievement id to the steps added up. */
		public static final Map<String, Integer> steps = new HashMap<String, Integer>();

		public static void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			unlocked.add(id);
		}

		/**
		 * No cap here; Google's stops at the achievement's total and unlocks it.
		 */
		public static void increment(GoogleApiClient client, String id, int numSteps) {
			checkConnected(client);
			steps.put(id, (steps.containsKey(id) ? steps.get(id) : 0) + numSteps);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}
}
