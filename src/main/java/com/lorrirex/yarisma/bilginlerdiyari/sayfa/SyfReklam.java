/*
 * Shows a full-screen promotional image fetched from the server, then returns to the home screen.
 * onCreate picks the test or live addresses and checks the reference code and the server.
 * loadSettings reads the device token, IP and member number, and requestAd posts them with a
 * Volley request. A reply with stt 1 and a usable "data" shows the image through Picasso, with a
 * tap opening "link"; any other reply closes the screen after one second. All normal exits go
 * through onBackPressed, which opens SyfAnasayfa.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyfReklam extends AppCompatActivity {

    /**
     * Kept as a field so the same request object can be given to showTimeoutAlert and the request
     * queue.
     */
    private StringRequest adRequest;
    private ProgressDialog progressDialog;

    //    Cihaz
    private Context context = this;
    private DialogUtil messageHelper = new DialogUtil();
    private PreferenceHelper prefsHelper = new PreferenceHelper();
    private AlertDialog.Builder dialogBuilder;

    //    Tanimlar
    private String serverUrl, mobileUrl, refCode, token, ipAddress, memberNo;

    //    Layout
    private ImageView adImage;
    private ImageView closeButton;

    private void initViews() {
        adImage = findViewById(R.id.ivReklam);
        closeButton = findViewById(R.id.ivReklamKapat);
    }

    /**
     * Picasso loads the image asynchronously into adImage. A tap opens the link only when it is
     * longer than five characters, so the text "null" (4 characters) opens nothing.
     */
    private void showAd(String imageUrl, final String link) {
        Picasso.with(context).load(imageUrl).into(adImage);

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(link) && link.length() > 5) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }
            }
        });
    }

    /**
     * The three values must be read before requestAd, because getParams reads these fields when
     * Volley builds the request body.
     */
    private void loadSettings() {
        token = prefsHelper.getString(context, getString(R.string.shChzToken));
        ipAddress = prefsHelper.getString(context, getString(R.string.shIpAdres));
        memberNo = prefsHelper.getString(context, getString(R.string.shAktifUyeNo));
        requestAd();

        // The close button uses onBackPressed, so closing also opens SyfAnasayfa.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a progress dialog, posts to mobileUrl plus the mtdUyeReklam path, and dismisses the
     * dialog in both the success and error listeners.
     */
    private void requestAd() {
        progressDialog = messageHelper.createProgressDialog(context, getString(R.string.msjBilgiGetiriliyor));
        progressDialog.show();
        String serviceUrl = mobileUrl + getString(R.string.mtdUyeReklam);
        adRequest = new StringRequest(
                StringRequest.Method.POST,
                serviceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jResult = new JSONObject(response);
                            try {
                                // Any stt other than 1 closes the screen after one second.
                                if (jResult.getInt("stt") == 1) {
                                    // getString throws JSONException when a key is absent, which
                                    // the inner catch turns into a delayed close.
                                    String imageUrl = jResult.getString("data");
                                    String imageLink = jResult.getString("link");
                                    // The literal text "null" is treated the same as an empty
                                    // value: there is no image to show.
                                    if (TextUtils.isEmpty(imageUrl) || imageUrl.equals("null")) {
                                        finishDelayed();
                                    } else {
                                        showAd(imageUrl, imageLink);
                                    }
                                } else {
                                    finishDelayed();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                finishDelayed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finishDelayed();
                        }
                        // Runs after every success branch, including those that have already
                        // scheduled finishDelayed.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        messageHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", refCode);
                params.put("uno", memberNo);
                //returning parameters
                return params;
            }
        };

        // Receives the dialog and request before the request is queued.
        messageHelper.showTimeoutAlert(context, progressDialog, adRequest);
        //Adding request the the queue
        RequestManager.getInstance(context).addToRequestQueue(adRequest);
    }

    /**
     * Waits 1000 ms, then leaves through onBackPressed, which opens SyfAnasayfa.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 1000);
    }

    /**
     * Starts SyfAnasayfa before the normal back handling, so the close button, the back key and
     * finishDelayed all land on the home screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, SyfAnasayfa.class));
        super.onBackPressed();
        finish();
    }

    /**
     * The title bar and fullscreen flags are set before setContentView, as Android requires for
     * requestWindowFeature. An empty reference code goes to SyfUyeGiris. initViews must run before
     * loadSettings, which attaches a listener to closeButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_reklam);
        //    Sunucu Tanimlamalari
        if (getString(R.string.ayrUygDrm).equals("test")) { //    Test Ortami
            serverUrl = prefsHelper.getString(context, getString(R.string.shUrlTest)); //    Test Sunucu Adresi
            mobileUrl = prefsHelper.getString(context, getString(R.string.shUrlTestMobil));
        } else { //    Gercek Ortam
            serverUrl = prefsHelper.getString(context, getString(R.string.shUrl)); //    Sunucu Adresi
            mobileUrl = prefsHelper.getString(context, getString(R.string.shUrlMobil));
        }
        Log.w("BilginlerDiyarı", "onCreate: Reklam");

        refCode = prefsHelper.getString(context, getString(R.string.shRefKod)); // Referans kodu
        /*
        Referans Kodu Kontrolu
         */
        if (TextUtils.isEmpty(refCode)) { //    Kodu bulunamadi,
            startActivity(new Intent(context, SyfUyeGiris.class));
            finish();
        } else
            /*
            Sunucu baglanti kontrolu
             */
            if (messageHelper.isUrlReachable(serverUrl)) { //    Sunucuya baglanti var
                initViews();
                loadSettings();
            } else { //    Sunucuya baglanti yok
                dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(getString(R.string.btnUyari));
                dialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                dialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishes without onBackPressed, so SyfAnasayfa is not opened on this
                        // path.
                        finish();
                    }
                }).show();
            }
    }
}
