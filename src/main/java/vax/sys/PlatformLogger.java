/*
 * Sink with one method per LogLevel; Logger calls the matching method with a stack-frame tag and a
 * timestamp-prefixed message.
 */
package vax.sys;

public interface PlatformLogger {

    // @formatter:off
    void verbose(final String tag, final String msg);
    void debug(final String tag, final String msg);
    void info(final String tag, final String msg);
    void warning(final String tag, final String msg);
    void error(final String tag, final String msg);
    void critical(final String tag, final String msg);
    // @formatter:on
}
