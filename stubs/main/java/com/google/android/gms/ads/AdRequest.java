// Stand-in for Google Mobile Ads' AdRequest: an empty request, since no ad is ever served here.
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing: no ad network answers it.
 */
public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		/**
		 * Test devices only matter to a real ad network; the id is dropped.
		 */
		public Builder addTestDevice(final String deviceId) { return this; }

		public AdRequest build() { return new AdRequest(); }
	}
}
