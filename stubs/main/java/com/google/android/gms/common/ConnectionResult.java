// Stand-in for Google Play services' ConnectionResult: a refused sign-in, resolved by a sign-in
// screen the player answers.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
	private static final String ACTION_SIGN_IN = "com.google.android.gms.common.SIGN_IN";

	/**
	 * Starts the sign-in screen; its answer comes back to the activity's onActivityResult.
	 */
	public void startResolutionForResult(final Activity activity, final int requestCode) {
		activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
	}
}
