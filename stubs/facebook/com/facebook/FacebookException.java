// Stand-in for the Facebook SDK 3 class of this name: only what Hashtaggedin calls (see README).
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
