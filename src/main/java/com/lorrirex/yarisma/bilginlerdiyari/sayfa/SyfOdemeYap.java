/*
 * Runs the in-app purchase screen and reports the outcome to the calling activity. onCreate checks
 * for a stored reference code and a reachable server, then setupBilling reads the "tur" extra to
 * show either the hak or the joker buttons and connects a BillingClient. A button click stores
 * pendingAmount and productId and launches the billing flow; the answer arrives asynchronously in
 * onPurchasesUpdated, which consumes each purchase. Every outcome ends in returnResult, which
 * finishes the activity with "odeme_sonucu", "hak_adet" and "token" extras.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;

import java.util.List;

/**
 * Registers itself as the PurchasesUpdatedListener in setupBilling, so every purchase result,
 * including cancellations and errors, arrives in onPurchasesUpdated.
 */
public class SyfOdemeYap extends AppCompatActivity implements PurchasesUpdatedListener {
    //    Cihaz
    private Context context = this;
    private DialogUtil messageHelper = new DialogUtil();
    private PreferenceHelper prefsHelper = new PreferenceHelper();
    /**
     * Only built when the server is unreachable in onCreate.
     */
    private AlertDialog.Builder dialogBuilder;

    //    Tanimlar
    private String serverUrl, mobileServerUrl, refCode, productId = "", purchaseType = "";

    //    Degiskenler
    private int defaultAmount = 100, pendingAmount = 0;
    private LinearLayout hakLayout, jokerLayout;
    /**
     * Kept as fields so btnClickOdemeYap can disable the clicked button for 1000 ms and block
     * repeated clicks.
     */
    private ConstraintLayout hak1Button, hak5Button, hak10Button, hak25Button, hak50Button, hak100Button;
    private ConstraintLayout joker1Button, joker5Button, joker10Button, joker25Button;


    /**
     * Both layouts start hidden; setupBilling later makes exactly one of them visible, so this
     * must run before setupBilling.
     */
    private void findViews() {
        joker1Button = findViewById(R.id.clyOdemeYapJoker1);
        joker5Button = findViewById(R.id.clyOdemeYapJoker5);
        joker10Button = findViewById(R.id.clyOdemeYapJoker10);
        joker25Button = findViewById(R.id.clyOdemeYapJoker25);
        hak1Button = findViewById(R.id.clyOdemeYapHak1);
        hak5Button = findViewById(R.id.clyOdemeYapHak5);
        hak10Button = findViewById(R.id.clyOdemeYapHak10);
        hak25Button = findViewById(R.id.clyOdemeYapHak25);
        hak50Button = findViewById(R.id.clyOdemeYapHak50);
        hak100Button = findViewById(R.id.clyOdemeYapHak100);

        hakLayout = findViewById(R.id.lytOdemeGirisHakki);
        jokerLayout = findViewById(R.id.lytOdemeJoker);
        hakLayout.setVisibility(View.GONE);
        jokerLayout.setVisibility(View.GONE);
    }

    /**
     * Delivers the result 2000 ms later on the main thread, leaving the screen open during that
     * window. The result code is always RESULT_OK, even on failure, so the caller must read
     * "odeme_sonucu" (1 or 0) to tell the cases apart.
     */
    private void returnResult(final int paymentResult, final int purchasedAmount, final String token) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("odeme_sonucu", paymentResult); // paymentResult = 1 => is success | paymentResult = 0 => is failed
                returnIntent.putExtra("hak_adet", purchasedAmount); // Amount of purchased item
                returnIntent.putExtra("token", token); // Transaction details
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }, 2000);
    }

    /**
     * Null until setupBilling builds it; startPurchase and every consume call depend on it.
     */
    private BillingClient billingClient;

    /**
     * Returns nothing; the flow's outcome is delivered later to onPurchasesUpdated, which reads
     * the pendingAmount stored at click time.
     */
    private void startPurchase(String productId) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(productId)
                .setType("inapp")
                .build();

        billingClient.launchBillingFlow(this, params);
    }

    /**
     * Handles an already-owned item by consuming every owned purchase and relaunching the purchase
     * for the stored productId after each successful consume. With two eligible purchases, the
     * flow is started twice.
     */
    private void consumeOwnedPurchases(List<Purchase> purchuases) {
        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String outToken) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    startPurchase(productId);
                }
            }
        };

        assert purchuases != null;
        for (final Purchase purchase : purchuases) {
            // Purchases without a token or order id are skipped and stay owned.
            if (purchase.getPurchaseToken() != null && purchase.getOrderId() != null) {
                billingClient.consumeAsync(purchase.getPurchaseToken(), consumeListener);
            }
        }
        // Shown as soon as the consume requests are queued, before any of them has answered.
        messageHelper.showToast(context, "Uyarı !!\nTalebiniz iletildi.\nTekrar Deneyiniz.", Toast.LENGTH_SHORT);
    }

    /**
     * When "tur" is missing or empty, a failure result is scheduled but setup still continues with
     * purchaseType "", which shows the joker layout. Only the exact value "hak" selects the hak
     * buttons.
     */
    private void setupBilling() {
        try {
            purchaseType = getIntent().getStringExtra("tur");
            if (TextUtils.isEmpty(purchaseType)) {
                purchaseType = "";
                messageHelper.showToast(context, "Bilinmeyen bir hata oluştu !!\nLütfen tekrar deneyiniz.", Toast.LENGTH_SHORT);
                returnResult(0, 0, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reset to "" so the equals check below cannot run on null.
            purchaseType = "";
        }

        if (purchaseType.equals("hak")) {
            hakLayout.setVisibility(View.VISIBLE);
            jokerLayout.setVisibility(View.GONE);
        } else {
            hakLayout.setVisibility(View.GONE);
            jokerLayout.setVisibility(View.VISIBLE);
        }
        billingClient = BillingClient.newBuilder(context).setListener(this).build();

        // The connection is asynchronous; a successful setup does nothing further, and purchases
        // start only from a button click.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponse) {
                // Any non-OK setup code ends the screen with a failure result after the 2000 ms
                // delay.
                if (billingResponse != BillingClient.BillingResponse.OK) {
                    messageHelper.showToast(context, "Ödeme sistemi için google play hesabınızı kontrol ediniz", Toast.LENGTH_LONG);
                    returnResult(0, 0, "");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                messageHelper.showToast(context, "Ödeme sistemi şuanda kapalı !!", Toast.LENGTH_LONG);
                returnResult(0, 0, "");
            }
        });
    }

    /**
     * Chooses the outcome from the response code. Only OK with a non-null list counts as a
     * purchase; cancel, error and unknown codes all return result 0. Owned or not-owned codes send
     * the list into consumeOwnedPurchases instead.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, final List<Purchase> purchase) {
        if (responseCode == BillingClient.BillingResponse.OK && purchase != null) {
            for (final Purchase purch : purchase) {
                // Consumes each bought item so the same product can be bought again. Success is
                // reported only after the consume succeeds, not when the purchase itself is
                // returned.
                billingClient.consumeAsync(purch.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String outToken) {
                        // Token and order id are checked only after consuming; a consumed purchase
                        // missing either is reported as an error.
                        if (responseCode == BillingClient.BillingResponse.OK && purch.getPurchaseToken() != null && purch.getOrderId() != null) {
                            messageHelper.showToast(context, "Tebrikler !!\nSatın Alma işlemi başarıyla gerçekleşti...", Toast.LENGTH_SHORT);
                            String token = outToken;
                            Log.w("TAG", "onConsumeResponse: " + purch.getOrderId());
                            try {
                                // Builds the reported token as sku, order id, package name and
                                // consume token joined by " - ". If this throws, the bare consume
                                // token is sent instead.
                                token = purch.getSku() + " - " + purch.getOrderId() + " - " + purch.getPackageName() + " - " + outToken;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The amount comes from the last button click, not from the purchase's
                            // sku; for joker_05 this returns hak_adet 10. Each purchase in the
                            // list schedules its own result.
                            returnResult(1, pendingAmount, token);
                        } else {
                            messageHelper.showToast(context, "Uyarı !!\nSatın Alma işlemi sırasında hata oluştu.\nİşlemi kontrol ediniz ve Ödeme sizden alındıysa bize ulaşınız.", Toast.LENGTH_SHORT);
                            finishWithError();
                        }
                    }
                });
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            messageHelper.showToast(context, "Uyarı !!\nSatın Alma işlemi iptal edildi...", Toast.LENGTH_SHORT);
            finishWithError();
        } else if (responseCode == BillingClient.BillingResponse.ERROR) {
            messageHelper.showToast(context, "Uyarı !!\nSatın Alma işlemi başarısız...", Toast.LENGTH_SHORT);
            finishWithError();
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED || responseCode == BillingClient.BillingResponse.ITEM_NOT_OWNED) {
            // Both codes go down the consume-and-retry path in consumeOwnedPurchases rather than
            // ending the screen.
            messageHelper.showToast(context, "Uyarı !!\nBu satış daha önce yapıldı.\nTekrar alım talebiniz iletiliyor.", Toast.LENGTH_SHORT);
            assert purchase != null;
            consumeOwnedPurchases(purchase);
        } else {
            messageHelper.showToast(context, "Uyarı !!\nSatın Alma işlemi\nbaşarısız...", Toast.LENGTH_SHORT);
            finishWithError();
        }
    }

    /**
     * Returns failure with amount 0 and an empty token, after the same 2000 ms delay.
     */
    private void finishWithError() {
        returnResult(0, 0, "");
    }

    /**
     * Receives the tapped view and maps its id to a product and the amount reported on success.
     * The amount is not always the number in the id: Joker1 gives 2 and Hak10 gives 12. Ids not
     * listed return without starting a purchase.
     */
    public void btnClickOdemeYap(View view) {
        switch (view.getId()) {
            case R.id.clyOdemeYapJoker1:
                messageHelper.disableViewTemporarily(joker1Button, 1000);
                pendingAmount = 2;
                productId = "joker_01";
                break;
            case R.id.clyOdemeYapJoker5:
                messageHelper.disableViewTemporarily(joker5Button, 1000);
                pendingAmount = 10;
                productId = "joker_05";
                break;
            case R.id.clyOdemeYapJoker10:
                messageHelper.disableViewTemporarily(joker10Button, 1000);
                pendingAmount = 25;
                productId = "joker_10";
                break;
            case R.id.clyOdemeYapJoker25:
                messageHelper.disableViewTemporarily(joker25Button, 1000);
                pendingAmount = 100;
                productId = "joker_25";
                break;
            case R.id.clyOdemeYapHak1:
                messageHelper.disableViewTemporarily(hak1Button, 1000);
                pendingAmount = 1;
                productId = "giris_hakki_1";
                break;
            case R.id.clyOdemeYapHak5:
                messageHelper.disableViewTemporarily(hak5Button, 1000);
                pendingAmount = 5;
                productId = "giris_hakki_05";
                break;
            case R.id.clyOdemeYapHak10:
                messageHelper.disableViewTemporarily(hak10Button, 1000);
                pendingAmount = 12;
                productId = "giris_hakki_10";
                break;
            case R.id.clyOdemeYapHak25:
                messageHelper.disableViewTemporarily(hak25Button, 1000);
                pendingAmount = 35;
                productId = "giris_hakki_25";
                break;
            case R.id.clyOdemeYapHak50:
                messageHelper.disableViewTemporarily(hak50Button, 1000);
                pendingAmount = 100;
                productId = "giris_hakki_50";
                break;
            case R.id.clyOdemeYapHak100:
                messageHelper.disableViewTemporarily(hak100Button, 1000);
                pendingAmount = 250;
                productId = "giris_hakki_100";
                break;
            default:
                // Leaves pendingAmount and productId unchanged.
                return;
        }

        // productId is also kept in the field so consumeOwnedPurchases can relaunch the same
        // product.
        startPurchase(productId);
    }

    /**
     * The string resource ayrUygDrm selects the test or live server addresses from preferences. An
     * empty reference code sends the user to SyfUyeSecim; otherwise the screen is built only when
     * serverUrl answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syf_odeme_yap);

        //    Sunucu Tanimlamalari
        if (getString(R.string.ayrUygDrm).equals("test")) { //    Test Ortami
            serverUrl = prefsHelper.getString(context, getString(R.string.shUrlTest)); //    Test Sunucu Adresi
            mobileServerUrl = prefsHelper.getString(context, getString(R.string.shUrlTestMobil)); //    Test Sunucu Adresi
        } else { //    Gercek Ortam
            serverUrl = prefsHelper.getString(context, getString(R.string.shUrl)); //    Sunucu Adresi
            mobileServerUrl = prefsHelper.getString(context, getString(R.string.shUrlMobil)); //    Sunucu Adresi
        }
        Log.w("BilginlerDiyarı", "onCreate: Ödeme Sayfası");

        // Used here only to check whether one is stored.
        refCode = prefsHelper.getString(context, getString(R.string.shRefKod)); // Referans kodu
        /*
        Referans Kodu Kontrolu
         */
        if (TextUtils.isEmpty(refCode)) { //    Kodu bulunamadi,
            startActivity(new Intent(context, SyfUyeSecim.class));
            finish();
        } else
            /*
            Sunucu baglanti kontrolu
             */
            if (messageHelper.isUrlReachable(serverUrl)) { //    Sunucuya baglanti var
                // Must come before setupBilling, which changes the visibility of the layouts found
                // here.
                findViews();
                setupBilling();
            } else { //    Sunucuya baglanti yok
                dialogBuilder = new AlertDialog.Builder(context);
                // Not cancelable, so only the button can close it.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(getString(R.string.btnUyari));
                dialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                dialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishes without calling setResult, so the caller receives the default
                        // RESULT_CANCELED with no extras.
                        finish();
                    }
                }).show();
            }
    }
}
