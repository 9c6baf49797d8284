/*
 * Backs a file browser list with its own list of FileItem objects instead of the base adapter's
 * storage. add casts each object and appends it, getCount and getItem read that list, and getView
 * fills a row with the name, the extension, and either the byte size or a "<DIR>" marker with a
 * folder or track icon. Rows are inflated from the layout given at construction only when the list
 * view offers no row to reuse, and both icons are loaded once in the constructor.
 */
package the.cool.mobile.music.tag.editor.android.files;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixretec.music.android.tag.editor.R;

/**
 * An ArrayAdapter of list for MP3 file selector.
 *
 */
public class FileListAdapter
    extends ArrayAdapter {
    private List<FileItem> items = new ArrayList<FileItem>();
    private Context context;
    private int layoutResId;
    private Drawable folderIcon;
    private Drawable fileIcon;

    public FileListAdapter(Context context, int layoutResId, int textViewResourceId) {
        super(context, layoutResId);

        this.context = context;
        this.layoutResId = layoutResId;

        folderIcon = context.getResources().getDrawable(R.drawable.ic_action_folder_holo_light);
        fileIcon = context.getResources().getDrawable(R.drawable.ic_action_track_holo_light);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(Object object) {
        // Passing any object that is not a FileItem throws ClassCastException here.
        addItem((FileItem) object);
    }

    public void addItem(FileItem fileItem) {
        items.add(fileItem);
    }

    public FileItem getFileItem(int position) {
        return items.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        items.clear();
        notifyDataSetInvalidated();

        super.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // The count comes from the local list, so getView is only asked for positions that exist
        // in that list.
        return items.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row root's layout parameters are not resolved
            // against the list view.
            convertView = li.inflate(layoutResId, null);
        }

        FileItem fileItem = items.get(position);
        if (fileItem != null) {
            // Set the text for Name, Extension and Size.
            setTextOf(convertView, R.id.textViewFileName, fileItem.getName());
            setTextOf(convertView, R.id.textViewExtension, fileItem.getExtension());

            ImageView imageViewFileType = (ImageView) convertView.findViewById(R.id.imageViewFileType);
            Drawable icon;
            if (fileItem.isDirectory()) {
                setTextOf(convertView, R.id.textViewSize, "<DIR>");
                icon = folderIcon;
            } else {
                // The size is the raw byte count from File.length, e.g. "4194304" for a 4 MB file,
                // with no unit.
                setTextOf(convertView, R.id.textViewSize, String.valueOf(fileItem.getSize()));
                icon = fileIcon;
            }
            imageViewFileType.setImageDrawable(icon);
        }

        return convertView;
    }

    private void setTextOf(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
