package vax.state;

/**
 * Callback interface for receiving notifications on state changes.
 */
public interface StateChangeListener {
	/**
	 * The flag tells the listener whether the state changed.
	 */
	void stateChanged(boolean stateChanged);
}
