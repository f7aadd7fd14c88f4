package com.dalrarel.hashtaggedin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the start command (start.sh, see README), left out of the plain test run: it
 * launches LoginScreen under Robolectric with the Facebook account that the command's
 * facebook.user and facebook.friends give, follows each screen that a screen starts, and prints
 * each screen's name and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * The number of toasts printed so far; the shadow's count never goes back, so each screen
	 * prints only the toasts that came after.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
		// The run ends at the first screen that starts no other; only the next started intent of
		// each screen is followed.
		while (screen != null) {
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
			for (; toasts < ShadowToast.shownToastCount(); toasts++) {
				System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			// The screen is built with the intent itself, so it gets the extras its caller set.
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so its children are not printed either.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
