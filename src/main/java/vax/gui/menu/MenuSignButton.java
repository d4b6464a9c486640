/*
 * A base for buttons bound to the platform's sign-in state. The constructor seeds lastState from
 * the bound property, and onMenuActivation reseeds it from pal.isSigned. Each render polls
 * isSigned and, when the value has changed, writes the new value to the property and tweens the
 * visible node. A press calls signIn and then signOut, and subclasses decide which of the two
 * acts.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Rectangle;

import vax.app.VaxApp;
import vax.engine3d.Batch3D;
import vax.gui.Transition;
import vax.state.GettableSettableProperty;
import vax.sys.MainLogger;
import vax.sys.PlatformAbstractionLayer;

public abstract class MenuSignButton extends AbstractMenuButton {

    private boolean setDefaultName = false;
    private final GettableSettableProperty<Boolean> property;
    PlatformAbstractionLayer pal;
    private Boolean lastState;

    public MenuSignButton(String id, Rectangle placement, Node visibleNode, Transition transition, GettableSettableProperty<Boolean> property) {
        super(id, placement, visibleNode, transition);

        this.property = property;

        pal = VaxApp.getPlatformAbstractionLayer();

        Boolean state = property.get();
        // An empty property counts as signed out in lastState, but the raw value, which may be
        // null, is what goes to setInitialNodeState.
        lastState = state != null ? state : false;
        MainLogger.debug(getId(), " -> ", state);
        setInitialNodeState(state);
    }

    @Override
    public void onMenuActivation() {
        Boolean state = pal.isSigned();
        lastState = state != null ? state : false;
        MainLogger.debug(getId(), " -> ", state);
        // The node is set directly and the property is not written here; the next render finds
        // lastState already equal to isSigned and therefore reports no change.
        setVisibleNodeState(lastState);

    }

    @Override
    public boolean onPointerEvent() {
        super.onPointerEvent();
        // signIn always runs before signOut on a press, and each subclass decides for itself
        // whether its call does anything.
        signIn();
        signOut();

        return true;
    }

    @Override
    public void render(Batch3D batch) {
        super.render(batch);

        if (updateState()) {
            MainLogger.debug(getId(), " -> ", lastState);
            MainLogger.debug("Sign change state: " + lastState);
            tweenVisibleNodeState(lastState);
        }

    }

    private boolean updateState() {
        boolean changed = false;

        Boolean newState = pal.isSigned();

        // A change is detected when exactly one side is null, or when both are non-null and
        // differ. For example, lastState false and isSigned true leads to a write and a tween.
        if (newState == null ? lastState != null : lastState == null || newState.booleanValue() != lastState.booleanValue()) {
            MainLogger.debug("Sign change state");
            lastState = newState;
            property.set(lastState);
            changed = true;
        }

        return changed;

    }

    /**
     * Both hooks are package-private, so only subclasses in this package can implement them.
     */
    abstract void signIn();

    abstract void signOut();
}
