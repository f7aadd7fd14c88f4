// Stand-in for the Facebook SDK 3 interface of this name: only what Hashtaggedin calls (see README).
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
