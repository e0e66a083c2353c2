package app.sounds.common.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds one interstitial at a time: load asks for it, showAd shows it and loads the next one.
 */
public class AdManager {

    // The ads SDK's published test unit for interstitials.
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    public static boolean adReady = false;
    private static InterstitialAd interstitialAd;

    public static void load(Activity activity) {
        InterstitialAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                adReady = true;
            }
        });
    }

    /**
     * Shows the interstitial and calls onAdDismissed once it is dismissed; with none ready it
     * calls onAdDismissed at once, since the callers go on only from there.
     */
    public static void showAd(final Activity activity, final AdCallback callback) {
        if (!adReady) {
            callback.onAdDismissed();
            return;
        }
        adReady = false;
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onAdDismissed();
                load(activity);
            }
        });
        interstitialAd.show(activity);
    }
}
