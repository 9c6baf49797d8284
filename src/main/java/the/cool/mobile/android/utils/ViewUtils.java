/*
 * Keyboard helpers: one sets the activity window to keep the soft keyboard hidden, the other hides
 * a keyboard shown for a given EditText.
 */
package the.cool.mobile.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUtils {

    public static void forceKeyboardHidden(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText supplies the window token, so it must be attached to a window when this is
        // called.
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
