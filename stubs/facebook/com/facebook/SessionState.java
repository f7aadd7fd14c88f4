// Stand-in for the Facebook SDK 3 enum of this name: only the states the stand-in reports (see README).
package com.facebook;

public enum SessionState {
	OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED
}
