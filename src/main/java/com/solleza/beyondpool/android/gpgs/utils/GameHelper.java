package com.solleza.beyondpool.android.gpgs.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Google Play Games through one GoogleApiClient and reports each outcome to
 * its listener on the UI thread. A refused connection is only reported; the user-initiated sign-in
 * that follows starts its resolution, whose answer comes back through onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * The games client, which covers saved games too; it is the only one there is.
	 */
	public static final int CLIENT_GAMES = 1;

	private static final String TAG = "GameHelper";
	private static final int RC_RESOLVE = 9001;

	private final Activity activity;
	private boolean debugLog;
	private GameHelperListener listener;
	private GoogleApiClient apiClient;

	/**
	 * The last refused connection, kept until a user-initiated sign-in resolves it.
	 */
	private ConnectionResult connectionResult;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public GameHelper(final Activity activity, final int clientsToUse) {
		this.activity = activity;
	}

	public void enableDebugLog(final boolean enabled) { debugLog = enabled; }

	public void setup(final GameHelperListener listener) {
		this.listener = listener;
		apiClient = new GoogleApiClient(this, this);
	}

	public GoogleApiClient getApiClient() { return apiClient; }

	/**
	 * Auto sign-in: connects whenever the activity starts.
	 */
	public void onStart(final Activity act) {
		debugLog("onStart: connecting");
		apiClient.connect();
	}

	/**
	 * An accepted resolution connects again; any other answer to it is a failed sign-in.
	 */
	public void onActivityResult(final int requestCode, final int responseCode, final Intent intent) {
		if (requestCode == RC_RESOLVE) {
			connectionResult = null;
			if (responseCode == Activity.RESULT_OK) {
				debugLog("resolution accepted: connecting");
				apiClient.connect();
			} else {
				debugLog("resolution answered " + responseCode);
				notifyListener(false);
			}
		}
	}

	public void signOut() {
		debugLog("signing out");
		apiClient.disconnect();
	}

	public void disconnect() { apiClient.disconnect(); }

	/**
	 * Resolves the last refused connection, or connects if there is none.
	 */
	public void beginUserInitiatedSignIn() {
		if (connectionResult != null) {
			debugLog("starting the resolution");
			connectionResult.startResolutionForResult(activity, RC_RESOLVE);
		} else {
			debugLog("user sign-in: connecting");
			apiClient.connect();
		}
	}

	@Override
	public void onConnected(final Bundle connectionHint) {
		debugLog("connected");
		connectionResult = null;
		notifyListener(true);
	}

	@Override
	public void onConnectionFailed(final ConnectionResult result) {
		debugLog("connection failed");
		connectionResult = result;
		notifyListener(false);
	}

	private void notifyListener(final boolean success) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					listener.onSignInSucceeded();
				} else {
					listener.onSignInFailed();
				}
			}
		});
	}

	private void debugLog(final String message) {
		if (debugLog) {
			Log.d(TAG, message);
		}
	}
}
