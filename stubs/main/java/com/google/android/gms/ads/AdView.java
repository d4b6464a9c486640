// Stand-in for Google Mobile Ads' AdView: an empty banner view that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner slot. It draws nothing; requests, pause, resume and destroy have nothing to act on.
 */
public class AdView extends View {
	private AdSize adSize;

	public AdView(final Context context) {
		super(context);
	}

	public void setAdSize(final AdSize adSize) { this.adSize = adSize; }

	public AdSize getAdSize() { return adSize; }

	public void setAdUnitId(final String adUnitId) {
	}

	public void loadAd(final AdRequest adRequest) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
