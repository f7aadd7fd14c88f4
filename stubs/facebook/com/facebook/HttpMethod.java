// Stand-in for the Facebook SDK 3 enum of this name: only what Hashtaggedin calls (see README).
package com.facebook;

public enum HttpMethod {
	GET, POST
}
