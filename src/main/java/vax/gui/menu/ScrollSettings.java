/*
 * Holds scrolling and overscroll tuning values behind getters, combining three of them into
 * derived wheel and fling speeds.
 */
package vax.gui.menu;

public class ScrollSettings {

	private float wheelScrollFactor;
	private float maxOverscroll;
	private float overscrollEpsilon;
	private float overscrollDecayFactor;
	private float minFlingingSpeedAbsOnOverscroll;
	private float scrollFactor;
	private float baseScrollSpeed;
	private float flingFactor;
	private int scrollbarFadeDelay;

	/**
	 * Leaves every field at Java's default zero, so all getters, the derived speeds included,
	 * return 0.
	 */
	public ScrollSettings() {
	}

	/**
	 * Void's only value is null, so passing null selects these defaults; the assert checks that.
	 */
	public ScrollSettings(Void createDefault) {
		assert createDefault == null;
				wheelScrollFactor = 1f;
				maxOverscroll = 0.2f;
				overscrollEpsilon = 0.001f;
				overscrollDecayFactor = -0.05f;
				minFlingingSpeedAbsOnOverscroll = 0.01f;
				scrollFactor = -1f;
				baseScrollSpeed = 0.05f;
				flingFactor = 0.2f;
				scrollbarFadeDelay = 120; // frames before the scrollbar fades
			}

	public float getMaxOverscroll() {
		return maxOverscroll;
	}

	public float getOverscrollEpsilon() {
		return overscrollEpsilon;
	}


	public float getOverscrollDecayFactor() {
		return overscrollDecayFactor;
	}

	public float getMinFlingingSpeedAbsOnOverscroll() {
		return minFlingingSpeedAbsOnOverscroll;
	}

	public float getScrollFactor() {
		return scrollFactor;
	}

	/**
	 * With the defaults, 0.05 × -1 × 1 = -0.05, negative because scrollFactor is -1.
	 */
	public float getWheelScrollSpeed() {
		return baseScrollSpeed * scrollFactor * wheelScrollFactor;
	}

	/**
	 * With the defaults, 0.05 × 0.2 = 0.01.
	 */
	public float getFlingScrollSpeed() {
		return baseScrollSpeed * flingFactor;
	}
	public int getScrollbarFadeDelay() {
		return scrollbarFadeDelay;
		}
}
