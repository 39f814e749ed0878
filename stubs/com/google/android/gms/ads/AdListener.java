// Stand-in for Google AdMob's AdListener (com.google.android.gms.ads): the ad stand-ins never load
// an ad, so none of these callbacks is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
