package the.cool.mobile.music.tag.editor.android.permission;

/**
 * Callback interface for something need to check files permission.
 */
public interface PermissionCallback {
    /**
     * Get a request result from permission checking.
     *
     * @param result The result of grant request.
     */
    void onPermissionResult(PermissionHelper.PermissionResult result);
}
