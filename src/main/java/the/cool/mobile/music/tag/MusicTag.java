/*
 * Holds song tag fields as a string map keyed by names such as "song.title". KEYS lists the fields
 * that toString prints and that the parcel code writes, while setValue accepts any key. clone
 * copies every stored entry into a new tag, and equals compares tags entry by entry.
 */
package the.cool.mobile.music.tag;

import java.util.HashMap;
import java.util.Map;

public class MusicTag {

    private Map<String, String> values = new HashMap<String, String>();

    public static final String[] KEYS = {
        "song.title",
        "song.artist",
        "song.duration",
        "album.title",
        "album.artwork.url"};

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    @Override
    public Object clone() {
        MusicTag musicTag = new MusicTag();

        for (String key : values.keySet()) {
            musicTag.setValue(key, getValue(key));
        }

        return musicTag;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof MusicTag) {
            MusicTag musicTag = (MusicTag) object;

            // Only keys stored in this tag are checked, and a key present only in the other tag is
            // not compared. A tag with no values therefore equals any MusicTag.
            for (String key : values.keySet()) {
                String otherValue = musicTag.getValue(key);
                if (otherValue == null ? getValue(key) != null : !otherValue.equals(getValue(key))) {
                    return false;
                }
            }

            return true;
        }

        return super.equals(object);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Missing keys print as null, as in "MusicTag{song.title=Help, song.artist=null, ...}",
        // and every entry, the last included, ends with ", ".
        for (String key : KEYS) {
            builder.append(String.format("%s=%s, ", key, getValue(key)));
        }

        return String.format("%s{%s}", getClass().getSimpleName(), builder.toString());
    }
}
