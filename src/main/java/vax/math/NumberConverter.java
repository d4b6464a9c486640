package vax.math;

/**
 * Each constant converts any Number to its own primitive type through the matching Number accessor
 * and returns it boxed. Narrowing follows those accessors, so 3.9 as INT gives 3.
 */
public enum NumberConverter {

	BYTE,
	SHORT,
	INT,
	LONG,
	FLOAT,
	DOUBLE;

	public Number convertValue(final Number number) {
		Number converted;
		switch (this) {
			case BYTE:
				converted = number.byteValue();
				break;
			case SHORT:
				converted = number.shortValue();
				break;
			case INT:
				converted = number.intValue();
				break;
			case LONG:
				converted = number.longValue();
				break;
			case FLOAT:
				converted = number.floatValue();
				break;
			case DOUBLE:
				converted = number.doubleValue();
				break;
			default:
				throw new IllegalArgumentException("unknown Converter '" + this + "'");
		}
		return converted;
	}
}
