/*
 * Write side of a property; ExtendedProperty overrides it to ignore unchanged values.
 */
package vax.state;

public interface SettableProperty<T> {
	void set(T value);
}
