// Stand-in for Google AdMob's RewardItem (com.google.android.gms.ads.reward): only a parameter type
// of RewardedVideoAdListener.onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
