/*
 * A sign-out-only button: a press signs out only while isSigned reports true, and the signIn hook
 * does nothing.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Rectangle;

import vax.gui.Transition;
import vax.state.GettableSettableProperty;
import vax.sys.MainLogger;

public class MenuSignOutButton extends MenuSignButton {

    public MenuSignOutButton(String id, Rectangle placement, Node visibleNode, Transition transition, GettableSettableProperty<Boolean> property) {
        super(id, placement, visibleNode, transition, property);
    }

    @Override
    void signIn() {
    }

    @Override
    protected void signOut() {
        if (pal.isSigned()) {
            MainLogger.debug("Sign Out");
            pal.signOut();
        }
    }
}
