/*
 * Shows the result of a previous match as a victory, draw or defeat screen, chosen from the win
 * and draw extras. The screen includes both players' profile pictures, their points and the coins
 * earned. The matching sound plays on start and is released on destroy. onActivityResult forwards
 * request code 100 to the active Facebook session. The continue button opens ChallengeScores for
 * the same challenge and closes this screen.
 */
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

import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;

public class MatchDefVicPrev extends Activity {
	MediaPlayer sfx;
    
	String token="";
	Boolean activate = true;
	String meID = "";
	String opponentID = "";
	String ger_points = "";
	String ged_points = "";
	String challengeID = "";
	String meName = "";
	String opponentName = "";
	String Player11 = "";
	String Player22 = "";
	String numplayer = "";
    String win = "";
    String draw = "";
    String current_coins = "";
    String coins_loser = "";
    String coins_winner = "";
    String coins_draw = "";
    String coins_render = "";
    String nocountry = "";
    
 	  private Typeface tf;

	final Context context = this;
	  
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);

	      switch (requestCode) {
	      // Only request code 100 is handled. Its results are handed to the active Session, and
	      // the forwarding is skipped when there is no session.
	      case 100:
	          Session session = Session.getActiveSession();
	          if (session != null) 
	          {
                  session.onActivityResult(this, requestCode, resultCode, data);
	          	  
	          }
	                
	          break;
	                
	      }

	  }  
	
	
	
	    @Override
        protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
 	        Bundle bundle = getIntent().getExtras();
    	    win = bundle.getString("win");
    	    draw = bundle.getString("draw");
    	    current_coins = bundle.getString("current_coins");
    	    nocountry = bundle.getString("nocountry");
    	    
	    	  tf = Typeface.createFromAsset(getAssets(), "cubanoregular.otf");
     
    	    // win must be non-null. The string win selects the victory layout and any other value
    	    // selects the defeat layout. The layout must be set before the findViewById calls
    	    // below.
    	    if (win.equals("win")) {

    	    	setContentView(R.layout.dialog_victory);
    	    	sfx = MediaPlayer.create(this, R.raw.sfx_win); 
    	    	((TextView)findViewById(R.id.textView2)).setText(R.string.PreviousMatchWin);
    	    	// A draw reuses the victory layout but changes the text, hides imageView1 and
    	    	// shows coins_draw instead of coins_winner.
    	    	if(draw.equals("true"))
    	    	{
	    	    	((TextView)findViewById(R.id.textView2)).setText(R.string.drawTextP);
	    		    findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
	    		    coins_render = bundle.getString("coins_draw");
	    		    
    	 	    }else
    		    coins_render = bundle.getString("coins_winner");

    	    }
    	    else {
    	    	sfx = MediaPlayer.create(this, R.raw.sfx_lose); 
        	    setContentView(R.layout.dialog_defeat);
        	    ((TextView)findViewById(R.id.textView2)).setText(R.string.PreviousMatchLost);
        	    coins_render = bundle.getString("coins_loser");

    	    }
    	          
    	    
    	   
	    	activate = true;
     	    meID = bundle.getString("meID");
    	    opponentID = bundle.getString("opponentID");
    	    ger_points = bundle.getString("ger_points");
    	    ged_points = bundle.getString("ged_points");
    	    challengeID = bundle.getString("challengeID");
    	    meName = bundle.getString("meName");
    	    opponentName = bundle.getString("opponentName");
    	    Player11 = bundle.getString("Player11");
    	    Player22 = bundle.getString("Player22");
     	    token = bundle.getString("token");
     	   	             
            ProfilePictureView profilePictureView = (ProfilePictureView) findViewById(R.id.profilePictureView1);
            // The first picture and TextView02 show this player; the second picture and TextView01
            // show the opponent.
            profilePictureView.setProfileId(meID);
 	    	    TextView playerOneNameView = (TextView) findViewById(R.id.TextView02);
	    	    
            profilePictureView = (ProfilePictureView) findViewById(R.id.profilePictureView2);
	        profilePictureView.setProfileId(opponentID);

    	    TextView playerTwoNameView = (TextView) findViewById(R.id.TextView01);
                     
            TextView coinsrender = (TextView)findViewById(R.id.textView1);
	    	coinsrender.setText("+ "+coins_render);
    	    
    	    // Both point extras must parse as ints, or parseInt throws. On a win the larger score
    	    // goes beside this player: ger 5 with ged 3 shows 5 then 3, and ger 3 with ged 5 also
    	    // shows 5 then 3. A tie takes the else branch.
    	    if (win.equals("win")) {
    			int ent_ger = Integer.parseInt(ger_points);
    			int ent_ged = Integer.parseInt(ged_points);

    			if (ent_ger > ent_ged) {
        			playerOneNameView.setText(ger_points);
            	    playerTwoNameView.setText(ged_points);
            	   
    			}	
    			else {
    				playerOneNameView.setText(ged_points);
            	    playerTwoNameView.setText(ger_points);
             	    
    			}
    	    }
    	    else {
    			// On a loss the smaller score goes beside this player: ger 5 with ged 3 shows 3
    			// then 5. A tie shows ger then ged.
    			int ent_ger = Integer.parseInt(ger_points);
    			int ent_ged = Integer.parseInt(ged_points);

    			if (ent_ger > ent_ged) {
    				playerOneNameView.setText(ged_points);
            	    playerTwoNameView.setText(ger_points);
 
    			}	
    			else {
        			playerOneNameView.setText(ger_points);
            	    playerTwoNameView.setText(ged_points);
              	    
    			}
    	    }

	    	Button continueButton = (Button) findViewById(R.id.buttonanswerinco);
  	        continueButton.setTypeface(tf);
	    	continueButton.setOnClickListener(new View.OnClickListener() 
	    	{
	 			@Override
	 			public void onClick(View v) 
	 			{
	 				Intent i = new Intent(context, ChallengeScores.class);
	 				i.putExtra("MeID",meID);
	 				i.putExtra("OpID",opponentID);
	 				i.putExtra("MeName",meName);         
	 				i.putExtra("OpName",opponentName);  
	 				i.putExtra("id_challenge", challengeID);
	 				i.putExtra("nm", "false");
	 				i.putExtra("token", token);
	 				// from and nocountry are sent as fixed values, not copied from the incoming
	 				// extras.
	 				i.putExtra("from", "PREV1");		
	 				i.putExtra("nocountry", "no");

	 				 	 			
	 				activate = true;

	 				startActivity(i);
	 				finish();
	 			}
	 						             
	 		});
	    	
	    	
 
    	
	    }
	    
        
     
		@Override
	    protected void onStart() {
		super.onStart();
        // Plays the outcome sound chosen in onCreate each time the activity starts.
        sfx.start();
        } 

	    @Override 
		protected void onDestroy() 
	    {
		 	// Releases the player before the superclass teardown.
		 	sfx.release();
			super.onDestroy();
		 
		}
}
