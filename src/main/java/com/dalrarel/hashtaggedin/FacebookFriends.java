/*
 * Shows a Facebook friend picker so the user can choose a friend to challenge, then opens
 * CountrySelect for that friend. onCreate reads the token, user id, name and coins extras. It
 * creates the picker on first launch, or reuses the restored one, and attaches a done listener.
 * onStart loads the friend data and shows a short error toast if loading throws. When done is
 * pressed with a non-empty selection, heart passes both players with challenge id None and nm
 * false.
 */
package com.dalrarel.hashtaggedin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

import java.util.List;

public class FacebookFriends extends FragmentActivity {
	FriendPickerFragment friendPickerFragment;
	final Activity activity = this;
	String opponentName="";
	String opponent="";
	String token="";
	String IDuser="";
	String meName="";
	String current_coins="";
	final Context context = this;

	/**
	 * Static helper for callers that build the intent to this activity. The keys it sets are the
	 * picker's own argument keys, and onCreate hands the whole extras bundle to the fragment, so
	 * these values configure it.
	 */
	public static void populateParameters(Intent intent, String userId,	boolean multiSelect, boolean showTitleBar) {
		intent.putExtra(FriendPickerFragment.USER_ID_BUNDLE_KEY, userId);
		intent.putExtra(FriendPickerFragment.MULTI_SELECT_BUNDLE_KEY, multiSelect);
		intent.putExtra(PickerFragment.SHOW_TITLE_BAR_BUNDLE_KEY, showTitleBar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_friends_activity);
		
	 	Bundle bundle = getIntent().getExtras();
 		
		token = bundle.getString("token");
		IDuser = bundle.getString("IDuser");
		meName = bundle.getString("meName");
		current_coins = bundle.getString("current_coins");
	 
    	
 		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			// First time, set up the picker. We do this by manually creating it, and
			// using a transaction to add it to the fragment manager.
			Bundle args = getIntent().getExtras();
			
			// The fragment receives every extra, including the ones this activity reads for
			// itself.
			friendPickerFragment = new FriendPickerFragment(args);
			friendPickerFragment.setMultiSelect(false);
			friendPickerFragment.setDoneButtonText(getResources().getString(R.string.challenge));
			friendPickerFragment.setTitleText(getResources().getString(R.string.challengeFriend)); 
			
			
			
			fm.beginTransaction().add(R.id.friend_picker_fragment, friendPickerFragment).commit();
		} else {
			// Subsequent times, our picker will be re-created for us, but we want to re-use the
			// results of the previous selection.  
			friendPickerFragment = (FriendPickerFragment) fm.findFragmentById(R.id.friend_picker_fragment);
		}

		friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
			}
		});

		friendPickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
			@Override
			public void onDoneButtonClicked(PickerFragment<?> fragment) {
				// The loop leaves the last listed user's name and id in opponentName and opponent,
				// which heart then uses; an empty selection does nothing.
				List<GraphUser> selection = friendPickerFragment.getSelection();
				if (selection.size()!=0){
				for ( int i = 0; i < selection.size(); i++)
				{
			        GraphUser user = selection.get(i);
			        opponentName = user.getName();
			        opponent = user.getId();
			        Log.v("id:",user.getId().toString());
			        Log.v("name:",user.getName());
			    }
				heart(IDuser,opponent,"None",meName,opponentName);
				}
			}
		});

		
	}
	private void onError(Exception error) {
		Toast toast = Toast.makeText(this,"ERROR", Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// false asks the picker not to force a reload; any exception is routed to the toast in
			// onError.
			friendPickerFragment.loadData(false);
		} catch (Exception ex) {
			onError(ex);
		}
	}

 
	/**
	 * No random extra is set, so CountrySelect treats this as a non-random challenge; finish drops
	 * the picker from the back stack.
	 */
	public void heart(String player1, String player2, String id_challenge,String me, String op) {
		Intent intent = new Intent(this, CountrySelect.class);
		intent.putExtra("MeID",player1);
        intent.putExtra("OpID",player2);
        intent.putExtra("MeName",me);         
        intent.putExtra("OpName",op);  
        intent.putExtra("id_challenge", id_challenge);
        intent.putExtra("nm", "false");
        intent.putExtra("token", token);
		intent.putExtra("current_coins", current_coins);

  		startActivity(intent);
		finish();
    }
}
