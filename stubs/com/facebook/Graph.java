package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's graph: the signed-in user (by default one with no friends), the
 * friends, pages with like counts, feed posts and app requests, in memory. Tests fill and read it
 * through these fields.
 */
public class Graph {

	public static String me = "fb_1";
	public static final Map<String, String> users = new HashMap<String, String>();
	/** The signed-in user's friends, id to name. */
	public static final Map<String, String> friends = new LinkedHashMap<String, String>();
	public static final Map<String, Integer> pageLikes = new HashMap<String, Integer>();
	public static final List<Bundle> posts = new ArrayList<Bundle>();
	public static final List<Bundle> requests = new ArrayList<Bundle>();

	static {
		users.put(me, "Facebook Player");
	}

	static Response answer(String path, Bundle params, HttpMethod method) {
		try {
			JSONObject result = new JSONObject();
			if (path.equals("me")) {
				result.put("id", me).put("name", users.get(me));
			} else if (path.equals("me/friends")) {
				JSONArray data = new JSONArray();
				for (Map.Entry<String, String> friend : friends.entrySet()) {
					data.put(new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
				}
				result.put("data", data);
			} else if (path.equals("me/feed") && method == HttpMethod.POST) {
				posts.add(params);
				result.put("id", me + "_" + posts.size());
			} else if (path.equals("apprequests") && method == HttpMethod.POST) {
				requests.add(params);
				result.put("request", requests.size()).put("to", params.getString("to"));
			} else if (pageLikes.containsKey(path)) {
				result.put("id", path).put("likes", pageLikes.get(path));
			} else {
				return new Response(null, "unknown path " + path);
			}
			return new Response(result, null);
		} catch (JSONException e) {
			return new Response(null, e.toString());
		}
	}
}
