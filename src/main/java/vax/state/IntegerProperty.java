/*
 * Property specialised to Integer values; IntegerStats keeps one per key.
 */
package vax.state;

public class IntegerProperty extends Property<Integer> {
	public IntegerProperty() {
		super();
	}

	public IntegerProperty(Integer value) {
		super(value);
	}
}
