/*
 * Drives Select_heart against the game server that Screens starts fresh for each test: one test
 * plays a five-life friend challenge through to GameScreen, the other checks that each refusal
 * shows its toast, opens nothing, and leaves play usable for a later try.
 */
package com.dalrarel.hashtaggedin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SelectHeartTest extends Screens {
	private static Select_heart against(String opponent, String token) {
		return start(Select_heart.class, extras("MeID", ANA, "MeName", "Ana", "OpID", opponent, "OpName", "Bea",
				"id_challenge", "None", "nm", "false", "token", token, "current_coins", "50", "country", "[23424747]"));
	}

	@Test
	public void fiveLivesAgainstAFriendOpenTheGame() throws Exception {
		Select_heart screen = against(BEA, login(ANA, "Ana"));
		screen.five(null);
		screen.play(null);
		// idle runs the work queued on the main looper, so that the started screen is read only
		// after the screen has handled the reply.
		idle();
		JSONObject result = new JSONObject(started(screen, GameScreen.class).getStringExtra("result"));
		assertEquals(BEA, result.getJSONObject("challenge").getString("player_two"));
		assertEquals("5", result.getJSONObject("match").getString("challenger_life"));
		assertEquals("23424747", result.getJSONObject("question").getJSONObject("country").getString("id"));
	}

	/** Plays and checks that the refusal's toast shows and that no screen opens. */
	private static void refused(Select_heart screen, String toast) {
		screen.play(null);
		idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void refusalsLeavePlayUsable() throws Exception {
		String token = login(ANA, "Ana");
		Select_heart random = start(Select_heart.class, extras("MeID", ANA, "MeName", "Ana", "token", token, "current_coins", "50")
				.putExtra("random", true));
		// Ana is the only user that the fresh server knows at this point, so no random opponent
		// can be found.
		refused(random, "No more players to play");

		create(token, ANA, BEA, "3");
		Select_heart friend = against(BEA, token);
		refused(friend, friend.getString(R.string.UserChaExist));

		create(token, ANA, "2001", "10");
		create(token, ANA, "2002", "10");
		// Under the server's prices the two ten-life challenges cost Ana 20 coins each, which
		// leaves 10 of her 50; ten lives at 20 coins are then refused, while three lives are free
		// and succeed on the same screen.
		Select_heart poor = against("1003", token);
		poor.ten(null);
		refused(poor, poor.getString(R.string.NoCoins));
		poor.three(null);
		poor.play(null);
		idle();
		Intent game = started(poor, GameScreen.class);
		assertEquals(ANA, game.getStringExtra("meID"));
	}
}
