package vax.state;

import vax.math.NumberConverter;

/**
 * Convenience class to store a value as a {@link Number} that can possibly
 * be converted through a given {@link NumberConverter} before being assigned
 * to the property value.
 */
public class NumericProperty extends Property<Number> {
	/**
	 * Applied only through set, so a value passed to the constructor is stored unconverted.
	 */
	private NumberConverter numberConverter;

	public NumericProperty() {
		super();
	}

	public NumericProperty(Number value) {
		super(value);
	}

	@Override
	public void set(Number value) {
		// A null value bypasses the converter.
		super.set((numberConverter == null || value == null) ? value : numberConverter.convertValue(value));
	}

	public void setConverter(NumberConverter numberConverter) {
		this.numberConverter = numberConverter;
	}

	public NumberConverter getConverter() {
		return numberConverter;
	}
}
