/*
 * Gates entry to a contest: it checks the stored member and contest data, asks the server whether
 * the contest can be entered now, and then shows a countdown, offers a paid entry, or downloads
 * the questions into the local database. onCreate picks the web and API base URLs, loadPreferences
 * prepares the database and reads the saved ids, and checkYarismaDurum posts them to the server.
 * When the server answers stt 1 with msj "0", createQuestions stores the contest and its questions
 * and writes the new competition id into preferences. Meanwhile showWaitDialog and waitForYarisma
 * poll that preference until it is positive and then open SyfYarismaGiris. Ad and payment screens
 * run as child activities whose results return through onActivityResult, and restartActivity
 * re-enters the whole flow from onCreate.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state for one pass through the contest check; most fields are filled in onCreate and
 * loadPreferences and then read by the getParams overrides of the requests.
 */
public class SyfYarismaGecis extends AppCompatActivity {

    /**
     * The activity itself as Context, used for dialogs, intents, preferences and the request queue
     * throughout.
     */
    private Context context = this;
    /**
     * yuklemeDialog is the progress shown while the entry-right request runs; beklemeDialog is
     * replaced on every waitForYarisma call and dismissed by the poll that call scheduled.
     */
    private ProgressDialog yuklemeDialog, beklemeDialog;
    private DialogUtil uiHelper = new DialogUtil();
    private AlertDialog.Builder gecikmeDialog, anasayfaDialog, uyeSecimDialog, sunucuKapaliDialog, odemeDialog;

    private CompetitionDatabaseHelper dbHelper;
    private PreferenceHelper prefs = new PreferenceHelper();
    private TextView kalanSureText, tarihText, mesajUyariText;
    private Button yenileButton;
    private LinearLayout zamanLayout, mesajLayout;
    private CountDownTimer countDownTimer;

    /**
     * checkUrl is the site base used for the reachability check and as the prefix of question
     * image paths; apiBaseUrl prefixes every API method name taken from string resources. The
     * other values come from preferences and are sent as POST parameters.
     */
    private String checkUrl, apiBaseUrl, refKod, token, ipAdres, yarismaTurNo, yarismaNo, yarismaAdi, katNo;
    private String uyeNo, uyeSeviyeNo, uyeBolgeNo, uyeSehirNo, uyeIlceNo;

    /**
     * Each request is kept in a field so the next call of the same method can hand the previous
     * one to cancelAfter before the field is replaced.
     */
    private StringRequest bilgiKontrolRequest, soruOlusturRequest, hakEkleRequest;
    // Request codes for startActivityForResult
    private int REQUEST_ODEME = 100, REQUEST_REKLAM = 101, REQUEST_CODE_102 = 102, REQUEST_CODE_103 = 103, REQUEST_CODE_104 = 104, REQUEST_CODE_105 = 105;

    /**
     * sorularOlusturulacak must be true before createQuestions sends anything; yarismaHazir turns
     * true once every question is stored, after which createQuestions does nothing for the rest of
     * this activity instance.
     */
    private boolean yarismaHazir = false, sorularOlusturulacak = false;
    /**
     * Counts scheduled polls in waitForYarisma and is set back to 0 when the delay dialog appears.
     */
    private int retryCount = 0;

    /**
     * Binds the views and hides both the countdown panel and the message panel until a server
     * answer decides which one to show.
     */
    private void initViews() {
        zamanLayout = (LinearLayout) findViewById(R.id.llyYrsGcsZaman);
        mesajLayout = (LinearLayout) findViewById(R.id.llyYrsGcsMesajUyari);
        kalanSureText = (TextView) findViewById(R.id.tvYrsGcsKalanSure);
        tarihText = (TextView) findViewById(R.id.tvYrsGcsTarih);
        mesajUyariText = (TextView) findViewById(R.id.tvYrsGcsMesajUyari);
        yenileButton = (Button) findViewById(R.id.btnYrsGcsYenile);

        zamanLayout.setVisibility(View.GONE);
        mesajLayout.setVisibility(View.GONE);
        yenileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHelper.disableButtonTemporarily(yenileButton, 1000);
                // The refresh button reruns the whole flow from onCreate, including the
                // reachability check and the database reset.
                restartActivity();
            }
        });
    }

    /**
     * Shows a full-screen two-button dialog while questions are being created: the yes button
     * opens the ad screen under the given request code, and the no button waits and then starts
     * polling. The only caller passes REQUEST_REKLAM.
     */
    private void showWaitDialog(final int request) {
        final Dialog alertDialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        alertDialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);

        ImageView iconImage = (ImageView) alertDialog.findViewById(R.id.ivAlDiaBCIcon);
        TextView alertBaslik = (TextView) alertDialog.findViewById(R.id.tvAlDiaBCBaslik);
        TextView alertMesaj = (TextView) alertDialog.findViewById(R.id.tvAlDiaBCMesaj);
        final Button btnEvet = (Button) alertDialog.findViewById(R.id.btnAlDiaBCEvet);
        final Button btnHayir = (Button) alertDialog.findViewById(R.id.btnAlDiaBCHayir);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Not cancelable, so the dialog can only be left through one of its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();

        iconImage.setImageResource(R.mipmap.icon_128px_renkli_bilgi);
        alertBaslik.setText(getString(R.string.uyrBilgiMesaji));
        // The server-down text is the default and stays only when yarismaTurNo is none of "1" to
        // "4". Type "1" gets the questions-being-prepared text; types "2", "3" and "4" share the
        // awaiting-info text; every one of these is followed by the ad notice.
        String message = getResources().getString(R.string.msjSunucuKapali);
        if (yarismaTurNo.equals("1")) {
            message = getString(R.string.msjYarismaSorulariHazirlaniyor) + "\n\n" + getString(R.string.msjBeklerkenReklamIzletecegiz);
        } else if (yarismaTurNo.equals("2")) {
            message = getString(R.string.msjYarismaBilgileriBekleniyor) + "\n\n" + getString(R.string.msjBeklerkenReklamIzletecegiz);
        } else if (yarismaTurNo.equals("3")) {
            message = getString(R.string.msjYarismaBilgileriBekleniyor) + "\n\n" + getString(R.string.msjBeklerkenReklamIzletecegiz);
        } else if (yarismaTurNo.equals("4")) {
            message = getString(R.string.msjYarismaBilgileriBekleniyor) + "\n\n" + getString(R.string.msjBeklerkenReklamIzletecegiz);
        }
        alertMesaj.setText(message);

        btnEvet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHelper.disableButtonTemporarily(btnEvet, 200);
                if (alertDialog.isShowing())
                    alertDialog.dismiss();

                // The ad result returns to onActivityResult under this code; polling starts only
                // for RESULT_OK with a positive reklam_sonucu, otherwise the screen restarts.
                startActivityForResult(new Intent(context, SyfReklamGoster.class), request);
            }
        });
        btnHayir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHelper.disableButtonTemporarily(btnHayir, 200);
                if (alertDialog.isShowing())
                    alertDialog.dismiss();

                // This local dialog shadows the yuklemeDialog field, so only the delayed runnable
                // below dismisses it.
                final ProgressDialog yuklemeDialog = uiHelper.createProgressDialog(context, getString(R.string.msjBilgiKontrolEdiliyor));
                yuklemeDialog.show();

                // "No" waits 5 s and then checks. Until the questions are stored,
                // waitForYarisma keeps polling.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yuklemeDialog.dismiss();
                        waitForYarisma();
                    }
                }, 5000);

            }
        });
    }

    /**
     * This posts the purchased count and the payment token. Only stt 1 goes on to the contest check,
     * while any other answer or a network error shows a toast and stays here.
     */
    private void addGirisHak(final int adet, final String odemeToken) {
        // The field dialog stays up until either the response handler or the error handler
        // dismisses it.
        yuklemeDialog = uiHelper.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        yuklemeDialog.show();
        String url = apiBaseUrl + getString(R.string.mtdYarismaGirisHakkiEkle);
        hakEkleRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The outer catch covers a body that is not JSON and the inner one a missing stt
                // or msj; in both cases the dismiss after the blocks still runs.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    try {
                        int durum = jsonObject.getInt("stt");
                        if (durum == 1) {
                            String message = jsonObject.getString("msj");
                            uiHelper.showToast(context, message, Toast.LENGTH_SHORT);
                            // With entry rights added, the status check is posted again; the
                            // server may now answer msj "0", which starts question creation.
                            checkYarismaDurum();
                        } else {
                            String message = jsonObject.getString("msj");
                            uiHelper.showToast(context, message, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                yuklemeDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                uiHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                yuklemeDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAdres);
                params.put("tkn", token);
                params.put("ref", refKod);
                params.put("uno", uyeNo);
                // The purchased count is sent as decimal text, so 3 becomes "3".
                params.put("hak", String.valueOf(adet));
                params.put("tok", odemeToken);
                return params;
            }
        };
        // The timeout alert is tied to this dialog and request before the request is queued.
        uiHelper.showTimeoutAlert(context, yuklemeDialog, hakEkleRequest);
        RequestManager.getInstance(context).addToRequestQueue(hakEkleRequest);
    }

    /**
     * Shows the target date and a live countdown; zaman is the remaining time from the server's
     * zmn field. An empty tarih returns early, leaving the countdown panel hidden and starting no
     * timer.
     */
    private void startCountdown(String tarih, Long zaman) {
        if (TextUtils.isEmpty(tarih))
            return;
        zamanLayout.setVisibility(View.VISIBLE);
        tarihText.setText(tarih);
        // zaman is given in seconds
        countDownTimer = new CountDownTimer(zaman * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Each unit is the whole remaining time in that unit, and the larger units are
                // stripped with modulo when printed. For 90061000 ms: gun 1, saat 25 → 1, dakika
                // 1501 → 1, saniye 90061 → 1, giving "1gün 1sa 1dk 1sn ". A unit is left out only
                // when its total is zero, so 3600000 ms gives "1sa 0dk 0sn ".
                int gun = (int) (millisUntilFinished / 86400000);
                int saat = (int) (millisUntilFinished / 3600000);
                int dakika = (int) (millisUntilFinished / 60000);
                int saniye = (int) (millisUntilFinished / 1000);
                String kalanSure = "";
                if (gun > 0)
                    kalanSure += gun + "gün ";
                if (saat > 0)
                    kalanSure += (saat % 24) + "sa ";
                if (dakika > 0)
                    kalanSure += (dakika % 60) + "dk ";
                if (saniye > 0)
                    kalanSure += (saniye % 60) + "sn ";
                kalanSureText.setText(kalanSure);
            }

            @Override
            public void onFinish() {
                // When time runs out the screen restarts, and the status check is posted again.
                restartActivity();
            }
        }.start();
    }

    /**
     * Prepares the local database and loads identity and contest values from preferences. Only
     * when all required values are present does it go on to checkYarismaDurum; otherwise a
     * non-cancelable dialog offers to leave or to retry.
     */
    private void loadPreferences() {

        dbHelper = new CompetitionDatabaseHelper(context);
        // On first run the database is created through an upgrade, afterwards the tables are reset
        if (!prefs.getBoolean(context, getString(R.string.shDBVar))) {
            // onUpgrade is called directly with versions 1 to 2 on a writable database; the flag
            // is set only after it returns, so if it throws, the next visit attempts the upgrade
            // again.
            int oldVersion = 1;
            int newVersion = 2;
            dbHelper.onUpgrade(dbHelper.getWritableDatabase(), oldVersion, newVersion);
            prefs.setBoolean(context, getString(R.string.shDBVar), true);
        } else {
            dbHelper.recreateTables();
        }

        token = prefs.getString(context, getString(R.string.shChzToken));
        ipAdres = prefs.getString(context, getString(R.string.shIpAdres));

        yarismaNo = prefs.getString(context, getString(R.string.shAktifYarismaNo));
        yarismaAdi = prefs.getString(context, getString(R.string.shAktifYarismaAdi));
        yarismaTurNo = prefs.getString(context, getString(R.string.shAktifYarismaTurNo));
        katNo = prefs.getString(context, getString(R.string.shAktifYarismaKatNo));

        uyeNo = prefs.getString(context, getString(R.string.shAktifUyeNo));
        uyeSeviyeNo = prefs.getString(context, getString(R.string.shAktifUyeSeviyeNo));
        uyeBolgeNo = prefs.getString(context, getString(R.string.shAktifUyeBolgeNo));
        uyeSehirNo = prefs.getString(context, getString(R.string.shAktifUyeSehirNo));
        uyeIlceNo = prefs.getString(context, getString(R.string.shAktifUyeIlceNo));

        // katNo is sent as ykn, so an empty value becomes "0" rather than an empty parameter.
        if (TextUtils.isEmpty(katNo))
            katNo = "0";

        // A missing token or IP address sends the user to member selection on close; retry
        // restarts this screen.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ipAdres)) {
            uyeSecimDialog = new AlertDialog.Builder(context);
            uyeSecimDialog.setCancelable(false);
            uyeSecimDialog.setTitle(getString(R.string.btnUyari));
            uyeSecimDialog.setMessage(getResources().getString(R.string.msjHataOlustu));
            uyeSecimDialog.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    startActivity(new Intent(context, SyfUyeSecim.class));
                    finish();
                }
            }).setPositiveButton(getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    restartActivity();
                }
            }).show();
        } else if (TextUtils.isEmpty(yarismaNo) || TextUtils.isEmpty(yarismaAdi) || TextUtils.isEmpty(yarismaTurNo)) {
            anasayfaDialog = new AlertDialog.Builder(context);
            anasayfaDialog.setCancelable(false);
            anasayfaDialog.setTitle(getString(R.string.btnUyari));
            anasayfaDialog.setMessage(getResources().getString(R.string.msjHataOlustu));
            anasayfaDialog.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    startActivity(new Intent(context, SyfAnasayfa.class));
                    finish();
                }
            }).setPositiveButton(getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    restartActivity();
                }
            }).show();
        } else {
            // Reached only when token, IP, contest id, name and type are all non-empty.
            checkYarismaDurum();
        }
    }

    /**
     * Offers a paid entry. The payment screen starts with extra tur "hak" under the given request
     * code, and onActivityResult turns a successful result into addGirisHak. Closing goes through
     * onBackPressed, which clears the stored competition id and returns home.
     */
    private void showPaymentDialog(final int request) {
        odemeDialog = new AlertDialog.Builder(context);
        odemeDialog.setCancelable(false);
        odemeDialog.setTitle(getString(R.string.uyrBilgiMesaji));
        odemeDialog.setMessage(getResources().getString(R.string.msjOdulluYarismaGirisUcreti));

        odemeDialog.setPositiveButton(getString(R.string.btnOdemeYap), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                startActivityForResult(new Intent(context, SyfOdemeYap.class).putExtra("tur", "hak"), request);
            }
        }).setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                onBackPressed();
            }
        }).show();
    }

    /**
     * Posts the member and contest identifiers to the info-check method and dispatches on the
     * reply. stt other than 1 shows msj as a warning; with stt 1, msj picks the branch. A network
     * error only shows a toast and leaves the screen as it is.
     */
    private void checkYarismaDurum() {
        String url = apiBaseUrl + getString(R.string.mtdYarismaBilgiKontrol);
        // Receives the request from the previous call, or null on the first call, before the field
        // is replaced.
        uiHelper.cancelAfter(bilgiKontrolRequest, 30);
        bilgiKontrolRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        int durum = jsonObject.getInt("stt");
                        if (durum == 1) {
                            String message = jsonObject.getString("msj");
                            // "bekle" and "gecti" both read trh and zmn and start the countdown;
                            // they differ only in the alert title and text.
                            if (message.equals("bekle")) {
                                String tarih = jsonObject.getString("trh");
                                Long zaman = jsonObject.getLong("zmn");
                                uiHelper.showAlertDialog(context, getString(R.string.uyrHatirlatma), getString(R.string.msjYarismaSureBekle), "bilgi");
                                startCountdown(tarih, zaman);
                            } else if (message.equals("gecti")) {
                                String tarih = jsonObject.getString("trh");
                                Long zaman = jsonObject.getLong("zmn");
                                uiHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjYarismaSureGecti), "bilgi");
                                startCountdown(tarih, zaman);
                            } else if (message.equals("para")) {
                                // Opens the payment dialog under REQUEST_ODEME, which
                                // onActivityResult recognises.
                                showPaymentDialog(REQUEST_ODEME);
                            } else if (message.equals("0")) {
                                // The flag must be set first, because createQuestions skips the
                                // request without it. The wait dialog appears at once while the
                                // request runs. Any other msj with stt 1 does nothing.
                                sorularOlusturulacak = true;
                                createQuestions();
                                showWaitDialog(REQUEST_REKLAM);
                            }
                        } else {
                            String message = jsonObject.getString("msj");
                            uiHelper.showAlertDialog(context, getString(R.string.uyrUyari), message, "uyari");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                uiHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAdres);
                params.put("tkn", token);
                params.put("ref", refKod);
                params.put("yno", yarismaNo);
                params.put("ytn", yarismaTurNo);
                params.put("ykn", katNo);
                params.put("uno", uyeNo);
                params.put("usev", uyeSeviyeNo);
                params.put("ubol", uyeBolgeNo);
                params.put("useh", uyeSehirNo);
                params.put("uilc", uyeIlceNo);
                return params;
            }
        };
        RequestManager.getInstance(context).addToRequestQueue(bilgiKontrolRequest);
    }

    /**
     * Downloads the contest questions and stores them locally, only when flagged and not yet
     * ready. With stt 1, the first element of data2 holds the session fields and data holds one
     * object per question.
     */
    private void createQuestions() {
        if (sorularOlusturulacak && !yarismaHazir) {
            String url = apiBaseUrl + getString(R.string.mtdYarismaSoruOlustur);
            uiHelper.cancelAfter(soruOlusturRequest, 30);
            soruOlusturRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        try {
                            int durum = jsonObject.getInt("stt");
                            if (durum == 1) {
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                JSONArray dataArray2 = jsonObject.getJSONArray("data2");
                                // Only element 0 of data2 is read; an empty data2 throws
                                // JSONException, which is caught below, and nothing is stored.
                                String yisid = dataArray2.getJSONObject(0).getString("yisid");
                                String yidid = dataArray2.getJSONObject(0).getString("yidid");
                                String yidZamanBasla = dataArray2.getJSONObject(0).getString("yidZamanBasla");
                                String yidZamanBitis = dataArray2.getJSONObject(0).getString("yidZamanBitis");

                                // A non-positive id means the competition row was not stored; then
                                // no questions are inserted and the screen shows nothing new.
                                int competitionId = dbHelper.insertCompetition(uyeNo, uyeSeviyeNo, yarismaNo, yarismaTurNo, katNo, yisid, yidid, yidZamanBasla, yidZamanBitis, "aktif");
                                Log.w("BilginlerDiyarı", "Yarışma bilgileri ekleniyor...");
                                if (competitionId > 0) {
                                    Log.w("BilginlerDiyarı", "Yarışma bilgileri " + competitionId + " numarası ile eklendi.");
                                    Log.w("BilginlerDiyarı", "Yarışma soruları ekleniyor...");
                                    // soridx is the 1-based order saved with each question and
                                    // advances only after a successful insert, so stored questions
                                    // are numbered without gaps: if the second of three fails, the
                                    // other two get 1 and 2.
                                    int eklenenSoruSayisi = 0, soridx = 1;
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        String soruYisid = dataArray.getJSONObject(i).getString("yisid");
                                        String sorid = dataArray.getJSONObject(i).getString("sorid");
                                        String katid = dataArray.getJSONObject(i).getString("katid");
                                        String katAdi = dataArray.getJSONObject(i).getString("katAdi");
                                        String sortid = dataArray.getJSONObject(i).getString("sortid");
                                        String sortAdi = dataArray.getJSONObject(i).getString("sortAdi");
                                        String sordid = dataArray.getJSONObject(i).getString("sordid");
                                        String sordAdi = dataArray.getJSONObject(i).getString("sordAdi");
                                        String sorSoru = dataArray.getJSONObject(i).getString("sorSoru");
                                        String sorcvpSecenek = dataArray.getJSONObject(i).getString("sorcvpSecenek");
                                        String sorcvpCevap = dataArray.getJSONObject(i).getString("sorcvpCevap");
                                        String sorcvpCevapIndex = dataArray.getJSONObject(i).getString("sorcvpCevapIndex");
                                        String sorSure = dataArray.getJSONObject(i).getString("sorSure");
                                        String sorPuan = dataArray.getJSONObject(i).getString("sorPuan");
                                        String sorRsm = dataArray.getJSONObject(i).getString("sorRsm");

                                        // The image is stored as a full address, with checkUrl
                                        // prefixed to sorRsm.
                                        int questionId = dbHelper.insertCompetitionDetail(competitionId + "", uyeNo, soruYisid, sorid, katid, katAdi, sortid, sortAdi, sordid, sordAdi, sorSoru, sorcvpSecenek, sorcvpCevap, sorcvpCevapIndex, sorSure, sorPuan, checkUrl + sorRsm, "aktif", soridx + "");
                                        if (questionId > 0) {
                                            Log.w("BilginlerDiyarı", questionId + " nolu yarışma sorusu eklendi...");
                                            eklenenSoruSayisi++;
                                            soridx++;
                                        } else {
                                            Log.w("BilginlerDiyarı", questionId + " nolu yarışma sorusu eklenemedi...");
                                        }
                                    }
                                    // The competition is only usable when every question was stored
                                    if (eklenenSoruSayisi == dataArray.length()) {
                                        yarismaHazir = true;
                                        // Writing the id is what waitForYarisma polls for. An
                                        // empty data array also counts as complete, since 0 equals
                                        // 0.
                                        prefs.setInt(context, getString(R.string.shAktifSoruYarismaNo), competitionId);
                                        Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları başarıyla eklendi...");
                                    } else {
                                        Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları ekleme başarısız...");
                                        // On a partial insert the competition is deleted by id and
                                        // the id is never written to preferences, so polling keeps
                                        // waiting until it reaches the delay dialog.
                                        Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları silme sonucu ->" + dbHelper.deleteCompetition(competitionId + ""));
                                        zamanLayout.setVisibility(View.GONE);
                                        mesajLayout.setVisibility(View.VISIBLE);
                                        mesajUyariText.setText(getString(R.string.msjHataOlustu));
                                    }
                                }
                            } else {
                                String message = jsonObject.getString("msj");
                                // "tekrar", "bugunkatildi" and "yarismayok" each swap the
                                // countdown panel for a message; any other msj is only logged.
                                if (message.equals("tekrar")) {
                                    zamanLayout.setVisibility(View.GONE);
                                    mesajLayout.setVisibility(View.VISIBLE);
                                    mesajUyariText.setText(getString(R.string.msjHataOlustu));
                                } else if (message.equals("bugunkatildi")) {
                                    zamanLayout.setVisibility(View.GONE);
                                    mesajLayout.setVisibility(View.VISIBLE);
                                    mesajUyariText.setText(getString(R.string.msjYarismaBugunkuKatildinYarinBekle));
                                } else if (message.equals("yarismayok")) {
                                    zamanLayout.setVisibility(View.GONE);
                                    mesajLayout.setVisibility(View.VISIBLE);
                                    mesajUyariText.setText(getString(R.string.msjYarismaBulunamadi));
                                }
                                Log.w("BilginlerDiyarı", "onResponse: soru oluştur cevap -> " + message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    uiHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ip", ipAdres);
                    params.put("tkn", token);
                    params.put("ref", refKod);
                    params.put("yno", yarismaNo);
                    params.put("ytn", yarismaTurNo);
                    params.put("ykn", katNo);
                    params.put("uno", uyeNo);
                    params.put("usev", uyeSeviyeNo);
                    params.put("ubol", uyeBolgeNo);
                    params.put("useh", uyeSehirNo);
                    params.put("uilc", uyeIlceNo);
                    return params;
                }
            };
            RequestManager.getInstance(context).addToRequestQueue(soruOlusturRequest);
        }
    }

    /**
     * This polls every 3 s until the questions have been stored, and after the fifth check
     * asks whether to wait longer.
     */
    private void waitForYarisma() {
        // A new wait dialog is created on every call, and the preference check runs at once, so
        // the first check has no delay.
        beklemeDialog = uiHelper.createProgressDialog(context, getString(R.string.uyrYarismaBekleniyor));
        beklemeDialog.show();
        // The id is written by createQuestions once every question is stored and is set to 0 by
        // onBackPressed.
        int yarismaSoruNo = prefs.getInt(context, getString(R.string.shAktifSoruYarismaNo));
        if (yarismaSoruNo > 0) {
            beklemeDialog.dismiss();
            Intent yarismaGiris = new Intent(context, SyfYarismaGiris.class);
            startActivity(yarismaGiris);
            // Finishing here keeps this screen off the back stack once the contest opens.
            finish();
        } else if (retryCount > 2) {
            beklemeDialog.dismiss();
            retryCount = 0;

            gecikmeDialog = new AlertDialog.Builder(context);
            gecikmeDialog.setCancelable(false);
            gecikmeDialog.setTitle(getString(R.string.btnUyari));
            gecikmeDialog.setMessage(getResources().getString(R.string.uyrYarismaSorulariGecikti));
            gecikmeDialog.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    startActivity(new Intent(context, SyfAnasayfa.class));
                    finish();
                }
            }).setPositiveButton(getString(R.string.btnBekle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    waitForYarisma();
                }
            }).show();
        } else {
            // The increment runs after the nested call returns, so each nested call sees the old
            // value: successive calls see 0, 0, 1, 2 and 3, and the call that sees 3 shows the
            // dialog. In that case the reset to 0 is followed by this increment, leaving the count
            // at 1.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    beklemeDialog.dismiss();
                    waitForYarisma();
                    retryCount++;
                }
            }, 3000);
        }
    }

    /**
     * Relaunches with the same intent, so onCreate runs again and loadPreferences resets the
     * database and reposts the status check.
     */
    private void restartActivity() {
        finish();
        startActivity(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_REKLAM) {
            if (resultCode == RESULT_OK) {
                int reklamSonucu = data.getIntExtra("reklam_sonucu", -1);
                if (reklamSonucu > 0) {
                    uiHelper.showToast(context, getString(R.string.msjDesteginizIcinTesekkur), Toast.LENGTH_SHORT);
                    waitForYarisma();
                    return;
                }
            }
        } else if (requestCode == REQUEST_ODEME) {
            if (resultCode == RESULT_OK) {
                int odemeId = data.getIntExtra("odeme_sonucu", -1);
                int hakAdet = data.getIntExtra("hak_adet", -1);
                // This local token is the payment token that addGirisHak sends as tok; it shadows
                // the field token, which is sent as tkn.
                String token = data.getStringExtra("token");
                if (odemeId > 0 && hakAdet > 0) {
                    uiHelper.showToast(context, getString(R.string.msjOdemenizIcinTesekkur), Toast.LENGTH_SHORT);
                    addGirisHak(hakAdet, token);
                    return;
                }
            }
            onBackPressed();
            return;
        } else {
            uiHelper.showToast(context, getString(R.string.msjHataOlustu), Toast.LENGTH_SHORT);
        }

        restartActivity();
    }

    @Override
    public void onBackPressed() {
        // Setting the stored competition id to 0 keeps a later waitForYarisma from treating an
        // earlier competition as ready.
        prefs.setInt(context, getString(R.string.shAktifSoruYarismaNo), 0);

        Intent anasayfaIntent = new Intent(context, SyfAnasayfa.class);
        startActivity(anasayfaIntent);
        // Home is started before this activity finishes, so the user lands on the home screen.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_yarisma_gecis);

        // When the ayrUygDrm resource equals "test", the test web and mobile URLs are read from
        // preferences; any other value selects the live ones.
        String uygDrm = getString(R.string.ayrUygDrm);
        if (uygDrm.equals("test"))
            checkUrl = prefs.getString(context, getString(R.string.shUrlTest));
        else
            checkUrl = prefs.getString(context, getString(R.string.shUrl));
        apiBaseUrl = prefs.getString(context, uygDrm.equals("test") ? getString(R.string.shUrlTestMobil) : getString(R.string.shUrlMobil));

        Log.w("BilginlerDiyarı", "onCreate: Yarışma Geçiş");

        refKod = prefs.getString(context, getString(R.string.shRefKod));
        // Without a reference code the user goes to member selection, and no views are bound.
        if (TextUtils.isEmpty(refKod)) {
            startActivity(new Intent(context, SyfUyeSecim.class));
            finish();
        } else {
            // isUrlReachable runs on the main thread inside onCreate; views and preferences are
            // loaded only when the site responds.
            if (uiHelper.isUrlReachable(checkUrl)) {
                initViews();
                loadPreferences();
            } else {
                sunucuKapaliDialog = new AlertDialog.Builder(context);
                sunucuKapaliDialog.setCancelable(false);
                sunucuKapaliDialog.setTitle(getString(R.string.btnUyari));
                sunucuKapaliDialog.setMessage(getResources().getString(R.string.msjSunucuKapali));
                sunucuKapaliDialog.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The server-down dialog only closes this screen and opens no other.
                        finish();
                    }
                }).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer's callbacks, so its onFinish cannot restart an activity that
        // is being destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
}
