/*
 * Sets or tests numpad palette colours by index; an index outside 0 to 10 throws
 * ArrayIndexOutOfBoundsException.
 */
package vax.util;

import com.badlogic.gdx.graphics.Color;

/**
 * Colours picked with the numpad: 0 black, 1 to 9 ball colours, 10 white.
 */
public class NumpadColorPalette {
	private static final Color[] PALETTE = { Color.BLACK, Color.YELLOW, Color.BLUE, Color.RED, Color.PURPLE, Color.ORANGE,
		Color.GREEN, Color.MAROON, Color.GRAY, Color.PINK, Color.WHITE };

	public static void setToPaletteIndex(final Color out, final int index) {
		// The entries are libGDX's shared Color constants, so they are copied into out, never
		// handed out.
		out.set(PALETTE[index]);
	}

	public static boolean isPaletteIndex(final Color color, final int index) {
		return PALETTE[index].equals(color);
	}

	private NumpadColorPalette() {
		throw new UnsupportedOperationException();
	}
}
