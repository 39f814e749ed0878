/*
 * Plays a rewarded video ad and tells the caller through "reklam_sonucu" whether it should grant
 * the reward. onCreate picks the ad unit code, then loads the ad and tries to show it straight
 * away. Loading is asynchronous, so tryShowAd and waitForAd usually loop through 6-second waits
 * until the ad is ready or the retries run out. Listener callbacks set rewardEarned and end the
 * screen. The pause, resume and destroy lifecycle calls are passed on to the ad.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;

public class SyfReklamGoster extends AppCompatActivity {

    /**
     * Created only in loadRewardedAd; it stays null on the unreachable-server path, which is why
     * the lifecycle methods check for null.
     */
    private RewardedVideoAd rewardedAd;
    private ProgressDialog progressDialog;

    //    Cihaz
    private Context context = this;
    private DialogUtil messageHelper = new DialogUtil();
    private PreferenceHelper prefsHelper = new PreferenceHelper();
    private AlertDialog.Builder dialogBuilder;

    //    Tanimlar
    private String serverUrl, mobileUrl, rewardCode;

    //    Degiskenler
    private boolean rewardEarned = false;
    /**
     * Counts failed show attempts. If the ad never loads, the count reaches 1, 2 and 3 across
     * three 6-second waits. The third wait then ends with 3 > 2 and result 1, about 18 seconds in.
     */
    private int retryCount = 0;

    private void prepareAd() {
        loadRewardedAd();
    }

    /**
     * The result code is always RESULT_OK; the outcome is carried only in the extra, 1 or 0.
     */
    private void finishWithResult(final int isSuccess) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("reklam_sonucu", isSuccess);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Called right after prepareAd, so the first attempt usually finds the ad still loading and
     * starts the wait loop.
     */
    private void showAd() {
        tryShowAd();
    }

    /**
     * Creates a new progress dialog for each wait, and dismisses it before the next attempt or the
     * final result.
     */
    private void waitForAd() {
        progressDialog = messageHelper.createProgressDialog(context, getString(R.string.uyrReklamHazirlaniyor));
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Running out of retries returns 1, the same value as an earned reward.
                if (retryCount > 2) {
                    finishWithResult(1);
                } else
                    tryShowAd();
            }
        }, 6000);
    }

    /**
     * Shows the ad only once it has finished loading; otherwise it counts a retry and schedules
     * another 6000 ms wait.
     */
    private void tryShowAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            retryCount++;
            waitForAd();
        }
    }

    private void loadRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        // In test mode, the device named by reklamChzKodu is registered as a test device on the
        // request.
        if (getString(R.string.ayrUygDrm).equals("test")) { //    Test Ortami
            rewardedAd.loadAd(rewardCode,
                    new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        } else { //    Gercek Ortam
            rewardedAd.loadAd(rewardCode,
                    new AdRequest.Builder().build());
        }
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Only records the reward; the result is sent when the ad is closed.
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing returns 1 only if onRewarded fired first; closing early returns 0.
                finishWithResult(rewardEarned ? 1 : 0);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the app through the ad always returns 0, even if a reward was recorded.
                finishWithResult(0);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            // Load failures are not handled here; the retry loop in waitForAd ends the screen
            // instead.
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syf_reklam_goster);

        //    Sunucu Tanimlamalari
        if (getString(R.string.ayrUygDrm).equals("test")) { //    Test Ortami
            serverUrl = prefsHelper.getString(context, getString(R.string.shUrlTest)); //    Test Sunucu Adresi
            mobileUrl = prefsHelper.getString(context, getString(R.string.shUrlTestMobil));
            // The test ad unit comes from a string resource; the live one is read from
            // preferences.
            rewardCode = getString(R.string.reklamOdulKodu);
        } else { //    Gercek Ortam
            serverUrl = prefsHelper.getString(context, getString(R.string.shUrl)); //    Sunucu Adresi
            mobileUrl = prefsHelper.getString(context, getString(R.string.shUrlMobil));
            rewardCode = prefsHelper.getString(context, getString(R.string.shROdu)); // Reklam Odul kodu
        }
        /*
        Sunucu baglanti kontrolu
         */
        if (messageHelper.isUrlReachable(serverUrl)) { //    Sunucuya baglanti var
            // The load starts before the first show attempt.
            prepareAd();
            showAd();
        } else { //    Sunucuya baglanti yok
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(getString(R.string.btnUyari));
            dialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
            dialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Finishes without setResult, so the caller gets RESULT_CANCELED and no
                    // "reklam_sonucu".
                    finish();
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null)
            rewardedAd.destroy(context);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (rewardedAd != null)
            rewardedAd.pause(context);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (rewardedAd != null)
            rewardedAd.resume(context);
        super.onResume();
    }
}
