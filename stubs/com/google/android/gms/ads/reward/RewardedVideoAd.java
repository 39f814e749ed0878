// Stand-in for Google AdMob's RewardedVideoAd (com.google.android.gms.ads.reward): no video ever
// loads, so isLoaded() answers false, show() does nothing and the listener is never called.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    /**
     * Never reports back; the real SDK calls onRewardedVideoAdFailedToLoad when no video loads.
     */
    public void loadAd(String adUnitId, AdRequest request) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
