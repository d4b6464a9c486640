/*
 * Read-write property type that createPropertyMap matches by default.
 */
package vax.state;

public interface GettableSettableProperty<T> extends GettableProperty<T>, SettableProperty<T> {
}
