/*
 * Tests that CountrySelect moves on to Select_heart only when a country row is ticked. Also checks
 * that the chosen rows and the opponent details travel in the next intent.
 */
package com.dalrarel.hashtaggedin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;

public class CountrySelectTest extends Screens {
	/**
	 * Clicks the challengebutton inside the given row of countrysLayout, the click these tests use
	 * to tick or untick a row.
	 */
	private static void tick(CountrySelect screen, int row) {
		((LinearLayout) screen.findViewById(R.id.countrysLayout)).getChildAt(row).findViewById(R.id.challengebutton).performClick();
	}

	@Test
	public void tickedCountriesGoOnToSelectHeart() {
		CountrySelect screen = start(CountrySelect.class, extras("MeID", ANA, "MeName", "Ana", "OpID", BEA, "OpName", "Bea",
				"id_challenge", "None", "nm", "false", "token", "t", "current_coins", "50"));
		screen.heart(null);
		assertNull(shadowOf(screen).getNextStartedActivity());
		tick(screen, 0);
		tick(screen, 12);
		screen.heart(null);
		Intent intent = started(screen, Select_heart.class);
		// Rows 0 and 12 give the two ids in this list, in row order.
		assertEquals("[23424747,1]", intent.getStringExtra("country"));
		assertEquals(BEA, intent.getStringExtra("OpID"));
		assertEquals("Bea", intent.getStringExtra("OpName"));
		assertEquals("None", intent.getStringExtra("id_challenge"));
		assertEquals("50", intent.getStringExtra("current_coins"));
	}

	@Test
	public void untickingTheLastRowStopsContinue() {
		// With mycountry 1, the single click on row 12, which added 1 in the other test, leaves
		// heart starting nothing.
		CountrySelect screen = start(CountrySelect.class, extras("MeID", ANA, "token", "t", "mycountry", "1"));
		tick(screen, 12);
		screen.heart(null);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
