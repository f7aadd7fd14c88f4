// Stand-in for the Facebook SDK 3 class of this name: only what Hashtaggedin calls (see README).
// It answers from the active session: the account for a "me" request, a new "id" for a POST, and
// an error when the session is not open.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * graphPath and parameters are ignored here; the SDK sends them with the request.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	/** Answers each request and delivers its callback on the main thread. */
	public static void executeBatchAsync(Request... requests) {
		Handler main = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			// Answered at once on the calling thread, without the SDK's network call.
			final Response response = request.execute();
			main.post(new Runnable() {
				public void run() {
					request.callback.onCompleted(response);
				}
			});
		}
	}

	private Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("The session is not open"));
		}
		if (httpMethod == HttpMethod.POST) {
			return new Response(Session.graphUser(Session.newId(), null), null);
		}
		return new Response(session.user, null);
	}
}
