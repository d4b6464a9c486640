/*
 * Callback for a parameterless event; onEvent carries no data and returns nothing.
 */
package vax.util;

public interface GenericListener {
	void onEvent();
}
