/*
 * Reports a player reaching level ten by posting the SDK's user payload plus uid, server, player
 * id and name, and experience as the level_ten action. It passes no answer handler, so the result
 * is not looked at.
 */
package com.bravalio.platform.android;

import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;

/**
 * Reports of a player's progress to the platform.
 */
class XinydTracking {

	static void playerLevelTenTracking(String sdkUserId, String server, String playerId, String playerName, String exp) {
		HashMap<String, String> payload = XinydUtils.userPayload();
		payload.put("uid", sdkUserId);
		payload.put("server_id", server);
		payload.put("player_id", playerId);
		payload.put("player_name", playerName);
		payload.put("exp", exp);
		XinydUtils.requestAsync("level_ten", payload, null);
	}
}
