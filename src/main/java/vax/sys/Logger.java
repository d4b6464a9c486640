/*
 * Filters messages against an adjustable minimum severity, tags each with a stack frame, and
 * prefixes the seconds elapsed since app start. It then appends the message to an optional local
 * file and forwards it to the PlatformLogger method for its level. Public methods funnel into the
 * level-first log_internal overloads, which check the threshold and pick the frame at stackOffset.
 * They then hand off to the string-first overload, which formats and dispatches. stackOffset must
 * match the number of frames between getStackTrace and the real call site, so each extra wrapper
 * layer needs a larger offset.
 */
package vax.sys;

import com.badlogic.gdx.Gdx;

import java.util.Locale;

import vax.app.VaxApp;
import vax.util.MiscUtils;
import vax.util.StringUtils;

public class Logger {
    /**
     * Index into Thread.getStackTrace() of the frame used as the tag; MainLogger passes one more
     * to skip its own forwarding frame.
     */
    public static int DEFAULT_STACK_OFFSET = 4;
    private final PlatformLogger platformLogger;
    /**
     * Messages below this level are dropped; log() calls without an explicit level also use it, so
     * they always pass the filter.
     */
    private LogLevel minimalLogLevel;
    private boolean shortTagging;
    private final int stackOffset;
    /**
     * Null means no file output; only platform logging happens.
     */
    private String logFilename;

    /**
     * Defaults to an ERROR threshold and full tags.
     */
    public Logger(final PlatformLogger platformDependentLogger) {
        this(platformDependentLogger, LogLevel.ERROR, false, DEFAULT_STACK_OFFSET);
    }

    public Logger(final PlatformLogger platformDependentLogger, final LogLevel minimalLogLevel) {
        this(platformDependentLogger, minimalLogLevel, false, DEFAULT_STACK_OFFSET);
    }

    public Logger(final PlatformLogger platformDependentLogger, final LogLevel minimalLogLevel, final boolean shortTagging) {
        this(platformDependentLogger, minimalLogLevel, shortTagging, DEFAULT_STACK_OFFSET);
    }

    /**
     * No checks are made; a stackOffset beyond the actual stack depth makes every passing log call
     * throw ArrayIndexOutOfBoundsException.
     */
    public Logger(final PlatformLogger platformDependentLogger, final LogLevel minimalLogLevel, final boolean shortTagging, final int stackOffset) {
        this.platformLogger = platformDependentLogger;
        this.minimalLogLevel = minimalLogLevel;
        this.shortTagging = shortTagging;
        this.stackOffset = stackOffset;
    }

    public void setShortTagging(final boolean shortTagging) {
        this.shortTagging = shortTagging;
    }

    public boolean isShortTagging() {
        return shortTagging;
    }


    public LogLevel getMinimalLogLevel() {
        return minimalLogLevel;
    }


    public String getLogFilename() {
        return logFilename;
    }

    public void setLogFilename(final String logFilename) {
        this.logFilename = logFilename;
        // Deletes any existing local file of that name, so each call starts a fresh log that later
        // writes append to.
        Gdx.files.local(logFilename).delete();
    }

    public void setMinimalLogLevel(final LogLevel minimalLogLevel) {
        this.minimalLogLevel = minimalLogLevel;
    }

    // INTERNAL

    private boolean shouldBeLogged(final LogLevel logLevel) {
        // For example, with a WARNING minimum, ERROR passes and INFO is dropped.
        return logLevel.notLowerThan(minimalLogLevel);
    }

    private void log_internal(final LogLevel logLevel, final String s) {
        if (shouldBeLogged(logLevel)) {
            // The stack trace is captured only after the threshold check, so dropped messages cost
            // no trace.
            log_internal(s, logLevel, Thread.currentThread().getStackTrace()[stackOffset]);
        }
    }

    private void log_internal(final LogLevel logLevel, final Object arg, final Object... args) {
        if (shouldBeLogged(logLevel)) {
            // The message is built from arg and args only for levels that pass the filter.
            final String str = StringUtils.toString(arg, args);
            log_internal(str, logLevel, Thread.currentThread().getStackTrace()[stackOffset]);
        }
    }

    private void log_internal(final String s, final LogLevel logLevel, final StackTraceElement stackTraceElement) {
        final String tag;
        if (shortTagging) {
            // Short form comes from StringUtils.toShortString; otherwise the element's full
            // toString is used.
            tag = StringUtils.toShortString(stackTraceElement);
        } else {
            tag = stackTraceElement.toString();
        }
        // Elapsed seconds, zero-padded to width 10 with three decimals, e.g. 12.5 s gives
        // "[000012.500] "; Locale.ENGLISH keeps the dot separator.
        final String msg = String.format(Locale.ENGLISH, "[%010.3f] ", (System.nanoTime() - VaxApp.getStartNanoTime()) / 1_000_000_000d) + s;
        if (logFilename != null) {
            // File lines carry the tag only for ERROR and CRITICAL, are appended with a newline,
            // and are written before platform dispatch.
            Gdx.files.local(logFilename).writeString((logLevel.notLowerThan(LogLevel.ERROR) ? tag : "") + msg + "\n", true);
        }
        // Each LogLevel constant has its own case, so every message reaches exactly one platform
        // method.
        switch (logLevel) {
            // @formatter:off
            case VERBOSE:  platformLogger.verbose(tag, msg);  break;
            case DEBUG:    platformLogger.debug(tag, msg);    break;
            case INFO:     platformLogger.info(tag, msg);     break;
            case WARNING:  platformLogger.warning(tag, msg);  break;
            case ERROR:    platformLogger.error(tag, msg);    break;
            case CRITICAL: platformLogger.critical(tag, msg); break;
            // @formatter:on
        }
    }

    // LOGGING

    public void log(final String msg) {
        // Uses the current minimum as the level, so the message is always emitted.
        log_internal(minimalLogLevel, msg);
    }

    public void log(final LogLevel logLevel, final String msg) {
        log_internal(logLevel, msg);
    }

    public void log(final Object arg, final Object... args) {
        log_internal(minimalLogLevel, arg, args);
    }

    public void log(final LogLevel logLevel, final Object arg, final Object... args) {
        log_internal(logLevel, arg, args);
    }

    public void verbose(final String msg) {
        log_internal(LogLevel.VERBOSE, msg);
    }

    public void verbose(final Object arg, final Object... args) {
        log_internal(LogLevel.VERBOSE, arg, args);
    }

    public void debug(final String msg) {
        log_internal(LogLevel.DEBUG, msg);
    }

    public void debug(final Object arg, final Object... args) {
        log_internal(LogLevel.DEBUG, arg, args);
    }

    public void info(final String msg) {
        log_internal(LogLevel.INFO, msg);
    }

    public void info(final Object arg, final Object... args) {
        log_internal(LogLevel.INFO, arg, args);
    }

    public void warning(final String msg) {
        log_internal(LogLevel.WARNING, msg);
    }

    public void warning(final Object arg, final Object... args) {
        log_internal(LogLevel.WARNING, arg, args);
    }

    public void error(final String msg) {
        log_internal(LogLevel.ERROR, msg);
    }

    public void error(final Object arg, final Object... args) {
        log_internal(LogLevel.ERROR, arg, args);
    }

    public void critical(final String msg) {
        log_internal(LogLevel.CRITICAL, msg);
    }

    public void critical(final Object arg, final Object... args) {
        log_internal(LogLevel.CRITICAL, arg, args);
    }

    public void exception(final Exception ex) {
        // The tag comes from the exception's own top frame rather than stackOffset; the trace
        // follows at DEBUG, so it is dropped when the minimum is above DEBUG.
        log_internal("EXCEPTION:\n\t" + ex, LogLevel.ERROR, ex.getStackTrace()[0]);
        log_internal(LogLevel.DEBUG, "STACK TRACE:\n", MiscUtils.stackTraceToString(ex.getStackTrace()));
    }

    public void error(final Error err) {
        // Errors are reported at CRITICAL, one level above exceptions, with the trace again at
        // DEBUG.
        log_internal("ERROR:\n\t" + err, LogLevel.CRITICAL, err.getStackTrace()[0]);
        log_internal(LogLevel.DEBUG, "STACK TRACE:\n", MiscUtils.stackTraceToString(err.getStackTrace()));
    }
}
