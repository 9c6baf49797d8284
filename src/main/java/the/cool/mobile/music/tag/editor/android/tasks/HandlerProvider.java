/*
 * Supplies the Handler that SearchArtworkTask posts its progress messages to.
 */
package the.cool.mobile.music.tag.editor.android.tasks;

import android.os.Handler;

public interface HandlerProvider {
    Handler getHandler();
}
