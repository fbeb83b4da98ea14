// Stand-in for the Facebook sign-in SDK (a sign-in service, not rebuilt here): only what
// info_Activity calls. Sign-in is a local dialog; requests are answered here from what they were
// given. No real service is reached.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;
	private static final long SESSION_TIME = 60 * 60 * 1000L;

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private int posts;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * A local OK/Cancel dialog replaces the SDK's sign-in dialog or single sign-on, and
	 * activityCode is ignored; OK makes a token from appId and the time, valid for one hour.
	 */
	public void authorize(Activity activity, final String[] permissions, int activityCode,
			final DialogListener listener) {
		new AlertDialog.Builder(activity)
				.setTitle("Facebook")
				.setMessage(appId + ": " + String.join(", ", permissions))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						accessToken = appId + "-" + System.currentTimeMillis();
						accessExpires = System.currentTimeMillis() + SESSION_TIME;
						Bundle values = new Bundle();
						values.putString("access_token", accessToken);
						values.putString("expires_in", String.valueOf(SESSION_TIME / 1000));
						listener.onComplete(values);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Answers locally, where the SDK calls the Graph API.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (!isSessionValid()) {
			throw new FacebookError("not signed in");
		}
		if ("POST".equals(httpMethod)) {
			posts++;
			return "{\"id\":\"" + graphPath + "/" + posts + "\",\"fields\":" + parameters.size() + "}";
		}
		return "{\"id\":\"" + graphPath + "\"}";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}
}
