/*
 * Declares five log levels, each taking a tag and a message, for an implementation to route
 * wherever it chooses.
 */
package the.cool.mobile.logging;

/**
 * LogHelper passes the calling class's simple name as the tag.
 */
public interface Logger {
    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void info(String tag, String msg);

    void error(String tag, String msg);
}
