// Stand-in for the Facebook SDK 3 view of this name: only what Hashtaggedin calls (see README).
// It keeps the profile id and shows a plain placeholder instead of the picture.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
	private static final int PLACEHOLDER = 0xFF8FA3BF;
	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(PLACEHOLDER);
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
