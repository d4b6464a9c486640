/*
 * Property specialised to Float values, adding nothing beyond typing.
 */
package vax.state;

public class FloatProperty extends Property<Float> {
	public FloatProperty() {
		super();
	}
	
	public FloatProperty(Float value) {
		super(value);
	}
}
