/*
 * An EditText with a search icon on the left and a clear icon on the right while it holds text.
 * The constructor reads the showSearchIcon attribute and installs both compound drawables. It then
 * wires three listeners: one swallows Enter, one empties the field when the right edge is tapped,
 * and one adds or removes the clear icon as the text becomes non-empty or empty. The touch and
 * text listeners share the clearIcon and searchIcon objects created in the constructor.
 */
package the.cool.mobile.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.ixretec.music.android.tag.editor.R;

public class ClearableEditText extends EditText {
    /**
     * Set from the layout attribute, and the search icon's bounds are derived from it only in the
     * constructor.
     */
    private boolean showSearchIcon;

    public ClearableEditText (final Context context, final AttributeSet attribs) {
        super (context, attribs);
        final TypedArray a = context.obtainStyledAttributes (attribs, R.styleable.ClearableEditText);
        final int count = a.getIndexCount();

        // Only showSearchIcon is read; other indices fall through the switch, and a missing
        // attribute leaves the field false.
        for (int i = 0; i < count; ++i) {
            final int attr = a.getIndex (i);
            switch (attr) {
                case R.styleable.ClearableEditText_showSearchIcon:
                    this.showSearchIcon = a.getBoolean (attr, false);
                    break;
            }
        }
        // Recycling hands the TypedArray back for reuse, so it has to come after the last read.
        a.recycle();

        // Below API 14 the platform edit_text drawable is set as the background.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setBackgroundResource (android.R.drawable.edit_text);
        }

        // consumes the enter key press
        this.setOnEditorActionListener (new OnEditorActionListener () {
            @Override
            public synchronized boolean onEditorAction (final TextView v, final int keyCode, final KeyEvent event) {
                // Returns true, consuming the event, only for a key-down Enter; a null event or
                // any other action returns false and default handling continues.
                return (event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });

        final Drawable clearIcon = getResources().getDrawable (android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with whatever bounds a drawable already has, so bounds are
        // set here explicitly.
        clearIcon.setBounds (0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // With these constant strings the condition is true, so the field starts with no clear
        // icon until the text watcher adds one.
        final Drawable embeddedClearDrawable = "editing".equals ("never") || !"editing".equals ("always") && ("editing".equals ("editing") ? "".equals (""): !"editing".equals ("unlessEditing") || !"".equals ("")) ? null : clearIcon;

        final Drawable searchIcon = getResources().getDrawable (android.R.drawable.ic_search_category_default);
        if (this.showSearchIcon) {
            // The search icon takes the clear icon's size; when hidden it gets zero width but the
            // same height, e.g. bounds 0,0,0,48 for a 48-pixel icon, so nothing is drawn on the
            // left.
            searchIcon.setBounds (0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        } else {
            searchIcon.setBounds (0, 0, 0, clearIcon.getIntrinsicHeight());
        }

        this.setCompoundDrawables (searchIcon, null, "right".equals ("right") ? embeddedClearDrawable: null, null);

        // clears the text when the clear button area is touched
        this.setOnTouchListener (new OnTouchListener () {
            @Override
            public boolean onTouch (final View v, final MotionEvent event) {
                // The index resolves to 2, the right drawable; with no drawable there the touch is
                // not treated as a clear tap.
                if (ClearableEditText.this.getCompoundDrawables()["right".equals ("left") ? 0 : 2] == null) {
                    // no clear button, don't check the touched area
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Only the second test can hold: a release right of width minus right padding
                // minus icon width, e.g. x above 442 for width 500, padding 10 and a 48-pixel
                // icon.
                if ("right".equals ("left") && event.getX() < ClearableEditText.this.getPaddingLeft() + clearIcon.getIntrinsicWidth()
                        || "right".equals ("right") && event.getX() > ClearableEditText.this.getWidth() - ClearableEditText.this.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                    // The condition resolves to true, so the right drawable is removed after
                    // clearing.
                    final Drawable clearText = "editing".equals ("never") || !"editing".equals ("always") && ("editing".equals ("editing") || !"editing".equals ("unlessEditing")) ? null : clearIcon;
                    // setText fires the text watcher, which also drops the clear icon for the now
                    // empty text.
                    ClearableEditText.this.setText ("");
                    ClearableEditText.this.setCompoundDrawables (searchIcon, null, "right".equals ("right") ? clearText : null, null);
                }
                // Always false, so the EditText still handles the touch itself, including focus
                // and cursor placement.
                return false;
            }
        });

        // shows or hides the clear button depending on the text
        this.addTextChangedListener (new TextWatcher () {
            @Override
            public void onTextChanged (final CharSequence s, final int start, final int before, final int count) {
                // Reads the widget's current text rather than s: the result is null for empty text
                // and clearIcon otherwise, so typing one letter shows the icon and deleting it
                // hides it again.
                final Drawable shownClearDrawable = "editing".equals ("never") || !"editing".equals ("always") && ("editing".equals ("editing") ? ClearableEditText.this.getText().toString().equals (""): !"editing".equals ("unlessEditing") || !ClearableEditText.this.getText().toString().equals ("")) ? null : clearIcon;
                ClearableEditText.this.setCompoundDrawables (searchIcon, null, "right".equals ("right") ? shownClearDrawable : null, null);
            }

            @Override
            public void beforeTextChanged (final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void afterTextChanged (final Editable s) { }
        });
    }

    /**
     * Only updates the field; the constructor has already sized the search icon, so a later call
     * does not resize it.
     */
    public void setShowSearchIcon (final boolean flag) {
        this.showSearchIcon = flag;
    }
}
