/*
 * Calls the resolver's setVisible only when setState actually changes the stored boolean;
 * construction stores the initial state without calling it.
 */
package vax.gui.menu;

public class VisibiltySetter {
    protected boolean state;
    private IVisible visibleResolver;

    public VisibiltySetter(boolean initState, IVisible resolver) {
        this.state = initState;
        this.visibleResolver = resolver;
    }

    public void setState(boolean state) {
        if (this.state != state) {
            this.state = state;
            this.visibleResolver.setVisible();
        }
    }
}
