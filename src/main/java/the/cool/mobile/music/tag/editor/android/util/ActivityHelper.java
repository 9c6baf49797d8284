package the.cool.mobile.music.tag.editor.android.util;

import android.app.Activity;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.android.logging.ToastLogger;

/**
 * Switches the logger that LogHelper messages go to.
 */
public class ActivityHelper {

    /**
     * The activity whose toast logger is set; null while none is.
     */
    private static Activity loggerActivity;

    /**
     * Sets LogHelper's logger to null, unless another activity has set its own since the given one.
     */
    public static void clearToastLogger(Activity activity)
    {
        if (activity != loggerActivity) {
            return;
        }
        loggerActivity = null;
        LogHelper.setLogger(null);
    }

    /**
     * Routes log messages to a toast logger bound to the given activity.
     */
    public static void setToastLogger(Activity activity) {
        loggerActivity = activity;
        LogHelper.setLogger(new ToastLogger(activity, 20));
    }
}
