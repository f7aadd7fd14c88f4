/*
 * Checks that FacebookFriends lists the friends under friend_picker_fragment as check boxes. Its
 * challenge button should do nothing until a friend is chosen. A choice should lead to
 * CountrySelect with that friend as the opponent and the caller's token and coins.
 */
package com.dalrarel.hashtaggedin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FacebookFriendsTest extends Screens {
	/**
	 * Depth-first walk that adds the root and every descendant of the given type in child order,
	 * so list order matches on-screen order.
	 */
	private static void find(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	private static List<View> find(FacebookFriends screen, Class<?> type) {
		List<View> found = new ArrayList<View>();
		find(screen.findViewById(R.id.friend_picker_fragment), type, found);
		return found;
	}

	@Test
	public void aChosenFriendIsChallenged() {
		Session.openActiveSession(null, false, (session, state, e) -> { });
		Intent intent = extras("token", "t", "IDuser", ANA, "meName", "Ana", "current_coins", "50");
		// Uses the same flags as MainScreen.facebook, so the picker runs as it does in the app.
		FacebookFriends.populateParameters(intent, ANA, false, true);
		FacebookFriends screen = start(FacebookFriends.class, intent);
		List<View> rows = find(screen, CheckBox.class);
		assertEquals(2, rows.size());
		assertEquals("Bea", ((TextView) rows.get(0)).getText().toString());
		assertEquals("Caro", ((TextView) rows.get(1)).getText().toString());
		// CheckBox is itself a Button subclass, so the check boxes are filtered out to reach the
		// first plain Button.
		Button done = (Button) find(screen, Button.class).stream().filter(b -> !(b instanceof CheckBox)).findFirst().get();
		assertEquals(screen.getString(R.string.challenge), done.getText().toString());
		done.performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Caro is clicked before Bea; the test expects the last click, Bea, to be the opponent
		// sent on.
		rows.get(1).performClick();
		rows.get(0).performClick();
		done.performClick();
		Intent next = started(screen, CountrySelect.class);
		assertEquals(BEA, next.getStringExtra("OpID"));
		assertEquals("Bea", next.getStringExtra("OpName"));
		assertEquals("None", next.getStringExtra("id_challenge"));
		assertEquals("false", next.getStringExtra("nm"));
		assertEquals("t", next.getStringExtra("token"));
		assertEquals("50", next.getStringExtra("current_coins"));
	}
}
