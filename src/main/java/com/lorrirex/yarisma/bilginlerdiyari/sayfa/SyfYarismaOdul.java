/*
 * Shows the prize for the active contest, with its name, its logo and a list of detail rows, plus
 * a button to join. onCreate picks the test or live URLs and requires a stored reference code and
 * a reachable base URL before it binds views and calls checkSettings. checkSettings validates the
 * stored token, IP and contest values, wires the retry and join buttons and calls loadPrize.
 * loadPrize posts those values, a level number and a fixed version with Volley. From the reply it
 * fills the shared details list for PrizeAdapter and switches between the logo layout and the
 * prize layout. Retry and the error dialogs restart the activity through reloadActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.PrizeAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.PrizeDetail;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyfYarismaOdul extends AppCompatActivity {

    private LinearLayout logoLayout, prizeLayout;
    private Button retryButton, joinButton;
    private ImageView logoImage;
    private TextView prizeName;
    private RecyclerView detailList;
    private AlertDialog.Builder errorDialog, memberErrorDialog, serverClosedDialog;

    private PrizeAdapter prizeAdapter;

    private ProgressDialog progressDialog;
    private StringRequest prizeRequest;

    /**
     * checkSettings fixes version to "2.0" and reads the rest from preferences; getParams sends
     * all of them when Volley builds the request body.
     */
    private String refCode, version, token, levelNo, ipAddress, contestNo, contestTypeNo, contestName;

    private Context context = this;
    private DialogUtil helper = new DialogUtil();
    private PreferenceHelper prefs = new PreferenceHelper();
    /**
     * loadPrize clears and refills this list, and its size decides whether the prize layout or the
     * retry state is shown.
     */
    private ArrayList<PrizeDetail> details = new ArrayList<>();

    private String mobileUrl, baseUrl;

    /**
     * Sayfa elementleri tanımlanarak, görünüme ilgili bileşenler yapılandırılır.
     */
    private void bindViews() {
        // Must run before checkSettings, which sets the visibility of these views and attaches
        // their listeners.
        logoLayout = (LinearLayout) findViewById(R.id.llyYrsOdlLogo);
        prizeLayout = (LinearLayout) findViewById(R.id.llyYrsOdlOdul);
        joinButton = (Button) findViewById(R.id.btnYrsOdlKatil);
        retryButton = (Button) findViewById(R.id.btnYrsOdlYeniden);

        logoImage = (ImageView) findViewById(R.id.ivYarismaOdulLogo);
        prizeName = (TextView) findViewById(R.id.tvYarismaOdulAdi);
        detailList = (RecyclerView) findViewById(R.id.rvYarismaOdulOdullerList);
        detailList.setLayoutManager(new LinearLayoutManager(context));
        detailList.setHasFixedSize(true);
    }

    /**
     * Kaydedilen değerler kontrol edilir.
     * Eğer eksik değer var ise uyarı gösterilir.
     * Aksi taktirde, veri çekme işlemlerine devam ederiz.
     */
    private void checkSettings() {
        // Only the logo layout is visible at first. loadPrize switches to the prize layout and
        // join button on success, or shows the retry button after an empty list or a server
        // rejection.
        joinButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        prizeLayout.setVisibility(View.GONE);
        logoLayout.setVisibility(View.VISIBLE);

        version = "2.0";
        token = prefs.getString(context, this.getString(R.string.shChzToken));
        ipAddress = prefs.getString(context, this.getString(R.string.shIpAdres));
        contestNo = prefs.getString(context, this.getString(R.string.shAktifYarismaNo));
        contestName = prefs.getString(context, this.getString(R.string.shAktifYarismaAdi));
        contestTypeNo = prefs.getString(context, this.getString(R.string.shAktifYarismaTurNo));
        // levelNo is sent as "sev", but it does not go through the emptiness checks applied to the
        // values below.
        levelNo = prefs.getString(context, this.getString(R.string.shAktifUyeSeviyeNo));

        // Missing credentials: closing goes to SyfUyeSecim and retry restarts the activity; the
        // dialog cannot be cancelled any other way.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ipAddress)) {
            memberErrorDialog = new AlertDialog.Builder(context);
            memberErrorDialog.setCancelable(false);
            memberErrorDialog.setTitle(this.getString(R.string.btnUyari));
            memberErrorDialog.setMessage(getResources().getString(R.string.msjHataOlustu));
            memberErrorDialog.setNegativeButton(this.getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(context, SyfUyeSecim.class));
                    finish();
                }
            }).setPositiveButton(this.getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    reloadActivity();
                }
            }).show();
        } else {
            if (TextUtils.isEmpty(contestNo) || TextUtils.isEmpty(contestName) || TextUtils.isEmpty(contestTypeNo)) {
                // Missing contest data: closing goes to SyfAnasayfa instead, and retry restarts
                // the activity.
                errorDialog = new AlertDialog.Builder(context);
                errorDialog.setCancelable(false);
                errorDialog.setTitle(this.getString(R.string.btnUyari));
                errorDialog.setMessage(getResources().getString(R.string.msjHataOlustu));
                errorDialog.setNegativeButton(this.getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(context, SyfAnasayfa.class));
                        finish();
                    }
                }).setPositiveButton(this.getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reloadActivity();
                    }
                }).show();
            } else {
                // Listeners are attached only when validation passes; on the failure paths both
                // buttons stay hidden.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helper.disableViewTemporarily(retryButton, 1000);
                        reloadActivity();
                    }
                });
                joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helper.disableViewTemporarily(joinButton, 1000);
                        // Join opens SyfYarismaGecis and finishes this screen.
                        startActivity(new Intent(context, SyfYarismaGecis.class));
                        finish();
                    }
                });
                loadPrize();
            }
        }
    }

    /**
     * Web servise istek atılır ve ödül bilgileri sunucudan çekilir.
     */
    private void loadPrize() {
        // Clearing first keeps a repeated load from adding duplicate detail rows.
        if (details != null && details.size() > 0) {
            details.clear();
        }

        progressDialog = helper.createProgressDialog(context, this.getString(R.string.msjBilgiGetiriliyor));
        progressDialog.show();

        // The method path is appended directly to mobileUrl, with no separator.
        String url = mobileUrl + getString(R.string.mtdYarismaOdulluBilgi);

        prizeRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            try {
                                int success = result.getInt("stt");
                                // Only an "stt" value of 1 parses "data", which must be an object
                                // holding the arrays "odul" and "detay".
                                if (success == 1) {
                                    JSONObject data = result.getJSONObject("data");
                                    JSONArray prize = data.getJSONArray("odul");
                                    JSONArray detay = data.getJSONArray("detay");
                                    String prizeLogo = "";
                                    String name = "";
                                    // Each pass overwrites name and prizeLogo, so only the last
                                    // "odul" entry is used: with entries A then B, B's name and
                                    // icon are shown. An empty "odul" array leaves both as "".
                                    for (int i = 0; i < prize.length(); i++) {
                                        name = prize.getJSONObject(i).getString("odulAdi");
                                        prizeLogo = prize.getJSONObject(i).getString("odulIcon");
                                    }
                                    // Each "detay" entry needs all five keys. A missing key throws
                                    // and stops parsing with details only partly filled and no
                                    // visibility changed, so the logo stays visible with neither
                                    // button.
                                    for (int j = 0; j < detay.length(); j++) {
                                        String type = detay.getJSONObject(j).getString("detayTur");
                                        String title = detay.getJSONObject(j).getString("detayAdi");
                                        String header = detay.getJSONObject(j).getString("detayHed");
                                        String information = detay.getJSONObject(j).getString("detayAck");
                                        String icon = detay.getJSONObject(j).getString("detayIco");

                                        details.add(new PrizeDetail(type, title, header, information, icon));
                                    }
                                    // The prize name and logo are shown only when at least one
                                    // detail row exists; an empty "detay" array shows the retry
                                    // button even if "odul" had entries.
                                    if (details != null && details.size() > 0) {
                                        prizeAdapter = new PrizeAdapter(context, details);
                                        detailList.setAdapter(prizeAdapter);
                                        logoLayout.setVisibility(View.GONE);
                                        prizeLayout.setVisibility(View.VISIBLE);
                                        prizeName.setText(name);
                                        // The "odulIcon" value is passed to Picasso as given,
                                        // without baseUrl; if loading fails, img_image_not_found
                                        // is shown.
                                        Picasso.with(context).load(prizeLogo).error(R.mipmap.img_image_not_found).into(logoImage);
                                        joinButton.setVisibility(View.VISIBLE);
                                        retryButton.setVisibility(View.GONE);
                                    } else {
                                        logoLayout.setVisibility(View.VISIBLE);
                                        prizeLayout.setVisibility(View.GONE);
                                        joinButton.setVisibility(View.GONE);
                                        retryButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Rejection: the server's "msj" appears in an alert and the
                                    // retry button is offered.
                                    String message = result.getString("msj");
                                    helper.showAlertDialog(context, getString(R.string.uyrUyari), message, "uyari");
                                    logoLayout.setVisibility(View.VISIBLE);
                                    prizeLayout.setVisibility(View.GONE);
                                    joinButton.setVisibility(View.GONE);
                                    retryButton.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                // Parse failures are only logged; no message is shown, and the
                                // screen keeps the state it had before the reply.
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a connection failure only a toast appears; the logo layout stays with both
                // buttons hidden.
                helper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Seven form fields: the same five the category screen sends, plus ver and sev.
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", refCode);
                params.put("ver", version);
                params.put("sev", levelNo);
                params.put("yno", contestNo);
                params.put("ytn", contestTypeNo);
                return params;
            }
        };
        // As in the category screen, the timeout helper gets the dialog and the request before the
        // request is queued.
        helper.showTimeoutAlert(context, progressDialog, prizeRequest);
        RequestManager.getInstance(context).addToRequestQueue(prizeRequest);
    }

    /**
     * Yarışma ödülleri yeniden yürütülür.
     */
    private void reloadActivity() {
        // Restarts with the same intent, so onCreate repeats its checks and sends a fresh request.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onBackPressed() {
        // Starts SyfAnasayfa before the default back handling and finish close this activity.
        startActivity(new Intent(context, SyfAnasayfa.class));
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_yarisma_odul);

        // Exactly "test" in ayrUygDrm selects the test URL pair; any other value selects the live
        // pair.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = this.prefs.getString(context, this.getString(R.string.shUrlTest));
            mobileUrl = this.prefs.getString(context, this.getString(R.string.shUrlTestMobil));
        } else {
            baseUrl = this.prefs.getString(context, this.getString(R.string.shUrl));
            mobileUrl = this.prefs.getString(context, this.getString(R.string.shUrlMobil));
        }

        Log.w(getString(R.string.app_name), "onCreate: Yarışma Ödül");

        refCode = prefs.getString(context, this.getString(R.string.shRefKod));

        // Without a reference code no views are bound and no request is made; the user goes to
        // SyfUyeSecim.
        if (TextUtils.isEmpty(refCode)) {
            startActivity(new Intent(context, SyfUyeSecim.class));
            finish();
        } else {
            // Views are bound and data requested only when baseUrl is reachable; otherwise the OK
            // button just finishes the activity.
            if (helper.isUrlReachable(baseUrl)) {
                bindViews();
                checkSettings();
            } else {
                serverClosedDialog = new AlertDialog.Builder(context);
                serverClosedDialog.setCancelable(false);
                serverClosedDialog.setTitle(this.getString(R.string.btnUyari));
                serverClosedDialog.setMessage(getResources().getString(R.string.msjSunucuKapali));
                serverClosedDialog.setPositiveButton(this.getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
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
