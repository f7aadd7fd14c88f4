/*
 * Lets the player pick one or more regions from a fixed list of thirteen, then moves on to
 * Select_heart with the match extras it received. onCreate reads the extras and fills the parallel
 * select and code_country arrays. It preselects the entry whose code equals the mycountry extra
 * and adds one row per entry through CreateCountryView. Each row's toggle flips its select slot
 * and recomputes go, which both enables heart and colours Button1. heart joins the chosen codes
 * into a bracketed list and forwards it with the other extras.
 */
package com.dalrarel.hashtaggedin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CountrySelect extends Activity {
    String heart="3";
    String meID="";
    String opponentID="";
    String  meName="";
    String opponentName="";
    String IdChallenge="";
    String token="";
    String current_coins="";
    /**
     * Starts as the opening bracket; heart appends each selected code and then the closing
     * bracket, so the value is only complete after heart runs.
     */
    String country = "[";
    String result="";
    String nm = "false";
    String access_token ="";
    /**
     * Index k in select, in code_country and in the k-th CreateCountryView call all refer to the
     * same row, so the three must keep the same order and a length of 13.
     */
    Boolean[] select = new Boolean[13];
    String[] code_country = new String[13];
    Boolean random = false;

	MediaPlayer sfxclick;
	final Context context = this;
	Boolean activate = true;
	Boolean go = false;
	String mycountry = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        
		sfxclick = MediaPlayer.create(this, R.raw.sfx_click);
        
         
		Bundle bundle = getIntent().getExtras();
		token = bundle.getString("token");
		current_coins = bundle.getString("current_coins");
		// Bundle.getBoolean returns false when the key is absent, so callers that omit random take
		// the challenge path below.
		random = bundle.getBoolean("random");
		if(bundle.containsKey("mycountry"))
		{
			mycountry = bundle.getString("mycountry");
			Log.v("mycountry", mycountry);
			
			
		}
		
		// Opponent and challenge extras are only read for a non-random match; in a random one
		// these fields keep their empty defaults and are forwarded that way.
		if(!random){
        access_token = bundle.getString("access_token");
		nm = bundle.getString("nm");  
		opponentID = bundle.getString("OpID");
		opponentName = bundle.getString("OpName");
		IdChallenge = bundle.getString("id_challenge");	
		}
 		meID = bundle.getString("MeID");
		meName = bundle.getString("MeName");	
 
		
		
		
		code_country[0] = "23424747";
		code_country[1] = "23424768";
		code_country[2] = "23424782";
		code_country[3] = "23424787";
		code_country[4] = "23424801";
		code_country[5] = "23424950";
		code_country[6] = "23424834";
		code_country[7] = "23424900";
		code_country[8] = "23424919";
		code_country[9] = "23424800";
		code_country[10] = "23424977";
		code_country[11] = "23424982";
		code_country[12] = "1";

		// Boolean[] elements start as null, so every slot is set to false before the checks below
		// unbox them.
		for(int k=0 ; k<13 ; k++)
		{
			select[k] = false;
			
		}
		
		// At most one slot is preselected: the one whose code equals mycountry. An absent or
		// unmatched mycountry leaves every slot false.
		if(mycountry.equals("23424747"))
			select[0] = true;

		if(mycountry.equals("23424768"))
			select[1] = true;

		if(mycountry.equals("23424782"))
			select[2] = true;

		if(mycountry.equals("23424787"))
			select[3] = true;

		if(mycountry.equals("23424801"))
			select[4] = true;

		if(mycountry.equals("23424950"))
			select[5] = true;

		if(mycountry.equals("23424834"))
			select[6] = true;

		if(mycountry.equals("23424900"))
			select[7] = true;

		if(mycountry.equals("23424919"))
			select[8] = true;

		if(mycountry.equals("23424800"))
			select[9] = true;

		if(mycountry.equals("23424977"))
			select[10] = true;

		if(mycountry.equals("23424982"))
			select[11] = true;

		if(mycountry.equals("1"))
			select[12] = true;

		CreateCountryView("Argentina", "argentina",0,select[0]);
		CreateCountryView("Brasil", "brasil",1,select[1]);
		CreateCountryView("Chile", "chile",2,select[2]);
		CreateCountryView("Colombia", "colombia",3,select[3]);
		CreateCountryView("Ecuador", "ecuador",4,select[4]);
		CreateCountryView("España", "espana",5,select[5]);
		CreateCountryView("Guatemala", "guatemala",6,select[6]);
		CreateCountryView("Mexico", "mexico",7,select[7]);
		CreateCountryView("Peru", "peru",8,select[8]);
		CreateCountryView("R.Dominicana", "dominicana",9,select[9]);
		CreateCountryView("USA", "estadosunidos",10,select[10]);
		CreateCountryView("Venezuela", "venezuela",11,select[11]);
		CreateCountryView("Worldwide", "worldwide",12,select[12]);	
		
		 
		
		
		// go is only true here if a CreateCountryView call above saw a preselected row, so this
		// check must come after those calls.
		if(go)
		{
			Button boton = (Button) findViewById(R.id.Button1);
			boton.setBackgroundResource(R.drawable.button_blue_button);
		}
		
		
		
	}
 
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.country_select, menu);
        return true;
    }
    
  public void heart(View view) 
  {

			// Taps are ignored while no row is selected.
			if(go)
		{
				 
		// Rewinding first lets repeated taps replay the click sound from the start.
		sfxclick.seekTo(0);
		sfxclick.start(); 
		Intent i = new Intent(this, Select_heart.class);

		i.putExtra("MeID",meID);
		i.putExtra("OpID",opponentID);
		i.putExtra("MeName",meName);         
		i.putExtra("OpName",opponentName);  
		i.putExtra("id_challenge", IdChallenge);
		i.putExtra("token", token);
		i.putExtra("nm", nm);
		i.putExtra("current_coins", current_coins);
		i.putExtra("random", random);
		
		// Example: with rows 0 and 2 selected, country becomes [23424747,23424782]. The first code
		// is appended without a comma because country still equals the lone bracket.
		for(int i2=0 ; i2 < 13 ; i2++)
		{
			if(select[i2])
			{
		        	  if(country.equals("["))
		        		  country = country+code_country[i2];
		        	  else
		        		  country = country+","+code_country[i2];
			}
			
		}
		country = country+"]";

		
		i.putExtra("country",country);
         
		activate = true;
		startActivity(i);
		// finish removes this screen, so going back from Select_heart does not return here.
		finish();
	}
	
  }   
  /**
   * Inflates one row, sets its flag drawable by resource name and its label, then wires its
   * toggle. bo marks the row as already selected and sets go.
   */
  private void CreateCountryView(String name,String flag, final int Id, Boolean bo)
	{
		View theInflatedView2 = LayoutInflater.from(this).inflate(R.layout.countryeview, null);
		LinearLayout ll = (LinearLayout)findViewById(R.id.countrysLayout);
		
		ImageView flagView = (ImageView) theInflatedView2.findViewById(R.id.imageView1);
	
		// getIdentifier looks the drawable up by name at runtime, so flag must match a drawable
		// resource name.
		final int resID = getResources().getIdentifier(flag, "drawable", getPackageName()); 
		flagView.setImageResource(resID); 
		
		TextView countryNameView = (TextView) theInflatedView2.findViewById(R.id.OpponentNameView);
		countryNameView.setText(name);
		
		if(bo)
		{
			Button b = (Button) theInflatedView2.findViewById(R.id.challengebutton);
			b.setBackgroundResource(R.drawable.cuadritoconaprobado);
			go = true;
		}
		
		final Button buttonChallengeCreateView = (Button) theInflatedView2.findViewById(R.id.challengebutton);
		buttonChallengeCreateView.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(final View v) {
		    	int cont=0;
		    	
		    	if(select[Id])
		    	{
		    		buttonChallengeCreateView.setBackgroundResource(R.drawable.cuadrito);
		    		select[Id] = false;
		    	}
		    	else 
		    	{
		    		buttonChallengeCreateView.setBackgroundResource(R.drawable.cuadritoconaprobado);
		    		select[Id] = true;
		    	}
		    	
		    	
		    	// Recounts every slot instead of tracking a delta, so go also reflects preselected
		    	// rows. For example, with row 0 preselected, tapping row 0 gives cont 0, go false
		    	// and a grey Button1.
		    	for (int i = 0; i < 13; i++) 
		    	{
		    		if (select[i]) 
		    		{
		    			cont++;
		    		}
		    	}
		    	
		    	Button boton = (Button) findViewById(R.id.Button1);
		    	  
		    	
		    	
		    	if(cont > 0)
		    	{
		    		go = true;
		    		boton.setBackgroundResource(R.drawable.button_blue_button);
		    	}else{
		    		go = false;
		    		boton.setBackgroundResource(R.drawable.bg_button_grey);
		    	}
		    	
		    }
		});
		
		ll.addView(theInflatedView2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the click player created in onCreate.
		sfxclick.release();
	}
	
	  
	 
}
