/*
 * Static facade over one shared Logger, built at class initialization from the platform layer's
 * PlatformLogger. Its minimum is VERBOSE when VaxApp reports debug and WARNING otherwise. Every
 * method forwards to that instance, so VaxApp's platform layer must be available on first use of
 * this class.
 */
package vax.sys;

import vax.app.VaxApp;

public class MainLogger {
    /**
     * The +1 skips this class's forwarding frame so tags name the caller of MainLogger;
     * DEFAULT_STACK_OFFSET is read once here, so later changes to it have no effect.
     */
    private static final Logger logger = new Logger(VaxApp.getPlatformAbstractionLayer().getPlatformLogger(),
            VaxApp.isDebug() ? LogLevel.VERBOSE : LogLevel.WARNING, false, Logger.DEFAULT_STACK_OFFSET + 1);

    private MainLogger() {
        // Blocks instantiation, including through reflection.
        throw new UnsupportedOperationException();
    }

    public static void setMinimalLogLevel(final LogLevel logLevel) {
        logger.setMinimalLogLevel(logLevel);
    }

    public static String getLogFilename() {
        return logger.getLogFilename();
    }

    public static void setLogFilename(final String logFilename) {
        logger.setLogFilename(logFilename);
    }

    public static void log(final String msg) {
        // The level defaults to the current minimum, so this always emits.
        logger.log(msg);
    }

    public static void log(final LogLevel logLevel, final String msg) {
        logger.log(logLevel, msg);
    }

    public static void log(final Object arg, final Object... args) {
        logger.log(arg, args);
    }

    public static void log(final LogLevel logLevel, final Object arg, final Object... args) {
        logger.log(logLevel, arg, args);
    }

    public static void verbose(final String msg) {
        logger.verbose(msg);
    }

    public static void verbose(final Object arg, final Object... args) {
        logger.verbose(arg, args);
    }

    public static void debug(final String msg) {
        logger.debug(msg);
    }

    public static void debug(final Object arg, final Object... args) {
        logger.debug(arg, args);
    }

    public static void info(final String msg) {
        logger.info(msg);
    }

    public static void info(final Object arg, final Object... args) {
        logger.info(arg, args);
    }

    public static void warning(final String msg) {
        logger.warning(msg);
    }

    public static void warning(final Object arg, final Object... args) {
        logger.warning(arg, args);
    }

    public static void error(final String msg) {
        logger.error(msg);
    }

    public static void error(final Object arg, final Object... args) {
        logger.error(arg, args);
    }

    public static void critical(final String msg) {
        logger.critical(msg);
    }

    public static void critical(final Object arg, final Object... args) {
        logger.critical(arg, args);
    }

    /**
     * Tags for exceptions and errors come from the throwable's own frames, not the stack offset.
     */
    public static void exception(final Exception ex) {
        logger.exception(ex);
    }

    public static void error(final Error err) {
        logger.error(err);
    }
}
