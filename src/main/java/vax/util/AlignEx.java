/*
 * Alignment bit flags; corner values like TOP_LEFT are ORs of two single flags.
 */
package vax.util;

public interface AlignEx {
	int CENTER = 1;
	int TOP = 1 << 1;
	int BOTTOM = 1 << 2;
	
	int LEFT = 1 << 3;
	int TOP_LEFT = TOP | LEFT;
	int BOTTOM_LEFT = BOTTOM | LEFT;
	
	int RIGHT = 1 << 4;
	int TOP_RIGHT = TOP | RIGHT;
	int BOTTOM_RIGHT = BOTTOM | RIGHT;
}
