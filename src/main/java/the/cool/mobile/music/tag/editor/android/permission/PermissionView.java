/*
 * Shows or hides a storage-permission layout according to PermissionHelper's results, and gives
 * the user a button that opens this app's system settings page. The host calls checkPermission to
 * check or request the permission, then forwards the system's onRequestPermissionsResult here.
 * Granted hides the layout, Denied shows it, and Requested leaves it as it is until the answer
 * arrives.
 */
package the.cool.mobile.music.tag.editor.android.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.ixretec.music.android.tag.editor.R;

public class PermissionView {
    private final Activity activity;
    private final Fragment fragment;
    private final LinearLayout permissionLayout;

    /**
     * The root view must contain both the permission layout and the settings button; otherwise
     * setting the click listener fails on a null view.
     */
    public PermissionView(View rootView, Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        permissionLayout = (LinearLayout) rootView.findViewById(R.id.layout_permission);

        Button openAppDetailButton = (Button) rootView.findViewById(R.id.button_open_app_details);
        openAppDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI takes the form package:<this app's package name>, which tells the
                // details-settings screen which app to open.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", PermissionView.this.activity.getPackageName(), null));

                // Starts the settings screen in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PermissionView.this.activity.startActivity(intent);
            }
        });
    }

    private void showPermissionLayout() {
        permissionLayout.setVisibility(View.VISIBLE);
    }

    private void hidePermissionLayout() {
        permissionLayout.setVisibility(View.GONE);
    }

    public PermissionHelper.PermissionResult checkPermission() {
        PermissionHelper.PermissionResult result = PermissionHelper.requestPermission(activity, fragment);
        switch (result) {
            case Granted:
                hidePermissionLayout();
                break;
            case Denied:
                showPermissionLayout();
                break;
            // Requested means a system dialog is pending, and its answer comes back through
            // onRequestPermissionsResult.
            case Requested:
            default:
                break;
        }
        return result;
    }

    public PermissionHelper.PermissionResult onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // parseRequestResult returns Denied for any request code other than 1 and for an empty or
        // refused result.
        PermissionHelper.PermissionResult result = PermissionHelper.parseRequestResult(requestCode, permissions, grantResults);
        switch (result) {
            case Granted:
                hidePermissionLayout();
                break;
            case Denied:
                showPermissionLayout();
                break;
            case Requested:
            default:
                break;
        }

        return result;
    }
}
