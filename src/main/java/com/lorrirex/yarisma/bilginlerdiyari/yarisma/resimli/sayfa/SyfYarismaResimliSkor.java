/*
 * Shows the picture-competition score list fetched from the server, and routes exit through an
 * interstitial ad. onCreate picks the server URLs and ad unit for test or live mode, then either
 * sends the user to member selection when no referrer code is stored, shows a blocking alert when
 * the server is unreachable, or sets up the list and calls initSettings. initSettings reads the
 * stored credentials, queues the score POST whose listeners fill the shared scores list and bind
 * the adapter, then prepares the ad. Back presses show a loaded ad first and close the screen when
 * it is dismissed, or close directly.
 */
package com.lorrirex.yarisma.bilginlerdiyari.yarisma.resimli.sayfa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.ScoreAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.ScoreItem;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfUyeSecim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyfYarismaResimliSkor extends AppCompatActivity {

    /**
     * Assigned only in initRecyclerView, which onCreate runs before initSettings, so the response
     * listener always finds it set.
     */
    private RecyclerView recyclerView;
    private ScoreAdapter adapter;

    private Context context = this;
    private StringRequest request;
    private DialogUtil dialogHelper = new DialogUtil();
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Shared between loads: cleared at the start of each loadScores, filled by the response
     * listener and handed to the adapter.
     */
    private ArrayList<ScoreItem> scores = new ArrayList<>();
    /**
     * Recreated on every load and dismissed from both the success and the error listener.
     */
    private ProgressDialog progressDialog;
    private AlertDialog.Builder alertDialogBuilder;

    // Reklam Geçiş Kodu
    private InterstitialAd interstitialAd;
    /**
     * Ad unit id chosen in onCreate, from a string resource in test mode or from preferences
     * otherwise; it must be set before initAds runs.
     */
    private String passageCode;

    // Preference values
    private String token;
    private String ipAddress;
    private String baseUrl;
    private String mobileBaseUrl;
    /**
     * Read in onCreate before anything else is initialized; an empty value sends the user away,
     * otherwise it is sent as the "ref" parameter.
     */
    private String referrerCode;

    private String memberNo, memberLevelNo;

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvYrsRsmSkorList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
    }


    /**
     * These fields are read by getParams when the request body is built, so they are loaded before
     * loadScores; ads are set up only after the request is queued.
     */
    private void initSettings() {
        token = preferences.getString(context, getString(R.string.shChzToken));
        ipAddress = preferences.getString(context, getString(R.string.shIpAdres));
        memberNo = preferences.getString(context, getString(R.string.shAktifUyeNo));
        memberLevelNo = preferences.getString(context, getString(R.string.shAktifUyeSeviyeNo));
        loadScores();
        initAds();
    }


    private void loadScores() {
        // Eski verileri temizle
        if (scores != null && scores.size() > 0) {
            scores.clear();
        }

        progressDialog = dialogHelper.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        progressDialog.show();

        // mobileBaseUrl was chosen in onCreate by test/live mode; the method path comes from a
        // string resource.
        String url = mobileBaseUrl + getString(R.string.mtdYarismaSkor);

        request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            try {
                                // An "stt" of 1 marks success; each element of "data" becomes one
                                // ScoreItem built from six string fields in the order read. A
                                // missing key throws JSONException, which skips the adapter block
                                // below, so rows added before the failure stay in the list but are
                                // not displayed.
                                if (jsonResponse.getInt("stt") == 1) {
                                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                                    String uyeAdi, uyeShr, uyeIlc, uyeSir, uyeDrc, uyeRsm;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        uyeAdi = jsonArray.getJSONObject(i).getString("uyeAdi");
                                        uyeShr = jsonArray.getJSONObject(i).getString("uyeShr");
                                        uyeIlc = jsonArray.getJSONObject(i).getString("uyeIlc");
                                        uyeSir = jsonArray.getJSONObject(i).getString("uyeSir");
                                        uyeDrc = jsonArray.getJSONObject(i).getString("uyeDrc");
                                        uyeRsm = jsonArray.getJSONObject(i).getString("uyeRsm");

                                        scores.add(new ScoreItem(uyeAdi, uyeShr, uyeIlc, uyeSir, uyeDrc, uyeRsm));
                                    }
                                } else {
                                    // On a non-success status the server's "msj" text is shown as
                                    // a warning, and since the list was cleared before the request
                                    // it stays empty and the view is hidden.
                                    String msj = jsonResponse.getString("msj");
                                    dialogHelper.showAlertDialog(context, getString(R.string.uyrUyari), msj, "uyari");
                                }

                                // Yarışma skorlarını yükle
                                if (scores != null && scores.size() > 0) {
                                    adapter = new ScoreAdapter(context, scores);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both catch blocks fall through to here, so the progress dialog closes
                        // whether or not parsing succeeded.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure only shows a toast; the list and its visibility
                        // are left as they were.
                        dialogHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }
        ) {

            // parametreler ekleniyor
            @Override
            protected Map<String, String> getParams() {

                // Form fields for the POST body; all but the two fixed literals come from fields
                // set in onCreate and initSettings.
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referrerCode);
                params.put("uno", memberNo);
                params.put("sev", memberLevelNo);
                params.put("tur", "resim");
                params.put("bol", "");

                return params;
            }
        };
        // The request is passed to DialogUtil together with the progress dialog before being
        // queued; the results arrive later on the listeners above.
        dialogHelper.showTimeoutAlert(context, progressDialog, request);
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private void initAds() {
        try {
            // Ad setup failures are only printed, so a broken ad setup never stops the score
            // screen from working.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(passageCode);  // reklam geçiş kodu
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached either directly on back press or from the ad's close callback, and ends the
     * activity.
     */
    private void closeScreen() {
        super.onBackPressed();
        finish();
    }

    public void loadAd() {
        // Test mode is signalled by the string resource equalling "test"; a test device id is then
        // added to the ad request.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        }
        else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // Closing the ad is what finishes the screen, so when an ad is shown the exit waits until
        // the user dismisses it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closeScreen();
            }
        });
    }

    public void showAdThenExit() {
        // interstitialAd is null when initAds never ran (the unreachable-server path) or the
        // InterstitialAd constructor threw, and then the screen closes without an ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            closeScreen();
        }
    }

    @Override
    public void onBackPressed() {
        showAdThenExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_syf_yarisma_resimli_skor);

        // Uygulama Dağıtım Türü (test/canlı)
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = preferences.getString(context, getString(R.string.shUrlTest));
            mobileBaseUrl = preferences.getString(context, getString(R.string.shUrlTestMobil));
            // Geçiş Kodu
            passageCode = getString(R.string.reklamGecisKodu);
        }
        else {
            baseUrl = preferences.getString(context, getString(R.string.shUrl));
            mobileBaseUrl = preferences.getString(context, getString(R.string.shUrlMobil));
            // Geçiş Kodu
            passageCode = preferences.getString(context, getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Yarışma Skor");

        // Üye tanımsız ise üye seçim sayfasına dön
        referrerCode = preferences.getString(context, getString(R.string.shRefKod));
        // With no referrer code nothing else is initialized; the member selection screen is opened
        // and this one finished.
        if (TextUtils.isEmpty(referrerCode)) {
            Intent intent = new Intent(context, SyfUyeSecim.class);
            startActivity(intent);
            finish();
        } else {

            // sunucu bağlantı kontrolü
            final boolean isSvrConn = dialogHelper.isUrlReachable(baseUrl);
            if (isSvrConn) {
                initRecyclerView();
                initSettings();
            } else {
                // sunucu bağlantısı yok ise
                alertDialogBuilder = new AlertDialog.Builder(context);
                // Not cancelable, so the only way out is the OK button, which finishes the
                // activity.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(getString(R.string.btnUyari));
                alertDialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                alertDialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        }
    }
}
