/*
 * Static logging facade: callers pass only a message, and the tag becomes the simple name of the
 * calling class, found from the stack. Messages are dropped until setLogger installs a Logger.
 */
package the.cool.mobile.logging;

public class LogHelper {
    private static Logger logger;
    /**
     * Depth 2 skips getCallerTag and the public LogHelper method, so traces[2] is the caller.
     * Reaching getCallerTag through any extra wrapper would tag the wrong class.
     */
    private static int callerDepth = 2;

    private static String getCallerTag() {
        StackTraceElement[] traces = new Throwable().getStackTrace();
        String className = null;

        // A stack shorter than the depth yields a null tag.
        if(traces.length-1 >= callerDepth) {
            // Keeps the last dot-separated token, e.g. the.cool.mobile.android.utils.BitmapUtils
            // gives BitmapUtils. Inner classes keep their $ suffix.
            String[] tokens = traces[callerDepth].getClassName().split("\\.");
            if(tokens.length > 0) {
                className = tokens[tokens.length-1];
            }
        }
        return className;
    }

    public static void debug(String msg) {
        if(logger != null) {
            logger.debug(getCallerTag(), msg);
        }
    }

    public static void setLogger(Logger logger) {
        LogHelper.logger = logger;
    }

    public static void error(String msg) {
        if(logger != null) {
            logger.error(getCallerTag(), msg);
        }
    }

    public static void warn(String msg) {
        if(logger != null)
        logger.warn(getCallerTag(), msg);
    }

    public static void info(String msg) {
        if(logger != null) {
            logger.info(getCallerTag(), msg);
        }
    }

    public static void verbose(String msg) {
        if(logger != null) {
            logger.verbose(getCallerTag(), msg);
        }
    }
}
