/*
 * Signs the player in. The Facebook session callback asks the Graph API for the user. The login
 * task posts the user's id, name and access token to the game server. A token in the reply opens
 * MainScreen with the id, name and token as extras. A Facebook error, a null user or any failure
 * in the server call shows the ConnectionError toast and leaves this screen open. onActivityResult
 * must reach the active session so the Facebook login flow can report back.
 */
package com.dalrarel.hashtaggedin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * The launcher. Opens the Facebook session, asks for the user, signs in to the game server and
 * starts MainScreen with the user and the server's token.
 */
public class LoginScreen extends Activity {
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_screen);

		// Passing true lets the SDK show its login UI when no cached session can be opened
		// silently.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				// An error is only reported here; the isOpened check below still runs, so a
				// session that opened anyway goes on to the user request.
				if (exception != null) {
					Log.v("session", exception.toString());
					Toast.makeText(context, R.string.ConnectionError, Toast.LENGTH_LONG).show();
				}
				if (session.isOpened()) {
					Request.executeBatchAsync(Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								// doInBackground reads these by position: 0 is the id, 1 the name,
								// 2 the access token.
								new login().execute(user.getId(), user.getName(), session.getAccessToken());
							} else {
								Toast.makeText(context, R.string.ConnectionError, Toast.LENGTH_LONG).show();
							}
						}
					}));
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of the Facebook login activity back to the session, so it can finish
		// opening and fire the status callback above.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	private class login extends AsyncTask<String, Void, String> {
		private String meID, meName;

		@Override
		protected String doInBackground(String... params) {
			// The id and name are kept in fields because onPostExecute, which runs after this
			// method, needs them for the MainScreen extras.
			meID = params[0];
			meName = params[1];
			HttpClient httpclient = new DefaultHttpClient();
			// Only the connection is limited, to 10 seconds; no read timeout is set here.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			try {
				HttpPost httppost = new HttpPost(BuildConfig.SERVER + "/users/login/");
				JSONObject json = new JSONObject();
				json.put("facebook_id", meID);
				json.put("name", meName);
				json.put("access_token", params[2]);
				StringEntity se = new StringEntity(json.toString(), "UTF-8");
				se.setContentType(new BasicHeader("Content-Type", "application/json"));
				httppost.setEntity(se);
				HttpResponse response = httpclient.execute(httppost);
				InputStream in = response.getEntity().getContent();
				String result = GameScreen.convertStreamToString(in);
				Log.v("login", result);
				// The HTTP status is not checked. Any reply whose body parses as JSON with a token
				// key counts as success. Anything else throws into the catch and yields null.
				return new JSONObject(result).getString("token");
			} catch (Exception e) {
				Log.v("malalogin", e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String token) {
			if (token == null) {
				Toast.makeText(context, R.string.ConnectionError, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(context, MainScreen.class);
			intent.putExtra("meID", meID);
			intent.putExtra("meName", meName);
			intent.putExtra("token", token);
			startActivity(intent);
			// finish removes the login screen, so Back from MainScreen does not return to it.
			finish();
		}
	}
}
