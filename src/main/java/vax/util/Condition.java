/*
 * Single-method boolean test, letting callers pass a check as an object.
 */
package vax.util;

public interface Condition {
	boolean checkCondition();
}
