/*
 * Runs the member login screen. On start it picks the server and API addresses from preferences
 * (test or live set, chosen by a string resource), and closes with a notice if the server cannot
 * be reached. It also reads the saved token, IP address and lockout timestamp, then shows either
 * the login form or a lockout countdown. Submitting checks the fields and posts them to the API
 * with Volley. A valid member reference is stored and opens member selection, while a rejected
 * login adds to an in-memory failure counter. Once that counter passes two, the next press on any
 * of the three buttons saves the current time as the lockout start and shows a 30-minute
 * countdown. When the countdown ends, the activity restarts.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout ids are bound only when the server check in onCreate succeeds, so the view fields and
 * handlers that use them depend on that path.
 */
public class SyfUyeGiris extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private Context context = this;
    private DialogUtil uiHelper = new DialogUtil();
    private PreferenceHelper preferences = new PreferenceHelper();
    private AlertDialog.Builder serverClosedDialog;
    private AlertDialog.Builder exitDialog;
    /**
     * blockTime holds the lockout start as epoch milliseconds in string form, as persisted in
     * preferences; "0" means no lockout is pending.
     */
    private String serverUrl, token, ipAddress, blockTime= "0";
    /**
     * failedAttempts lives only in this instance and starts again at zero whenever the activity is
     * recreated, while blockTime survives through preferences. blockDurationMs is the lockout
     * length, 1800000 ms = 30 minutes.
     */
    private int failedAttempts = 0, blockDurationMs = 1800000;
    private TextInputEditText emailInput, passwordInput;
    private LinearLayout formLayout, countdownLayout;
    private TextView countdownText;
    private String apiUrl;
    private StringRequest request;
    /**
     * Kept so onDestroy can cancel it; a later startCountdown call replaces the reference without
     * cancelling the earlier timer.
     */
    private CountDownTimer calistirici;


    /**
     * Instead of leaving at once, asks whether to cancel, exit, or go to the member list; the
     * dialog cannot be dismissed by touching outside it.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new AlertDialog.Builder(context);
        exitDialog.setCancelable(false)
                .setIcon(R.mipmap.ic_logo_512px_round);
        exitDialog.setTitle(getString(R.string.uyrUyari));
        exitDialog.setMessage(getResources().getString(R.string.msjUygulamaKapatilacak));

        exitDialog.setNegativeButton(getString(R.string.btnVazgec), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setPositiveButton(getString(R.string.btnEvet), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SyfUyeGiris.super.onBackPressed();
                        finish();
                    }
                }).setNeutralButton("Üye Listesine Git", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(context, SyfUyeSecim.class));
                SyfUyeGiris.super.onBackPressed();
                finish();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_syf_uye_giris);

        // The resource value decides which stored URL pair is used: "test" reads the test keys,
        // and any other value reads the live keys.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            serverUrl = preferences.getString(context, getString(R.string.shUrlTest));
            apiUrl = preferences.getString(context, getString(R.string.shUrlTestMobil));
        } else {
            serverUrl = preferences.getString(context, getString(R.string.shUrl));
            apiUrl = preferences.getString(context, getString(R.string.shUrlMobil));
        }

        Log.w("BilginlerDiyarı", "onCreate: Üye Giriş");

        // Only a reachable server leads to view binding and loading the lockout state; otherwise
        // an uncancellable notice offers just OK, which closes the activity.
        if (uiHelper.isUrlReachable(serverUrl)) {
            findViews();
            loadSettings();

        } else {
            serverClosedDialog = new AlertDialog.Builder(context);
            serverClosedDialog.setCancelable(false);
            serverClosedDialog.setTitle(getString(R.string.btnUyari));
            serverClosedDialog.setMessage(getResources().getString(R.string.msjSunucuKapali));
            serverClosedDialog.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            })
                    .show();

        }

    }

    /**
     * Cancelling the timer stops its onFinish from restarting an activity that is already being
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (calistirici != null)
            calistirici.cancel();
        super.onDestroy();
    }

    private void findViews() {
        emailInput = findViewById(R.id.etUyeGirisPosta);
        passwordInput = findViewById(R.id.etUyeGirisSifre);
        formLayout = findViewById(R.id.llyUyeGirisForm);
        countdownLayout = findViewById(R.id.llyUyeGirisSayac);
        countdownText = findViewById(R.id.tvUyeGirisSayac);
    }

    /**
     * Any name other than "sayac" shows the form, so "form" and unknown names behave the same.
     */
    private void showPanel(String panelIsmi) {
        if (panelIsmi.equals("form")) {
            formLayout.setVisibility(View.VISIBLE);
            countdownLayout.setVisibility(View.GONE);
        } else if (panelIsmi.equals("sayac")) {
            formLayout.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.VISIBLE);
        } else {
            formLayout.setVisibility(View.VISIBLE);
            countdownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the countdown panel and drives a one-second timer over kalanSure milliseconds. Values
     * of 1 or less return before the panel changes, so the current panel stays. With _durum false
     * the timer is built and cancelled without starting, yet the countdown panel still appears.
     */
    private void startCountdown(boolean _durum, Long kalanSure) {
        try {
            if (kalanSure<=1) {
                return;
            }

            final int aralik = 1000;
            showPanel("sayac");

            calistirici = new CountDownTimer(kalanSure, aralik) {
                @Override
                public void onFinish() {
                    restartActivity();
                }

                @Override
                public void onTick(long kalanZaman) {
                    // Example: kalanZaman 125000 gives 125000/60000 = 2 minutes and 125000/1000 %
                    // 60 = 5 seconds, shown as "2 dk 5 sn".
                    int dakika = 0, saniye = 0;

                    if (kalanZaman > 0) {
                        dakika = (int) (kalanZaman / (60 * 1000)) % 60;
                        saniye = (int) (kalanZaman / 1000) % 60;
                    }


                    countdownText.setText(dakika + " dk " + saniye + " sn ");
                }
            };

            //true ise calistir false ise durdur
            if (_durum) {
                calistirici.start();
            } else {
                calistirici.cancel();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads what the login request and lockout check need. A remaining lockout from an earlier
     * session resumes the countdown, so restarting the app does not shorten the wait.
     */
    private void loadSettings() {
        token = preferences.getString(context, getString(R.string.shChzToken));
        ipAddress = preferences.getString(context, getString(R.string.shIpAdres));
        blockTime = preferences.getString(context, getString(R.string.shHataliGirisZamani));
        if (getRemainingBlockTime() > 0) {
            startCountdown(true, Long.valueOf(getRemainingBlockTime()));
        } else {
            showPanel("form");
        }

    }

    /**
     * Returns the milliseconds left in the lockout, or 0 when none remains. Example: blockTime T
     * and now T+600000 give T+1800000 − (T+600000) = 1200000 ms, which displays as 20 dk 0 sn. An
     * empty value counts as "0", which leaves nothing remaining. A value that fails to parse is
     * caught and also yields 0.
     */
    private int getRemainingBlockTime() {
        int remainingBlockTime=0;
        Long currentTime, blockEndTime, remainingTime;

        try {
            if (TextUtils.isEmpty(blockTime)) blockTime="0";
            currentTime = new Date().getTime();
            blockEndTime = Long.parseLong(blockTime) + blockDurationMs;
            remainingTime = blockEndTime - currentTime;

            if (remainingTime > 0)
                remainingBlockTime = (int) (long) remainingTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.w("BilginlerDiyarı", "blokeDurum: kalan süre -> " + remainingBlockTime);

        return remainingBlockTime;
    }

    /**
     * Finishing and relaunching with the same intent creates a fresh instance. It rereads
     * preferences and, with the lockout now over, shows the form with the failure counter back at
     * zero.
     */
    private void restartActivity() {
        finish();
        startActivity(getIntent());
    }

    /**
     * Handles the submit, register and password buttons by view id. Each disables its button for
     * one second against repeat taps, then applies the same lockout check before its own action.
     */
    public void btnClickUyeGiris(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.btnUyeGirisGonder:
                Button btnUyeGirisGonder = findViewById(R.id.btnUyeGirisGonder);
                uiHelper.disableButtonTemporarily(btnUyeGirisGonder, 1000);

                // A rejected login raises failedAttempts, so after three rejections this branch
                // runs on the fourth press. It persists the start time and shows the full
                // 30-minute countdown, and the submit is not sent.
                if (failedAttempts > 2) {
                    failedAttempts = 0;
                    blockTime = "" + new Date().getTime();

                    preferences.setString(context, getString(R.string.shHataliGirisZamani), blockTime);
                    startCountdown(true, Long.valueOf(getRemainingBlockTime()));
                    return;

                }

                // The email is lowercased, whatever the device's language, before validation and
                // sending. The password is sent as typed.
                String eposta = emailInput.getText().toString().toLowerCase(Locale.ENGLISH);
                String sifre = passwordInput.getText().toString();

                if (TextUtils.isEmpty(eposta)) {
                    emailInput.requestFocus();
                    uiHelper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtEPostaAdresi)), Toast.LENGTH_SHORT);
                    return;
                }

                if (TextUtils.isEmpty(sifre)) {
                    passwordInput.requestFocus();
                    uiHelper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtSifre)), Toast.LENGTH_SHORT);
                    return;
                }

                // The password must be 2 to 12 characters inclusive; the email is checked only for
                // being non-empty.
                if (!(sifre.length() >= 2 && sifre.length() <= 12)) {
                    passwordInput.requestFocus();
                    uiHelper.showToast(context,getString(R.string.msjAlanKarakterHatali,getString(R.string.txtSifre)), Toast.LENGTH_SHORT);
                    return;
                }

                login(eposta, sifre);
                break;

            case R.id.btnUyeGirisKayit:
                Button btnUyeGirisKayit = findViewById(R.id.btnUyeGirisKayit);
                uiHelper.disableButtonTemporarily(btnUyeGirisKayit, 1000);


                // Going to registration is also blocked once three failures have been counted, so
                // the lockout cannot be sidestepped through this button.
                if (failedAttempts > 2) {
                    failedAttempts = 0;
                    blockTime = "" + new Date().getTime();
                    preferences.setString(context, getString(R.string.shHataliGirisZamani), blockTime);
                    startCountdown(true, Long.valueOf(getRemainingBlockTime()));
                    return;
                }

                // This screen is finished after launching registration, so back from there does
                // not return to it.
                intent = new Intent(context, SyfUyeKayit.class);
                startActivity(intent);
                finish();
                break;

            case R.id.btnUyeGirisSifre:
                Button btnUyeGirisSifre = findViewById(R.id.btnUyeGirisSifre);
                uiHelper.disableButtonTemporarily(btnUyeGirisSifre, 1000);

                // Same lockout check as the other two buttons, applied before opening the password
                // screen.
                if (failedAttempts > 2) {
                    failedAttempts = 0;
                    blockTime = "" + new Date().getTime();
                    preferences.setString(context, getString(R.string.shHataliGirisZamani), blockTime);
                    startCountdown(true, Long.valueOf(getRemainingBlockTime()));
                    return;
                }

                intent = new Intent(context, SyfUyeSifre.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Posts the token, IP address, email and password as form fields to the API URL plus the login
     * method path. A progress dialog stays open until a response or error arrives.
     */
    private void login(final String eposta, final String sifre) {
        progressDialog = uiHelper.createProgressDialog(context, getString(R.string.msjBilgiKontrolEdiliyor));
        progressDialog.show();
        String url = apiUrl + getString(R.string.mtdUyeGiris);
        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRoot = new JSONObject(response);

                    try {
                        // Only stt == 1 counts as success; any other value shows the server's msj
                        // text and adds one to failedAttempts. Network errors go to the error
                        // listener and are not counted.
                        if (jsonRoot.getInt("stt") == 1) {
                            JSONArray jsonArray = jsonRoot.getJSONArray("data");

                            // Each entry is handled on its own: an entry with a bad reference
                            // shows an error dialog, yet later valid entries can still be stored.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String uyeRef = jsonArray.getJSONObject(i).getString("uyeRef");

                                // A member reference is accepted only if it is exactly 20
                                // characters long. Each valid one is stored and opens member
                                // selection, so with several the last one stays stored.
                                if (TextUtils.isEmpty(uyeRef) || !(uyeRef.length() == 20)) {
                                    uiHelper.showAlertDialog(context,getString(R.string.uyrBilgiMesaji),getString(R.string.msjHataOlustu),"bilgi");
                                } else {
                                    preferences.setString(context, getString(R.string.shRefKod), uyeRef);
                                    uiHelper.showToast(context, getString(R.string.msjIslemBasarili), Toast.LENGTH_SHORT);
                                    startActivity(new Intent(context, SyfUyeSecim.class));
                                    finish();
                                }
                            }
                        } else {
                            String msj = jsonRoot.getString("msj");
                            uiHelper.showAlertDialog(context,getString(R.string.uyrUyari),msj,"uyari");

                            failedAttempts += 1;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Runs after both catch blocks, so the progress dialog closes even when the
                // response could not be parsed.
                progressDialog.dismiss();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        uiHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("tkn", token);
                params.put("ip", ipAddress);
                params.put("pst", eposta);
                params.put("sfr", sifre);

                return params;
            }
        };

        // The helper gets the progress dialog and request before the request is queued.
        uiHelper.showTimeoutAlert(context, progressDialog, request);
        RequestManager.getInstance(context).addToRequestQueue(request);

    }
}
