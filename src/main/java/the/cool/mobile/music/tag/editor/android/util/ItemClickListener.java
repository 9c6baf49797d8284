package the.cool.mobile.music.tag.editor.android.util;

import android.view.View;
import android.widget.ListView;

/**
 * Implemented by code that reacts to a row being clicked in a ListView.
 */
public interface ItemClickListener {

    /**
     * This method is invoked when an item on the ListView is clicked.
     */
    public void onItemClick(ListView parent, View view, int position, long id);
}
