/*
 * Declares a program entry point whose main method ignores its arguments and does nothing.
 */
package vax.misc;

public class Main {

    public static void main(String[] args) {
    }
}
