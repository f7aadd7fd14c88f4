// Stand-in for the Facebook SDK 3 dialog of this name: only what Hashtaggedin calls (see README).
// A plain dialog with the message and Send and Cancel: Send completes with a new "request" id,
// Cancel with a FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {
	private final AlertDialog dialog;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		dialog.show();
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * session is ignored here; the SDK sends the request through it.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(new AlertDialog.Builder(context)
					.setMessage(parameters.getString("message"))
					.setCancelable(false)
					.setPositiveButton("Send", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Bundle values = new Bundle();
							values.putString("request", Session.newId());
							listener.onComplete(values, null);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listener.onComplete(null, new FacebookOperationCanceledException("The request was cancelled"));
						}
					})
					.create());
		}
	}
}
