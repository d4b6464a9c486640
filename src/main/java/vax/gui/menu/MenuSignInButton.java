/*
 * A sign-in-only button: a press asks the platform to sign in when isSigned reports false, and the
 * signOut hook does nothing, so a press never signs out.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Rectangle;

import vax.gui.Transition;
import vax.state.GettableSettableProperty;
import vax.sys.MainLogger;

public class MenuSignInButton extends MenuSignButton {

    public MenuSignInButton(String id, Rectangle placement, Node visibleNode, Transition transition, GettableSettableProperty<Boolean> property) {
        super(id, placement, visibleNode, transition, property);
    }

    @Override
    protected void signIn() {

        if (!pal.isSigned()) {
            MainLogger.debug("Sign In");
            pal.signIn();
        }

    }

    @Override
    void signOut() {

    }
}
