/*
 * Shows a ranked score list for one competition kind. onCreate picks test or production server
 * addresses from preferences and sends the user to SyfUyeSecim when no reference code is stored.
 * Otherwise it checks that the base address is reachable before initViews and setupHeader run.
 * setupHeader validates the "tur" extra, fills the header and stored credentials, then calls
 * loadScores, which posts them to the server and fills the RecyclerView from the reply, and
 * initAds, which starts loading an interstitial. Back presses go through handleBack, which shows a
 * loaded ad before the screen can be left.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.ScoreAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.ScoreItem;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyfYarismaSkor extends AppCompatActivity {

    private Context context = this;
    private DialogUtil dialogHelper = new DialogUtil();
    private PreferenceHelper prefs = new PreferenceHelper();
    private AlertDialog.Builder alertBuilder;
    private InterstitialAd interstitialAd;

    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private StringRequest scoreRequest;

    /**
     * Set in onCreate from the test or production branch: mobileUrl is the prefix of the score
     * endpoint and adPassCode is the interstitial unit id.
     */
    private String adPassCode, baseUrl, mobileUrl;
    /**
     * Read from preferences (refCode in onCreate, the rest in setupHeader) and sent as POST fields
     * by the getParams override in loadScores, so they must be set before loadScores runs.
     */
    private String refCode, token, ipAddress, memberNo, memberLevel;
    private TextView turTitleView, bolgeTitleView;
    /**
     * Filled from the intent extras and also sent as the "tur" and "bol" POST fields.
     */
    private String tur = "", bolge = "";

    /**
     * Reused across loads: loadScores clears it first, so a reload replaces the rows instead of
     * appending to them.
     */
    private ArrayList<ScoreItem> scores = new ArrayList<>();
    private ScoreAdapter scoreAdapter;

    /**
     * Must run before setupHeader, which writes to both title views, and before any response
     * arrives, since the response listener sets the adapter on recyclerView.
     */
    private void initViews(){
        turTitleView = findViewById(R.id.tvYrsSkrTurAdi);
        bolgeTitleView = findViewById(R.id.tvYrsSkrBolAdi);

        recyclerView = findViewById(R.id.rvYrsSkrList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Tells RecyclerView that adapter content changes do not alter its own size, so it skips
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Validates the kind, reads stored credentials, sets the headers, then starts the score
     * request and the ad load; any early return leaves both unstarted.
     */
    private void setupHeader(){
        try{
            tur = getIntent().getStringExtra("tur");
            bolge = getIntent().getStringExtra("bolge");
            // Rejects a missing value or one of four characters or fewer; the accepted kinds
            // "genel", "odullu" and "turnuva" are 5 to 7 characters long, so they pass.
            if(TextUtils.isEmpty(tur) || tur.length() <= 4){
                dialogHelper.showToast(context, getString(R.string.msjHataOlustu), Toast.LENGTH_SHORT);
                // exitScreen followed by return stops the rest of setup, so nothing is requested
                // for an invalid kind.
                exitScreen();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        token = prefs.getString(context, getString(R.string.shChzToken));
        ipAddress = prefs.getString(context, getString(R.string.shIpAdres));
        memberNo = prefs.getString(context, getString(R.string.shAktifUyeNo));
        memberLevel = prefs.getString(context, getString(R.string.shAktifUyeSeviyeNo));

        // Only these three kinds get a title; any other value that passed the length check, such
        // as "serbest" (7 characters), is still rejected here.
        if(tur.equals("genel")){
            turTitleView.setText("Genel Başarı");
        }else if(tur.equals("turnuva")){
            turTitleView.setText("Turnuvalar");
        }else if(tur.equals("odullu")){
            turTitleView.setText("Ödüllü Yarışma");
        }else{
            dialogHelper.showToast(context, getString(R.string.msjHataOlustu), Toast.LENGTH_SHORT);
            exitScreen();
            return;
        }

        // Without a region the region title is hidden rather than left blank.
        if(TextUtils.isEmpty(bolge))
            bolgeTitleView.setVisibility(View.GONE);
        else
            bolgeTitleView.setText(bolge);

        // The credential fields above are read before this call because getParams builds the POST
        // body from them.
        loadScores();
        initAds();
    }

    /**
     * Sends one POST with the stored credentials, tur and bolge, behind a progress dialog that
     * both the success and the error listener dismiss.
     */
    private void loadScores(){
        if(scores != null && scores.size() > 0)
            scores.clear();

        progressDialog = dialogHelper.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        progressDialog.show();

        // The endpoint is the mobile base address with the score method resource appended.
        String targetUrl = mobileUrl + getString(R.string.mtdYarismaSkor);
        scoreRequest = new StringRequest(Request.Method.POST, targetUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    try{

                        // stt equal to 1 means success with a data array; any other value carries
                        // a message in msj, which is shown as a warning while the list stays
                        // empty.
                        if(jsonResponse.getInt("stt") == 1)
                        {
                            JSONArray dataArray = jsonResponse.getJSONArray("data");
                            // Each array element becomes one ScoreItem, read as strings in server
                            // order; a missing key throws JSONException, which skips the adapter
                            // step below while rows added so far stay in scores.
                            for (int i=0; i<dataArray.length(); i++)
                            {
                                String name = dataArray.getJSONObject(i).getString("uyeAdi");
                                String city = dataArray.getJSONObject(i).getString("uyeShr");
                                String district = dataArray.getJSONObject(i).getString("uyeIlc");
                                String rank = dataArray.getJSONObject(i).getString("uyeSir");
                                String score = dataArray.getJSONObject(i).getString("uyeDrc");
                                String avatarUrl = dataArray.getJSONObject(i).getString("uyeRsm");
                                scores.add(new ScoreItem(name, city, district, rank, score, avatarUrl));
                            }
                        }
                        else{
                            String msg = jsonResponse.getString("msj");
                            dialogHelper.showAlertDialog(context, getString(R.string.uyrUyari), msg, "uyari");
                        }

                        // A new adapter is set on every parse that yields rows; with none the list
                        // is hidden, so a non-1 stt or an empty array shows nothing.
                        if(scores != null && scores.size() > 0) {
                            scoreAdapter = new ScoreAdapter(context, scores);
                            recyclerView.setAdapter(scoreAdapter);
                            recyclerView.setVisibility(View.VISIBLE);
                        }else{
                            recyclerView.setVisibility(View.GONE);
                        }

                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Reached after either parse outcome because both JSONException cases are caught
                // above, so the dialog closes even on malformed replies.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures show a toast and close the dialog; the list stays
                // empty because scores was cleared before the request.
                dialogHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", refCode);
                params.put("uno", memberNo);
                params.put("sev", memberLevel);
                params.put("tur", tur);
                params.put("bol", bolge);
                return params;
            }
        };

        // The progress dialog and the request are handed to DialogUtil together before the request
        // is queued.
        dialogHelper.showTimeoutAlert(context, progressDialog, scoreRequest);
        // Requests go through the shared RequestManager queue; Volley delivers the listeners back
        // on the main thread, where they touch the views.
        RequestManager.getInstance(context).addToRequestQueue(scoreRequest);
    }

    /**
     * adPassCode must already be set, which onCreate does before setupHeader calls here. If
     * construction fails, interstitialAd stays null and handleBack exits directly, as it also does
     * when setupHeader returned early.
     */
    private void initAds(){
        try{
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adPassCode);
            loadAd();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls the superclass back behaviour directly, bypassing the overridden onBackPressed, so
     * exiting never routes through handleBack and cannot show an ad; finish then closes the
     * activity.
     */
    private void exitScreen(){
        super.onBackPressed();
        finish();
    }

    /**
     * In test mode the builder also gets the reklamChzKodu code. Each call attaches a new listener
     * whose onAdClosed() calls loadAd again, so every time it fires another load starts.
     */
    public void loadAd(){
        // R.string.ayrUygDrm selects test or production mode here just as in onCreate.
        if(getString(R.string.ayrUygDrm).equals("test")){
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        }else{
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
    }

    /**
     * While interstitialAd exists and isLoaded() returns true, back calls show() instead of leaving;
     * otherwise the screen closes.
     */
    public void handleBack(){
        if(interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
        else
            exitScreen();
    }

    @Override
    public void onBackPressed(){
        // Every user back press goes through handleBack; only exitScreen reaches the superclass
        // method.
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the title bar is removed
        // before the layout is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_syf_yarisma_skor);

        // In test mode the URLs come from the test preference keys and the ad unit id from
        // resources; otherwise the URLs and the unit id are all read from preferences.
        if(getString(R.string.ayrUygDrm).equals("test")){
            baseUrl = prefs.getString(context, getString(R.string.shUrlTest));
            mobileUrl = prefs.getString(context, getString(R.string.shUrlTestMobil));
            adPassCode = getString(R.string.reklamGecisKodu);
        }else{
            baseUrl = prefs.getString(context, getString(R.string.shUrl));
            mobileUrl = prefs.getString(context, getString(R.string.shUrlMobil));
            adPassCode = prefs.getString(context, getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Yarışma Skor");

        refCode = prefs.getString(context, getString(R.string.shRefKod));
        // Without a reference code the user is sent to SyfUyeSecim; the return keeps the rest of
        // onCreate from running on a finishing activity.
        if(TextUtils.isEmpty(refCode)){
            startActivity(new Intent(context, SyfUyeSecim.class));
            finish();
            return;
        }

        // Views are set up only when the base address is reachable; otherwise a non-cancelable
        // alert is shown whose only button closes the screen.
        if (dialogHelper.isUrlReachable(baseUrl)) {
            initViews();
            setupHeader();
        } else {
            alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(getString(R.string.btnUyari));
            alertBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
            alertBuilder
                    .setPositiveButton(getString(R.string.btnTamam),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
        }
    }
}
