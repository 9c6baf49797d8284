package the.cool.mobile.music.tag.android;

import android.os.Parcel;
import android.os.Parcelable;

import the.cool.mobile.music.tag.MusicTag;

/**
 * Parcels a SongData. Its key values come first, then a flag and, when it has a tag, the tag
 * values.
 */
public class ParcelableSong implements Parcelable {

    private SongData song;

    public ParcelableSong(SongData song) {
        this.song = song;
    }

    public SongData getSong() {
        return song;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The SongData block comes first, in getKeys order.
        for (String key : song.getKeys()) {
            dest.writeString(song.getValue(key));
        }

        MusicTag musicTag = song.getMusicTag();
        // A flag tells the reader whether tag values follow.
        dest.writeInt(musicTag != null ? 1 : 0);
        if (musicTag != null) {
            for (String key : musicTag.KEYS) {
                dest.writeString(musicTag.getValue(key));
            }
        }
    }

    public static final Creator<ParcelableSong> CREATOR = new Creator<ParcelableSong>() {
        @Override
        public ParcelableSong createFromParcel(Parcel source) {
            SongData song = new SongData();

            for (String key : song.getKeys()) {
                song.setValue(key, source.readString());
            }

            // Tag strings are read in KEYS order, and a tag is attached only when one was written.
            if (source.readInt() == 1) {
                MusicTag musicTag = new MusicTag();
                for (String key : musicTag.KEYS) {
                    musicTag.setValue(key, source.readString());
                }

                song.setMusicTag(musicTag);
            }

            return new ParcelableSong(song);
        }

        @Override
        public ParcelableSong[] newArray(int size) {
            return new ParcelableSong[size];
        }
    };
}
