/*
 * Lets the player pick a life count for a match and starts the match on the server. onCreate fills
 * in both players' pictures and names, the coin count and the fonts from the intent extras. The
 * three, five and ten handlers store the chosen count in heart and highlight one of three layouts.
 * play then runs beginChallenge, which posts a JSON body to either the create_new or the play
 * endpoint. onPostExecute maps the HTTP status to an error toast, or opens GameScreen with the
 * response body; the activate flag blocks a second request while one is running.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class Select_heart extends Activity{
	/**
	 * Life count sent by play; it stays "3" unless five or ten is tapped.
	 */
	String heart="3";
	/**
	 * nm is compared against "true" in doInBackground; when it matches, the request asks for a new
	 * match.
	 */
	String meID="", opponentID="", meName="", opponentName="", IdChallenge="", result="", nm="false";
	String token="", access_token="", current_coins="";
	/**
	 * Kept as "[]" when the intent has no "country" extra, and sent as a plain string in the
	 * request body.
	 */
	String country="[]";
	Typeface tf;
	MediaPlayer sfxclick;
	Boolean random=false;
	final Context context = this;
	/**
	 * Cleared by play before the request starts; set back to true only in onPostExecute, and only
	 * when the server returned a body.
	 */
	Boolean activate=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sfxclick = MediaPlayer.create(this, R.raw.sfx_click);
		setContentView(R.layout.activity_select_heart);

		activate=true;


		Bundle bundle = getIntent().getExtras();

		if (bundle.containsKey("country")) {
			country = bundle.getString("country");
		}
		token = bundle.getString("token");
		current_coins = bundle.getString("current_coins");
		random = bundle.getBoolean("random");
		Log.v("countrybundle", country);
		// In random mode no opponent is shown, so opponentID and IdChallenge keep their empty
		// defaults.
		if(!random)		
		{
			access_token = bundle.getString("access_token");
			nm=bundle.getString("nm");
			ProfilePictureView profilePictureView2 = (ProfilePictureView) findViewById(R.id.OpponentView);
			opponentID=bundle.getString("OpID");
			profilePictureView2.setProfileId(opponentID);

			TextView OpponentName = (TextView) findViewById(R.id.OpponentName);
			opponentName=bundle.getString("OpName");
			OpponentName.setText(opponentName);
			IdChallenge = bundle.getString("id_challenge");
		}

		ProfilePictureView profilePictureView1 = (ProfilePictureView) findViewById(R.id.UserPictureView);

		meID=bundle.getString("MeID");
		profilePictureView1.setProfileId(meID);

		TextView UserName = (TextView) findViewById(R.id.UserName);
		meName=bundle.getString("MeName");
		UserName.setText(meName);

		TextView coinsCurrent = (TextView) findViewById(R.id.textView3);
		coinsCurrent.setText("x "+current_coins);
		tf = Typeface.createFromAsset(getAssets(),"cubanoregular.otf");
		TextView SelectLife= (TextView) findViewById(R.id.selectlife);
		SelectLife.setTypeface(tf);
		TextView MyCoins= (TextView) findViewById(R.id.mycoins);
		MyCoins.setTypeface(tf);
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		setButtonFont(root);
	}
	/**
	 * Walks the view tree depth first, giving every Button the custom typeface and recursing into
	 * nested ViewGroups; other views are left alone.
	 */
	private void setButtonFont(ViewGroup view) {
		final int count = view.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = view.getChildAt(i);
			if (v instanceof Button) {
				((TextView) v).setTypeface(tf);
			} else if (v instanceof ViewGroup) {
				setButtonFont((ViewGroup) v);
			}
		}
	}
	/**
	 * Reads the stream line by line and appends "\n" after each line, so "a\nb" comes back as
	 * "a\nb\n". On an IOException it returns whatever was read so far, and it closes the stream in
	 * every case.
	 */
	public static String convertStreamToString(java.io.InputStream is) {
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


	/**
	 * The three selector handlers differ only in the count stored and which of the three layouts
	 * gets the selected background.
	 */
	public void three(View v)
	{
		sfxclick.start();
		heart="3";

		final View c1 = findViewById(R.id.live3layout);
		final View c2 = findViewById(R.id.live5layout);
		final View c3 = findViewById(R.id.live10layout);

		c1.setBackgroundResource(R.drawable.bg_button_select_heart_selected);
		c2.setBackgroundResource(R.drawable.bg_button_select_heart);
		c3.setBackgroundResource(R.drawable.bg_button_select_heart);

	}
	public void five(View v)
	{
		sfxclick.start();
		heart="5";
		final View c1 = findViewById(R.id.live3layout);
		final View c2 = findViewById(R.id.live5layout);
		final View c3 = findViewById(R.id.live10layout);

		c1.setBackgroundResource(R.drawable.bg_button_select_heart);
		c2.setBackgroundResource(R.drawable.bg_button_select_heart_selected);
		c3.setBackgroundResource(R.drawable.bg_button_select_heart);

	}
	public void ten(View v)
	{	
		sfxclick.start();
		heart="10";
		final View c1 = findViewById(R.id.live3layout);
		final View c2 = findViewById(R.id.live5layout);
		final View c3 = findViewById(R.id.live10layout);
		c1.setBackgroundResource(R.drawable.bg_button_select_heart);
		c2.setBackgroundResource(R.drawable.bg_button_select_heart);
		c3.setBackgroundResource(R.drawable.bg_button_select_heart_selected);	



	}
	public void play(View v)
	{	
		if (activate) {
			sfxclick.start();
			activate = false;
			if(!random){
				// Passing the stored challenge id selects the play endpoint, unless that id is
				// itself "None".
				new beginChallenge().execute(meID, opponentID, heart, IdChallenge);
			}	
			else{
				// An empty opponent with the id "None" makes doInBackground create a new random
				// challenge.
				new beginChallenge().execute(meID, "", heart, "None");
			}
		}


	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the player created in onCreate; the click sound cannot be played after this.
		sfxclick.release();
	}

	public void goHome(View v)
	{
		finish();
	}
	private class beginChallenge extends AsyncTask<String, Void, String> 
	{
		/**
		 * The dialog and toasts are built when the task is constructed in play, which runs on the
		 * UI thread.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(context);
		private Toast toastConnectionError = Toast.makeText(context, R.string.ConnectionError, Toast.LENGTH_LONG);
		private Toast toastCoinsError = Toast.makeText(context, R.string.NoCoins, Toast.LENGTH_LONG);
		private Toast toastChallengeError = Toast.makeText(context, R.string.UserChaExist, Toast.LENGTH_LONG);
		private Toast toastPlayerError = Toast.makeText(context, "No more players to play", Toast.LENGTH_LONG);
		/**
		 * Written in doInBackground and read in onPostExecute to choose the outcome.
		 */
		int StatusCode;
		@Override
		protected void onPreExecute()
		{
			progressDialog.setMessage(getResources().getString(R.string.Loading));
			progressDialog.show();

		}
		@Override
		protected String doInBackground(String... arg0)
		{	

			String player_one = arg0[0];			
			String player_two = arg0[1];	
			String lifes = arg0[2];
			String idchallenge = arg0[3];
			String result= null;

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			JSONObject jsonplay = new JSONObject();
			try {
				HttpPost httppost;
				// This request is always replaced by one of the two branches below.
				httppost = new HttpPost(BuildConfig.SERVER + "/challenges/None/create_new/");
				httppost.addHeader("AUTHORIZATION", token);

				// "None" creates a new challenge with player_one; a random game also adds
				// "random": "true".
				if(idchallenge.equals("None")){	
					httppost = new HttpPost(BuildConfig.SERVER + "/challenges/None/create_new/");
					httppost.addHeader("AUTHORIZATION", token);
					jsonplay.put("player_one",player_one);
					Log.v("Player_one", player_one);
					Log.v("randombundle",random.toString());
					 if(random){
						jsonplay.put("random", "true");
						Log.v("random", "true");						
					}
				}
				else{
					// Any other id plays that existing challenge as current_player.
					httppost = new HttpPost(BuildConfig.SERVER + "/challenges/"+ idchallenge +"/play/");
					httppost.addHeader("AUTHORIZATION", token);
					jsonplay.put("current_player",player_one);
					Log.v("current_player", player_one);
					Log.v("nm", nm);
					if(nm.equals("true")){
						jsonplay.put("new_match", "true");
						Log.v("nm", nm);
					}
				}
				// Sent with both endpoints; in random mode player_two is the empty string.
				jsonplay.put("player_two",player_two);
				Log.v("current_two", player_two);
				jsonplay.put("lifes", lifes);
				Log.v("lifes", lifes);
				jsonplay.put("country",country);
				StringEntity se = new StringEntity(jsonplay.toString());
				se.setContentType(new BasicHeader("Content-Type", "application/json"));
				httppost.setEntity(se);

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				// Get hold of the response entity
				if(response != null)
				{
					HttpEntity entity = response.getEntity();
					InputStream in = entity.getContent();
					StatusCode = response.getStatusLine().getStatusCode();
					// The body is stored on the activity and also returned, so onPostExecute
					// receives it as its argument.
					Select_heart.this.result = convertStreamToString(in);		        
					in.close();
					Log.v("resultado", Select_heart.this.result);
					result = Select_heart.this.result;
				}

			} /// End of Try

			catch (Exception e) 
			{
				toastConnectionError.show();
				finish();
				result= null;
				Log.v("malaresbegin", "malaresbegin");

			}// End of Catch
			finally
			{
				// Runs on success and on failure, so the client's connections are released either
				// way.
				httpclient.getConnectionManager().shutdown();
			}

			return result;


		}   		

		@Override
		protected void onPostExecute(String result) 
		{
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A null result comes from the exception path, where the activity has already been
			// finished, so activate is not reset here.
			if(result==null)
			{	
				Log.v("null", "Es null");
			}//end if null
			else
			{	
				// 404, 400 and 406 show the no-players, no-coins and challenge-exists messages and
				// re-enable play. Any other status, including other failures, opens GameScreen
				// with the body.
				if (StatusCode == 404) {
					toastPlayerError.show();
					activate = true;
				} else if (StatusCode==400) {
					toastCoinsError.show();
					activate = true;
				} else if (StatusCode==406) {
					toastChallengeError.show();
					activate = true;
				} else {
					// GameScreen gets the raw response body plus the ids and tokens it needs; this
					// activity finishes after starting it.
					Intent intent1= new Intent(getApplicationContext(), GameScreen.class);
					intent1.putExtra("result", result);
					intent1.putExtra("meID",meID);
					intent1.putExtra("token", token);
					intent1.putExtra("access_token", access_token);
					activate = true;


					startActivity(intent1);

					finish();
				}
			}

		}//End of onPostExecute(result) 
	}// End asynctask
}
