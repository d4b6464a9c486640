/*
 * Wires both directions: signIn acts only while the platform reports signed out, and signOut acts
 * only while it reports signed in. Since signOut runs right after signIn, a press ends signed out
 * if isSigned already returns true once pal.signIn has returned.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Rectangle;

import vax.gui.Transition;
import vax.state.GettableSettableProperty;
import vax.sys.MainLogger;

public class MenuSignInOutButton extends MenuSignButton {

    public MenuSignInOutButton(String id, Rectangle placement, Node visibleNode, Transition transition, GettableSettableProperty<Boolean> property) {
        super(id, placement, visibleNode, transition, property);
    }

    /**
     * A press calls signIn and then signOut. Each re-checks isSigned.
     */
    @Override
    protected void signIn() {
        if (!pal.isSigned()) {
            MainLogger.debug("Sign In");
            pal.signIn();
        }
    }

    @Override
    protected void signOut() {
        if (pal.isSigned()) {
            MainLogger.debug("Sign Out");
            pal.signOut();
        }
    }
}
