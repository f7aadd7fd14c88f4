package com.dalrarel.hashtaggedin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

/**
 * Result screen for the match just played in GameScreen. It shows win, draw or defeat, the coins
 * earned and both scores, then moves to ChallengeScores.
 */
public class MatchVicDefGame extends Activity {
	/**
	 * Created in onCreate, played in onStart and released in onDestroy.
	 */
	MediaPlayer sfx;
	String token="", meID="", opponentID="", ger_points="", ged_points="", challengeID="";
	String meName="", opponentName="", win="", draw="", coins="";
	private Typeface tf;
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// "win" comes after a win or a draw, "lose" after a defeat.
		win = bundle.getString("win");
		draw = bundle.getString("draw");
		coins = bundle.getString("coins");
		meID = bundle.getString("meID");
		opponentID = bundle.getString("opponentID");
		ger_points = bundle.getString("ger_points");
		ged_points = bundle.getString("ged_points");
		challengeID = bundle.getString("challengeID");
		meName = bundle.getString("meName");
		opponentName = bundle.getString("opponentName");
		token = bundle.getString("token");
		// createFromAsset throws if this font asset is missing.
		tf = Typeface.createFromAsset(getAssets(), "cubanoregular.otf");

		// "win" must be present. A null here throws, and any value other than "win" takes the
		// defeat layout.
		if (win.equals("win")) {
			setContentView(R.layout.dialog_victory);
			sfx = MediaPlayer.create(this, R.raw.sfx_win);
			((TextView)findViewById(R.id.textView2)).setText(R.string.youwin);
			// "draw" is read only on the win path: it swaps the text to drawText and hides
			// imageView1.
			if (draw.equals("true")) {
				((TextView)findViewById(R.id.textView2)).setText(R.string.drawText);
				findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
			}
		} else {
			setContentView(R.layout.dialog_defeat);
			sfx = MediaPlayer.create(this, R.raw.sfx_lose);
			((TextView)findViewById(R.id.textView2)).setText(R.string.youlose);
		}

		((ProfilePictureView) findViewById(R.id.profilePictureView1)).setProfileId(meID);
		((ProfilePictureView) findViewById(R.id.profilePictureView2)).setProfileId(opponentID);
		((TextView)findViewById(R.id.textView1)).setText("+ "+coins);

		// As in MatchDefVicPrev: on a win the higher score goes in the first view, on a loss the
		// lower one does, and equal scores take the other order.
		boolean mineFirst = win.equals("win") == (Integer.parseInt(ger_points) > Integer.parseInt(ged_points));
		((TextView)findViewById(R.id.TextView02)).setText(mineFirst ? ger_points : ged_points);
		((TextView)findViewById(R.id.TextView01)).setText(mineFirst ? ged_points : ger_points);

		Button next = (Button) findViewById(R.id.buttonanswerinco);
		next.setTypeface(tf);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ChallengeScores.class);
				i.putExtra("MeID", meID);
				i.putExtra("OpID", opponentID);
				i.putExtra("MeName", meName);
				i.putExtra("OpName", opponentName);
				i.putExtra("id_challenge", challengeID);
				i.putExtra("nm", "false");
				i.putExtra("token", token);
				// "Game1" follows a win or draw and "Game2" a defeat; ChallengeScoresTest expects
				// both to lead to CountrySelect.
				i.putExtra("from", win.equals("win") ? "Game1" : "Game2");
				startActivity(i);
				// Finishing keeps Back from reaching this result screen again.
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen comes back to the foreground, so the sound plays again
		// each time.
		sfx.start();
	}

	@Override
	protected void onDestroy() {
		// Frees the player; it is not used after this.
		sfx.release();
		super.onDestroy();
	}
}
