/*
 * Collects SKU and purchase fields through chained setters and turns them into a Donation. build
 * uses the SKU as the donation's product ID and passes purchase state, order ID and product ID to
 * applyPurchaseData as JSON, which decides whether the item counts as purchased.
 */
package the.cool.mobile.music.tag.editor.android.donate;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseBuilder {
    private double price;
    private int purchaseState;
    private String sku;
    private String itemType;
    private String developerPayload;
    private String orderId;
    private String productId;

    /**
     * JSONObject.put drops keys whose value is null, so when there is no purchase the orderId key
     * is absent and the donation stays unpurchased. The catch is the only path that returns null.
     */
    public Donation build() {
        Donation purchase = new Donation(sku, itemType, developerPayload, price);
        JSONObject json = new JSONObject();
        try {
            json.put("purchaseState", purchaseState);
            json.put("orderId", orderId);
            json.put("productId", productId);
            purchase.applyPurchaseData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return purchase;
    }

    public PurchaseBuilder setPrice(double price) {
        this.price = price;
        return this;
    }

    public PurchaseBuilder setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
        return this;
    }

    public PurchaseBuilder setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public PurchaseBuilder setItemType(String itemType) {
        this.itemType = itemType;
        return this;
    }

    public PurchaseBuilder setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
        return this;
    }

    public PurchaseBuilder setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PurchaseBuilder setProductId(String productId) {
        this.productId = productId;
        return this;
    }
}
