/*
 * Lets callers of AdManager.showAd go on once the interstitial is gone.
 */
package app.sounds.common.ads;

public interface AdCallback {
    void onAdDismissed();
}
