/*
 * Shows the donation choices in a list and lets the user buy the selected one. onCreate binds the
 * views, then creates and starts a billing service wired to an ActivityHandler. The service's
 * messages come back through handleResultMessage, which toggles the loading text, fills the list
 * on 400, shows a toast on 500 and sends error codes to handleBillingError. The adapter and the
 * service share the donations list: the service copies items into it, and selecting an item
 * redraws it. onDestroy stops the service.
 */
package the.cool.mobile.music.tag.editor.android.donate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.ixretec.music.android.tag.editor.R;
import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.editor.android.util.ActivityLauncher;

public class DonateActivity extends Activity {
    /**
     * This same list instance goes to the adapter, so when loadPurchases refills it, the list view
     * shows the new items.
     */
    private List<Donation> donations = new ArrayList<>();
    private DonationAdapter adapter;
    private TextView messageView;
    private ListView listView;
    private BillingService billingService;
    private Handler handler = new ActivityHandler(this);

    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogHelper.debug("button onClick: v=" + v);
            switch (v.getId()) {
                case R.id.button_cancel:
                    finish();
                    break;
                case R.id.button_donate:
                    // getSelectedItem is null until the items load and one is selected; in that
                    // case only an error is logged.
                    if (adapter.getSelectedItem() != null) {
                        billingService.purchase(adapter.getSelectedItem());
                    } else {
                        LogHelper.error(getString(R.string.msg_error_in_billing));
                    }
                    break;
            }
        }
    };

    private void hideMessage() {
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the row in the adapter, which redraws every row, then scrolls the list to it.
     */
    private void selectItem(int position) {
        adapter.setSelectedIndex(position);
        listView.setSelection(position);
    }

    private void initViews(Activity activity, View rootView) {

        messageView = (TextView) rootView.findViewById(R.id.textViewMessage);

        adapter = new DonationAdapter(activity, donations);

        listView = (ListView) rootView.findViewById(R.id.listViewDonationItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                LogHelper.debug("onItemClick: position=" + position + ", view=" + view);
                selectItem(position);
            }
        });

        View donateButton = rootView.findViewById(R.id.button_donate);
        donateButton.setOnClickListener(buttonListener);

        View cancelButton = rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(buttonListener);
    }

    /**
     * Codes 3, 7 and -1005 get a short toast and keep the activity open; any other code logs the
     * bundle's message and finishes the activity without a toast.
     */
    private void handleBillingError(Bundle data) {
        hideMessage();
        int code = data.getInt("response.code");
        int msg;
        switch (code) {
            case 3:
                msg = R.string.msg_no_billing_service;
                break;
            case 7:
                msg = R.string.msg_already_donated;
                break;
            case -1005:
                msg = R.string.msg_job_canceled;
                break;
            default:
                String message = String.format(
                        "%s: %s",
                        getString(R.string.msg_error_in_billing),
                        data.getString("error.message"));
                LogHelper.error(message);
                finish();
                return;
        }
        ActivityLauncher.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    private void handleResultMessage(Message msg) {
        switch (msg.what) {
            case 401:
            case 501:
            case 9999:
                handleBillingError(msg.getData());
                break;
            case 400: // items loaded
                // Refills the shared list; selecting the last entry then triggers
                // notifyDataSetChanged. With three items, position 2 is selected, and an empty
                // result selects nothing.
                billingService.loadPurchases(donations);
                if (donations.size() > 0) {
                    selectItem(donations.size() - 1);
                }
                break;
            case 500: // purchase finished
                ActivityLauncher.showToast(this, R.string.msg_donation_done, Toast.LENGTH_LONG);
                break;
            case 1000:
                showMessage();
                break;
            case 1001:
                hideMessage();
                break;
            default:
                LogHelper.warn("Unhandled message: what=" + msg.what);
                break;
        }
    }

    private void showMessage() {
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.info("DonateActivty: onActivityResult");
        // Pass on the activity result to the helper for handling
        if (!billingService.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_donate_dialog);
        // The decor view serves as the root for finding views in the layout just set.
        initViews(this, this.getWindow().getDecorView());

        // Created after initViews so that messages posted by start find messageView, adapter and
        // listView ready.
        billingService = BillingFactory.create(this, handler);
        billingService.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the billing helper, so purchase must not be reached after this point.
        billingService.stop();
    }

    /**
     * Holds the activity weakly so that queued billing messages do not keep it reachable; a
     * message that arrives after it is collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<DonateActivity> activityRef;

        public ActivityHandler(DonateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResultMessage(msg);
            }
            super.handleMessage(msg);
        }
    }
}
