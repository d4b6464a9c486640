/*
 * A checkbox-style icon driven by a read-only Boolean property; a press is passed to the checkbox
 * handling unless the property currently holds false.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Rectangle;

import vax.gui.Transition;
import vax.state.GettableProperty;

public class MenuStateIcon extends MenuCheckboxDynamic {

    public MenuStateIcon(String id, Rectangle placement, Node visibleNode, Transition transition, GettableProperty<Boolean> property) {
        super(id, placement, visibleNode, transition, property);
    }

    @Override
    public boolean onPointerEvent() {
        Boolean state = getProperty().get();
        // A false value swallows the press by returning false without calling super, while true or
        // null goes through as usual.
        return state != null && !state ? false : super.onPointerEvent();
    }

}
