// Stand-in for the billing client's item details: an in-app item with its price.
package the.cool.mobile.android.billing;

import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final double priceAmount;

    SkuDetails(String sku, double priceAmount) {
        this.sku = sku;
        this.priceAmount = priceAmount;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return "inapp";
    }

    public String getPrice() {
        return String.format(Locale.US, "$%.2f", priceAmount);
    }

    public double getPriceAmount() {
        return priceAmount;
    }
}
