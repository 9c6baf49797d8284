/*
 * Turns the donation list into radio-button rows with a price label and tracks a single selected
 * position. setSelectedIndex stores the position and redraws the rows, and getView checks the
 * radio button of the row at that position. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package the.cool.mobile.music.tag.editor.android.donate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import net.ixretec.music.android.tag.editor.R;

public class DonationAdapter extends ArrayAdapter<Donation> {

    /**
     * -1 means nothing is selected; getSelectedItem also returns null for an index at or past the
     * current count.
     */
    private int selectedIndex = -1;

    public DonationAdapter(Context context, List<Donation> donations) {
        // Resource ID 0 is passed because getView inflates its own row layout.
        super(context, 0, donations);
    }

    public Donation getSelectedItem() {
        if (getCount() > 0
                && selectedIndex != -1
                && selectedIndex < getCount()) {
            return getItem(selectedIndex);
        }

        return null;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Donation item = getItem(position);

        ViewHolder viewHolder;
        // A new view is inflated and its child views are cached in a holder; a recycled view
        // reuses the holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.donate_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButtonTitle);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.textViewPrice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            if (item.getProductId() != null) {
                String productName;
                // These three IDs match the ones the billing service queries; any other ID gets
                // the unknown-item label.
                if (item.getProductId().equals("a_snack")) {
                    productName = getContext().getString(R.string.a_snack);
                } else if (item.getProductId().equals("a_coffee")) {
                    productName = getContext().getString(R.string.a_coffee);
                } else if (item.getProductId().equals("a_dinner")) {
                    productName = getContext().getString(R.string.a_dinner);
                } else {
                    productName = getContext().getString(R.string.unknown_item);
                }

                // Example: a purchased a_coffee row shows the coffee label followed by the donated
                // label in parentheses.
                if (item.isPurchased()) {
                    productName += " (" + getContext().getString(R.string.msg_donated) + ")";
                }

                viewHolder.radioButton.setText(productName);
                viewHolder.radioButton.setChecked(position == selectedIndex);
            }

            if (item.getItemType() != null) {
                // getItemType returns the payload string, so this label shows the price text.
                viewHolder.priceView.setText(item.getItemType());
            }
        }

        return convertView;
    }

    class ViewHolder {
        RadioButton radioButton;
        TextView priceView;
    }
}
