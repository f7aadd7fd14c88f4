/*
 * Checks ChallengeScores after one round in which Ana answered and then Bea played. For each of
 * five from values it opens the screen as Bea and checks the two score views. It then follows the
 * button to the expected next screen and checks the extras handed on.
 */
package com.dalrarel.hashtaggedin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

public class ChallengeScoresTest extends Screens {
	@Test
	public void winsAndWhereEachFromLeads() throws Exception {
		String ana = login(ANA, "Ana"), bea = login(BEA, "Bea");
		String reply = create(ana, ANA, BEA, "3");
		String id = new JSONObject(reply).getJSONObject("challenge").getString("id");
		answer(reply, ANA, ana, 1, 3);
		answer(play(bea, id, BEA), BEA, bea, 0, 3);

		String[][] froms = {{"PREV1", "Select_heart"}, {"PREV21", "GameScreen"}, {"PREV22", "CountrySelect"},
				{"Game1", "CountrySelect"}, {"Game2", "CountrySelect"}};
		for (String[] from : froms) {
			// Both MeID and meID are set, and result always carries the create reply, so every
			// from branch finds the keys it reads.
			Intent intent = extras("from", from[0], "MeID", BEA, "meID", BEA, "OpID", ANA, "MeName", "Bea", "OpName", "Ana",
					"id_challenge", id, "token", bea, "nm", "false", "result", reply);
			ChallengeScores screen = start(ChallengeScores.class, intent);
			assertEquals("0", text(screen, R.id.spacerText));
			assertEquals("1", text(screen, R.id.nameTwoView));
			screen.findViewById(R.id.button1).performClick();
			Intent next = started(screen, Class.forName("com.dalrarel.hashtaggedin." + from[1]).asSubclass(Activity.class));
			if (from[0].equals("PREV21")) {
				assertEquals(reply, next.getStringExtra("result"));
				assertEquals(BEA, next.getStringExtra("meID"));
			} else {
				assertEquals(BEA, next.getStringExtra("MeID"));
				assertEquals(ANA, next.getStringExtra("OpID"));
				assertEquals(id, next.getStringExtra("id_challenge"));
				assertEquals(from[0].equals("PREV1") ? "false" : "true", next.getStringExtra("nm"));
				// current_coins is not among the starting extras, so the 55 is supplied by
				// ChallengeScores rather than copied through.
				assertEquals("55", next.getStringExtra("current_coins"));
			}
			assertEquals(bea, next.getStringExtra("token"));
		}
	}
}
