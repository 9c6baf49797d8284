/*
 * Billing contract for donations: start loads items and reports through the caller's handler,
 * loadPurchases copies them out, purchase buys one, and stop releases the connection.
 */
package the.cool.mobile.music.tag.editor.android.donate;

import android.content.Intent;

import java.util.List;

public interface BillingService {
    void start();

    void loadPurchases(List<Donation> result);

    void purchase(Donation donation);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void stop();

    PurchaseStatus getStatus();

    enum PurchaseStatus {
        Unchecked, OnInit, OnPurchasing, NotPurchased, Purchased, ErrorInPurchasing, ErrorInInit
    }
}
