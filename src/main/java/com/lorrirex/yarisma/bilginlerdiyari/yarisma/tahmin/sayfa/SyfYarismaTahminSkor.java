/*
 * Shows a ranked score list for the "tahmin" competition, fetched from the server by a Volley POST
 * and bound to a RecyclerView, with an interstitial ad shown on leaving. onCreate picks test or
 * live server URLs and ad unit from the ayrUygDrm resource flag, redirects to SyfUyeSecim when no
 * reference code is stored, and otherwise checks that the base URL is reachable. Only after that
 * check does it call initRecyclerView and then loadPreferences, which reads the credentials,
 * starts fetchScores and sets up the ad. Back presses go through handleBackPress, and closing a
 * shown ad ends the screen through the listener set in loadAd.
 */
package com.lorrirex.yarisma.bilginlerdiyari.yarisma.tahmin.sayfa;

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

public class SyfYarismaTahminSkor extends AppCompatActivity {

    /**
     * Assigned during construction but used only from onCreate onward, when the activity is a
     * usable Context.
     */
    private Context context = this;
    private AlertDialog.Builder alertBuilder;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private StringRequest request;
    private ScoreAdapter adapter;
    /**
     * One list is reused across fetches; fetchScores empties it before each request and the
     * response callback appends to it.
     */
    private ArrayList<ScoreItem> scoreItems = new ArrayList<>();
    private DialogUtil appUtils = new DialogUtil();
    private PreferenceHelper prefManager = new PreferenceHelper();

    /**
     * Ad unit ID: a fixed resource string in test mode, a stored preference otherwise; set in
     * onCreate before initAds reads it.
     */
    private String adPassCode;
    private String baseUrl;
    private String mobileUrl;
    private InterstitialAd interstitialAd;
    private String token;
    private String ipAddress;
    /**
     * An empty stored value sends the user to SyfUyeSecim instead of loading scores; it is also
     * sent as the "ref" parameter.
     */
    private String referenceCode;
    private String userNo;
    private String userLevel;


    /**
     * Initializes the RecyclerView
     */
    private void initRecyclerView()
    {
        recyclerView = findViewById(R.id.rvYrsTahSkorList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }


    /**
     * Loads preferences, fetches the scores and initializes the ad
     */
    private void loadPreferences() {
        token = prefManager.getString(context, getString(R.string.shChzToken));
        ipAddress = prefManager.getString(context, getString(R.string.shIpAdres));
        userNo = prefManager.getString(context, getString(R.string.shAktifUyeNo));
        userLevel = prefManager.getString(context, getString(R.string.shAktifUyeSeviyeNo));

        // Credentials are read above before fetching, so getParams sends filled values rather than
        // nulls.
        fetchScores();

        initAds();
    }


    /**
     * Fetches scores from the server and updates the RecyclerView
     */
    private void fetchScores()
    {
        // Clearing first keeps a repeated fetch from appending a second copy of each row.
        if (scoreItems != null && scoreItems.size() > 0) {
            scoreItems.clear();
        }

        progressDialog = appUtils.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        progressDialog.show();
        // The endpoint is the mode-specific mobile URL with the score method path from resources
        // appended.
        final String url = mobileUrl + getString(R.string.mtdYarismaSkor);

        request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            try {
                                // Only "stt" equal to 1 counts as success; any other value shows
                                // the server's "msj" text as a warning and adds no rows.
                                if (jsonObject.getInt("stt") == 1) {
                                    JSONArray jsonResult = jsonObject.getJSONArray("data");
                                    // Each array element becomes one ScoreItem from six string
                                    // fields; for example, a "data" array of 3 objects yields 3
                                    // rows. A missing key throws JSONException, which skips the
                                    // visibility update below.
                                    for (int i=0; i<jsonResult.length(); i++) {
                                        String uyeAdi = jsonResult.getJSONObject(i).getString("uyeAdi");
                                        String uyeShr = jsonResult.getJSONObject(i).getString("uyeShr");
                                        String uyeIlc = jsonResult.getJSONObject(i).getString("uyeIlc");
                                        String uyeSir = jsonResult.getJSONObject(i).getString("uyeSir");
                                        String uyeDrc = jsonResult.getJSONObject(i).getString("uyeDrc");
                                        String uyeRsm = jsonResult.getJSONObject(i).getString("uyeRsm");
                                        scoreItems.add(new ScoreItem(uyeAdi, uyeShr, uyeIlc, uyeSir, uyeDrc, uyeRsm));
                                    }
                                } else {
                                    String jsonMesaj = jsonObject.getString("msj");
                                    appUtils.showAlertDialog(context, getString(R.string.uyrUyari), jsonMesaj, "uyari");
                                }

                                // A new adapter is built on every successful fetch; with zero
                                // rows, including the failure branch, the list is hidden instead.
                                if (scoreItems != null && scoreItems.size() > 0) {
                                    adapter = new ScoreAdapter(context, scoreItems);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else{
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after both catch blocks so the progress dialog closes even when
                        // the response cannot be parsed.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only show a toast; the list stays as it was.
                        appUtils.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the request body, so the values are whatever
                // the fields hold at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referenceCode);
                params.put("uno", userNo);
                params.put("sev", userLevel);
                params.put("tur", "tahmin");
                params.put("bol", "");
                return params;
            }
        };
        // The dialog and request are handed to DialogUtil before queueing, so both exist before
        // any response arrives.
        appUtils.showTimeoutAlert(context, progressDialog, request);
        RequestManager.getInstance(context).addToRequestQueue(request);
    }


    /**
     * Initializes the interstitial ad
     */
    private void initAds()
    {
        // A failure in ad setup is swallowed so the score list still works. handleBackPress then
        // sees either a null ad or one that fails isLoaded() and exits directly.
        try
        {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(adPassCode);
            loadAd();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Calls the superclass back handling directly, bypassing the override below, so leaving never
     * re-enters handleBackPress.
     */
    private void exitScreen()
    {
        super.onBackPressed();
        finish();
    }


    public void loadAd()
    {
        // Test mode registers the test device ID from resources with the ad request; live mode
        // sends a plain request.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // handleBackPress does not exit after show(), so leaving the screen after the interstitial
        // depends on this listener's onAdClosed() calling exitScreen.
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                exitScreen();
            }
        });
    }

    public void handleBackPress()
    {
        // The ad is shown only when it exists and isLoaded() holds. Otherwise the screen closes at once.
        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
        else
        {
            exitScreen();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Every back press is routed through handleBackPress, which decides between showing the ad
        // and leaving.
        handleBackPress();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_yarisma_tahmin_skor);

        // The same resource flag as in loadAd selects the test or live URLs and the ad unit source
        // here.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = prefManager.getString(context, getString(R.string.shUrlTest));
            mobileUrl = prefManager.getString(context, getString(R.string.shUrlTestMobil));
            adPassCode = getString(R.string.reklamGecisKodu);
        } else {
            baseUrl = prefManager.getString(context, getString(R.string.shUrl));
            mobileUrl = prefManager.getString(context, getString(R.string.shUrlMobil));
            adPassCode = prefManager.getString(context, getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Yarışma Skor");

        referenceCode = prefManager.getString(context, getString(R.string.shRefKod));

        // Without a reference code the user is sent to member selection, and this screen finishes
        // so back does not return to it.
        if (TextUtils.isEmpty(referenceCode)) {
            Intent syfUyeSecim = new Intent(context, SyfUyeSecim.class);
            startActivity(syfUyeSecim);
            finish();
        } else {
            // Reachability is checked on the base URL, while the scores themselves come from the
            // mobile URL.
            if (appUtils.isUrlReachable(baseUrl)) {
                initRecyclerView();
                loadPreferences();
            } else {
                alertBuilder = new AlertDialog.Builder(context);
                // Not cancelable, so only the OK button closes the dialog, and it also finishes
                // the activity.
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle(getString(R.string.btnUyari));
                alertBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                alertBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        }
    }
}
