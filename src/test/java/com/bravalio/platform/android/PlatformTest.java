/*
 * Tests the data that startup loads from the test server, and the reports the SDK sends about
 * players, servers and level-ten players. The server's records (users, players, levelTenReports)
 * are read back to check what arrived. It also checks that startup finishes and server lookups
 * fail with the network error when the server is down.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PlatformTest extends SdkTest {

	@Test
	public void startupDeliversAdFunctionsAndHelperPicture() throws Exception {
		Xinyd.startup();
		// isStartUpFinished marks the end of startup, whether the server answered or not.
		waitFor(() -> Constant.isStartUpFinished);
		assertEquals(120, Constant.platformGameAdPic.getWidth());
		assertEquals(base + "ad?game_id=7", Constant.platformGameAdLinkUrl);
		// The function names keep the order in which the server sent them.
		assertEquals(Arrays.asList("FAQ", "Service"), new ArrayList<String>(Constant.founctionMap.keySet()));
		assertEquals(base + "helper.png", Constant.helper_picture);
		assertEquals(1, Constant.helper_picture_version);
	}

	@Test
	public void startupFinishesWithoutTheServer() throws Exception {
		platform.stop();
		Xinyd.startup();
		waitFor(() -> Constant.isStartUpFinished);
		// With no server, no ad picture is loaded.
		assertNull(Constant.platformGameAdPic);
	}

	@Test
	public void playerAndServerReports() throws Exception {
		String uid = register("bob").getUserId();
		// Both the camel-case and the underscore forms report a player.
		Xinyd.createPlayer(3, "p1", "Knight");
		Xinyd.create_player(4, "p2", "Mage");
		Xinyd.playLevelTenTracking(uid, "3", "p1", "Knight", "1200");
		// Each server selection is added to the user's server list on the test server.
		Xinyd.selectServer(5);
		waitFor(() -> platform.users.get(uid).servers.size() == 1);
		Xinyd.select_server(3, "c9");
		waitFor(() -> platform.users.get(uid).servers.size() == 2);
		Xinyd.select_server(5);
		Xinyd.selectServer(5, "c1");
		waitFor(() -> platform.players.size() == 2 && platform.levelTenReports.size() == 1);
		assertEquals("5", Constant.CURRENT_SERVER);
		assertEquals("Knight", platform.levelTenReports.get(0).get("player_name"));
		assertEquals("1200", platform.levelTenReports.get(0).get("exp"));
		List<String> names = Arrays.asList(platform.players.get(0).get("player_name"), platform.players.get(1).get("player_name"));
		// The player names are checked without regard to the order in which the reports arrived.
		assertEquals(true, names.contains("Knight") && names.contains("Mage"));
		List<Object> heard = new ArrayList<Object>();
		Xinyd.GetPlayerServerListener listener = new Xinyd.GetPlayerServerListener() {
			@Override
			public void onComplete(ArrayList<Integer> serverList) {
				heard.add(serverList);
			}

			@Override
			public void onFailed(int net_state, String tip_msg) {
				heard.add(net_state + ":" + tip_msg);
			}
		};
		Xinyd.getLastLoginUserPlayedServer(listener);
		waitFor(() -> heard.size() == 1);
		// The server list puts 5 before 3 and holds 5 only once, although 5 was selected three
		// times.
		assertEquals(Arrays.asList(5, 3), heard.get(0));
		platform.stop();
		Xinyd.getLastLoginUserPlayedServer(listener);
		waitFor(() -> heard.size() == 2);
		// With the server stopped, the listener gets state -1 and the network error message.
		assertEquals("-1:Network error, please try again.", heard.get(1));
	}
}
