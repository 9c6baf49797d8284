/*
 * Opens app-private SharedPreferences by name through an Activity.
 */
package the.cool.mobile.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * Returns a new editor; changes persist only after commit or apply is called on it.
     */
    public static SharedPreferences.Editor editPrefs(Activity activity, String prefName) {
        return getPrefs(activity, prefName).edit();
    }

    public static SharedPreferences getPrefs(Activity activity, String prefName) {
        return activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
