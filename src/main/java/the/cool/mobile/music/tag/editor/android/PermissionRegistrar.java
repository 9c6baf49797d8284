package the.cool.mobile.music.tag.editor.android;

import the.cool.mobile.music.tag.editor.android.permission.PermissionCallback;

/**
 * Takes the PermissionCallbacks that want the storage permission's result.
 *
 */
public interface PermissionRegistrar {
    /**
     * Called with a PermissionCallback to handle.
     *
     * @param callback the PermissionCallback to handle
     */
    void registerPermissionCallback(PermissionCallback callback);
}
