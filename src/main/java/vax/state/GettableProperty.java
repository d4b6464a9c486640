/*
 * Read side of a property; Property returns its stored field.
 */
package vax.state;

public interface GettableProperty<T> {
	T get();
}
