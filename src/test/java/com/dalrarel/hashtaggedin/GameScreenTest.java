/*
 * Exercises GameScreen against the test server. newGame signs in Ana and Bea and lets Ana create a
 * challenge with lifes 3. Each test starts GameScreen with a server reply as its result extra and
 * answers through tap and the Robolectric dialog and looper shadows. It then checks the views or
 * the extras of the next started activity. formatValue is checked directly.
 */
package com.dalrarel.hashtaggedin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameScreenTest extends Screens {
	/**
	 * Ids of the per-row marks in the answer dialog, in the same order as the question's hashtags.
	 */
	private static final int[] CHECKS = {R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4};
	/**
	 * Set by newGame and read by later steps of the same test, so newGame must run first.
	 */
	private String ana, bea, reply;

	private GameScreen game(String result, String meID, String token) {
		return start(GameScreen.class, extras("result", result, "meID", meID, "token", token));
	}

	private GameScreen newGame() throws Exception {
		ana = login(ANA, "Ana");
		bea = login(BEA, "Bea");
		reply = create(ana, ANA, BEA, "3");
		return game(reply, ANA, ana);
	}

	/** Taps the hashtag of the question with that id. */
	private static void tap(GameScreen screen, String id) throws Exception {
		ViewGroup hashes = (ViewGroup) screen.findViewById(R.id.hashLayout);
		// Reads the question from the screen's own result extra, so it works for any screen
		// started through game.
		JSONArray hashtags = new JSONObject(screen.getIntent().getStringExtra("result")).getJSONObject("question").getJSONArray("hashtags");
		// Relies on row i of hashLayout showing hashtag i, which theQuestionShows checks; an id
		// not in the list clicks nothing.
		for (int i = 0; i < hashtags.length(); i++) {
			if (hashtags.getJSONObject(i).getString("id").equals(id)) {
				hashes.getChildAt(i).findViewById(R.id.hash).performClick();
			}
		}
		// Runs pending work after the click so callers can read the dialog or toast it produced.
		idle();
	}

	private static String question(String result) throws Exception {
		return new JSONObject(result).getJSONObject("question").toString();
	}

	private static AlertDialog dialog() {
		// The latest dialog any screen showed; tests call this right after the step that should
		// open it.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void theQuestionShows() throws Exception {
		GameScreen screen = newGame();
		ImageView flag = (ImageView) screen.findViewById(R.id.imageView1);
		assertEquals(R.drawable.argentina, shadowOf(flag.getDrawable()).getCreatedFromResId());
		assertEquals("3", text(screen, R.id.lifes));
		assertEquals("0", text(screen, R.id.points));
		assertEquals("Ana", text(screen, R.id.spacerText));
		assertEquals("Bea", text(screen, R.id.nameTwoView));
		JSONArray hashtags = new JSONObject(reply).getJSONObject("question").getJSONArray("hashtags");
		ViewGroup hashes = (ViewGroup) screen.findViewById(R.id.hashLayout);
		assertEquals(4, hashes.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(hashtags.getJSONObject(i).getString("name"), ((TextView) hashes.getChildAt(i).findViewById(R.id.hash)).getText().toString());
		}
		// An empty country list gives the worldwide flag, unlike the argentina flag of the default
		// challenge.
		String world = call("POST", "/challenges/None/create_new/", ana,
				"{\"player_one\":\"" + ANA + "\",\"player_two\":\"1003\",\"lifes\":\"3\",\"country\":\"[]\"}");
		flag = (ImageView) game(world, ANA, ana).findViewById(R.id.imageView1);
		assertEquals(R.drawable.worldwide, shadowOf(flag.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aRightAnswerGoesOnToTheNextQuestion() throws Exception {
		GameScreen screen = newGame();
		tap(screen, hashtag(new JSONObject(reply).getJSONObject("question"), true));
		dialog().findViewById(R.id.buttonanswercore).performClick();
		GameScreen next = next(screen, GameScreen.class);
		assertEquals("1", text(next, R.id.points));
		// The next GameScreen instance shows one point and carries a different question in its
		// result extra.
		assertNotEquals(question(reply), question(next.getIntent().getStringExtra("result")));
	}

	@Test
	public void aWrongAnswerMarksTheChosenRow() throws Exception {
		GameScreen screen = newGame();
		JSONObject question = new JSONObject(reply).getJSONObject("question");
		String wrong = hashtag(question, false);
		tap(screen, wrong);
		AlertDialog dialog = dialog();
		assertEquals(screen.getString(R.string.incorrectanswer), ((TextView) dialog.findViewById(R.id.selectlife)).getText().toString());
		for (int i = 0; i < 4; i++) {
			boolean chosen = question.getJSONArray("hashtags").getJSONObject(i).getString("id").equals(wrong);
			// Only the tapped wrong row shows its mark; the other three are GONE, not INVISIBLE.
			assertEquals(chosen ? View.VISIBLE : View.GONE, dialog.findViewById(CHECKS[i]).getVisibility());
		}
		dialog.findViewById(R.id.buttonanswerinco).performClick();
		assertEquals("2", text(next(screen, GameScreen.class), R.id.lifes));
	}

	@Test
	public void anErrorReplyToAnAnswerClosesTheScreen() throws Exception {
		newGame();
		// newGame creates a real challenge, but this screen is started with token stale. The
		// answer request fails, so the screen shows ConnectionError and finishes.
		GameScreen screen = game(reply, ANA, "stale");
		tap(screen, hashtag(new JSONObject(reply).getJSONObject("question"), true));
		assertEquals(screen.getString(R.string.ConnectionError), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theTimerRunsOut() throws Exception {
		GameScreen screen = newGame();
		// Eleven seconds of main-looper time is enough for the question timer to fire without any
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		AlertDialog dialog = dialog();
		assertEquals(screen.getString(R.string.timeisup), ((TextView) dialog.findViewById(R.id.selectlife)).getText().toString());
		dialog.findViewById(R.id.buttonanswerinco).performClick();
		// A timeout costs a life just as a wrong answer does: 3 becomes 2.
		assertEquals("2", text(next(screen, GameScreen.class), R.id.lifes));
	}

	@Test
	public void theChallengersLastLifeEndsTheTurn() throws Exception {
		newGame();
		Session.openActiveSession(null, false, (session, state, e) -> { });
		// The screen starts from the reply of answer with 0 and 2, not from the create reply.
		GameScreen screen = game(answer(reply, ANA, ana, 0, 2), ANA, ana);
		tap(screen, hashtag(new JSONObject(screen.getIntent().getStringExtra("result")).getJSONObject("question"), false));
		dialog().findViewById(R.id.buttonanswerinco).performClick();
		idle();
		AlertDialog request = dialog();
		// After the lost life GameScreen shows a second dialog with the BeatMe message. Accepting
		// it toasts RequestSend and returns Ana to MainScreen with her id, name and token.
		assertEquals(screen.getString(R.string.BeatMe), shadowOf(request).getMessage().toString());
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(screen.getString(R.string.RequestSend), ShadowToast.getTextOfLatestToast());
		Intent main = started(screen, MainScreen.class);
		assertEquals(ANA, main.getStringExtra("meID"));
		assertEquals("Ana", main.getStringExtra("meName"));
		assertEquals(ana, main.getStringExtra("token"));
	}

	/** The challenged plays right answers, then loses lives down to the last one, and loses it in the game. */
	private MatchVicDefGame lastLife(int right) throws Exception {
		String id = new JSONObject(reply).getJSONObject("challenge").getString("id");
		// Bea's turn: play, then answer with right and 2, then answer with 0 and 0. The screen
		// starts from that last reply.
		String last = answer(answer(play(bea, id, BEA), BEA, bea, right, 2), BEA, bea, 0, 0);
		GameScreen screen = game(last, BEA, bea);
		tap(screen, hashtag(new JSONObject(last).getJSONObject("question"), false));
		dialog().findViewById(R.id.buttonanswerinco).performClick();
		idle();
		return next(screen, MatchVicDefGame.class);
	}

	@Test
	public void theChallengedsLastLifeEndsTheMatch() throws Exception {
		newGame();
		answer(reply, ANA, ana, 1, 3);
		Intent lost = lastLife(0).getIntent();
		// With right 0 the challenged player loses, with ger_points 0 against Ana's 1 and 5 coins.
		assertEquals("lose", lost.getStringExtra("win"));
		assertEquals("0", lost.getStringExtra("ger_points"));
		assertEquals("1", lost.getStringExtra("ged_points"));
		assertEquals("5", lost.getStringExtra("coins"));

		Session.openActiveSession(null, false, (session, state, e) -> { });
		String id = new JSONObject(reply).getJSONObject("challenge").getString("id");
		// Ana starts a new match in the same challenge with new_match true, then answers with 0
		// and 3.
		answer(call("POST", "/challenges/" + id + "/play/", ana, "{\"current_player\":\"" + ANA
				+ "\",\"lifes\":\"3\",\"country\":\"[]\",\"new_match\":\"true\"}"), ANA, ana, 0, 3);
		Intent won = lastLife(2).getIntent();
		// With right 2 the challenged player wins 2 to 0 for 20 coins. In both runs ger_points
		// equals right, and ged_points equals the first count Ana answered with (1, then 0).
		assertEquals("win", won.getStringExtra("win"));
		assertEquals("false", won.getStringExtra("draw"));
		assertEquals("2", won.getStringExtra("ger_points"));
		assertEquals("0", won.getStringExtra("ged_points"));
		assertEquals("20", won.getStringExtra("coins"));
	}

	@Test
	public void formatValue() {
		// 595 keeps a trailing space. Thousands and millions get one decimal, which 12345 drops to
		// give 12k. Zero is a bare 0.
		assertEquals("595 ", GameScreen.formatValue(595));
		assertEquals("1.5k", GameScreen.formatValue(1500));
		assertEquals("12k", GameScreen.formatValue(12345));
		assertEquals("2.5m", GameScreen.formatValue(2500000));
		assertEquals("0", GameScreen.formatValue(0));
	}
}
