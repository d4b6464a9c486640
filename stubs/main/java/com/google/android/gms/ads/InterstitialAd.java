// Stand-in for Google Mobile Ads' InterstitialAd: no ad ever loads, so none is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never finishes loading: isLoaded() is always false.
 */
public class InterstitialAd {
	public InterstitialAd(final Context context) {
	}

	public void setAdUnitId(final String adUnitId) {
	}

	public void setAdListener(final AdListener adListener) {
	}

	public void loadAd(final AdRequest adRequest) {
	}

	public boolean isLoaded() { return false; }

	/**
	 * Only called when an ad is loaded, which never happens.
	 */
	public void show() {
	}
}
