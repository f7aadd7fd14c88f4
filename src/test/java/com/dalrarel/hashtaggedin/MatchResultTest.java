/*
 * Builds result intents from shared ids plus win, draw, score and coin extras, starts each result
 * screen with them for a win, a draw and a loss, and checks the shown texts and the
 * ChallengeScores intent that its button starts.
 */
package com.dalrarel.hashtaggedin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** MatchDefVicPrev (a previous match) and MatchVicDefGame (the match just played). */
public class MatchResultTest extends Screens {
	/**
	 * Key-value pairs in order for extras, so the length must stay even; shows expects the
	 * button's intent to carry these two ids, "7" and "t".
	 */
	private static final String[] IDS = {"meID", ANA, "opponentID", BEA, "meName", "Ana", "opponentName", "Bea",
			"challengeID", "7", "token", "t"};

	private static Intent result(String win, String draw, String ger, String ged, String... coins) {
		Intent intent = extras(IDS).putExtra("win", win).putExtra("draw", draw).putExtra("ger_points", ger).putExtra("ged_points", ged);
		// The coin keys differ by screen in these tests: the previous match gets coins_winner,
		// coins_loser and coins_draw, the game screen a single coins value.
		return intent.putExtras(extras(coins));
	}

	/** Checks the text, the coins, the two scores in their order, and where the button leads. */
	private static void shows(Activity screen, int text, String coins, String first, String second, String from) {
		assertEquals(screen.getString(text), text(screen, R.id.textView2));
		assertEquals("+ " + coins, text(screen, R.id.textView1));
		assertEquals(first, text(screen, R.id.TextView02));
		assertEquals(second, text(screen, R.id.TextView01));
		screen.findViewById(R.id.buttonanswerinco).performClick();
		Intent next = started(screen, ChallengeScores.class);
		assertEquals(from, next.getStringExtra("from"));
		assertEquals(ANA, next.getStringExtra("MeID"));
		assertEquals(BEA, next.getStringExtra("OpID"));
		assertEquals("7", next.getStringExtra("id_challenge"));
		assertEquals("t", next.getStringExtra("token"));
	}

	@Test
	public void previousMatch() {
		String[] coins = {"coins_winner", "20", "coins_loser", "5", "coins_draw", "10"};
		shows(start(MatchDefVicPrev.class, result("win", "false", "4", "2", coins)), R.string.PreviousMatchWin, "20", "4", "2", "PREV1");
		// A draw still passes "win" as win, but the screen must hide imageView1 and show the
		// coins_draw amount, 10, rather than the winner's 20.
		MatchDefVicPrev draw = start(MatchDefVicPrev.class, result("win", "true", "3", "3", coins));
		assertEquals(View.INVISIBLE, draw.findViewById(R.id.imageView1).getVisibility());
		shows(draw, R.string.drawTextP, "10", "3", "3", "PREV1");
		shows(start(MatchDefVicPrev.class, result("lose", "false", "1", "5", coins)), R.string.PreviousMatchLost, "5", "1", "5", "PREV1");
	}

	@Test
	public void matchJustPlayed() {
		shows(start(MatchVicDefGame.class, result("win", "false", "6", "2", "coins", "20")), R.string.youwin, "20", "6", "2", "Game1");
		MatchVicDefGame draw = start(MatchVicDefGame.class, result("win", "true", "2", "2", "coins", "10"));
		assertEquals(View.INVISIBLE, draw.findViewById(R.id.imageView1).getVisibility());
		shows(draw, R.string.drawText, "10", "2", "2", "Game1");
		// Only the loss leads to ChallengeScores with from "Game2"; the win and the draw both give
		// "Game1".
		shows(start(MatchVicDefGame.class, result("lose", "false", "0", "3", "coins", "5")), R.string.youlose, "5", "0", "3", "Game2");
	}
}
