/*
 * Wraps a BillingHelper and reports progress to the caller only through Handler messages. start
 * posts 1000, sets up the helper and, on success, queries the inventory for three fixed product
 * IDs. The query listener turns each ID into a Donation, stores the results, then posts 1001 and
 * 400, and the caller answers by calling loadPurchases to copy the list and set status. purchase
 * launches the purchase flow, whose listener posts 500 or 501. Setup and query failures post 401
 * with a bundle describing the result, and stop disposes the helper.
 */
package the.cool.mobile.music.tag.editor.android.donate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import the.cool.mobile.android.billing.BillingHelper;
import the.cool.mobile.android.billing.BillingResult;
import the.cool.mobile.android.billing.Inventory;
import the.cool.mobile.android.billing.Purchase;
import the.cool.mobile.android.billing.SkuDetails;
import the.cool.mobile.android.utils.SecretProvider;

public class BillingServiceImpl implements BillingService {
    private BillingHelper billingClient;
    /**
     * Null until loadPurchases runs, then NotPurchased or Purchased.
     */
    private PurchaseStatus status;
    /**
     * Refilled on each successful setup and read by the inventory listener, so the query must
     * follow setup.
     */
    private List<String> productIds = new ArrayList<>();
    /**
     * Rebuilt on every successful inventory query; loadPurchases copies it into callers' lists.
     */
    private List<Donation> donations = new ArrayList<>();
    /**
     * On failure it posts 401 and returns before clearing, so the previous donations stay in
     * place.
     */
    private BillingHelper.QueryInventoryListener purchaseListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if (result.isFailure()) {
                sendResultMessage(401, result);
                return;
            }

            donations.clear();
            for (String productId : productIds) {
                SkuDetails skuDetails = inventory.getSkuDetails(productId);
                Purchase purchase = inventory.getPurchase(productId);

                // The developer payload is set to the SKU's price text, which DonationAdapter
                // later shows as the price label.
                PurchaseBuilder builder;
                if (purchase != null) {
                    builder = new PurchaseBuilder()
                            .setItemType(skuDetails.getType())
                            .setDeveloperPayload(skuDetails.getPrice())
                            .setSku(skuDetails.getSku())
                            .setPrice(skuDetails.getPriceAmount())
                            .setPurchaseState(purchase.getPurchaseState())
                            .setOrderId(purchase.getOrderId())
                            .setProductId(purchase.getProductId());
                } else {
                    builder = new PurchaseBuilder()
                            .setItemType(skuDetails.getType())
                            .setDeveloperPayload(skuDetails.getPrice())
                            .setSku(skuDetails.getSku())
                            .setPrice(skuDetails.getPriceAmount());

                }

                Donation donation = builder.build();
                if (donation != null) {
                    donations.add(donation);
                }
            }

            // hide the loading message, then report the loaded items
            handler.sendEmptyMessage(1001);

            // The receiver answers 400 by calling loadPurchases, which reads the donations filled
            // above.
            handler.sendEmptyMessage(400);
        }
    };
    /**
     * Posts 501 with a result bundle on failure and a bare 500 on success.
     */
    private BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.isFailure()) {
                sendResultMessage(501, result);
                return;
            }

            handler.sendEmptyMessage(500);
        }
    };
    private final Activity activity;
    private final Handler handler;

    public BillingServiceImpl(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Packs the result's message and response code under the bundle keys that
     * DonateActivity.handleBillingError reads.
     */
    private void sendResultMessage(int msgType, BillingResult result) {
        Message msg = new Message();
        msg.what = msgType;
        Bundle data = new Bundle();
        data.putString("error.message", result.getMessage());
        data.putInt("response.code", result.getResponse());
        data.putBoolean("is.success", result.isSuccess());
        data.putBoolean("is.success", result.isFailure());
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void start() {
        // Posted before setup so the caller shows its loading message while the connection starts.
        handler.sendEmptyMessage(1000);
        billingClient = new BillingHelper(activity, SecretProvider.getSecret());
        billingClient.setDebugLogging(false);
        billingClient.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    sendResultMessage(401, result);
                    return;
                }

                // Cleared first so that a repeated start does not query duplicate IDs.
                productIds.clear();
                productIds.add("a_snack");
                productIds.add("a_coffee");
                productIds.add("a_dinner");

                billingClient.queryInventory(true, productIds, purchaseListener);
            }
        });
    }

    @Override
    public void loadPurchases(List<Donation> result) {
        result.clear();
        result.addAll(donations);

        // Example: with snack unowned and coffee owned, status becomes Purchased at coffee and the
        // loop stops; an empty list leaves NotPurchased.
        status = PurchaseStatus.NotPurchased;
        for (Donation item : donations) {
            if (!item.isPurchased()) {
                continue;
            }

            status = PurchaseStatus.Purchased;
            break;
        }
    }

    @Override
    public void purchase(Donation item) {
        // The product ID is the SKU that PurchaseBuilder gave the Donation; the outcome arrives in
        // purchaseFinishedListener.
        billingClient.launchPurchaseFlow(this.activity, item.getProductId(), 1001, purchaseFinishedListener,
                "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false every time, so DonateActivity also passes each result on to its
        // superclass.
        billingClient.handleActivityResult(requestCode, resultCode, data);
        return false;
    }

    @Override
    public void stop() {
        // The null check covers stop before start or after an earlier stop.
        if (billingClient != null) {
            billingClient.dispose();
        }
        billingClient = null;
    }

    @Override
    public PurchaseStatus getStatus() {
        return status;
    }


}
