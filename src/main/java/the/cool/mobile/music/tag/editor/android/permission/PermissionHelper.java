package the.cool.mobile.music.tag.editor.android.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * A helper to check external storage permission.
 */
public class PermissionHelper {

    /**
     * A result of permission checking.
     */
    public enum PermissionResult {
        /**
         * The permission has been granted.
         */
        Granted,
        /**
         * The permission be denied by user.
         */
        Denied,
        /**
         * A request dialogue has been shown, waiting fot user handle.
         */
        Requested
    }

    /**
     * Check is a request been granted.
     *
     * @param requestCode  The request-code.
     * @param permissions  The acquire permissions.
     * @param grantResults An array store grant results data of permissions on the given position.
     * @return Returns Granted, when acquired permission been granted, otherwise Denied.
     */
    public static PermissionResult parseRequestResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // The code 1 must match the request code passed to requestPermissions below. A result for
        // any other request is reported as Denied.
        if (requestCode != 1) {
            // not match our request code
            return PermissionResult.Denied;
        }

        // Only the first grant result is checked, because requestPermission asks for a single
        // permission. An empty array, as delivered when the request is cancelled, falls through to
        // Denied.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return PermissionResult.Granted;
        }

        return PermissionResult.Denied;
    }

    /**
     * Check / request storage permission for Android higher version.
     *
     * @param activity Caller activity instance.
     * @param fragment A related fragment, could be null.
     * @return Returns Granted, when permissions had been acquired.
     */
    public static PermissionResult requestPermission(Activity activity, Fragment fragment) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // user had been rejected request,
                // show explanation for user, and re-try after explanation.
                return PermissionResult.Denied;
            }

            // This is also the request code that parseRequestResult expects (1).
            final int storageRequestCode = 1;
            // The fragment path is tried first and is not gated by the SDK check below. Its answer
            // goes to the fragment's onRequestPermissionsResult.
            if (fragment != null) {
                fragment.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storageRequestCode);
                return PermissionResult.Requested;
            }

            // Activity.requestPermissions exists only from API 23, so older versions must not
            // reach it. On those versions the permission is granted at install time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // not support on pre-M android.
                // the android version not need request permission in runtime.
                return PermissionResult.Granted;
            }

            activity.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storageRequestCode);
            // Requested means no decision yet. The answer arrives later through
            // onRequestPermissionsResult.
            return PermissionResult.Requested;
        }

        return PermissionResult.Granted;
    }

}
