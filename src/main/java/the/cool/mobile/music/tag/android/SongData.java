/*
 * Holds a song's file record: values for the four names in keys, plus an optional MusicTag. clone,
 * equals and toString all walk that same keys array, and the parcel code uses the getKeys order
 * both to write values and to read them back. clone copies the tag through MusicTag.clone.
 */
package the.cool.mobile.music.tag.android;

import java.util.HashMap;
import java.util.Map;

import the.cool.mobile.music.tag.MusicTag;

public class SongData {
    private Map<String, String> values = new HashMap<String, String>();
    private MusicTag musicTag;

    /**
     * Order matters, because the parcel code writes and reads values in this sequence.
     */
    private final String keys[] = {
        "id",
        "file.name",
        "album.id",
        "artwork.file.name"
    };

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public void setMusicTag(MusicTag musicTag) {
        this.musicTag = musicTag;
    }

    /**
     * Returns the field's own array rather than a copy.
     */
    public String[] getKeys() {
        return keys;
    }

    public MusicTag getMusicTag() {
        return musicTag;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SongData song = new SongData();

        // Only values under the listed keys are copied, so other keys set through setValue are
        // dropped.
        for (String key : keys) {
            song.setValue(key, getValue(key));
        }

        if (musicTag != null) {
            song.setMusicTag((MusicTag)musicTag.clone());
        }

        return song;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof SongData) {
            SongData songData = (SongData) object;

            // A null value matches only null. After all values match, the tags must both be absent
            // or equal by MusicTag.equals.
            for (String key : keys) {
                if (getValue(key) == null) {
                    if (songData.getValue(key) != null) {
                        return false;
                    }
                } else if (!getValue(key).equals(songData.getValue(key))) {
                    return false;
                }
            }

            if (musicTag == null) {
                return songData.getMusicTag() == null;
            }

            return musicTag.equals(songData.getMusicTag());
        }

        return super.equals(object);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            // Each key prints as key=value followed by ", ", so the text runs straight into
            // musicTag, as in "SongData{id=7, file.name=a.mp3, album.id=null,
            // artwork.file.name=null, musicTag=null}".
            builder.append(String.format("%s=%s", key, values.get(key)));
            builder.append(", ");
        }

        return String.format("%s{%smusicTag=%s}",
                getClass().getSimpleName(),
                builder.toString(),
                musicTag);
    }
}
