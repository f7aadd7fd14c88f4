/*
 * Runs one question of a hashtag-guessing match: onCreate parses the server JSON passed in the
 * "result" extra, then shows both players, this user's lives and points, a country flag and one
 * button per hashtag. The first hashtag tap, or the countdown running out, posts the answer in
 * sendAnswer, and its response drives a dialog that lists every hashtag with its formatted value
 * and marks the chosen one. From that dialog the user either goes on to another GameScreen fed
 * with the answer response, or, when the turn ends, a Facebook challenge story and app request go
 * to the opponent, or, when the match ends, MatchVicDefGame opens as a win (after a "beat" story)
 * or as a loss. The screens share string flags holding "true" or "false" (expired, turnOver,
 * matchOver, empate, draw), and activate lets only one answer be sent per question.
 */
package com.dalrarel.hashtaggedin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.ProfilePictureView;
import com.facebook.widget.WebDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single question; it is started again for each following question, with the
 * previous answer response as its "result" extra.
 */
public class GameScreen extends Activity{

	private Typeface titlefont;
	/**
	 * The one publish permission that handleAnnounce checks against the session's granted
	 * permissions before posting an Open Graph story.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Most of these strings act as flags compared with equals("true"), or as ids read from the
	 * parsed JSON; ger_points always holds this user's own points and ged_points the opponent's,
	 * whatever the role names say.
	 */
	String result="", expired="false", jugador1="", que="", turnOver = "false", 
			matchOver = "false", meID="", empate = "false", ganador = "", idMatch="", 
			value1 = "", value2 = "", token = "", access_token = "", meName = "", opponentName = "", opponentID = "",
			Player11 = "", Player22 = "", numplayer = "", ger_points = "", ged_points = "", challengeID = "",
			coins_winner = "", coins_loser = "", draw = "";
	/**
	 * pendingPublishReauthorization is true only between a permission request and the token update
	 * it causes. The two story flags start true and allow one permission request per story kind; a
	 * later call without the permission skips that story.
	 */
	private boolean pendingPublishReauthorization = false, pendingPublishChallengeOGPost = true, 
			pendingPublishBeatOGPost = true;
	/**
	 * Values of CURRENT_OGPOST that tell handleAnnounce which story to post; they only need to
	 * differ, since they are used as switch labels.
	 */
	private final int BEAT_OGPOST = 200, CHALLENGE_OGPOST = 100;
	private int CURRENT_OGPOST = 0;
	/**
	 * sfxanswer is created in onPostExecute and stays null until a server answer arrives, which is
	 * why onDestroy checks it before releasing.
	 */
	MediaPlayer sfxanswer, sfxtick, sfxclick;
	/**
	 * The status callback that handleAnnounce adds to the session, removed again in onDestroy.
	 */
	Session.StatusCallback tokenCallback;
	/**
	 * activate is true while an answer may still be sent; the first tap or the timer's onFinish
	 * clears it, so one question sends at most one answer.
	 */
	Boolean is_new_challenge = false, activate=true, won_previous_match = false;
	Typeface buttonfont;
	/**
	 * Countdown of 10000 ms that ticks every 1000 ms; it is built with the field so that onCreate
	 * can start it right away.
	 */
	MyCounter timer = new MyCounter(10000,1000);
	/**
	 * Aliases of this for the anonymous listeners and the AsyncTask, where a bare this would mean
	 * the inner object.
	 */
	final Context context = this;
	final Activity activity = this;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	       super.onActivityResult(requestCode, resultCode, data);

	       // Request code 100 is the one set on the NewPermissionsRequest in handleAnnounce.
	       // Passing that result to the active session lets it finish the permission flow, which
	       // in turn fires tokenCallback. Any other request code is ignored.
	       switch (requestCode) {
	          case 100:
	              Session currentSession = Session.getActiveSession();
	              if (currentSession != null) {
	                  currentSession.onActivityResult(this, requestCode, resultCode, data);
	              }
	              break;
	       }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tick sound loops until an answer is chosen, the timer expires or the screen stops.
		sfxtick = MediaPlayer.create(this, R.raw.sfx_ticktick);
		sfxtick.setLooping(true);
		sfxclick = MediaPlayer.create(this, R.raw.sfx_click);
        
		setContentView(R.layout.activity_game_screen);
		
		activate = true;

		// getExtras() returns null when the intent has no extras, so the screen must always be
		// started with "token", "result" and "meID".
		Bundle extras = getIntent().getExtras();
		token = extras.getString("token");

		titlefont = Typeface.createFromAsset(getAssets(), "cubanoregular.otf" );
		buttonfont= Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-HvCn.otf");
		TextView tv = (TextView) findViewById(R.id.trendy);
		tv.setTypeface(titlefont);
		
		// The timer and tick start before the JSON is parsed, so the catch block at the end of
		// onCreate has to cancel the timer again.
		timer.start();
		sfxtick.start();

		TextView Tiempo= (TextView) findViewById(R.id.time);
		// The label reads "30" only until the first onTick replaces it with the seconds left.
		Tiempo.setText("30");
		JSONObject jsonobject = new JSONObject(); 
		JSONObject challengeJSON = new JSONObject();
		JSONObject matchJSON = new JSONObject();
		JSONObject questionJSON = new JSONObject();
		JSONObject countryJSON = new JSONObject();
		String result = extras.getString("result");
		
		meID = extras.getString("meID");

		// The result must hold "challenge", "match" and "question" objects; each one is turned to
		// a string and parsed again as its own JSONObject.
		try {
			jsonobject = new JSONObject(result);

			String challenge = jsonobject.get("challenge").toString();
			Log.i("CHALLENNN", challenge);
			challengeJSON = new JSONObject(challenge);

			String match = jsonobject.get("match").toString();
			matchJSON = new JSONObject(match);

			String player_one = challengeJSON.get("player_one").toString();
			Player11 = player_one;

			TextView Lifes= (TextView) findViewById(R.id.lifes); 

			Log.v("meid", meID);
			// Example: meID "55" and player_one "55" give "P1"; if challenger_role is also "P1",
			// the role is "challenger", so the challenger_life and challenger_points fields are
			// shown and challenged_points becomes the opponent's points.
			numplayer = comprobarPlayer(meID, player_one);//Comprobando si soy el player_one / player_two del reto
			Log.v("numplayer", numplayer);
			String role = comprobarChallenger(numplayer, matchJSON.get("challenger_role").toString());
			Log.v("role", role);
			if (role.equals("challenger")){//el jugador es el challenger
				String clife = matchJSON.get("challenger_life").toString();
				Lifes.setText(clife);
				
				String gpoints = matchJSON.get("challenger_points").toString();
				String dpoints = matchJSON.get("challenged_points").toString();
				ger_points = gpoints;
				ged_points = dpoints;
				
				TextView points= (TextView) findViewById(R.id.points);
				points.setText(gpoints);
			}else{
				String clife = matchJSON.get("challenged_life").toString();
				Lifes.setText(clife);
				
				String gpoints = matchJSON.get("challenged_points").toString();
				String dpoints = matchJSON.get("challenger_points").toString();
				ger_points = gpoints;
				ged_points = dpoints;
				
				TextView points= (TextView) findViewById(R.id.points);
				points.setText(gpoints);
			}
			
			//********************* player 1 ****************************
			idMatch = matchJSON.get("id").toString();
			// jugador1 is the player id that the timer's onFinish sends on expiry.
			jugador1 =meID;

			String player_one_name = challengeJSON.get("player_one_name").toString();//nombre del jugador uno
			challengeID = challengeJSON.getString("id");

			TextView playerOneNameView = (TextView) findViewById(R.id.spacerText);
			playerOneNameView.setText(player_one_name);

			ProfilePictureView profilePictureView = (ProfilePictureView) findViewById(R.id.onePhotoView);
			profilePictureView.setProfileId(player_one);

			//********************* player 2 ****************************
			String player_two = challengeJSON.get("player_two").toString();//ID del jugador dos
			Player22 = player_two;
			String player_two_name = challengeJSON.get("player_two_name").toString();

			TextView playerTwoNameView = (TextView) findViewById(R.id.nameTwoView);
			playerTwoNameView.setText(player_two_name);

			ProfilePictureView profilePictureView2 = (ProfilePictureView) findViewById(R.id.twoPhotoView);
			profilePictureView2.setProfileId(player_two);
			
			// The opponent's id and name are the other slot's, chosen by numplayer.
			if (numplayer.equals("P1")){
				opponentID = Player22;
				meName = player_one_name;
				opponentName = player_two_name;
				
			}else{
				opponentID = Player11;
				meName = player_two_name;
				opponentName = player_one_name;
			}

			//********************* JSON PREGUNTA ***********************
			String question = jsonobject.get("question").toString();
			// The question object is expected to carry "id", a "country" object with its own "id",
			// and a "hashtags" array.
			questionJSON = new JSONObject(question);

			String idQuestion = questionJSON.get("id").toString();
			
			String imgflag = questionJSON.get("country").toString();
			Log.v("logflag",imgflag);
			countryJSON = new JSONObject(imgflag);
			String flagpicture = countryJSON.get("id").toString();
			Log.v("logflag",flagpicture);
			// Each country id string maps to one flag drawable. The checks are independent ifs, so
			// at most one can match, and an id not listed leaves imageView1 as the layout defines
			// it.
			if (flagpicture.equals("23424747")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.argentina);
				}
			if (flagpicture.equals("23424768")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.brasil);
				}
				if (flagpicture.equals("23424782")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.chile);
				}
				if (flagpicture.equals("23424787")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.colombia);
				}
				if (flagpicture.equals("23424801")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.ecuador);
				}
				if (flagpicture.equals("23424950")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.espana);
				}
				if (flagpicture.equals("23424834")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.guatemala);
				}
				if (flagpicture.equals("23424900")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.mexico);
				}
				if (flagpicture.equals("23424919")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.peru);
				}
				if (flagpicture.equals("23424800")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.dominicana);
				}
				if (flagpicture.equals("23424977")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.estadosunidos);
				}
				if (flagpicture.equals("23424982")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.venezuela);
				}
				if (flagpicture.equals("1")){
				ImageView imgTemp = (ImageView) findViewById(R.id.imageView1);
				imgTemp.setImageResource(R.drawable.worldwide);
				}
			
		
			// que keeps the question id in a field so that MyCounter.onFinish can send it.
			que = idQuestion;

			JSONArray arreglohash = questionJSON.getJSONArray("hashtags");//Array de hashtags en la pregunta

			// The row parameters fill the width, wrap the height, use weight 1 so the rows split
			// spare space evenly, and add 10/5 pixel side and vertical margins.
			LinearLayout ll = (LinearLayout)findViewById(R.id.hashLayout);

			//LinearLayout.LayoutParams(width, height, weight)
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			
			//(left, top, right, bottom)
			params.setMargins(10, 5, 10, 5);

			// One hashoption row is inflated per hashtag in the question, in array order.
			for(int i=0; i<arreglohash.length(); i++){
				JSONObject hashDetail = arreglohash.getJSONObject(i);//[{"name":"#ola","value":"595","id":"151795"},{"name":"#muere","value":"117","id":"151875"},{"name":"#asi","value":"32","id":"151907"},{"name":"#ardo","value":"13","id":"151848"}]
				final String nameHash = hashDetail.getString("name");
				final String idHash = hashDetail.getString("id");

				LayoutInflater inflater = LayoutInflater.from(this);
				final ViewGroup theInflatedView = (ViewGroup)inflater.inflate(R.layout.hashoption, null);//raiz del laytout con su id hash
				TextView hashbutton = (TextView)theInflatedView.findViewById(R.id.hash);
				hashbutton.setText(nameHash);//colocandole el texto de los hastag
				hashbutton.setTypeface(buttonfont);
				ll.addView(theInflatedView, params);
				
				// Each listener keeps its own idHash. Cancelling the timer and clearing activate
				// before sending stops onFinish, or a second tap, from posting another answer;
				// expired is still "false" here because expiry clears activate first.
				hashbutton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (activate == true){
						sfxclick.start();
						activate = false;
						timer.cancel();
						sfxtick.stop();
						new sendAnswer().execute(idHash, idQuestion, meID, idMatch, expired);
						}
					}
				});
			}

		} catch (JSONException e) {
			// On malformed JSON the timer is cancelled so onFinish cannot post an answer for a
			// closed screen, and the activity finishes.
			e.printStackTrace();
			timer.cancel();
			finish();
		}

	}
	
	//*********************** METODO QUE CONVIERTE LA RESPUESTA HTTP EN UN STRING ********************
	public static String convertStreamToString(InputStream is) {
		// Uses the platform's default charset. A "\n" goes after every line, the last one too, so
		// a body of "a" and "b" on two lines comes back as "a\nb\n". An IOException partway
		// through returns what had been read so far, and the stream is closed in finally either
		// way.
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
	
	//**************Metodo que comprueba si el usuario que juega es el player 1 - player 2 dentro del reto
	public static String comprobarPlayer(String id_current, String player1){
		// Any id other than player1 yields "P2"; the id is never compared with player_two.
		String numplayer = "";
		if (id_current.equals(player1)){
			numplayer = "P1";
			}else{
				numplayer = "P2";
				}
		return numplayer;
		}
	
	//**************Metodo que comprueba si el usuario es el challenger o challenged del match
		public static String comprobarChallenger(String Pla, String challenger){
			// "challenger" only when the slot string equals the match's challenger_role, for
			// example "P2" and "P2"; every other pair gives "challenged".
			String ch_ched = "";
			if (Pla.equals(challenger)){
				ch_ched = "challenger";
				}else{
					ch_ched = "challenged";
					}
			return ch_ched;
			}
		
	//**************METODO PARA ACTUALIZAR EL TIMER
	public class MyCounter extends CountDownTimer{
		/**
		 * Inner, non-static class, so its callbacks can reach the activity's views and fields.
		 */
		public MyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * On expiry it sends hashtag id "0" with expired "true", so doInBackground sends
		 * time_expire instead of hashtag_id; activate is cleared first so a late tap sends
		 * nothing.
		 */
		@Override
		public void onFinish() {
			TextView tv= (TextView) findViewById(R.id.time);
			tv.setText("Timer Completed.");
			activate = false;
			sfxtick.stop();
			expired = "true";
			new sendAnswer().execute("0", que, jugador1, idMatch, expired);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			TextView tv= (TextView) findViewById(R.id.time);
			// Integer division truncates, so 9400 ms left shows "9".
			tv.setText(millisUntilFinished / 1000+ "");
		}
	}
	
	  //************************** GENERATE ANSWER DIALOG ********************************
	private class sendAnswer extends AsyncTask<String, Void, String>{
		
		/**
		 * Parameters arrive in the order hashtag id, question id, player id, match id and expired
		 * flag. hashID is kept in a field so that onPostExecute can mark the row of the chosen
		 * hashtag.
		 */
		private String hashID;
		/**
		 * Built when the task is created; both creators, a click listener and the timer's
		 * onFinish, run on the UI thread.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(context);
		private Toast toastConnectionError = Toast.makeText(context, R.string.ConnectionError, Toast.LENGTH_LONG);

		
		@Override
		protected void onPreExecute(){
			progressDialog.setMessage(getResources().getString(R.string.Loading));
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			hashID = params[0];
			String questionID = params[1];
			String player1 = params[2];
			String matchID = params[3];
			String expi = params[4];
			
			HttpClient httpclient = new DefaultHttpClient();
			// Only the connection setup is limited to 10 s; reading the response has no timeout
			// set here.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			JSONObject jsonplay = new JSONObject();
			
			try {
				// POSTs to BuildConfig.SERVER + "/matches/{matchID}/answer/", sending the raw
				// token as the AUTHORIZATION header.
				HttpPost httppost = new HttpPost(BuildConfig.SERVER + "/matches/"+matchID+"/answer/");
				httppost.addHeader("AUTHORIZATION", token);
				
				// Example bodies: {"player":"55","question_id":"7","hashtag_id":"151795"} for a
				// tap, or "time_expire":"true" in place of hashtag_id on expiry.
				jsonplay.put("player",player1);
				Log.v("player",player1);
				jsonplay.put("question_id",questionID);
				if (expi.equals("false")){
					jsonplay.put("hashtag_id",hashID);
					Log.v("hashid",hashID);
				}
				if (expi.equals("true")){
					jsonplay.put("time_expire", expired);
				}
				
				StringEntity se = new StringEntity( jsonplay.toString());  
				se.setContentType(new BasicHeader("Content-Type", "application/json"));
				httppost.setEntity(se);
					
				// The body is read into the result field and returned; a null response skips to
				// the final return null.
				HttpResponse response = httpclient.execute(httppost);
				
				
				if (response != null) {
					InputStream is = response.getEntity().getContent();
					result = convertStreamToString(is);
					is.close();

					Log.v("resultadogame", result);
					return result;
				}
			} catch (Exception e) {
				// On any exception the activity is finished and null is returned; onPostExecute
				// then treats null the same way.
				toastConnectionError.show();
				finish();
				Log.v("malaresend", "malaresend");
				return null;
			} finally {
				// The connection manager is shut down on every path, only after the body has been
				// read.
				httpclient.getConnectionManager().shutdown();
			}
			Log.v("resultadogame", "nullooo");
			return null;

			}

		@Override
		protected void onPostExecute(String result){
			
			
			// The progress dialog is dismissed before either outcome is handled.
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		
			// A null result, from an error or no response, closes the screen without showing a
			// dialog.
			if (result == null){
				Log.v("null", "Es null");
				finish();
			}
			else{
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				JSONObject jsonobject = new JSONObject();
			try {
				// The response must hold "correct_answer" as the text "true" or "false", and
				// "answered_question" with its hashtags array.
				jsonobject = new JSONObject(result);
				String answer = jsonobject.getString("correct_answer");
				String answered_question = jsonobject.getString("answered_question");
				// Final copy that the listeners pass on as the next GameScreen's "result"; that
				// onCreate parses it, so the answer response must carry the same challenge, match
				// and question keys.
				final String resultwo=result;
				JSONObject one = new JSONObject();
				one = new JSONObject(answered_question);
				JSONArray hashtagsarray= one.getJSONArray("hashtags");
				
				LayoutInflater inflater = LayoutInflater.from(GameScreen.this);
				
				// Parallel arrays of the four row slots in both dialog layouts; slot i shows
				// hashtag i, and hashtags past the fourth are not shown.
				int arregloIdHASH[] = {R.id.hash1,R.id.hash2,R.id.hash3,R.id.hash4};
				int arregloIdVALUE[]={R.id.value1,R.id.value2,R.id.value3,R.id.value4};
				int arregloIdLINEAR[]={R.id.linear1,R.id.linear2,R.id.linear3,R.id.linear4};
				int arregloIdANS[]={R.id.ans1,R.id.ans2,R.id.ans3,R.id.ans4};					
				
				if(answer.equals("true")){
					final View inflatedView = inflater.inflate(R.layout.dialog_correct_answer, null);
					sfxanswer = MediaPlayer.create(context, R.raw.sfx_correct);
					
					// Slots with a hashtag are filled in; the rest are removed from their parent,
					// so three hashtags leave the fourth row out.
					for(int i = 0; i < 4 ;i++){
						if(i<hashtagsarray.length()){
							final JSONObject objeto = hashtagsarray.getJSONObject(i);
							final String nameHash = objeto.getString("name");
							String value1 = objeto.getString("value");
							
							TextView hashbutton = (TextView) inflatedView.findViewById(arregloIdHASH[i]);
							hashbutton.setText(nameHash);
							
							TextView value = (TextView) inflatedView.findViewById(arregloIdVALUE[i]);
							// The value text is parsed as a double and shortened by formatValue,
							// so "595" shows "595 " and "12345" shows "12k".
							value.setText(formatValue(Double.parseDouble(value1)));
							View linear = inflatedView.findViewById(arregloIdLINEAR[i]);
							Log.v("asd",hashID);
							Log.v("asd2",objeto.getString("id"));
							// Marks the row whose id equals the sent hashtag id; on expiry the
							// sent id is "0", so a row is marked only if its id is "0".
							if(objeto.getString("id").equals(hashID))
							{
								inflatedView.findViewById(arregloIdANS[i]).setVisibility(View.VISIBLE);
							}
							
							// substring(1) drops the first character, so "#ola" opens a Twitter
							// search for "ola".
							linear.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Log.v("#########",nameHash.substring(1) );
									context.startActivity(new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("https://twitter.com/search/" + nameHash.substring(1))));
						
								}
							});
							
						}else{
							View ll = inflatedView.findViewById(arregloIdLINEAR[i]);
							Log.v("ll",ll.toString());
							((ViewGroup) ll.getParent()).removeView(ll);
						}
					}
							Button btn = (Button) inflatedView.findViewById(R.id.buttonanswercore);
							btn.setTypeface(buttonfont);
					
							dialog.setView(inflatedView);
							dialog.setCancelable(false);

							// A correct answer keeps the turn going: the button starts a fresh
							// GameScreen with the response and closes this one.
							btn.setOnClickListener(new View.OnClickListener() {
							
								@Override
								public void onClick(View v) {
									timer.cancel();
									sfxclick.start();
									sfxtick.stop();
									Intent intent = new Intent(getApplicationContext(), GameScreen.class);
									intent.putExtra("result", resultwo);
									intent.putExtra("meID", meID);
									intent.putExtra("token", token);
									startActivity(intent);
									finish();
								}
							});

				}else{

				final View inflatedView2 = inflater.inflate(R.layout.dialog_incorrect_answer, null);
				sfxanswer = MediaPlayer.create(context, R.raw.sfx_incorrect);
						// When the timer ran out, the heading of the incorrect-answer dialog is
						// replaced by the time-is-up text.
						if (expired.equals("true")){
						TextView text = (TextView) inflatedView2.findViewById(R.id.selectlife);
						text.setText(R.string.timeisup);
						}
				
						for(int i = 0; i < 4 ;i++){
							if(i<hashtagsarray.length()){
								final JSONObject objeto = hashtagsarray.getJSONObject(i);
								final String nameHash = objeto.getString("name");
								String value1 = objeto.getString("value");
								
								TextView hashbutton = (TextView) inflatedView2.findViewById(arregloIdHASH[i]);
								hashbutton.setText(nameHash);
								
								TextView value = (TextView) inflatedView2.findViewById(arregloIdVALUE[i]);
								value.setText(formatValue(Double.parseDouble(value1)));
								
								View linear = inflatedView2.findViewById(arregloIdLINEAR[i]);
								if(objeto.getString("id").equals(hashID)){
									inflatedView2.findViewById(arregloIdANS[i]).setVisibility(View.VISIBLE);
								}
								
								linear.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Log.v("#########",nameHash.substring(1) );
										context.startActivity(new Intent(Intent.ACTION_VIEW, 
												   Uri.parse("https://twitter.com/search/" + nameHash.substring(1))));
							
									}
								});
								
							}
							else{
								View ll = inflatedView2.findViewById(arregloIdLINEAR[i]);
								Log.v("ll",ll.toString());
								((ViewGroup) ll.getParent()).removeView(ll);
							}
						}
					
						Button btn = (Button) inflatedView2.findViewById(R.id.buttonanswerinco);
						btn.setTypeface(buttonfont);
				
						dialog.setView(inflatedView2);
						dialog.setCancelable(false);
				
						// Only the presence of "turn_over" matters, not its value; "match_over"
						// sets turnOver as well.
						if(jsonobject.has("turn_over")){
							turnOver = "true";
						}
				
						if (jsonobject.has("match_over")){
							turnOver = "true";
							matchOver = "true";
							// A "draw" of "true" sets both coin amounts from "draw_coins"; any
							// other value reads coins_winner and coins_loser.
							if (jsonobject.has("draw")){
								empate = jsonobject.getString("draw");
								if (empate.equals("true")){
									draw = "true";
									coins_winner = jsonobject.getString("draw_coins");
									coins_loser = jsonobject.getString("draw_coins");
									
								}else{
									coins_winner = jsonobject.getString("coins_winner");
									coins_loser = jsonobject.getString("coins_loser");
								}
							}
							// When the winner is this user, empate is also set to "true", so from
							// here on empate means a draw or a win and sends the button down the
							// win path.
							if (jsonobject.has("winner")){
								ganador = jsonobject.getString("winner");
							if(ganador.equals(meID)){
								empate = "true";
								won_previous_match = true;
								}
								}
						}
						
						// Routing: no turn over starts the next question; turn over without match
						// over sends the challenge story and request; match over with empate
						// "true" posts the beat story and ends as a win; any other match over ends
						// as a loss.
						btn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								timer.cancel();
								sfxclick.start();
								sfxtick.stop();
								if (turnOver.equals("true")){
									
									if (matchOver.equals("true")){
										if (empate.equals("true")){
											Log.v("fin","match");
											
											// CURRENT_OGPOST has to be set before handleAnnounce,
											// which posts the story chosen by it.
											CURRENT_OGPOST = BEAT_OGPOST;

											handleAnnounce();
										}else{
											Intent intent = new Intent(context, MatchVicDefGame.class);
											intent.putExtra("meID", meID);
											intent.putExtra("win", "lose");
											intent.putExtra("opponentID", opponentID);
											intent.putExtra("ger_points", ger_points);
											intent.putExtra("ged_points", ged_points);
											intent.putExtra("challengeID", challengeID);
											intent.putExtra("meName", meName);
											intent.putExtra("token", token);
											intent.putExtra("opponentName", opponentName);
											intent.putExtra("Player11", Player11);
											intent.putExtra("Player22", Player22);
											intent.putExtra("numplayer", numplayer);
											// The loss path passes coins_loser; finish_game passes
											// coins_winner instead.
											intent.putExtra("coins", coins_loser);
											if (draw.equals("true"))
												intent.putExtra("draw", "true");
											else
												intent.putExtra("draw", "false");
											
											activate=true;
											startActivity(intent);
											finish();
										}
									}else{
										timer.cancel();
										sendRequestDialog();
										
									}
									}else{
									timer.cancel();
									Intent intent = new Intent(getApplicationContext(), GameScreen.class);
									intent.putExtra("result", resultwo);
									intent.putExtra("meID", meID);
									intent.putExtra("token", token);
									startActivity(intent);
									finish();
									}
							}
						});
					}
				// Both branches share the sound and the show call. The dialog cannot be cancelled,
				// so its button is the only way out.
				sfxanswer.start();
				dialog.show();

				}catch (JSONException e){
					// An answer response without the expected keys is handled like a connection
					// error.
					e.printStackTrace();
					toastConnectionError.show();
					finish();
				}
			}
		}
		}
		
		/**
		 * Picks the challenge story; handleAnnounce posts it, or asks for permission first, and
		 * then sends the app request.
		 */
		private void sendRequestDialog() {
			CURRENT_OGPOST = CHALLENGE_OGPOST;
			handleAnnounce();
			
		}
		//********** Metodo que retorna al main screen ************
		public void goHome(View v){
			// The public method taking a View matches what Android requires of a handler named in
			// a layout's onClick attribute.
			finish();
		}
	
	//**************************** FORMAT AMOUNTS ****************************
	public static String formatValue(double value) {
	    // Index 0 is a space, then k, m, b and t for each step of 1000; only powers up to 14 have
	    // a suffix, since charAt(power/3) needs an index up to 4.
	    String suffix = " kmbt";
	    NumberFormat formatter = new DecimalFormat("#,###.#");
	    // log10 is undefined for zero or negative amounts
	    int power = value > 0 ? (int)StrictMath.log10(value) : 0;
	    // power/3*3 rounds the power down to a multiple of three, so 12345 (power 4) is divided by
	    // 1000 to give 12.345.
	    value = value/Math.pow(10,(power/3)*3);
	    String formattedNumber=formatter.format(value);
	    if (power!=0){
	    // Any nonzero power adds a suffix, so 595 (power 2, index 0) gets the space and shows "595
	    // ", while 1234 shows "1.2k".
	    formattedNumber = formattedNumber + suffix.charAt(power/3);
	    }
	    // Results longer than four characters lose their decimal part, so "12.3k" becomes "12k"
	    // and "1.2k" stays as it is.
	    return (formattedNumber.length()>4 ?  formattedNumber.replaceAll("\\.[0-9]+", "")  : formattedNumber);
	}
	
	//**************** OPEN GRAPH ACTION *****************************************************
	
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        // Returns false at the first element missing from the superset; an empty subset returns
        // true.
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * Called by tokenCallback after a token update, it repeats handleAnnounce for the same
	 * CURRENT_OGPOST only when that update answers a permission request made by handleAnnounce.
	 */
	public void TokenUpdated(){

		if(pendingPublishReauthorization){
			handleAnnounce();
		}
			
		}
	
	@Override
	protected void onStop(){
		// The countdown stops whenever the screen is hidden, so onFinish cannot post an expiry
		// from the background.
		timer.cancel();
		sfxtick.pause();
		sfxtick.stop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		// All players are released here; sfxanswer exists only once an answer response has been
		// handled.
		sfxtick.release();
		if (sfxanswer != null) sfxanswer.release();
		sfxclick.release();
		// The callback added in handleAnnounce is taken off the active session so it can no longer
		// call back into a destroyed activity.
		Session session = Session.getActiveSession();
		if (session != null) session.removeCallback(tokenCallback);
		super.onDestroy();
	}

	private void handleAnnounce() {
		
        // With no active Facebook session, the story and request are skipped and the user goes
        // back to MainScreen.
        Session session = Session.getActiveSession();
        
        if (session == null){
        		Log.v("session","null2");
        		Intent intent = new Intent(getApplicationContext(), MainScreen.class);
        		intent.putExtra("meID", meID);
    			intent.putExtra("meName", meName);
    			intent.putExtra("token", token);
        		startActivity(intent);
        		finish();
        }
        else{
        	// Cleared on each pass, so only a permission request made on this pass can lead back
        	// here through TokenUpdated.
        	pendingPublishReauthorization = false;
        	List<String> permissions = session.getPermissions();
        	// Example: the first challenge call without publish_actions clears
        	// pendingPublishChallengeOGPost and requests it; once it is granted, the token update
        	// brings control back here and the story is posted; if the permission is still missing
        	// on a later call, send_facebook_request runs straight away.
        	if (!isSubsetOf(PERMISSIONS, permissions)) {

        		// A second visit for the same story kind without the permission skips the story
        		// and goes on to what the story would have led to.
        		switch (CURRENT_OGPOST){
        		case CHALLENGE_OGPOST:
        			if(!pendingPublishChallengeOGPost){
        				send_facebook_request();
        				return;
        			}
        			pendingPublishChallengeOGPost = false;
        			break;
        		case BEAT_OGPOST:
        			if(!pendingPublishBeatOGPost){
        				finish_game();
        				return;
        			}
        			pendingPublishBeatOGPost = false;
        			break;
        		}

        		
        		// Set just before the request, so the token update that follows re-runs
        		// handleAnnounce.
        		pendingPublishReauthorization = true;
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(this, PERMISSIONS).setRequestCode(100);

            // The callback is kept so that onDestroy can take it off the session.
            session.addCallback(tokenCallback = new Session.StatusCallback() {

        		@Override
        		public void call(Session session, SessionState state, Exception exception) {

        			// Only a session that is open and has just had its token updated re-runs the
        			// announcement.
        			if(session!=null && session.isOpened() && state.equals(SessionState.OPENED_TOKEN_UPDATED)){
        				TokenUpdated();
        			}

        		}
        	});
            
            // Request code 100 brings the result back through onActivityResult to the session.
            session.requestNewPublishPermissions(newPermissionsRequest);

        } else {
        		// With the permission granted, the chosen story is posted and its callback goes on
        		// from there.
        		switch (CURRENT_OGPOST){
        		case CHALLENGE_OGPOST:
        			Challenge_OGPost(session, opponentID);
        			break;
        		case BEAT_OGPOST:
        			Beat_OGPost(session, opponentID);
        			break;
        		}
        }
        }
    }
	
	public void Challenge_OGPost(Session session, String opponentID){
		Bundle _params = new Bundle();
		
		// The opponent's id is sent as the action's "profile" parameter.
		_params.putString("profile", opponentID);

        Request postOGRequest = new Request(session, "me/hottesthashtag:challenge", _params, HttpMethod.POST, 
            new Request.Callback() {
            
            @Override
            public void onCompleted(Response response) {
                /* handle the result */
            	
            	FacebookRequestError error = response.getError();
                
                // A failed post is only logged; on success the id of the new action is logged.
                if (error != null) {
                    Log.e("Open Grapg Test", "Sending OG Story Failed: " + error.getErrorMessage());
                } else {
                
                    String ogActionID = (String)response.getGraphObject().getProperty("id");
                    Log.i("Open Grapg Test", "OG Action ID: " + ogActionID);
                }

                // Runs whether or not the post worked, so the opponent always gets the request
                // dialog after the challenge story.
                send_facebook_request();
            }
        });
        Request.executeBatchAsync(postOGRequest);
	}
	
	public void Beat_OGPost(Session session, String opponentID){
		Bundle _params = new Bundle();
		
		_params.putString("profile", opponentID);

        Request postOGRequest = new Request(session, "me/hottesthashtag:beat", _params, HttpMethod.POST, 
            new Request.Callback() {
            
            @Override
            public void onCompleted(Response response) {
                /* handle the result */
            	
            	FacebookRequestError error = response.getError();
                
                if (error != null) {
                    Log.e("Open Grapg Test", "Sending OG Story Failed: " + error.getErrorMessage());
                } else {
                
                    String ogActionID = (String)response.getGraphObject().getProperty("id");
                    Log.i("Open Grapg Test", "OG Action ID: " + ogActionID);
                }

                // As with the challenge story, the game ends as a win whatever the outcome of the
                // post.
                finish_game();
            }
        });
        Request.executeBatchAsync(postOGRequest);
	}
	
	public void finish_game(){
		// Ends a won or drawn match on MatchVicDefGame with "win"; a draw arrives here too,
		// because empate is "true" for draws.
		Intent intent = new Intent(context, MatchVicDefGame.class);
		intent.putExtra("meID", meID);
		intent.putExtra("win", "win");
		intent.putExtra("opponentID", opponentID);
		intent.putExtra("ger_points", ger_points);
		intent.putExtra("ged_points", ged_points);
		intent.putExtra("challengeID", challengeID);
		intent.putExtra("meName", meName);
		intent.putExtra("token", token);
		intent.putExtra("opponentName", opponentName);
		intent.putExtra("Player11", Player11);
		intent.putExtra("Player22", Player22);
		intent.putExtra("numplayer", numplayer);
		// Draws take coins_winner here, which the answer handling sets to draw_coins.
		intent.putExtra("coins", coins_winner);
		// The draw extra is always the string "true" or "false", never left out.
		if (draw.equals("true"))
			intent.putExtra("draw", "true");
		else
			intent.putExtra("draw", "false");
		
		activate=true;
		startActivity(intent);
		finish();
	}
	
	//dialog request send challenge
	public void send_facebook_request() {
		
		Bundle params = new Bundle();
		
		// A Facebook requests dialog invites opponentID, using the BeatMe string as its message.
		params.putString("message", getResources().getString(R.string.BeatMe));

		params.putString("to", opponentID);
		
		WebDialog requestsDialog = (
				new WebDialog.RequestsDialogBuilder(activity,
						Session.getActiveSession(),
						params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								// On an error, a cancel or connection toast is shown and the
								// screen stays open.
								if (error != null) {
									if (error instanceof FacebookOperationCanceledException) {
										Toast.makeText(activity.getApplicationContext(), 
												R.string.RequestCancelled, 
												Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(activity.getApplicationContext(), 
												R.string.ConnectionError, 
												Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									// A request id means the request was sent; either way the user
									// then returns to MainScreen with meID, meName and token.
									final String requestId = values.getString("request");
									if (requestId != null) {
										
										Log.v("IDrequest", requestId);
										
										Toast.makeText(activity.getApplicationContext(), 
												R.string.RequestSend, 
												Toast.LENGTH_SHORT)
												.show();
										
										Intent intent = new Intent(getApplicationContext(),
												MainScreen.class);
										
										intent.putExtra("meID", meID);
										intent.putExtra("meName", meName);
										intent.putExtra("token", token);
										startActivity(intent);
										
										finish();

									} else {
										// Closing the dialog without sending gives no request id;
										// it is reported as cancelled and still leads to
										// MainScreen.
										Toast.makeText(activity.getApplicationContext(), 
												R.string.RequestCancelled, 
												Toast.LENGTH_SHORT)
												.show();
										
										Intent intent = new Intent(getApplicationContext(),
												MainScreen.class);
										
										intent.putExtra("meID", meID);
										intent.putExtra("meName", meName);
										intent.putExtra("token", token);
										startActivity(intent);
										
										finish();
									}
								}   
							}
						})
						.build();
		
		requestsDialog.show();
	}
}
