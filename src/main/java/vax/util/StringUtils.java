/*
 * Static helpers that format numbers, join values and shorten stack frames into strings.
 */
package vax.util;

import java.util.Locale;

public class StringUtils {

	/**
	 * Zero-padded to at least digits characters: 7 with 3 digits gives "007".
	 */
	public static String toStringPadded(final int value, final int digits) {
		// The width counts a minus sign, so -7 with 3 digits gives "-07"; longer values are never
		// cut.
		return String.format(Locale.ENGLISH, "%0" + digits + "d", value);
	}

	/**
	 * Thousands grouped with dots: 1234567 gives "1.234.567" and -1234 gives "-1.234".
	 */
	public static String toStringDotted(final int value) {
		final StringBuilder sb = new StringBuilder(Integer.toString(value));
		// Stops a dot from going right after the minus sign: for -123, i starts at 1, which is not
		// above 1, so no dot.
		final int first = value < 0 ? 1 : 0;
		for (int i = sb.length() - 3; i > first; i -= 3) {
			sb.insert(i, '.');
		}
		return sb.toString();
	}

	/**
	 * Concatenates without separators.
	 */
	public static String toString(final Object arg, final Object... args) {
		// A null arg becomes "null", as do null values in args.
		final StringBuilder sb = new StringBuilder(String.valueOf(arg));
		for (final Object o : args) {
			sb.append(o);
		}
		return sb.toString();
	}

	/**
	 * Simple class name, method and line, e.g. "Logger.info:42".
	 */
	public static String toShortString(final StackTraceElement element) {
		final String className = element.getClassName();
		// Without a package, lastIndexOf gives -1 and the whole class name is kept.
		return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName() + ":" + element.getLineNumber();
	}

	public static <E> String[] toStrings(final E[] values) {
		final String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// A null element throws NullPointerException.
			strings[i] = values[i].toString();
		}
		return strings;
	}

	private StringUtils() {
		throw new UnsupportedOperationException();
	}
}
