/*
 * Shows the win counts of one two-player challenge and then moves the player on to the next
 * screen. onCreate reads the launch extras according to the "from" tag, sets both profile pictures
 * and starts getScore. That task fetches the challenge from the server off the main thread, then
 * writes the two win counts into text views and stores the current user's coins. The continue
 * button passes the collected IDs, names, token and coins to Select_heart, GameScreen or
 * CountrySelect, chosen by the same "from" tag, and finishes this screen. The two MediaPlayers are
 * created in onCreate, played on start and on click, and released in onDestroy.
 */
package com.dalrarel.hashtaggedin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeScores extends Activity {
	MediaPlayer mp;
	MediaPlayer sfxclick;
	Typeface tf;
	String token="";
	Boolean activate=true;
	String meID = "",opponentID="",ger_points="",ged_points="";
	String challengeID="", meName = "",opponentName="";
	String Player11="",Player22="";
	String numplayer="";
	String win = "";
	String from ="";
	String nm = "";
	String result2="";
	/**
	 * Set from last_completed_match.current_user_coins in onPostExecute and forwarded as the
	 * current_coins extra by every continue branch except PREV21; it stays empty until the fetch
	 * succeeds.
	 */
	String current_coins = "";
	/**
	 * Captured so the inner task's field initializers can build the dialog and toast, which
	 * happens when the task is constructed on the UI thread in onCreate.
	 */
	final Context context = this;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mp= MediaPlayer.create(ChallengeScores.this, R.raw.sfx_score);
		sfxclick= MediaPlayer.create(ChallengeScores.this, R.raw.sfx_click);
		tf = Typeface.createFromAsset(getAssets(), "cubanoregular.otf");
		setContentView(R.layout.activity_challenge_scores);
		// Launchers must supply a "from" extra; its value decides both which extras are read here
		// and where the continue button leads.
		Bundle extras = getIntent().getExtras();
		from = extras.getString("from");
		if(from.equals("PREV1"))
		{
			this.meID = extras.getString("MeID");
			this.opponentID = extras.getString("OpID");
			this.challengeID = extras.getString("id_challenge");
			this.meName = extras.getString("MeName");
			this.opponentName = extras.getString("OpName");
			this.token = extras.getString("token");
			this.nm = extras.getString("nm");

			
		}
		else if(from.equals("PREV21")){
			// The PREV21 caller uses the lowercase key meID and also supplies result, which is
			// kept only to forward to GameScreen.
			this.meID = extras.getString("meID");
			this.opponentID = extras.getString("OpID");
			this.challengeID = extras.getString("id_challenge");
			this.result2= extras.getString("result");
			this.token = extras.getString("token");
			this.meName = extras.getString("MeName");
			this.opponentName = extras.getString("OpName");
		}
		else if(from.equals("PREV22")){
			this.meID = extras.getString("MeID");
			this.opponentID = extras.getString("OpID");
			this.challengeID= extras.getString("id_challenge");
			this.meName = extras.getString("MeName");
			this.opponentName = extras.getString("OpName");
			this.token = extras.getString("token");
			this.nm = extras.getString("nm");
			this.meName = extras.getString("MeName");
			this.opponentName = extras.getString("OpName");

		}else if (from.equals("Game1")){
			this.meID = extras.getString("MeID");
			this.opponentID = extras.getString("OpID");
			this.nm = extras.getString("nm");
			this.meName = extras.getString("MeName");
			this.opponentName = extras.getString("OpName");
			this.challengeID= extras.getString("id_challenge");
			this.token = extras.getString("token");
		}
		else if (from.equals("Game2")){
			this.meID = extras.getString("MeID");
			this.opponentID = extras.getString("OpID");
			this.nm = extras.getString("nm");
			this.meName = extras.getString("MeName");
			this.opponentName = extras.getString("OpName");
			this.challengeID= extras.getString("id_challenge");
			this.token = extras.getString("token");
		}
		
		// An unrecognized "from" value leaves every ID as an empty string; the fetch still runs,
		// but the continue button matches no branch and does nothing.
		ProfilePictureView pi1=(ProfilePictureView) findViewById(R.id.onePhotoView);
		pi1.setProfileId(meID);
		ProfilePictureView pi2=(ProfilePictureView) findViewById(R.id.twoPhotoView);
		pi2.setProfileId(opponentID);
		// Runs asynchronously, so the score views and current_coins are filled only after onCreate
		// has returned.
		new getScore().execute();
		Button continuebutton = (Button) findViewById(R.id.button1);
		continuebutton.setTypeface(tf);
		continuebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sfxclick.start();
				if(from.equals("PREV1")){	
					Log.v("PREV1",meID+opponentID+challengeID+meName+opponentName);
					heart(v, meID, opponentID, challengeID, meName, opponentName);
	
				}
				else if(from.equals("PREV21")){	
					Log.v("PREV21",result2+meID+opponentID);
					// This route forwards result, the two IDs and the token only; names, challenge
					// ID and coins are not passed to GameScreen.
					Intent intent = new Intent(getApplicationContext(),GameScreen.class);
					intent.putExtra("result", result2);
					intent.putExtra("meID", meID);
					intent.putExtra("OpID",opponentID);
					intent.putExtra("token", token);		
					startActivity(intent);
					finish();
				}
				else if(from.equals("PREV22")){	
					Log.v("PREV22",meID+opponentID+meName+opponentName+challengeID);
					Intent intent = new Intent(getApplicationContext(),CountrySelect.class);
					intent.putExtra("MeID", meID);
					intent.putExtra("OpID",opponentID);
					intent.putExtra("MeName", meName);
					intent.putExtra("OpName",opponentName);
					intent.putExtra("id_challenge", challengeID);
					// CountrySelect always receives nm as "true" here, whatever nm arrived with;
					// the heart route sends "false" instead.
					intent.putExtra("nm", "true");
					intent.putExtra("token", token);
					intent.putExtra("current_coins",current_coins);
					startActivity(intent);
					finish();
				}
				else if(from.equals("Game1")){	
					Log.v("Game1",meID+opponentID+meName+opponentName+challengeID);
					Intent intent = new Intent(getApplicationContext(),CountrySelect.class);
					intent.putExtra("MeID", meID);
					intent.putExtra("nm", "true");
					intent.putExtra("id_challenge", challengeID);
					intent.putExtra("OpID",opponentID);
					intent.putExtra("MeName", meName);
					intent.putExtra("OpName",opponentName);
					intent.putExtra("token", token);	
					intent.putExtra("from", "Game1");
					intent.putExtra("current_coins",current_coins);
					startActivity(intent);
					finish();
				}
				else if(from.equals("Game2")){	
					Log.v("Game2",meID+opponentID+meName+opponentName+challengeID);
					Intent intent = new Intent(getApplicationContext(),CountrySelect.class);
					intent.putExtra("MeID", meID);
					intent.putExtra("nm", "true");
					intent.putExtra("id_challenge", challengeID);
					intent.putExtra("OpID",opponentID);
					intent.putExtra("MeName", meName);
					intent.putExtra("OpName",opponentName);
					intent.putExtra("token", token);	
					intent.putExtra("from", "Game2");
					intent.putExtra("current_coins",current_coins);
					startActivity(intent);
					finish();
				}

			}
		});
	}
	/**
	 * Takes the IDs and names as arguments but reads token and current_coins from the fields, so
	 * the coins passed on are whatever getScore has stored by the time of the click.
	 */
	public void heart(View view,String player1,String player2,String id_challenge,String me,String op){
		Intent intent = new Intent(this, Select_heart.class);
		intent.putExtra("MeID", player1);
		intent.putExtra("OpID",player2);
		intent.putExtra("MeName", me);
		intent.putExtra("OpName",op);
		intent.putExtra("id_challenge", id_challenge);
		intent.putExtra("nm", "false");
		intent.putExtra("token", token);
		intent.putExtra("current_coins",current_coins);
		activate=true;
		startActivity(intent);
		finish();

	}
	/**
	 * Plays the score sound each time the activity comes to the foreground, not only on first
	 * creation.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		mp.start();
	}
	@Override
	protected void onDestroy() {
		// Both players are released here and must not be started after this point.
		super.onDestroy();
		mp.release();
		sfxclick.release();
	}
	/**
	 * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". A read error is printed and the text read so far is returned. The stream is closed
	 * in the finally block either way.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	//The getScore class gets the current score of this challenge
	private class getScore extends AsyncTask<String,Void,String> {
		/**
		 * Both objects are built when the task is constructed, using the activity context captured
		 * in the outer field.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(context);
		private Toast toastConnectionError = Toast.makeText(context , R.string.ConnectionError, Toast.LENGTH_LONG );

		protected void onPreExecute(){
			progressDialog.setMessage(getResources().getString(R.string.Loading));
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpclient = new DefaultHttpClient();
			// Only the connection timeout is set, to 10000 ms; no read timeout is set on this
			// client.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			try {
				HttpGet get = new HttpGet(BuildConfig.SERVER + "/challenges/"+challengeID);
				// The stored token is sent as-is as the AUTHORIZATION header value.
				get.addHeader("AUTHORIZATION",token);
				get.addHeader("Content-Type","application/json");
				HttpResponse response = httpclient.execute(get);
				if(response!= null){
					InputStream in = response.getEntity().getContent(); //Get the data in the entity
					result = convertStreamToString(in);
					in.close();
				}

			} catch(Exception e) {
				toastConnectionError.show();
				ChallengeScores.this.finish();
				Log.v("malaresupdate", "malaresupdate");

			}
			return result;
		}
		protected void onPostExecute(String result){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A null result covers both a failed request and a null response; either way the
			// screen closes instead of showing scores.
			if(result==null)
			{
				toastConnectionError.show();
				ChallengeScores.this.finish();
				return;
			}
			Log.v("result", result);

			try {
				JSONObject response;
				response = new JSONObject(result);

				// Each key is required: a missing one throws JSONException, which the catch below
				// treats as a connection error.
				String player1_wins = response.getString("player_one_wins");
				String player2_wins = response.getString("player_two_wins");
				String Player1 = response.getString("player_one");
				String Player2 = response.getString("player_two");
				// The response must contain last_completed_match. If it is absent, the
				// JSONException is caught and the screen closes as on a connection error.
				JSONObject lastMatch = response.getJSONObject("last_completed_match");
				current_coins = lastMatch.getString("current_user_coins");
				Log.v("log", player1_wins+player2_wins+Player1+Player2);
				// player_one holds a profile ID compared against meID, so the user's own wins
				// always land in spacerText. For example, with player_one "12", player_two "34",
				// meID "34", one_wins "3" and two_wins "1", spacerText shows "1" and nameTwoView
				// shows "3".
				if(meID.equals(Player1)){
					TextView textView = (TextView)findViewById(R.id.spacerText);
					textView.setText(player1_wins);
					TextView textView1 = (TextView)findViewById(R.id.nameTwoView);
					textView1.setText(player2_wins);

				}else{
					TextView textView = (TextView)findViewById(R.id.spacerText);
					textView.setText(player2_wins);
					TextView textView1 = (TextView)findViewById(R.id.nameTwoView);
					textView1.setText(player1_wins);

				}
				
				
			} catch (JSONException e2) {
				e2.printStackTrace();
				toastConnectionError.show();
				ChallengeScores.this.finish();
			}

		}

	}
}
