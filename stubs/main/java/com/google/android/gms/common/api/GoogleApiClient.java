// Stand-in for Google Play services' GoogleApiClient: connecting signs in at once to the one local
// player account, unless a test has made it refuse.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * A connection to the (local) game services. Connect answers on the calling thread.
 */
public class GoogleApiClient {
	private static boolean refusing;

	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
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

	public void connect() {
		if (refusing) {
			connectionFailedListener.onConnectionFailed(new ConnectionResult());
		} else {
			connected = true;
			connectionCallbacks.onConnected(null);
		}
	}

	public void disconnect() { connected = false; }

	public boolean isConnected() { return connected; }

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
