/*
 * Declares a game level's lifecycle: init() before the first prepareToRender(), prepareToRender()
 * before each render, and disposal through Disposable. The nested State enum lists the level's
 * phases. The three _TRANSITION states carry a transition flag, and the won and lost checks accept
 * either the transition state or the final one.
 */
package vax.engine3d;

import com.badlogic.gdx.utils.Disposable;

/**
 * Game level interface.
 */
public interface GameLevel extends Disposable
{
    // ===========================================================

    public static enum State
    {
        // states
        LOADING,
        ACTIVE,
        PAUSED,
        INACTIVE_TRANSITION(true),
        INACTIVE,
        LOST_TRANSITION(true),
        LOST,
        WON_TRANSITION(true),
        WON;

        // ============================

        private final boolean transition;

        private State()
        {
            this.transition = false;
        }

        private State(boolean transition)
        {
            this.transition = transition;
        }

        // ============================

        public boolean isWon()
        {
            return this == WON || this == WON_TRANSITION;
        }

        public boolean isLost()
        {
            return this == LOST || this == LOST_TRANSITION;
        }

        /**
         * This is true for LOST, LOST_TRANSITION, WON and WON_TRANSITION, and false for states
         * such as PAUSED or INACTIVE.
         */
        public boolean hasFinalScore()
        {
            return this.isWon() || this.isLost();
        }

        public boolean isTransition()
        {
            return transition;
        }
    }

    // ===========================================================

    /**
     * Initialize level; must be called before first prepareToRender().
     */
    public void init();

    /**
     * Prepare level for next render call, eg. by updating logic.
     */
    public void prepareToRender();
}
