// Stand-in for Google AdMob's MobileAds (com.google.android.gms.ads): nothing to initialise; hands
// out the rewarded-video stand-in.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationCode) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null)
            rewardedVideoAd = new RewardedVideoAd();
        return rewardedVideoAd;
    }
}
