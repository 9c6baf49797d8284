package the.cool.mobile.music.tag.editor.android.util;

import android.app.Activity;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.logging.Logger2;
import the.cool.mobile.android.logging.ToastLogger;

/**
 * Switches the logger that LogHelper messages go to.
 */
public class ActivityHelper {

    /**
     * Sets LogHelper's logger to null.
     */
    public static void clearListener()
    {
        LogHelper.setLogger((Logger2) null);
    }

    /**
     * Routes log messages to a toast logger bound to the given activity.
     */
    public static void requestPermissions(Activity context) {
        LogHelper.setLogger(new ToastLogger(context, 20));
    }
}
