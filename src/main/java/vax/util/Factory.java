/*
 * Supplies values of T through a single produce() method.
 */
package vax.util;

public interface Factory<T> {
	T produce();
}
