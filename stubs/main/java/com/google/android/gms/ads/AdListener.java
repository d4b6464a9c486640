// Stand-in for Google Mobile Ads' AdListener: the one callback the launcher overrides.
package com.google.android.gms.ads;

/**
 * Ad events. Nothing calls it, since no ad is ever shown.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
