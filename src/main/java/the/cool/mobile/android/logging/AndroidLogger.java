/*
 * Logger that forwards to android.util.Log, passing each call only if its level bit is set in the
 * mask given at construction; null messages are logged as "(null)".
 */
package the.cool.mobile.android.logging;

import android.util.Log;

import the.cool.mobile.logging.Logger;

public class AndroidLogger implements Logger {
    // bit mask: 1 verbose, 2 debug, 4 info, 8 warn, 16 error
    private int logLevel;

    /**
     * Levels combine by sum: 24 enables warn (8) and error (16) only, 31 enables all five, and 0
     * silences everything.
     */
    public AndroidLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    private String nullSafe(String msg){
        if(msg == null) {
            msg = "(null)";
        }
        return msg;
    }


    @Override
    public void verbose(String tag, String msg) {
        if((logLevel & 1) == 1) {
            Log.v(tag, nullSafe(msg));
        }
    }

    @Override
    public void debug(String tag, String msg) {
        if((logLevel & 2) == 2) {
            Log.d(tag, nullSafe(msg));
        }
    }

    @Override
    public void warn(String tag, String msg) {
        if((logLevel & 8) == 8) {
            Log.w(tag, nullSafe(msg));
        }
    }

    @Override
    public void info(String tag, String msg) {
        if((logLevel & 4) == 4) {
            Log.i(tag, nullSafe(msg));
        }
    }

    @Override
    public void error(String tag, String msg) {
        if((logLevel & 16) == 16) {
            Log.e(tag, nullSafe(msg));
        }
    }
}
