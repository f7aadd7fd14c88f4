// Stand-in for the Facebook SDK 3 interface of this name: only what Hashtaggedin calls (see README).
package com.facebook.model;

public interface GraphObject {
	Object getProperty(String propertyName);
}
