// Stand-in for the app-store billing client. It answers unpaid: the known items with their prices
// and no purchase; a purchase attempt fails with response 3 (billing unavailable). Only a test's
// own call to setPurchased marks an item bought. The key handed in is ignored and kept nowhere.
package the.cool.mobile.android.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingHelper {
    private static final Map<String, Double> PRICES = new HashMap<>();
    private static final Set<String> purchased = new HashSet<>();

    static {
        PRICES.put("a_snack", 0.99);
        PRICES.put("a_coffee", 2.99);
        PRICES.put("a_dinner", 9.99);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Activity activity, String key) {
    }

    /** For tests only: marks an item as bought, or not. */
    public static void setPurchased(String sku, boolean bought) {
        if (bought) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
    }

    public void setDebugLogging(boolean enabled) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    public void queryInventory(boolean querySkuDetails, List<String> skus, QueryInventoryListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            if (PRICES.containsKey(sku)) {
                inventory.addSkuDetails(new SkuDetails(sku, PRICES.get(sku)));
                if (purchased.contains(sku)) {
                    inventory.addPurchase(new Purchase(sku));
                }
            }
        }
        listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) {
        listener.onPurchaseFinished(new BillingResult(3, "Billing service unavailable on device."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
