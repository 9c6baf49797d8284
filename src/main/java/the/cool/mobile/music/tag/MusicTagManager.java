/*
 * Creates one process-wide instance on first use; getInstance is synchronized so that only one is
 * ever made, while access to the handler itself is not synchronized.
 */
package the.cool.mobile.music.tag;

/**
 * Holds the one IMusicTagHandler that the tasks read and write tags with.
 */
public class MusicTagManager {

    private static MusicTagManager instance;

    private IMusicTagHandler handler;

    public static synchronized MusicTagManager getInstance() {
        if (instance == null) {
            instance = new MusicTagManager();
        }
        return instance;
    }

    /**
     * Returns null until setHandler has been called. Whatever was set last is shared by every
     * caller.
     */
    public IMusicTagHandler getHandler() {
        return handler;
    }

    public void setHandler(IMusicTagHandler handler) {
        this.handler = handler;
    }
}
