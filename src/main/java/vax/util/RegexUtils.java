package vax.util;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Regex helpers that compile each pattern once and reuse it; the cache is synchronized, so loader
 * threads may share the instance.
 */
public class RegexUtils {
	private final HashMap<String, Pattern> patterns = new HashMap<String, Pattern>();

	private synchronized Pattern getPattern(final String regex) {
		Pattern pattern = patterns.get(regex);
		if (pattern == null) {
			pattern = Pattern.compile(regex);
			patterns.put(regex, pattern);
		}
		return pattern;
	}

	/**
	 * Removes every match until none is left, so matches that only appear after a removal go too:
	 * with "[^\\/.]*\\/\\.\\.\\/", "a/b/../../c" gives "a/../c" and then "c".
	 */
	public String removeRepeatedly(final String regex, final String input) {
		final Pattern pattern = getPattern(regex);
		String previous;
		String result = input;
		do {
			previous = result;
			result = pattern.matcher(previous).replaceAll("");
		} while (!result.equals(previous));
		return result;
	}
}
