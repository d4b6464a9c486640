/*
 * A trackbar made of parts that share a Group bound to an integer property. A BAR part is on when
 * its ordinal is at most the value, and a DOT part is on only when its ordinal equals the value.
 * Each part registers with its group in its constructor and takes the state the group returns.
 * Pressing a part sets every part's state for that part's ordinal and then writes the ordinal to
 * the property.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Rectangle;

import vax.gui.Transition;
import vax.libgdx.GdxArrayList;
import vax.state.GettableSettableProperty;

public class MenuTrackbarPart extends AbstractMenuButton {

    public static enum Type {
        DOT, BAR
    }

    public static class Group {

        private final GdxArrayList<MenuTrackbarPart> parts = new GdxArrayList<>();
        private final GettableSettableProperty<Integer> property;

        public Group(GettableSettableProperty<Integer> property) {
            this.property = property;
        }

        private boolean addPart(MenuTrackbarPart menuTrackbarPart) {
            boolean result = true;
            parts.add(menuTrackbarPart);
            if (menuTrackbarPart.type == Type.BAR) {
                // With a value of 3, BAR parts 0 through 3 start on and BAR 4 starts off, while
                // only the DOT with ordinal 3 starts on.
                if (menuTrackbarPart.ordinal > getPropertyValue()) {
                    result = false;
                }
            } else {
                if (menuTrackbarPart.ordinal != getPropertyValue()) {
                    result = false;
                }
            }
            return result;
        }

        private int getPropertyValue() {
            // The Integer is unboxed, so the property must not hold null while parts are added.
            return property.get();
        }

        private void onPointerEvent(int ordinal) {
            for (MenuTrackbarPart mtp : parts) {
                // The same rule as addPart is applied to the pressed ordinal, so BARs up to it
                // turn on and only the matching DOT turns on.
                mtp.setState(mtp.type == Type.BAR ? mtp.ordinal <= ordinal : mtp.ordinal == ordinal);
            }
            property.set(ordinal);
        }

        @Override
        public String toString() {
            return "size = " + parts.size();
        }
    }

    private final int ordinal;
    private final Group group;
    private final Type type;
    protected boolean state;

    public MenuTrackbarPart(String id, Rectangle placement, Node visibleNode, Transition transition, Group group, int ordinal, Type type) {
        super(id, placement, visibleNode, transition);
        this.ordinal = ordinal;
        this.group = group;
        this.type = type;
        state = group.addPart(this);
        setInitialNodeState(state);
    }

    protected void setState(boolean state) {
        // The node is tweened only when the state actually changes, so parts that keep their state
        // are left untouched on a press.
        if (this.state != state) {
            this.state = state;
            tweenVisibleNodeState(state);
        }
    }

    @Override
    public boolean onPointerEvent() {
        super.onPointerEvent();
        group.onPointerEvent(ordinal);
        return true;
    }
}
