/*
 * Drives LoginScreen and MainScreen against the test server. The start screen should sign in and
 * open MainScreen, and a stopped server should give the error toast. Each challenge state should
 * open its own screen, and a random challenge should need another signed-in player. row and text
 * read the rows built by MainScreen.addChallenge, and id takes the challenge id out of a create
 * reply.
 */
package com.dalrarel.hashtaggedin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.widget.FriendPickerFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends Screens {
	private static View row(MainScreen main, int i) {
		// Rows sit in challengesLayout in the order of the server's list, so index i is the i-th
		// challenge.
		return ((LinearLayout) main.findViewById(R.id.challengesLayout)).getChildAt(i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String id(String reply) throws Exception {
		return new JSONObject(reply).getJSONObject("challenge").getString("id");
	}

	@Test
	public void theStartSignsIn() throws Exception {
		String bea = login(BEA, "Bea");
		String reply = create(bea, BEA, ANA, "3");
		answer(reply, BEA, bea, 1, 3);
		String ana = login(ANA, "Ana");
		answer(play(ana, id(reply), ANA), ANA, ana, 0, 3);
		// Starts LoginScreen with an empty intent and expects MainScreen to be the next activity
		// once the Facebook and server steps finish.
		MainScreen main = next(start(LoginScreen.class, new Intent()), MainScreen.class);
		assertEquals("Ana", text(main, R.id.loggedUserName));
		// The 55 coins come from the list getChallenges loaded, and facebook below forwards the
		// same value.
		assertEquals("55", text(main, R.id.loggedUserCoins));
		assertEquals("Bea", text(row(main, 0), R.id.OpponentNameView));
		assertEquals("0", text(row(main, 0), R.id.Player1ScoreView));
		assertEquals("1", text(row(main, 0), R.id.Player2ScoreView));

		main.facebook(null);
		Intent friends = started(main, FacebookFriends.class);
		assertEquals(ANA, friends.getStringExtra("IDuser"));
		assertEquals("55", friends.getStringExtra("current_coins"));
		// The default of true makes this check fail unless the extra was explicitly set to false.
		assertEquals(false, friends.getBooleanExtra(FriendPickerFragment.MULTI_SELECT_BUNDLE_KEY, true));
	}

	@Test
	public void aFailedConnectionShowsTheError() {
		// With the server stopped, the login task returns null, so the toast shows and no screen
		// starts.
		server.stop();
		LoginScreen login = start(LoginScreen.class, new Intent());
		assertEquals(login.getString(R.string.ConnectionError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void eachRowOpensByItsState() throws Exception {
		String ana = login(ANA, "Ana"), bea = login(BEA, "Bea");
		String result = create(ana, ANA, BEA, "3");
		answer(result, ANA, ana, 1, 3);
		answer(play(bea, id(result), BEA), BEA, bea, 0, 3);
		// The five setups appear as rows 0 to 4 in creation order. They are the finished challenge
		// with Bea, Ana against 1003, Dan against Ana, Eve against Ana after Ana played, and Ana
		// against 1006 after Ana answered.
		String resume = create(ana, ANA, "1003", "3");
		String dan = login("1004", "Dan");
		answer(create(dan, "1004", ANA, "3"), "1004", dan, 0, 3);
		String eve = login("1005", "Eve");
		String newMatch = create(eve, "1005", ANA, "3");
		answer(newMatch, "1005", eve, 0, 3);
		answer(play(ana, id(newMatch), ANA), ANA, ana, 0, 3);
		answer(create(ana, ANA, "1006", "3"), ANA, ana, 0, 3);

		MainScreen main = start(MainScreen.class, extras("meID", ANA, "meName", "Ana", "token", ana));
		// Row 0 is the finished challenge with Bea; its button opens MatchDefVicPrev, which shows
		// 1 and 0.
		assertEquals("1", text(row(main, 0), R.id.Player1ScoreView));
		row(main, 0).findViewById(R.id.buttonChallengeCreateView).performClick();
		MatchDefVicPrev previous = next(main, MatchDefVicPrev.class);
		assertEquals(main.getString(R.string.PreviousMatchWin), text(previous, R.id.textView2));
		assertEquals("1", text(previous, R.id.TextView02));
		assertEquals("0", text(previous, R.id.TextView01));
		previous.findViewById(R.id.buttonanswerinco).performClick();
		assertEquals(id(result), started(previous, ChallengeScores.class).getStringExtra("id_challenge"));

		row(main, 1).findViewById(R.id.buttonChallengeCreateView).performClick();
		Intent scores = started(main, ChallengeScores.class);
		// Row 1, the resume state, passes the lower-case meID and the stored result that holds
		// that challenge.
		assertEquals("PREV21", scores.getStringExtra("from"));
		assertEquals(ANA, scores.getStringExtra("meID"));
		assertEquals(id(resume), new JSONObject(scores.getStringExtra("result")).getJSONObject("challenge").getString("id"));

		String[] from = {"PREV1", "PREV22"};
		for (int i = 2; i < 4; i++) {
			row(main, i).findViewById(R.id.buttonChallengeCreateView).performClick();
			scores = started(main, ChallengeScores.class);
			assertEquals(from[i - 2], scores.getStringExtra("from"));
			assertEquals(ANA, scores.getStringExtra("MeID"));
			// i 2 gives 1004 with PREV1, the play state; i 3 gives 1005 with PREV22, the new_match
			// state.
			assertEquals("100" + (i + 2), scores.getStringExtra("OpID"));
			assertEquals(ana, scores.getStringExtra("token"));
		}

		assertEquals(main.getString(R.string.waiting), text(row(main, 4), R.id.buttonChallengeCreateView));
		row(main, 4).findViewById(R.id.buttonChallengeCreateView).performClick();
		// The waiting row shows the waiting label and starts nothing when clicked.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aRandomChallengeNeedsAnotherPlayer() throws Exception {
		MainScreen main = start(MainScreen.class, extras("meID", ANA, "meName", "Ana", "token", login(ANA, "Ana")));
		main.random(null);
		CountrySelect countries = next(main, CountrySelect.class);
		((LinearLayout) countries.findViewById(R.id.countrysLayout)).getChildAt(0).findViewById(R.id.challengebutton).performClick();
		countries.heart(null);
		Select_heart heart = next(countries, Select_heart.class);
		heart.play(null);
		idle();
		// With Ana the only signed-in player, the server's message appears as the toast and no
		// game starts.
		assertEquals("No more players to play", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(heart).getNextStartedActivity());

		// Once Bea has signed in, the same heart screen can start a game against her.
		login(BEA, "Bea");
		heart.play(null);
		idle();
		JSONObject result = new JSONObject(started(heart, GameScreen.class).getStringExtra("result"));
		assertEquals(BEA, result.getJSONObject("challenge").getString("player_two"));
		// The question's country id equals the one row 0 produced in CountrySelectTest.
		assertEquals("23424747", result.getJSONObject("question").getJSONObject("country").getString("id"));
	}
}
