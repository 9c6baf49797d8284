// Stand-in for the billing client's purchase record of a bought item.
package the.cool.mobile.android.billing;

public class Purchase {
    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return "order." + productId;
    }

    public int getPurchaseState() {
        return 0;
    }
}
