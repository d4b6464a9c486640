/*
 * Non-instantiable holder; its private constructor throws if it is ever invoked, even through
 * reflection.
 */
package vax.misc;

public class Kludges {

    private Kludges() {
        throw new UnsupportedOperationException();
    }
}
