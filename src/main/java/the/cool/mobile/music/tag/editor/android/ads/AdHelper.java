/*
 * Creates a banner ad view, adds it to the activity's ad container layout and starts loading it,
 * then later pauses, resumes, or detaches and destroys that same view. The static methods share no
 * state: callers keep the AdView that createAd returns and pass it back to the other methods, each
 * of which does nothing when given null.
 */
package the.cool.mobile.music.tag.editor.android.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.ixretec.music.android.tag.editor.R;

public class AdHelper {
    public static AdView createAd(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        // Add this ad to the ad layout.
        LinearLayout mainLayout = (LinearLayout) activity.findViewById(R.id.linearLayoutAd);
        // The activity's current layout must contain the container with this id, because the cast
        // result is used without a null check.
        mainLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        if (adRequest != null) {
            adView.loadAd(adRequest);
        }

        return adView;
    }

    public static void destroyAd(Activity activity, AdView adView) {
        if (adView != null) {
            LinearLayout mainLayout = (LinearLayout) activity.findViewById(R.id.linearLayoutAd);
            mainLayout.removeView(adView);
            adView.destroy();
        }
    }

    public static void pauseAd(Activity activity, AdView adView) {
        if (adView != null) {
            adView.pause();
        }
    }

    public static void resumeAd(Activity activity, AdView adView) {
        if (adView != null) {
            adView.resume();
        }
    }
}
