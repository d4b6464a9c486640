// Stand-in for Google Play services' GoogleApiClient: connecting signs in to the one local player
// account, unless a test has made it refuse.
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * A connection to the (local) game services. Connect answers as the service does: not inside the
 * call, but later on the main thread, once the connection is made (CONNECT_MILLIS).
 */
public class GoogleApiClient {
	private static final long CONNECT_MILLIS = 100;
	private static boolean refusing;

	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private boolean connecting;
	private boolean connected;

	public GoogleApiClient(final ConnectionCallbacks connectionCallbacks,
			final OnConnectionFailedListener connectionFailedListener) {
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	/**
	 * For tests: while set, every connect fails with a result whose resolution is a sign-in screen.
	 * Static, so it outlives the activity; a test that sets it clears it again.
	 */
	public static void setRefusing(final boolean refusing) { GoogleApiClient.refusing = refusing; }

	/**
	 * Answers after CONNECT_MILLIS, unless disconnect comes first.
	 */
	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!connecting) return;
				connecting = false;
				if (refusing) {
					connectionFailedListener.onConnectionFailed(new ConnectionResult());
				} else {
					connected = true;
					connectionCallbacks.onConnected(null);
				}
			}
		}, CONNECT_MILLIS);
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() { return connected; }

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
