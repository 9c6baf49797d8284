/*
 * Lets a MusicTag cross Android Parcel boundaries. writeToParcel writes one string per KEYS entry
 * in order, and CREATOR reads them back in the same order into a new tag. Values under keys
 * outside KEYS are not written.
 */
package the.cool.mobile.music.tag.android;

import android.os.Parcel;
import android.os.Parcelable;

import the.cool.mobile.music.tag.MusicTag;

public class ParcelableMusicTag implements Parcelable {

    private MusicTag tag;

    public ParcelableMusicTag(MusicTag tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (String key : MusicTag.KEYS) {
            // Absent values are written as null strings and read back as null.
            dest.writeString(tag.getValue(key));
        }
    }

    public static final Creator<ParcelableMusicTag> CREATOR = new Creator<ParcelableMusicTag>() {
        @Override
        public ParcelableMusicTag createFromParcel(Parcel source) {
            MusicTag tag = new MusicTag();

            for (String key : MusicTag.KEYS) {
                tag.setValue(key, source.readString());
            }

            return new ParcelableMusicTag(tag);
        }

        @Override
        public ParcelableMusicTag[] newArray(int size) {
            return new ParcelableMusicTag[size];
        }
    };
}
