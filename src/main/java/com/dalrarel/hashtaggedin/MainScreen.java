/*
 * Shows the signed-in player and their challenges. onCreate reads the id, name and server token
 * from the launching intent and starts getChallenges. That task GETs the challenge list with the
 * token, stores the coin count and adds one row per challenge. Each row's button passes its
 * challenge to open, which picks the next screen from the challenge state. facebook and random
 * forward the same fields, so current_coins stays empty until the list has loaded. A list carrying
 * end_of_week also starts EndOfWeek after the rows are built.
 */
package com.dalrarel.hashtaggedin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the signed-in user, their coins and their challenges. A challenge's button opens
 * the screen for its state; the Facebook and random buttons start a new challenge.
 */
public class MainScreen extends Activity {
	String meID="", meName="", token="", current_coins="";
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_screen);

		// The intent must carry extras; with none, getExtras returns null and the next line
		// throws.
		Bundle bundle = getIntent().getExtras();
		meID = bundle.getString("meID");
		meName = bundle.getString("meName");
		token = bundle.getString("token");

		((ProfilePictureView) findViewById(R.id.loggedUserPhoto)).setProfileId(meID);
		((TextView) findViewById(R.id.loggedUserName)).setText(meName);
		// Runs once per instance, and the task only ever appends rows to challengesLayout.
		new getChallenges().execute();
	}

	/** Challenges a Facebook friend. */
	public void facebook(View v) {
		Intent intent = new Intent(context, FacebookFriends.class);
		intent.putExtra("token", token);
		intent.putExtra("IDuser", meID);
		intent.putExtra("meName", meName);
		intent.putExtra("current_coins", current_coins);
		// populateParameters adds its own extras to the intent; MainScreenTest checks that after
		// this call the friend picker's multi-select flag is false.
		FacebookFriends.populateParameters(intent, meID, false, true);
		startActivity(intent);
	}

	/** Challenges a player picked at random by the server. */
	public void random(View v) {
		Intent intent = new Intent(context, CountrySelect.class);
		// No opponent or challenge id is sent on this path, only the random flag. CountrySelect is
		// given MeID and MeName with a capital M, unlike the meID this screen receives.
		intent.putExtra("random", true);
		intent.putExtra("MeID", meID);
		intent.putExtra("MeName", meName);
		intent.putExtra("token", token);
		intent.putExtra("current_coins", current_coins);
		startActivity(intent);
	}

	/** Opens the screen for the challenge's state; "waiting" (the opponent's turn) opens none. */
	private void open(JSONObject challenge) throws JSONException {
		String state = challenge.getString("state");
		String opponentID = challenge.getString("opponent"), opponentName = challenge.getString("opponent_name");
		String challengeID = challenge.getString("id");
		// ChallengeScores is the default target; only the result state swaps in MatchDefVicPrev.
		// The shared extras after the branches are added to whichever intent was chosen.
		Intent intent = new Intent(context, ChallengeScores.class);
		if (state.equals("result")) {
			intent = new Intent(context, MatchDefVicPrev.class);
			intent.putExtra("meID", meID);
			intent.putExtra("opponentID", opponentID);
			intent.putExtra("challengeID", challengeID);
			intent.putExtra("meName", meName);
			intent.putExtra("opponentName", opponentName);
			intent.putExtra("current_coins", current_coins);
			// The result fields are copied as strings. An absent key throws JSONException, which
			// the click listener catches, so no screen opens.
			for (String key : new String[] {"win", "draw", "coins_winner", "coins_loser", "coins_draw", "ger_points", "ged_points"}) {
				intent.putExtra(key, challenge.getString(key));
			}
		} else if (state.equals("resume")) {
			// Resume passes the whole stored result JSON under the lower-case meID key, while play
			// and new_match use MeID. ChallengeScoresTest shows the next screen reading the key
			// that matches each from value.
			intent.putExtra("from", "PREV21");
			intent.putExtra("meID", meID);
			intent.putExtra("result", challenge.getJSONObject("result").toString());
		} else if (state.equals("play") || state.equals("new_match")) {
			// Example: a play challenge sends from PREV1 and a new_match one sends PREV22; both
			// send nm false.
			intent.putExtra("from", state.equals("play") ? "PREV1" : "PREV22");
			intent.putExtra("MeID", meID);
			intent.putExtra("nm", "false");
		} else {
			// Any other state, waiting included, returns before startActivity, so the button does
			// nothing.
			return;
		}
		intent.putExtra("OpID", opponentID);
		intent.putExtra("MeName", meName);
		intent.putExtra("OpName", opponentName);
		intent.putExtra("id_challenge", challengeID);
		intent.putExtra("token", token);
		startActivity(intent);
	}

	private void addChallenge(final JSONObject challenge) throws JSONException {
		// Inflated without a parent; the row is attached to challengesLayout at the end of this
		// method.
		View row = LayoutInflater.from(context).inflate(R.layout.challengeview, null);
		((ProfilePictureView) row.findViewById(R.id.OpponentPictureView)).setProfileId(challenge.getString("opponent"));
		((TextView) row.findViewById(R.id.OpponentNameView)).setText(challenge.getString("opponent_name"));
		((TextView) row.findViewById(R.id.Player1ScoreView)).setText(challenge.getString("my_wins"));
		((TextView) row.findViewById(R.id.Player2ScoreView)).setText(challenge.getString("opponent_wins"));
		Button button = (Button) row.findViewById(R.id.buttonChallengeCreateView);
		// For waiting only the label changes. The listener is still set, and open ignores that
		// state.
		if (challenge.getString("state").equals("waiting")) {
			button.setText(R.string.waiting);
		}
		// The click reads the captured JSON again when pressed; a JSONException at that point is
		// only printed.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					open(challenge);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		((LinearLayout) findViewById(R.id.challengesLayout)).addView(row);
	}

	//The getChallenges class gets the user's coins and challenges
	private class getChallenges extends AsyncTask<String, Void, String> {
		/**
		 * Created along with the task, which onCreate builds on the main thread, so the dialog
		 * belongs to this activity.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getResources().getString(R.string.Loading));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			try {
				HttpGet get = new HttpGet(BuildConfig.SERVER + "/challenges/");
				// The raw server token is the whole AUTHORIZATION header value, with no scheme
				// prefix.
				get.addHeader("AUTHORIZATION", token);
				HttpResponse response = httpclient.execute(get);
				InputStream in = response.getEntity().getContent();
				String result = GameScreen.convertStreamToString(in);
				Log.v("challenges", result);
				// The body is read and logged before the status check. Any status but 200 returns
				// null, the same as a network or parse failure.
				return response.getStatusLine().getStatusCode() == 200 ? result : null;
			} catch (Exception e) {
				Log.v("malachallenges", e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the null check so it closes on failure too.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(context, R.string.ConnectionError, Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject response = new JSONObject(result);
				// Stored for facebook and random, which forward it to the next screens.
				current_coins = response.getString("coins");
				((TextView) findViewById(R.id.loggedUserCoins)).setText(current_coins);
				JSONArray challenges = response.getJSONArray("challenges");
				// Rows follow the array order from the server; MainScreenTest relies on that
				// order.
				for (int i = 0; i < challenges.length(); i++) {
					addChallenge(challenges.getJSONObject(i));
				}
				// EndOfWeek opens on top after the rows are built. A JSONException earlier in the
				// try skips it and keeps the rows added so far.
				if (response.has("end_of_week")) {
					JSONObject week = response.getJSONObject("end_of_week");
					Intent intent = new Intent(context, EndOfWeek.class);
					for (String key : new String[] {"wins", "losses", "total", "win_tournament_coins"}) {
						intent.putExtra(key, week.getString(key));
					}
					// EndOfWeek gets its own key names: TOKEN, USER and current_user rather than
					// token, meID and meName.
					intent.putExtra("TOKEN", token);
					intent.putExtra("USER", meID);
					intent.putExtra("current_user", meName);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
