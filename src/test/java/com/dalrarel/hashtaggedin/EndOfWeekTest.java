/*
 * Plays one full round between Ana and Bea. It then checks that MainScreen hands Ana's week
 * summary to EndOfWeek, and that the button there returns to MainScreen with the new coin total.
 */
package com.dalrarel.hashtaggedin;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class EndOfWeekTest extends Screens {
	@Override
	long weekSeconds() {
		// Returns 1 so the wait below can pass this value without a long sleep.
		return 1;
	}

	@Test
	public void theWeekEndsOnMainScreen() throws Exception {
		String ana = login(ANA, "Ana"), bea = login(BEA, "Bea");
		String reply = create(ana, ANA, BEA, "3");
		answer(reply, ANA, ana, 1, 3);
		answer(play(bea, new JSONObject(reply).getJSONObject("challenge").getString("id"), BEA), BEA, bea, 0, 3);
		// 1100 ms is just over the one second weekSeconds returns in this test.
		Thread.sleep(1100);
		MainScreen main = start(MainScreen.class, extras("meID", ANA, "meName", "Ana", "token", ana));
		EndOfWeek week = next(main, EndOfWeek.class);
		assertEquals("1", text(week, R.id.TextView04));
		assertEquals("0", text(week, R.id.TextView02));
		assertEquals("1", text(week, R.id.textView4));
		assertEquals("+ 10", text(week, R.id.textView3));
		week.findViewById(R.id.button1).performClick();
		MainScreen back = next(week, MainScreen.class);
		assertEquals("Ana", text(back, R.id.loggedUserName));
		assertEquals("80", text(back, R.id.loggedUserCoins));
	}
}
