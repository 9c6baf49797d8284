/*
 * Creates the billing service for an activity, wiring its result messages to the given handler.
 */
package the.cool.mobile.music.tag.editor.android.donate;

import android.app.Activity;
import android.os.Handler;

public class BillingFactory {
    public static BillingService create(Activity activity, Handler handler) {
        return new BillingServiceImpl(activity, handler);
    }
}
