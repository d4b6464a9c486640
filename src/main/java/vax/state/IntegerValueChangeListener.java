package vax.state;

/**
 * Callback interface for receiving notifications on {@link IntegerProperty}
 * changes.
 */
public interface IntegerValueChangeListener {
	/**
	 * Called with the new value of an IntegerProperty.
	 */
	void valueChanged(int value);
}
