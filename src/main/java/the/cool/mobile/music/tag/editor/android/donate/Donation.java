/*
 * Holds one donation item and decides from a purchase JSON string whether it counts as purchased.
 */
package the.cool.mobile.music.tag.editor.android.donate;

import org.json.JSONException;
import org.json.JSONObject;

import the.cool.mobile.logging.LogHelper;

public class Donation {
    private int purchaseState = -1;
    private boolean purchased;
    private String productId;
    private final String itemType;
    private final double price;
    private String developerPayload;

    public Donation(String productId, String itemType, String developerPayload, double price) {
        this.productId = productId;
        this.itemType = itemType;
        this.developerPayload = developerPayload;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Resets purchased, then sets it only when the JSON has an orderId, a productId equal to this
     * item's, and purchaseState 0. A missing key throws JSONException, which is logged and leaves
     * the item unpurchased; null input logs an error.
     */
    public void applyPurchaseData(String purchaseData) {
        this.purchased = false;
        if (purchaseData != null) {
            try {
                JSONObject json = new JSONObject(purchaseData);
                if (json.getString("orderId") != null &&
                        json.getString("productId").equals(productId)) {
                    int state = json.getInt("purchaseState");
                    // 0: purchased
                    if (state == 0) {
                        this.purchased = true;
                    }
                }
            } catch (JSONException e) {
                LogHelper.warn(e.getMessage());
            }
        } else {
            LogHelper.error("purchase data is null.");
        }
    }

    /**
     * Returns the developer payload, which the billing service fills with the SKU's price text.
     */
    public String getItemType() {
        return developerPayload;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
