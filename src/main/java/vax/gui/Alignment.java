/*
 * Maps nine screen alignments to libGDX Align bit flags and to direction offsets, where -1, 0 and
 * 1 mean left, centre and right on X and bottom, centre and top on Y. toAlign reads a constant's
 * flag, and fromAlign looks a flag value back up through a map built on its first call.
 */
package vax.gui;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;

public enum Alignment {

    CENTER(Align.center, 0, 0), TOP(Align.top, 0, 1), BOTTOM(Align.bottom, 0, -1), LEFT(Align.left, -1, 0), RIGHT(Align.right,
	1, 0), TOP_LEFT(Align.topLeft, -1, 1), TOP_RIGHT(Align.topRight, 1, 1), BOTTOM_LEFT(Align.bottomLeft, -1, -1), BOTTOM_RIGHT(
	Align.bottomRight, 1, -1);

    private static final IntMap<Alignment> alignMap = new IntMap<Alignment>();
    private final int align, offsetX, offsetY;

    private Alignment(int align, int offsetX, int offsetY) {
	this.align = align;
	this.offsetX = offsetX;
	this.offsetY = offsetY;
    }

    public int toAlign() {
	return align;
    }

    /**
     * For the four edge alignments it tests whether this constant's flags contain that edge's bit,
     * so TOP_LEFT.filter(TOP) and TOP_LEFT.filter(LEFT) are true while CENTER.filter(TOP) is
     * false. CENTER and the corners match only themselves.
     */
    public boolean filter(final Alignment alignment) {
	boolean f = true;
	switch (alignment) {
	    case TOP:
		if ((align & Align.top) == 0) {
		    f = false;
		}
		break;
	    case BOTTOM:
		if ((align & Align.bottom) == 0) {
		    f = false;
		}
		break;
	    case LEFT:
		if ((align & Align.left) == 0) {
		    f = false;
		}
		break;
	    case RIGHT:
		if ((align & Align.right) == 0) {
		    f = false;
		}
		break;
	    default:
		if (this != alignment) {
		    f = false;
		}
	}
	return f;
    }

    @SuppressWarnings("javadoc")
    public int getOffsetX() {
	return offsetX;
    }

    @SuppressWarnings("javadoc")
    public int getOffsetY() {
	return offsetY;
    }

    // STATIC UTILITY

    public static int toAlign(final Alignment alignment) {
	// A null alignment is treated as centred.
	return (alignment == null) ? Align.center : alignment.toAlign();
    }

    public static Alignment fromAlign(final int align) {
	final Alignment a;
	// the lookup map is filled lazily on first use
	if (alignMap.size == 0) {
	    // On the first call the answer comes from the same loop that fills the map. A value that
	    // matches no constant gives null, both here and on later calls.
	    Alignment r = null;
	    int alignValue;
	    for (final Alignment alg : values()) {
		if ((alignValue = alg.align) == align) {
		    r = alg;
		}
		alignMap.put(alignValue, alg);
	    }
	    a = r;
	} else {
	    a = alignMap.get(align);
	}
	return a;
    }
}
