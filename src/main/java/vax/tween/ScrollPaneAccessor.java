/*
 * Lets a tween scroll a ScrollPane vertically by reading and writing its scroll position as a
 * percentage, one float under SCROLL_Y.
 */
package vax.tween;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class ScrollPaneAccessor extends VaxTweenAccessor<ScrollPane> {
	public static final int SCROLL_Y = 1;

	@Override
	public int getValues(ScrollPane target, int tweenType, float[] returnValues) {

		switch (tweenType) {
			case SCROLL_Y:			
				returnValues[0] = target.getScrollPercentY();
				return 1;
				
			default:
				throw new IllegalArgumentException();
		}
	}
	

	@Override
	public void setValues(ScrollPane target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case SCROLL_Y:			
				// libGDX scroll percentages run from 0 at the top to 1 at the bottom, so tweening
				// toward 1 scrolls down.
				target.setScrollPercentY(newValues[0]);
				return;
				
			default:
				throw new IllegalArgumentException();
		}
	}
}
