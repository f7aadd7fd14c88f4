package com.dalrarel.hashtaggedin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.GameServer;

/**
 * The host's part for the screen tests (sound, AsyncTask on the test thread, the Facebook account),
 * a fresh game server stand-in at BuildConfig.SERVER for each test, and helpers to follow the
 * screens as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	static final String ANA = "1001", BEA = "1002";
	GameServer server;

	@Before
	public void startHost() throws IOException {
		// Every sound source gets media info, 60000 ms long, so the MediaPlayer shadow can play
		// whatever the app plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// AsyncTask work runs at once on the calling thread; what it posts to the main thread
		// still waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		System.setProperty("facebook.user", ANA + ":Ana");
		System.setProperty("facebook.friends", BEA + ":Bea,1003:Caro");
		// The active session is static, so one left open by an earlier test must not carry over.
		Session.setActiveSession(null);
		// The app and call() both reach BuildConfig.SERVER, so the server must listen on its port;
		// a new one per test starts with no users or challenges.
		server = new GameServer(URI.create(BuildConfig.SERVER).getPort(), weekSeconds());
		server.start();
	}

	/**
	 * A subclass may return less so that the server's weeks end within a test.
	 */
	long weekSeconds() {
		return 604800;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void idle() {
		// Runs every task posted to the main thread, such as results posted after an AsyncTask.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume; idle() then runs what those
		// steps posted.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** The intent of the screen that from started last, which must be screen. */
	static Intent started(Activity from, Class<? extends Activity> screen) {
		// This takes the intent off the shadow's queue, so a second call gets the next one. With
		// none started it is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen that from started, set up from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return start(screen, started(from, screen));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Arguments come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static Intent extras(String... keysAndValues) {
		Intent intent = new Intent();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		return intent;
	}

	/** Calls the server stand-in as the app does; answers the reply's body. */
	static String call(String method, String path, String token, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.SERVER + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("AUTHORIZATION", token);
		}
		if (json != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Statuses of 400 and above are read from the error stream, so a refusal's "detail" body
		// comes back too instead of an exception.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String create(String token, String one, String two, String lives) throws IOException {
		return call("POST", "/challenges/None/create_new/", token, "{\"player_one\":\"" + one + "\",\"player_two\":\"" + two
				+ "\",\"lifes\":\"" + lives + "\",\"country\":\"[23424747]\"}");
	}

	/**
	 * With 3 lives the server's pay() charges nothing, so a play never fails for lack of coins.
	 */
	static String play(String token, String challenge, String player) throws IOException {
		return call("POST", "/challenges/" + challenge + "/play/", token,
				"{\"current_player\":\"" + player + "\",\"player_two\":\"\",\"lifes\":\"3\",\"country\":\"[]\"}");
	}

	/** The id of the question's most trending hashtag, or of another one. */
	static String hashtag(JSONObject question, boolean best) throws Exception {
		JSONArray hashtags = question.getJSONArray("hashtags");
		int top = 0;
		for (int i = 1; i < hashtags.length(); i++) {
			if (hashtags.getJSONObject(i).getInt("value") > hashtags.getJSONObject(top).getInt("value")) {
				top = i;
			}
		}
		// The wrong pick is the next hashtag after the best, wrapping round: with top 3 of 4 it is
		// index 0. With a single hashtag this still picks the best.
		return hashtags.getJSONObject(best ? top : (top + 1) % hashtags.length()).getString("id");
	}

	/** Answers right answers and then wrong ones through the server; answers the last reply. */
	static String answer(String reply, String player, String token, int right, int wrong) throws Exception {
		// Each step needs a question in the previous reply. The server sends none once the turn
		// ends, so asking for more answers than the lives allow throws a JSONException.
		for (int i = 0; i < right + wrong; i++) {
			JSONObject r = new JSONObject(reply), question = r.getJSONObject("question");
			reply = call("POST", "/matches/" + r.getJSONObject("match").getString("id") + "/answer/", token, "{\"player\":\"" + player
					+ "\",\"question_id\":\"" + question.getString("id") + "\",\"hashtag_id\":\"" + hashtag(question, i < right) + "\"}");
		}
		return reply;
	}

	/**
	 * Logging the same id in again gives back the same token.
	 */
	static String login(String id, String name) throws Exception {
		return new JSONObject(call("POST", "/users/login/", null,
				"{\"facebook_id\":\"" + id + "\",\"name\":\"" + name + "\",\"access_token\":\"x\"}")).getString("token");
	}
}
