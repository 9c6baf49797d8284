/*
 * Ties three string resource ids (title, artist, album) to tag keys and to the EditText registered
 * for each. A screen iterates the ids, attaches inputs with setEditText, then reads each input
 * together with its key.
 */
package net.ixretec.music.android.tag.editor;

import android.util.SparseArray;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TagFieldMap {
    private List<Integer> ids = new ArrayList<Integer>();
    private SparseArray<EditText> editTexts = new SparseArray<EditText>();
    private SparseArray<String> keys = new SparseArray<String>();

    public TagFieldMap() {
        // The ids list fixes the iteration order of getIds. The key lines below index it by
        // position, so reordering here changes which key each field gets.
        ids.addAll(Arrays.asList(R.string.title, R.string.artist, R.string.album));
        keys.put(ids.get(0), "song.title");
        keys.put(ids.get(1), "song.artist");
        keys.put(ids.get(2), "album.title");
    }

    /**
     * Returns null until setEditText has been called for that id.
     */
    public EditText getEditText(int id) {
        return editTexts.get(id);
    }



    public Iterable<Integer> getIds() {
        return ids;
    }

    public void setEditText(int id, EditText editText) {
        editTexts.put(id, editText);
    }

    public String getKey(int id) {
        return keys.get(id);
    }

    /**
     * Returns a fresh list in SparseArray order, ascending by resource id rather than in ids
     * order; fields never registered are absent.
     */
    public Collection<EditText> getEditTexts() {
        Collection<EditText> result = new ArrayList<EditText>();
        for (int i = 0; i < editTexts.size(); i++) {
            result.add(editTexts.valueAt(i));
        }
        return result;
    }
}
