/*
 * Shows the end-of-week totals passed in as extras: wins, losses, total and the coins won, the
 * last prefixed with a plus sign. A score sound plays when the screen starts. The continue button
 * reopens MainScreen in a fresh task, forwarding the token, user id and user name under the keys
 * token, meID and meName, which differ from the keys read here.
 */
package com.dalrarel.hashtaggedin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class EndOfWeek extends Activity {
MediaPlayer mp;
	String TOKEN ="";
	String USER ="";
	String current_user = "";
    
    private Typeface tf;

      

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        mp = MediaPlayer.create(this,R.raw.sfx_score);
    	tf = Typeface.createFromAsset(getAssets(), "cubanoregular.otf");
        setContentView(R.layout.activity_end_of_week);
        
  		Bundle bundle = getIntent().getExtras();
   		String wins = bundle.getString("wins");
		String losses = bundle.getString("losses");
 		String total = bundle.getString("total");
		String win_tournament_coins = bundle.getString("win_tournament_coins");
		// Held for the continue button, which forwards these under different key names.
		TOKEN = bundle.getString("TOKEN");
		USER = bundle.getString("USER");
		current_user = bundle.getString("current_user");
		
		TextView WinsView = (TextView)findViewById(R.id.TextView04);
		WinsView.setText(wins);
		
		TextView LoseView = (TextView)findViewById(R.id.TextView02);
		LoseView.setText(losses);
		TextView TotalView = (TextView)findViewById(R.id.textView4);
		TotalView.setText(total);
		
		TextView CoinsView = (TextView)findViewById(R.id.textView3);
		
		CoinsView.setText("+ "+win_tournament_coins);
		
		Button contButton = (Button) findViewById(R.id.button1);
		contButton.setTypeface(tf);
        contButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                
            	Intent i = new Intent(EndOfWeek.this, MainScreen.class);

      		
    			i.putExtra("token", TOKEN);
    			i.putExtra("meID", USER);
    			i.putExtra("meName", current_user);	
      			// NEW_TASK combined with CLEAR_TASK discards the existing back stack, so going
      			// back from MainScreen does not reach this screen or earlier ones.
      			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      			startActivity(i);
      			EndOfWeek.this.finish();

            }                   

        });
		
		
		

	}
	                                                 

	@Override
    public void onStart() 
	{
        super.onStart();
         // onStart also runs when the activity returns after being stopped, so start is called
         // again then.
         mp.start();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Releases the player created in onCreate.
    	mp.release();
	}
 
	
}
