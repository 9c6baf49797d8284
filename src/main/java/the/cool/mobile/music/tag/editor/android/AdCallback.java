package the.cool.mobile.music.tag.editor.android;

import the.cool.mobile.music.tag.editor.android.permission.PermissionCallback;

/**
 * A callback that receives a PermissionCallback.
 *
 */
public interface AdCallback {
    /**
     * Called with a PermissionCallback to handle.
     *
     * @param what the PermissionCallback to handle
     */
    void onAdEvent(PermissionCallback what);
}
