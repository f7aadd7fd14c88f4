// Stand-in for the Facebook SDK 3 fragment of this name: only what Hashtaggedin calls (see README).
// It lists the friends of the stand-in's account (the system property facebook.friends).
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {
	public static final String USER_ID_BUNDLE_KEY = "com.facebook.widget.FriendPickerFragment.UserId";
	public static final String MULTI_SELECT_BUNDLE_KEY = "com.facebook.widget.FriendPickerFragment.MultiSelect";

	public FriendPickerFragment(Bundle args) {
		super(args);
		if (args != null) {
			setMultiSelect(args.getBoolean(MULTI_SELECT_BUNDLE_KEY, true));
		}
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	@Override
	List<GraphUser> items(Session session) {
		return Session.users(System.getProperty("facebook.friends", ""));
	}
}
