// Stand-in for Google Mobile Ads' AdSize: only the smart banner size the launcher uses.
package com.google.android.gms.ads;

/**
 * A banner size. Negative values are layout constants: -1 fills the width, -2 wraps the height.
 */
public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width, height;

	private AdSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() { return width; }

	public int getHeight() { return height; }
}
