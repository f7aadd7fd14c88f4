// Stand-in for the Facebook SDK 3 class of this name: only what Hashtaggedin calls (see README).
// The signed-in account comes from the system property facebook.user ("id:Name"), its friends from
// facebook.friends ("id:Name,id:Name"); without facebook.user no session opens.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session activeSession;
	private static int lastId;
	final GraphUser user;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		/**
		 * The request code is ignored here; the SDK uses it for the login activity's result.
		 */
		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	private Session(GraphUser user) {
		this.user = user;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored; no login screen is ever shown.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		List<GraphUser> account = users(System.getProperty("facebook.user", ""));
		Session session = new Session(account.isEmpty() ? null : account.get(0));
		setActiveSession(session);
		if (session.isOpened()) {
			callback.call(session, SessionState.OPENED, null);
		} else {
			callback.call(session, SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account (facebook.user) is set"));
		}
		return session;
	}

	public boolean isOpened() {
		return user != null;
	}

	public String getAccessToken() {
		return isOpened() ? "access-" + user.getId() : null;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Grants the permissions at once and tells every callback that the token was updated. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, SessionState.OPENED_TOKEN_UPDATED, null);
		}
	}

	/** No login activity runs in the stand-in, so no result is ever its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** A new id for a post or an app request. */
	public static synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** The users of a list such as "id:Name,id:Name". */
	public static List<GraphUser> users(String list) {
		List<GraphUser> users = new ArrayList<GraphUser>();
		for (String entry : list.split(",")) {
			String[] idName = entry.trim().split(":", 2);
			if (idName.length == 2) {
				users.add(graphUser(idName[0], idName[1]));
			}
		}
		return users;
	}

	static GraphUser graphUser(final String id, final String name) {
		return new GraphUser() {
			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public Object getProperty(String propertyName) {
				return propertyName.equals("id") ? id : propertyName.equals("name") ? name : null;
			}
		};
	}
}
