/*
 * Ranks log severities in declaration order, so notLowerThan compares ordinals.
 */
package vax.sys;

public enum LogLevel {

    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    CRITICAL;

    public boolean notLowerThan(final LogLevel logLevel) {
        return this.ordinal() >= logLevel.ordinal();
    }
}
