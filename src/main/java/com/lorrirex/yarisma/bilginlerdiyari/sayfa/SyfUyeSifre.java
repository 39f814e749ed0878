/*
 * Runs a password recovery screen in three steps. The user enters name, e-mail and age, and the
 * server answers with a security question and a member number. The answer to that question is then
 * sent back, and the returned password is shown on screen. onCreate chooses test or live server
 * addresses, checks the server can be reached, then binds the views and calls initialize, which
 * reads the token, IP and last lockout time from preferences. Both requests share failCount; once
 * three server rejections have piled up, the next submit press stores the current time and locks
 * the screen behind a 30-minute countdown that restarts the activity when it ends. Every exit goes
 * through showAdOrLogin, which shows a loaded interstitial first and opens the login screen once
 * it closes.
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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
 * btnClikUyeSifre dispatches on the clicked view's id, and showLayout switches between the form,
 * question, password and countdown panels so that one of them is visible at a time.
 */
public class SyfUyeSifre extends AppCompatActivity {

    // Arayüz nesneleri
    private TextInputEditText nameInput;
    private TextInputEditText emailInput;
    private TextInputEditText ageInput;
    private TextInputEditText answerInput;
    private TextView questionView;
    private TextView passwordView;
    private TextView countdownView;
    /**
     * Counts server rejections from either request since this instance was created; it is not
     * saved, so restarting the activity sets it back to zero, while blockTime survives in
     * preferences.
     */
    private int failCount = 0;              // hataliGirisSayisi
    /**
     * Epoch milliseconds, as a string, of the moment the lockout began; "0" or an empty value
     * means no lockout, because 0 plus blockDuration is long past.
     */
    private String blockTime = "0";         // hatalı giriş zamanı
    /**
     * Lockout length in milliseconds: 1000 * 60 * 30 = 1,800,000, which fits in an int, so
     * getRemainingBlockTime can return its result as an int.
     */
    private int blockDuration = 1000 * 60 * 30; // 30 dakika için blokeSure = 1800000

    // Pencereler
    private LinearLayout generalLayout;
    private LinearLayout questionLayout;
    private LinearLayout passwordLayout;
    private LinearLayout countdownLayout;
    private ProgressDialog generalProgress;
    private ProgressDialog answerProgress;
    private AlertDialog.Builder serverClosedDialogBuilder;      // ebkSunucuKapalı
    private AlertDialog.Builder infoDialogBuilder;              // ebHataliGirisUyari
    private AlertDialog.Builder errorDialogBuilder;
    /**
     * Bound at construction to the activity itself and passed to every dialog, preference and
     * request helper call.
     */
    private Context context = SyfUyeSifre.this; // pencere

    // Sınıf nesneleri
    private DialogUtil uiHelper = new DialogUtil();
    private PreferenceHelper prefsManager = new PreferenceHelper();

    // Diğer
    private InterstitialAd interstitialAd;               // reklamGoster
    /**
     * Only used by the reachability check in onCreate; both recovery requests are built on
     * mobileServerUrl instead.
     */
    private String serverUrl;                            // sunucuURL
    private String mobileServerUrl;                      // mobilSunucuURL
    /**
     * Ad unit id for the interstitial, taken from a string resource in test mode and from
     * preferences otherwise.
     */
    private String adRedirectCode;                       // reklamGecisKodu
    private String ipAddress;                            // IP adresi
    private String authToken;                            // jetondegeri
    /**
     * Stays unset until a successful profile request stores the member number returned with the
     * question; the answer request sends it as uno.
     */
    private String memberNo;                             // uyeNo
    private String appCode = "";                         // uygulamaKodu
    /**
     * Set in initialize; this and appCode must both be non-empty for the screen to go past the
     * error dialog.
     */
    private String appVersion = "";                      // uygulamaVersiyon
    private StringRequest generalRequest;     // Tüm gerekli bilgilerden ilk şifreyi almak için kullanılacak *
    private StringRequest answerRequest;      // Soru sorulduktan sonra gelen cevabı kontrol için kullanılacak *
    private CountDownTimer countdownTimer;    // Bloke geri sayımı, sayfa kapanınca durdurulur

    /**
     * Sends the typed security answer together with the IP, token and member number from the
     * previous step, and on a status of 1 shows the returned password in the password panel. A
     * rejection shows the server's msj text and raises failCount; a network error only shows a
     * toast and does not count as a failure.
     */
    private void requestPasswordByAnswer (final String answer) {
        // İnternetten şifre sorgulama - cevap
        answerProgress = uiHelper.createProgressDialog(context, getString(R.string.msjBilgiKontrolEdiliyor));
        answerProgress.show();

        // URL
        String answerUrl = mobileServerUrl + getString(R.string.mtdUyeYeniSifreCevap);

        // İnternet sorgulama görevi
        answerRequest = new StringRequest(Request.Method.POST,
                answerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Sunucudan gelen yanıt

                        try {
                            // JSON objesi oluştur
                            JSONObject jso = new JSONObject(response);

                            // Any stt value other than 1 is treated as a rejection. With an empty
                            // data array nothing is shown. With several rows, each row is handled
                            // in turn, so the last one decides what stays on screen.
                            try {
                                // JSON dizisi oluştur
                                if (jso.getInt("stt") == 1) {
                                    // Başarı kodu geldiğinde değerleri ayrıştır
                                    JSONArray ja = jso.getJSONArray("data");

                                    // Satırları oku
                                    for (int i = 0; i < ja.length(); i++) {
                                        // Alanları oku
                                        String password = ja.getJSONObject(i).getString("sfr");

                                        // A password shorter than two characters is not shown; a
                                        // generic error dialog appears instead. For example "7"
                                        // fails this test while "ab" passes.
                                        if (!TextUtils.isEmpty(password) && password.length() > 1) {
                                            // Şifreyi göster
                                            passwordView.setText(password);
                                            showLayout("sifre");
                                        }
                                        else {
                                            uiHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjHataOlustu), "bilgi");
                                        }
                                    }
                                }
                                else {
                                    String message = jso.getString("msj");
                                    uiHelper.showAlertDialog(context, getString(R.string.uyrUyari), message, "uyari");
                                    // The count is only checked on the next submit press, so the
                                    // third rejection still shows its message before the lockout
                                    // starts.
                                    failCount++;
                                }
                            }
                            catch (JSONException e) {
                                // Missing keys or a malformed body are only logged; the progress
                                // dialog is still closed because the dismiss call sits after both
                                // try blocks.
                                e.printStackTrace();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Yükleme penceresini kapatalım
                        answerProgress.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dönüş anında bir hata olursa
                        uiHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                        // The success listener never runs after a failed connection, so the dialog
                        // has to be closed here as well.
                        answerProgress.dismiss();
                    }
                }) {
            // Volley calls getParams when it builds the POST body, so the fields below are read at
            // send time, not when the request is created.
            @Override
            protected Map<String,String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();

                // POST değerlerini ekleyelim
                params.put("ip", ipAddress);                // * ipadres
                params.put("tkn", authToken);               // * jeton
                params.put("uno", memberNo);                // * üye no
                params.put("cvp", answer);  // * cevap

                return params;
            }
        };

        // İnternet yoksa zaman aşımı olacak
        uiHelper.showTimeoutAlert(context, answerProgress, answerRequest);

        // İnternet sorgulama görevini başlat
        RequestManager.getInstance(context).addToRequestQueue(answerRequest);
    }

    /**
     * First step of the recovery. It posts the name, e-mail and age together with the IP, token,
     * app name and version. It expects a data row holding soru and uyeNo. On success the question
     * panel opens with the answer field focused; a rejection shows msj and raises failCount.
     */
    private void requestPasswordByProfile (final String name, final String mail, final String age) {
        // İnternetten şifre sorgulama - genel
        generalProgress = uiHelper.createProgressDialog(context, getString(R.string.msjBilgiKontrolEdiliyor));
        generalProgress.show();

        // URL
        String generalUrl = mobileServerUrl + getString(R.string.mtdUyeYeniSifreGenel);

        // İnternet sorgulma görevi
        generalRequest = new StringRequest(Request.Method.POST,
                generalUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Sunucudan gelen yanıt

                        try {
                            // JSON objesi oluştur
                            JSONObject jso = new JSONObject(response);

                            try {
                                // JSON dizisi oluştur
                                if (jso.getInt("stt") == 1) {
                                    // Başarı kodu geldiğinde değerleri ayrıştır
                                    JSONArray ja = jso.getJSONArray("data");

                                    // Satırları oku
                                    for (int i = 0; i < ja.length(); i++) {
                                        // Alanları oku
                                        String question = ja.getJSONObject(i).getString("soru");
                                        String memberNumber = ja.getJSONObject(i).getString("uyeNo");

                                        // Both values must be present, and the question at least
                                        // two characters long, before the screen moves on;
                                        // otherwise a generic error dialog is shown and the form
                                        // stays visible.
                                        if (!TextUtils.isEmpty(question) && question.length() > 1 && memberNumber.length() > 0) {
                                            // Soruyu göster
                                            questionView.setText(question);

                                            // Üye numarası belli olduktan sonra kaydedilmesi gerekiyor
                                            memberNo = memberNumber;

                                            // memberNo is stored just before this switch, so the
                                            // later answer request has a member number to send as
                                            // uno.
                                            showLayout("soru");

                                            // Cevap için metin kutusu açılsın
                                            answerInput.requestFocus();
                                        }
                                        else {
                                            uiHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjHataOlustu), "bilgi");
                                        }
                                    }
                                }
                                else {
                                    String message = jso.getString("msj");
                                    uiHelper.showAlertDialog(context, getString(R.string.uyrUyari), message, "uyari");
                                    // Shares failCount with the answer request, so rejections from
                                    // both steps add up toward the same lockout.
                                    failCount++;
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Yükleme penceresini kapatalım
                        generalProgress.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dönüş anında bir hata olursa
                        uiHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                        generalProgress.dismiss();
                    }
                }) {
            @Override
            protected Map<String,String> getParams() {
                // The name and e-mail arrive lower-cased and trimmed from btnClikUyeSifre, and the
                // age is sent as trimmed text without any number check.
                HashMap<String, String> params = new HashMap<String, String>();

                // POST değerlerini ekleyelim
                params.put("ip", ipAddress);                // * ipadres
                params.put("tkn", authToken);               // * jeton
                params.put("uyg", appCode);      // * uygulamaKodu
                params.put("ver", appVersion);  // * versiyon
                params.put("adi", name);        // * adi
                params.put("pst", mail);        // * posta
                params.put("yas", age);         // * yas

                return params;
            }
        };

        // İnternet yoksa zaman aşımı olacak
        uiHelper.showTimeoutAlert(context, generalProgress, generalRequest);

        // İnternet sorgulama görevini başlat
        RequestManager.getInstance(context).addToRequestQueue(generalRequest);
    }

    /**
     * Shows the countdown panel and runs a timer for the given milliseconds, ticking once per
     * second; when it ends the activity restarts and the remaining time is worked out again from
     * the stored blockTime. A duration of 1 ms or less does nothing, so the current panel stays as
     * it was. With isStart false the timer is built and cancelled without ever running. A null
     * duration throws on unboxing and is only logged by the catch.
     */
    private void startCountdown(boolean isStart, Long duration) {
        // Geriye doğru süre saymaya başlatmak ve bitince giriş sayfasını açalım

        try {
            // Süre varsa saymaya başlat
            if (duration > 1L) {
                // Geri sayım sayacını göster
                showLayout("sayac");

                // Geri sayım başladı
                countdownTimer = new CountDownTimer(duration, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Kalan süre bilgisini alalım
                        int minutes = 0;
                        int seconds = 0;

                        // Süre yeterli ise
                        if (millisUntilFinished > 0L) {
                            // Example: 1,799,500 ms left gives 1,799,500 / 60,000 = 29 minutes and
                            // 1,799 % 60 = 59 seconds, shown as "29 dk 59 sn"; the % 60 on minutes
                            // only changes durations above an hour.
                            minutes = (int)(millisUntilFinished / (60 * 1000)) % 60;
                            seconds = (int)(millisUntilFinished / 1000) % 60;
                        }

                        String countdown = minutes + " dk " + seconds + " sn ";
                        countdownView.setText(countdown);
                    }

                    // Restarting makes initialize read blockTime from preferences again; once no
                    // time is left, it shows the form with failCount back at zero.
                    @Override
                    public void onFinish() {
                        // Süre dolunca önceki ekrana dönelim (aktiviteyi tekrar çağıralım)
                        restartActivity();
                    }

                };

                if (isStart) {
                    // Sayacı çalıştır
                    countdownTimer.start();
                }
                else {
                    // Sayacı iptal et
                    countdownTimer.cancel();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the panel named by the key. "sayac" hides the other three and returns early so the
     * countdown panel stays visible. Every other key hides the countdown panel at the end, and an
     * unknown key falls back to the form like "bilgi".
     */
    private void showLayout(String which) {
        // Hangi penceri gösterilecek

        if (which.equals("bilgi")) {
            generalLayout.setVisibility(View.VISIBLE);
            questionLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
        }
        else if (which.equals("soru")) {
            generalLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
        }
        else if (which.equals("sifre")) {
            generalLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
        }
        else if (which.equals("sayac")) {
            generalLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.VISIBLE);
            return;
        }
        else {
            generalLayout.setVisibility(View.VISIBLE);
            questionLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
        }
        countdownLayout.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView and before initialize or showLayout, which use these fields;
     * when the server is unreachable it is never called and the fields stay null.
     */
    private void bindViews() {
        // Cihaz üzerindeki nesneleri eşleştir
        generalLayout = (LinearLayout) findViewById(R.id.llyUyeSifreGenel);
        questionLayout = (LinearLayout)findViewById(R.id.llyUyeSifreSoru);
        passwordLayout = (LinearLayout)findViewById(R.id.llyUyeSifreSifre);
        countdownLayout = (LinearLayout)findViewById(R.id.llyUyeSifreSayac);
        nameInput = (TextInputEditText)findViewById(R.id.etUyeSifreAdi);
        emailInput = (TextInputEditText)findViewById(R.id.etUyeSifrePosta);
        ageInput = (TextInputEditText)findViewById(R.id.etUyeSifreYas);
        answerInput = (TextInputEditText)findViewById(R.id.etUyeSifreCevap);
        questionView = (TextView)findViewById(R.id.tvUyeSifreSoru);
        passwordView = (TextView)findViewById(R.id.tvUyeSifreSifre);
        countdownView = (TextView)findViewById(R.id.tvUyeSifreSayac);
    }

    /**
     * Always shows the lockout warning dialog first, then reads the token, IP and lockout time.
     * With all four required values present it prepares the interstitial and either resumes a
     * running lockout or shows the form. Otherwise it offers to retry by restarting or to leave
     * through showAdOrLogin.
     */
    private void initialize() {
        // İlklendirme işlemleri - ayarlamaları yapalım

        // Önce uyarı verelim
        infoDialogBuilder = new AlertDialog.Builder(context);
        infoDialogBuilder.setCancelable(false);
        infoDialogBuilder.setTitle(getString(R.string.btnUyari));
        infoDialogBuilder.setMessage(getResources().getString(R.string.uyrParolaBilgiHataliGiris));

        infoDialogBuilder.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();


        // Ayarları yükleyelim
        authToken = prefsManager.getString(context, getString(R.string.shChzToken));
        ipAddress = prefsManager.getString(context, getString(R.string.shIpAdres));
        blockTime = prefsManager.getString(context, getString(R.string.shHataliGirisZamani));
        appCode = getString(R.string.app_name);
        appVersion = "2.0";


        // Uygulamanın çalışması için gerekli ayarlar varsa
        if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(ipAddress) &&
                !TextUtils.isEmpty(appCode) && !TextUtils.isEmpty(appVersion)) {

            // Reklamı yükleyelim
            try {
                // Any exception during ad setup is only logged, so an ad problem does not stop the
                // form from loading; an ad that never loads is handled by showAdOrLogin going
                // straight to login.
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(adRedirectCode);
                loadAd();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Süre doluysa süreyi hesaplayalım
            if (getRemainingBlockTime() > 0) {
                // Bakalım kaç dakika takıldık
                startCountdown(true, (long)getRemainingBlockTime());
            }
            else {
                // Bilgi penceresi gösterilsin
                showLayout("bilgi");
            }
        }
        // Gerekli bilgiler yoksa devam etme
        else {
            errorDialogBuilder = new AlertDialog.Builder(context);
            errorDialogBuilder.setCancelable(false);
            errorDialogBuilder.setTitle(getString(R.string.btnUyari));
            errorDialogBuilder.setMessage(getResources().getString(R.string.msjHataOlustu));

            errorDialogBuilder.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showAdOrLogin();
                }
            }).setPositiveButton(getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    restartActivity();
                }
            }).show();
        }
    }

    /**
     * Returns the milliseconds left until blockTime + blockDuration, or 0 once that moment has
     * passed. Example: blockTime "1000000" and a current time of 1,600,000 give waitUntil
     * 2,800,000 and a result of 1,200,000, which is 20 minutes. A value that is not a number makes
     * parseLong throw; the error is logged and 0 is returned, so no lockout applies.
     */
    private int getRemainingBlockTime() {
        // Üyenin beklemesi gereken süreyi bulalım

        int duration = 0;

        try {
            // An empty stored value, as on a first run, becomes "0" so parseLong succeeds and the
            // result is 0.
            if (TextUtils.isEmpty(blockTime)) {
                blockTime = "0";
            }

            // Geçmiş süreyi milisaniye cinsinden al
            long current = new Date().getTime();

            // Gerekli bekleme süresi
            long waitUntil = Long.parseLong(blockTime) + blockDuration;

            if (waitUntil - current > 0) {
                // When blockTime is not later than the current time, the difference is at most
                // blockDuration, so the cast stays within int range.
                duration = (int) (waitUntil - current);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Log.w("BilginlerDiyarı", "blokeDurum: kalan süre -> " + duration);
        return duration;
    }

    /**
     * Finishing and relaunching with the same intent gives a fresh instance: failCount, memberNo
     * and the panels start over, while preference values are read again.
     */
    private void restartActivity() {
        finish();
        Intent intent = getIntent();
        startActivity(intent);
    }

    /**
     * Calling super.onBackPressed skips this class's override, which would route through
     * showAdOrLogin again. finish then closes this screen after the login screen has been started.
     */
    private void goToLogin() {
        // Bir önceki sayfaya dönelim *
        startActivity(new Intent(context, SyfUyeGiris.class));
        super.onBackPressed();
        finish();
    }

    /**
     * In test mode the request names a test device from resources. The listener sends the user to
     * login when the ad is closed, so showAdOrLogin needs no other exit path after show.
     */
    public void loadAd() {
        // Reklamı yükleyelim ve kapanınca bir önceki ekrana dönelim

        // Emülatör çalışması için reklam
        if (getString(R.string.ayrUygDrm).equals("test")) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        }
        else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // İlgilendiğimiz olayın kodlarını ekleyelim
        interstitialAd.setAdListener(new AdListener() {
            // Reklam kapandığında kullanıcı ekranına dönelim
            @Override
            public void onAdClosed() {
                goToLogin();
            }
        });
    }

    /**
     * Common exit for back presses, close buttons and the error dialog. A loaded ad is shown and
     * its close leads to goToLogin; a null or not yet loaded ad leads there at once.
     */
    public void showAdOrLogin() {
        // Reklam varsa göster yoksa giriş sayfasına dön

        // Reklamı yüklediysek ve yüklenmişse
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // Reklam yoksa veya yüklenmemişse giriş sayfasına dönelim
        else {
            goToLogin();
        }
    }

    /**
     * Handles the screen buttons by view id. Both submit buttons are briefly disabled through the
     * helper and check the lockout before reading any input, so after three rejections even an
     * empty form starts the countdown.
     */
    public void btnClikUyeSifre(View view) {
        // Form - düğme tıklama işlemleri

        Button button;
        String name;
        String mail;
        String age;
        String answer;

        // Düğmeleri kontrol edelim
        switch (view.getId()) {
            case R.id.btnUyeSifreDogrula:
                button = (Button) findViewById(R.id.btnUyeSifreDogrula);
                uiHelper.disableButtonTemporarily(button, 1000);

                // Size uygun yeni şifre bulunamadı ise (3 defa hatalı giriş olursa)
                if (failCount > 2) {
                    // Sayacı sıfırla
                    failCount = 0;

                    // Gerekli süreyi bekletelim
                    blockTime = "" + (new Date().getTime());
                    // Saving the start time lets the lockout survive a restart, because initialize
                    // reads it back through getRemainingBlockTime; right after saving, about
                    // 1,800,000 ms remain.
                    prefsManager.setString(context, getString(R.string.shHataliGirisZamani), blockTime);

                    startCountdown(true, (long)getRemainingBlockTime());
                    return;
                }

                // Bilgileri alalım
                name = nameInput.getText().toString().toLowerCase().trim();
                // Only the e-mail is lower-cased with Locale.ENGLISH; the name and the answer use
                // the device's default locale.
                mail = emailInput.getText().toString().toLowerCase(Locale.ENGLISH).trim();
                age = ageInput.getText().toString().trim();

                // Alanların doluluğunu kontrol edelim
                if (TextUtils.isEmpty(name)) {
                    // Fields are checked in the order name, e-mail, age; the first empty one gets
                    // a toast and the focus, and nothing is sent.
                    uiHelper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtAdiRumuz)), Toast.LENGTH_SHORT);
                    nameInput.requestFocus();
                    return;
                }
                else if (TextUtils.isEmpty(mail)) {
                    uiHelper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtEPosta)), Toast.LENGTH_SHORT);
                    emailInput.requestFocus();
                    return;
                }
                else if (TextUtils.isEmpty(age)) {
                    uiHelper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtYas)), Toast.LENGTH_SHORT);
                    ageInput.requestFocus();
                    return;
                }

                // İnternete bağlan ve şifre sor
                requestPasswordByProfile(name, mail, age);

                break;

            case R.id.btnUyeSifreGonder:
                button = (Button) findViewById(R.id.btnUyeSifreGonder);
                uiHelper.disableButtonTemporarily(button, 1000);

                // Size uygun yeni şifre bulunamadı ise (3 defa hatalı giriş olursa)
                if (failCount > 2) {
                    // Sayacı sıfırla
                    failCount = 0;

                    // Gerekli süreyi bekletelim
                    blockTime = "" + (new Date().getTime());
                    prefsManager.setString(context, getString(R.string.shHataliGirisZamani), blockTime);

                    // Same lockout start as the verify button, so either submit button can trigger
                    // it.
                    startCountdown(true, (long)getRemainingBlockTime());
                    return;
                }

                // Bilgileri alalım
                answer = answerInput.getText().toString().toLowerCase().trim();

                // Alanların doluluğunu kontrol edelim
                if (TextUtils.isEmpty(answer)) {
                    // An empty answer is never sent; the toast names the answer field and focus
                    // returns to it.
                    uiHelper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtGizliCevap)), Toast.LENGTH_SHORT);
                    answerInput.requestFocus();
                    return;
                }

                // İnternete bağlan ve şifre sor
                requestPasswordByAnswer(answer);

                break;

            // Both close buttons go through onBackPressed, so they show the ad or go to login just
            // like the back key.
            case R.id.btnUyeSifreKapat:
            case R.id.btnUyeSifreKapat2:
                // İşlemi bitirelim
                onBackPressed();
                break;
        }

    }

    /**
     * Replaces the default back behaviour, so the back key never simply pops this screen;
     * goToLogin reaches the default through super.
     */
    @Override
    public void onBackPressed() {
        // Geri düğmesine basınca reklamı gösterebilir ya da
        // doğrudan önceki sayfayı gösterecek şekilde dönelim
        showAdOrLogin();
    }

    /**
     * Cancelling here stops a running countdown from calling restartActivity after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        // Sayfa kapanınca geri sayım durdurulsun
        if (countdownTimer != null)
            countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Oluşturmada çalışacak işlemler

        super.onCreate(savedInstanceState);

        // The title feature request has to come before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_uye_sifre);

        // Sunucu bağlantısı belirlenir
        if (getString(R.string.ayrUygDrm).equals("test")) {
            // The build mode string picks test or live addresses and where the ad unit id comes
            // from; mobileServerUrl is the base for both recovery requests.
            serverUrl = prefsManager.getString(context, getString(R.string.shUrlTest));
            mobileServerUrl = prefsManager.getString(context, getString(R.string.shUrlTestMobil));
            adRedirectCode = getString(R.string.reklamGecisKodu);
        }
        else {
            serverUrl = prefsManager.getString(context, getString(R.string.shUrl));
            mobileServerUrl = prefsManager.getString(context, getString(R.string.shUrlMobil));
            adRedirectCode = prefsManager.getString(context, getString(R.string.shRGec));
        }


        Log.w("BilginlerDiyarı", "onCreate: Üye Şifre");

        // Sunucuya erişilebiliyor mu bakalım
        if (uiHelper.isUrlReachable(serverUrl)) {

            // Dışarıda bekleyen sınıf nesnelerini eşleştir
            bindViews();

            // Ana formu yüklemeye başla
            initialize();
        }
        else {
            // Önce uyarı verelim
            serverClosedDialogBuilder = new AlertDialog.Builder(context);
            // When the server cannot be reached, the views are never bound and initialize never
            // runs; the only way on is this dialog, which closes the activity.
            serverClosedDialogBuilder.setCancelable(false);
            serverClosedDialogBuilder.setTitle(getString(R.string.btnUyari));
            serverClosedDialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));

            serverClosedDialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sayfayı kapatalım
                    dialog.dismiss();
                    // A plain finish here, unlike the other exits, leaves without the ad or the
                    // login screen.
                    SyfUyeSifre.this.finish();
                }
            }).show();
        }

    }
}
