/*
 * Decides whether to show an ad based on the user's donations. Creating it starts a billing
 * service whose messages reach handleMessage2. When items load, it copies them and checks the
 * status; a 401 error goes straight to loadAd. loadAd creates at most one ad view, and none once
 * the status is Purchased, while the lifecycle methods pass resume, pause and destroy on to
 * AdHelper.
 */
package the.cool.mobile.music.tag.editor.android.donate;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import the.cool.mobile.music.tag.editor.android.ads.AdHelper;

public class DonatePresenter {
    private Activity activity;
    private BillingService billingService;
    private List<Donation> donations = new ArrayList<>();
    private PresenterHandler handler = new PresenterHandler(this);
    private AdView adView;

    private DonatePresenter(Activity activity) {
        this.activity = activity;

        billingService = BillingFactory.create(activity, handler);
        billingService.start();
    }

    public static DonatePresenter create(Activity mainActivity) {
        return new DonatePresenter(mainActivity);
    }

    /**
     * Example: if any loaded donation is purchased, the status is Purchased and no ad is made.
     * After a 401 with no earlier load, the status is still null, so the ad is created.
     */
    private void handleMessage2(Message message) {
        switch (message.what) {
            case 400: // items loaded
                billingService.loadPurchases(donations);
                if (billingService.getStatus() == BillingService.PurchaseStatus.Purchased) {
                    break;
                }
                loadAd();
                break;
            case 401: // billing error
                loadAd();
                break;
            default:
                break;
        }
    }

    private void loadAd() {
        // The null check stops repeated messages from creating a second ad view.
        if (adView == null && billingService.getStatus() != BillingService.PurchaseStatus.Purchased) {
            adView = AdHelper.createAd(activity);
        }
    }

    public void onResume() {
        billingService.stop();
        AdHelper.resumeAd(activity, adView);
    }

    public void onPause() {
        AdHelper.pauseAd(activity, adView);
    }

    public void onDestroy() {
        AdHelper.destroyAd(activity, adView);
    }

    /**
     * The weak reference lets the presenter be collected while messages are queued; such messages
     * are then ignored.
     */
    private static class PresenterHandler extends Handler {
        private final WeakReference<DonatePresenter> presenterRef;

        public PresenterHandler(DonatePresenter donatePresenter) {
            this.presenterRef = new WeakReference<>(donatePresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (presenterRef.get() != null) {
                presenterRef.get().handleMessage2(msg);
            }
            super.handleMessage(msg);
        }
    }
}
