/*
 * AndroidLogger that also shows each error message as a long toast on the activity's UI thread.
 */
package the.cool.mobile.android.logging;

import android.app.Activity;
import android.widget.Toast;

public class ToastLogger extends AndroidLogger {
    private Activity activity;

    public ToastLogger(Activity activity, int logLevel) {
        super(logLevel);
        this.activity = activity;
    }

    @Override
    public void error(String tag, final String msg) {
        super.error(tag, msg);
        // The toast is shown even when the error bit is off in the mask. runOnUiThread lets error
        // be called from any thread.
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
