/*
 * Checkbox whose on/off flag is one static field shared by all instances, so each new checkbox
 * resets it to false and getState reads it without an instance.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Rectangle;

import vax.gui.Transition;

public class MenuLoginCheckbox extends AbstractMenuButton {

	private static boolean state;

	public MenuLoginCheckbox(String id, Rectangle pointerRectangle, Node visibleNode, Transition transition) {
		super(id, pointerRectangle, visibleNode, transition);

		state = false;
		setInitialNodeState(state);
	}
	
	@Override
	public boolean onPointerEvent() {
		super.onPointerEvent();

		// Each pointer event flips the shared flag and then animates this checkbox's node to the
		// new value.
		state = !state;

		tweenVisibleNodeState(state);

		return true;
	}
	
	public static boolean getState() {
		return state;
	}
}
