/*
 * Maps keys to IntegerProperty counters, with missing keys reading as zero. Values can be
 * accumulated, overwritten, or merged from another instance by summing or by keeping the larger
 * value, and keys are created on first write.
 */
package vax.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class used to represent some statistics as a map of integer values.
 *
 * @param <T> the keys of this statistics instance
 */
public class IntegerStats<T> {
	private final HashMap<T, IntegerProperty> stats = new HashMap<>();
	
	public IntegerStats() {
	}
	
	/**
	 * Seeds each key with 0, so getValueProperty returns a property for it before any write.
	 */
	public IntegerStats(T[] keys) {
		for (T k : keys) {
			stats.put(k, new IntegerProperty(0));
		}
	}
	
	public void setAllValues(int value) {
		for (Map.Entry<T, IntegerProperty> stat : stats.entrySet()) {
			stat.getValue().set(value);
		}
	}
	
	/**
	 * Returns the new total; a new key starts at the given value, e.g. adding 3 to an absent key
	 * stores 3, then adding 4 returns 7. A null value leaves an existing entry unchanged.
	 */
	public Integer addToValue(T key, Integer value) {
		IntegerProperty prop = stats.get(key);
		if (prop == null) {
			stats.put(key, new IntegerProperty(value));
			return value;
		}
		else {
			Integer oldValue = prop.get();
			if (value == null) {
				return oldValue;
			}
			Integer newValue = (oldValue == null) ? value : (value + oldValue);
			prop.set(newValue);
			return newValue;
		}
	}
	
	/**
	 * Returns the previous value for an existing key, but the new value when the key was just
	 * created.
	 */
	public Integer putValue(T key, int value) {
		IntegerProperty prop = stats.get(key);
		if (prop == null) {
			stats.put(key, new IntegerProperty(value));
			return value;
		}
		else {
			Integer oldValue = prop.get();
			prop.set(value);
			return oldValue;
		}
	}
	
	public Integer getValue(T key) {
		IntegerProperty prop = stats.get(key);
		if (prop == null) {
			return 0;
		}
		else {
			Integer value = prop.get();
			return (value != null) ? value : 0;
		}
	}
	
	public IntegerProperty getValueProperty(T key) {
		return stats.get(key);
	}
	
	public void addValues(IntegerStats<T> integerStats) {
		for (Map.Entry<T, IntegerProperty> entry : integerStats.stats.entrySet()) {
			addToValue(entry.getKey(), entry.getValue().get());
		}
	}
	
	/**
	 * Keeps the per-key maximum; absent keys read as 0, so only positive incoming values create
	 * them.
	 */
	public void setToHigherValues(IntegerStats<T> integerStats) {
		for (Map.Entry<T, IntegerProperty> entry : integerStats.stats.entrySet()) {
			T key = entry.getKey();
			Integer value = entry.getValue().get();
			if (getValue(key) < value) {
				putValue(key, value);
			}
		}
	}
	
	@Override
	public String toString() {
		return stats.toString();
	}
	
	public String toFormattedString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<T, IntegerProperty> entry : stats.entrySet()) {
			sb.append(entry.getKey()).append(" = ");
			IntegerProperty prop = entry.getValue();
			sb.append((prop == null) ? "null" : prop.get());
			sb.append("\n");
		}
		return sb.toString();
	}
}
