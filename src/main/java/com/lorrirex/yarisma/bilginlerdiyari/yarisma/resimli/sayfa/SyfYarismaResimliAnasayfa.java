/*
 * Runs the landing screen of the picture competition. It makes sure a local copy of the member's
 * current round exists, then shows the joker counts and the buttons to start, see scores or
 * reload. onCreate picks test or live server addresses and the ad unit id, and stops early without
 * a ref code or a reachable server. Otherwise it runs initViews, initData and initAds in that
 * order. initData looks in SQLite for a stored competition id and score id; when either is missing
 * it asks the server to create the questions, stores the answer in SQLite and saves the new score
 * id in preferences. That preference is the shared signal: waitAndLoad polls it behind a progress
 * dialog, and loadJokers, also run from onResume, shows the jokers only once it holds a value
 * above zero.
 */
package com.lorrirex.yarisma.bilginlerdiyari.yarisma.resimli.sayfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.JokerManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.QuestionData;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ServerRequester;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfAnasayfa;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfReklamGoster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyfYarismaResimliAnasayfa extends AppCompatActivity {

    /**
     * The activity itself serves as the Context for preferences, dialogs, intents, the database
     * helper and the joker manager.
     */
    private Context context = this;
    private AlertDialog.Builder alertUyari;

    private DialogUtil dialogUtil = new DialogUtil();
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * Holds the rows loaded by loadJokers for the current score id; each load replaces the list
     * rather than adding to it.
     */
    private ArrayList<QuestionData> bilgiYarismaSoru = new ArrayList<>();

    private ServerRequester serverRequester = new ServerRequester();

    /**
     * Stays null until initData runs, and onResume uses that to tell whether setup happened;
     * onCreate skips initData when the ref code is empty or the server check fails.
     */
    private CompetitionDatabaseHelper competitionDatabaseHelper = null;
    private JokerManager jokerManager;

    private InterstitialAd interstitial;

    private String ipAdres;
    private String token;
    private String refKod;
    private String url;
    private String urlMobil;
    private String reklamGecisKodu;
    private String aktifYarismaNo;
    private String aktifYarismaTurNo;
    private String aktifYarismaAdi;
    private String aktifUyeNo;
    private String aktifUyeAdi;
    private String aktifUyeResim;
    private String aktifUyeSeviyeNo;
    private String aktifUyeBolgeNo;
    private String aktifUyeSehirNo;
    private String aktifUyeIlceNo;

    /**
     * These are the local competition id and score id. Zero means not found, and only values above
     * zero count as a usable round in bilgiYarismaKontrol and loadJokers.
     */
    private int bilgiYarismaNo = 0;
    private int skor = 0;

    private int halfJokers = 0, passJokers = 0, addTimeJokers = 0;

    /**
     * Request code for the ad screen started from showAdDialog; onActivityResult acts only on
     * results that carry this code.
     */
    private int desteklenecekReklamKod = 100;

    private LinearLayout lytYarismaDevam, llyYrsRsmAnaMesajUyari;
    private TextView tvYrsRsmAnaMesajUyari;
    private Button btnJokerYY, btnJokerPas, btnJokerSure,
            btnBasiayarismaya, btnSkorListesi, btnYenile;

    private StringRequest request;

    /**
     * Set when the question request has answered or failed, so the wait dialog stops polling.
     */
    private boolean soruIstegiBitti = false;

    private void initViews() {

        // uygulamadaki viewların initleri yapılır
        // yarışmaya başla, skor listesi ve yenile için butonlara onclicklistener ataması yapılır
        // jokerlere tıklandığında açıklaması gösterilir

        lytYarismaDevam = (LinearLayout) findViewById(R.id.lytYrsRsmAnaDevam);
        llyYrsRsmAnaMesajUyari = (LinearLayout) findViewById(R.id.llyYrsRsmAnaMesajUyari);
        tvYrsRsmAnaMesajUyari = (TextView) findViewById(R.id.tvYrsRsmAnaMesajUyari);
        btnJokerYY = (Button) findViewById(R.id.btnYrsRsmAnaJokerYY);
        btnJokerPas = (Button) findViewById(R.id.btnYrsRsmAnaJokerPas);
        btnJokerSure = (Button) findViewById(R.id.btnYrsRsmAnaJokerSure);
        btnBasiayarismaya = (Button) findViewById(R.id.btnYrsRsmAnaBasla);
        btnSkorListesi = (Button) findViewById(R.id.btnYrsRsmAnaSkorListesi);
        btnYenile = (Button) findViewById(R.id.btnYrsRsmAnaYenile);

        // Both panels start hidden. The continue panel appears only from loadJokers, and the
        // message panel only from a failed server answer.
        lytYarismaDevam.setVisibility(View.GONE);
        llyYrsRsmAnaMesajUyari.setVisibility(View.GONE);

        btnYenile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartActivity();
            }
        });
        btnBasiayarismaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here removes this screen from the back stack, so back from the
                // question screen does not land on it.
                startActivity(new Intent(context, SyfYarismaResimliSoru.class));
                finish();
            }
        });

        btnSkorListesi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SyfYarismaResimliSkor.class));
            }
        });
        btnJokerYY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The joker buttons only explain their joker when tapped; their text is the
                // remaining count, set in loadJokers.
                dialogUtil.showAlertDialog(context,
                        getString(R.string.uyrBilgiMesaji),
                        getString(R.string.txtYariYariya) + "\n" + getString(R.string.txtYariYariyaAck), "bilgi");
            }
        });
        btnJokerPas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.showAlertDialog(context,
                        getString(R.string.uyrBilgiMesaji),
                        getString(R.string.txtPas) + "\n" + getString(R.string.txtPasAck), "bilgi");
            }
        });
        btnJokerSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.showAlertDialog(context,
                        getString(R.string.uyrBilgiMesaji),
                        getString(R.string.txtEkSure) + "\n" + getString(R.string.txtEkSureAck), "bilgi");
            }
        });
    }

    /**
     * This re-posts itself every 3 seconds while no score id above zero is stored in preferences
     * and the question request has not ended. A score id closes the wait dialog and loads the
     * jokers; a request that ended without one only closes the dialog.
     */
    private void waitAndLoad(final ProgressDialog mDialog) {

        // The score check comes before the finished flag, so a request that has ended and stored a
        // score id loads the jokers instead of only closing the dialog.
        if (hasActiveScore()) {
            mDialog.dismiss();
            loadJokers();
        } else if (soruIstegiBitti) {
            mDialog.dismiss();
        } else {
            // Each retry posts to a new Handler on the calling thread's looper. For example, with
            // a first check at 10 seconds and a score id stored at 14 seconds, the check at 13
            // seconds reposts and the one at 16 seconds loads the jokers.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitAndLoad(mDialog);
                }
            }, 3000);
        }

    }

    private void initData() {

        // Both helpers are created before any branch, so every later path, including the error
        // dialog, leaves competitionDatabaseHelper non-null, and onResume then goes on to
        // loadJokers.
        competitionDatabaseHelper = new CompetitionDatabaseHelper(context);
        jokerManager = new JokerManager(context);
        // The preference flag limits the direct onUpgrade call from version 1 to 2 to runs where
        // the flag is not yet stored as true. Once it is set, each run of initData calls
        // recreateTables instead.
        if(!(preferenceHelper.getBoolean(context, getString(R.string.shDBVar)))) {
            competitionDatabaseHelper.onUpgrade(competitionDatabaseHelper.getWritableDatabase(),1,2);
            preferenceHelper.setBoolean(context, getString(R.string.shDBVar),true);
        } else {
            competitionDatabaseHelper.recreateTables();
        }

        //burada shared preferences ile gerekli bilgiler tokenlar vs alınır

        token = preferenceHelper.getString(context, getString(R.string.shChzToken));
        // These preference values feed the POST parameters built in getParams and the SQLite
        // lookups and inserts for this member and round.
        ipAdres = preferenceHelper.getString(context, getString(R.string.shIpAdres));

        aktifYarismaNo = preferenceHelper.getString(context, getString(R.string.shAktifYarismaNo));
        aktifYarismaAdi = preferenceHelper.getString(context, getString(R.string.shAktifYarismaAdi));
        aktifYarismaTurNo = preferenceHelper.getString(context, getString(R.string.shAktifYarismaTurNo));

        aktifUyeNo = preferenceHelper.getString(context, getString(R.string.shAktifUyeNo));
        aktifUyeAdi = preferenceHelper.getString(context, getString(R.string.shAktifUyeAdi));
        aktifUyeResim = preferenceHelper.getString(context, getString(R.string.shAktifUyeResim));
        aktifUyeSeviyeNo = preferenceHelper.getString(context, getString(R.string.shAktifUyeSeviyeNo));
        aktifUyeBolgeNo = preferenceHelper.getString(context, getString(R.string.shAktifUyeBolgeNo));
        aktifUyeSehirNo = preferenceHelper.getString(context, getString(R.string.shAktifUyeSehirNo));
        aktifUyeIlceNo = preferenceHelper.getString(context, getString(R.string.shAktifUyeIlceNo));

        // Both the competition number and its round number are needed to look up or create the
        // local round. If either is empty, a dialog that can't be cancelled offers only going home
        // or restarting this screen.
        if (!TextUtils.isEmpty(aktifYarismaNo) && !TextUtils.isEmpty(aktifYarismaTurNo)) {
            bilgiYarismaKontrol();
        } else {
            // bilgi yoksa uyarı mesajı gösterilir
            alertUyari = new AlertDialog.Builder(context);
            alertUyari.setCancelable(false);
            alertUyari.setTitle(getString(R.string.uyrUyari));
            alertUyari.setMessage(getResources().getString(R.string.msjHataBilinmeyen));
            alertUyari.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goHome();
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
     * Chooses between reusing a stored round and creating one. When both ids are found they are
     * copied into preferences, and the jokers then show through onResume, which follows onCreate.
     * Otherwise the ad dialog opens and the server request is queued right after it, so the
     * request runs while the user chooses.
     */
    private void bilgiYarismaKontrol() {

//        local sqlitede bilgi yarismasi var mi kontrol edilir
//        varsa sqlitedeki veriler ile yaris devam etsin
        bilgiYarismaNo = competitionDatabaseHelper.findCompetitionId(
                aktifUyeNo, aktifYarismaNo, aktifYarismaTurNo);

        skor = competitionDatabaseHelper.findScoreId(
                aktifUyeNo, aktifYarismaNo, aktifYarismaTurNo);

        Log.w("bilgin", "Resim Bilgi Yarışma No : " + bilgiYarismaNo);
        Log.w("bilgin", "Resim Bilgi Yarışma SkorNo : " + skor);

        // Both ids must be above zero: a competition row without a score row, for example
        // competition 5 with score 0, still goes to the server.
        if (bilgiYarismaNo > 0 && skor > 0) {

            preferenceHelper.setInt(context, getString(R.string.shAktifSoruYarismaNo), bilgiYarismaNo);
            preferenceHelper.setInt(context, getString(R.string.shAktifYarismaResimSkor), skor);

        } else {
            // A score id left from an earlier competition would end the wait at once.
            preferenceHelper.remove(context, getString(R.string.shAktifYarismaResimSkor));
//            sunucudan yarışma sorularını çek
//            ve oyun için yarışma-soru tablolarını kendi tablosunda oluştur
            showAdDialog();
            requestQuestionCreation();
        }
    }

    /**
     * Reads the score id from preferences rather than from the field, so it picks up an id saved
     * by the response handler. With no id above zero it returns and the continue panel stays
     * hidden, which is what happens in onResume while the request is still running.
     */
    private void loadJokers() {
        skor = preferenceHelper.getInt(context, getString(R.string.shAktifYarismaResimSkor));
        if (skor <= 0) return;
        // jokerleri yükler ve skorları almak için skor id de lazım
        // sorular çekilir
        if (bilgiYarismaSoru.size() > 0) {
            bilgiYarismaSoru.clear();
        }
        // The records come from getScoreRecords keyed by the score id just read.
        bilgiYarismaSoru = competitionDatabaseHelper.getScoreRecords(skor);

//        jokerleri kullanılma durumuna göre göster
        passJokers = jokerManager.getJokerCount("pas");
        addTimeJokers = jokerManager.getJokerCount("sure");
        halfJokers = jokerManager.getJokerCount("yari");
        btnJokerPas.setText(passJokers + "");
        btnJokerSure.setText(addTimeJokers + "");
        btnJokerYY.setText(halfJokers + "");
        // The message panel is hidden again in case a failed server answer had shown it.
        llyYrsRsmAnaMesajUyari.setVisibility(View.GONE);
        lytYarismaDevam.setVisibility(View.VISIBLE);

    }

    private void requestQuestionCreation() {

        // This same endpoint address is handed later to addQuestionsInBackground.
        final String urlYarismaSoruOlustur = urlMobil + getString(R.string.mtdYarismaResimliTahminSoruOlustur);

        request = new StringRequest(Request.Method.POST,
                urlYarismaSoruOlustur,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Set before parsing, so every answer ends the polling in waitAndLoad: a
                        // bad status, a JSON error or the early return below.
                        soruIstegiBitti = true;
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // The outer catch covers text that is not a JSON object, and the inner
                            // one covers missing or mistyped keys. Both only print the stack
                            // trace, so nothing more is stored and the screen stays as it was.
                            try {
                                // For a status other than 1, only the messages tekrar and
                                // yarismayok change the screen; any other message is only logged
                                // and the continue panel stays hidden.
                                if (jsonObject.getInt("stt") != 1) { // olumlu dönüş yoksa
                                    String mesaj = jsonObject.getString("msj");
                                    if (mesaj.equals("tekrar")) {
                                        lytYarismaDevam.setVisibility(View.GONE);
                                        llyYrsRsmAnaMesajUyari.setVisibility(View.VISIBLE);
                                        tvYrsRsmAnaMesajUyari.setText(getString(R.string.msjHataOlustu));
                                    } else if (mesaj.equals("yarismayok")) {
                                        lytYarismaDevam.setVisibility(View.GONE);
                                        llyYrsRsmAnaMesajUyari.setVisibility(View.VISIBLE);
                                        tvYrsRsmAnaMesajUyari.setText(getString(R.string.msjYarismaBulunamadi));
                                    }
                                    Log.w("BilginlerDiyarı", "onResponse: soru oluştur cevap -> " + mesaj);
                                } else { // olumlu dönüş varsa
                                    // data2 describes the round itself and only its first object
                                    // is read; data holds one object per question.
                                    JSONArray yarisma = jsonObject.getJSONArray("data2");
                                    JSONArray soru = jsonObject.getJSONArray("data");

                                    String yarismaIsId = yarisma.getJSONObject(0).getString("yisid");
                                    String resimSoruId = yarisma.getJSONObject(0).getString("yidid");
                                    String tarihBasla = yarisma.getJSONObject(0).getString("yidZamanBasla");
                                    String tarihBitis = yarisma.getJSONObject(0).getString("yidZamanBitis");

                                    // yarışmayı local sqlite'a ekler
                                    int ids = competitionDatabaseHelper.insertCompetition(
                                            aktifUyeNo, aktifUyeSeviyeNo, aktifYarismaNo, aktifYarismaTurNo,
                                            "0", yarismaIsId, resimSoruId, tarihBasla, tarihBitis, "aktif"
                                    );
                                    // The new local competition id becomes the parent of every
                                    // question row and the key of the score row. If it is not
                                    // above zero, the handler returns and nothing else is stored.
                                    Log.w("BilginlerDiyarı", "Yarışma bilgileri ekleniyor...");

                                    if (ids > 0) {
                                        Log.w("BilginlerDiyarı", "Yarışma bilgileri " + ids + " numarası ile eklendi.");
                                        Log.w("BilginlerDiyarı", "Yarışma soruları ekleniyor...");
                                    } else {
                                        return;
                                    }
                                    // tekrar counts stored questions, and sira is the position
                                    // given to the next question that stores.
                                    int tekrar = 0;
                                    int sira = 1;
                                    for (int i = 0; i < soru.length(); i++) {
                                        String sorYarismaIsId = soru.getJSONObject(i).getString("yisid");
                                        String sorSoruId = soru.getJSONObject(i).getString("sorid");
                                        String katId = soru.getJSONObject(i).getString("katid");
                                        String katAdi = soru.getJSONObject(i).getString("katAdi");
                                        String sortId = soru.getJSONObject(i).getString("sortid");
                                        String sortAdi = soru.getJSONObject(i).getString("sortAdi");
                                        String sordId = soru.getJSONObject(i).getString("sordid");
                                        String sordAdi = soru.getJSONObject(i).getString("sordAdi");
                                        String sorSoru = soru.getJSONObject(i).getString("sorSoru");
                                        String secenek = soru.getJSONObject(i).getString("sorcvpSecenek");
                                        String cevap = soru.getJSONObject(i).getString("sorcvpCevap");
                                        String cevapIndex = soru.getJSONObject(i).getString("sorcvpCevapIndex");
                                        String sorSure = soru.getJSONObject(i).getString("sorSure");
                                        String sorPuan = soru.getJSONObject(i).getString("sorPuan");
                                        String sorResim = soru.getJSONObject(i).getString("sorRsm");

                                        // Each question's image path is prefixed with the base
                                        // url, and sira is passed as its position.
                                        int yanit = competitionDatabaseHelper.insertCompetitionDetail(
                                                ids + "",
                                                aktifUyeNo,
                                                sorYarismaIsId,
                                                sorSoruId,
                                                katId,
                                                katAdi,
                                                sortId,
                                                sortAdi,
                                                sordId,
                                                sordAdi,
                                                sorSoru,
                                                secenek,
                                                cevap,
                                                cevapIndex,
                                                sorSure,
                                                sorPuan,
                                                url + sorResim,
                                                "aktif",
                                                sira + "");

                                        // sira grows only when a row is stored, so positions have
                                        // no gaps. For example, if the third of ten rows fails,
                                        // the rest take positions 3 to 9, tekrar ends at 9, and
                                        // the round is deleted below.
                                        if (yanit > 0) {
                                            tekrar++;
                                            // yarışma detaylarını ekleyip sıra numarasını arttır.
                                            sira++;
                                            Log.w("BilginlerDiyarı", yanit + " nolu yarışma sorusu eklendi...");
                                        } else {
                                            Log.w("BilginlerDiyarı", yanit + " nolu yarışma sorusu eklenemedi...");
                                        }
                                    }

                                    // A round is kept only when every question was stored; then
                                    // the local id goes into preferences and a score row is added
                                    // with tekrar passed as one of its values.
                                    if (tekrar == soru.length()) {
                                        //ids değeri bilgi yarismasi tablosundaki kendi id değeri oluyor
                                        bilgiYarismaNo = ids;
                                        preferenceHelper.setInt(context, getString(R.string.shAktifSoruYarismaNo), ids);

                                        // skoru da ekler
                                        boolean skorEklendi = competitionDatabaseHelper.insertScore(
                                                ids + "", aktifYarismaNo, aktifYarismaTurNo,
                                                aktifUyeNo, aktifUyeSeviyeNo, "0", tekrar + "",
                                                "0", "1");
                                        // The score id is looked up again by member, competition
                                        // and round, because insertScore returns only a boolean.
                                        // Saving it in preferences is what ends the wait.
                                        if (skorEklendi) {
                                            skor = competitionDatabaseHelper.findScoreId(
                                                    aktifUyeNo, aktifYarismaNo, aktifYarismaTurNo);

                                            preferenceHelper.setInt(context, getString(R.string.shAktifYarismaResimSkor), skor);
                                        }
                                        // This call is made whether or not the score row was
                                        // stored, with the same endpoint, base url and local
                                        // competition id.
                                        serverRequester.addQuestionsInBackground(
                                                context,
                                                urlYarismaSoruOlustur,
                                                url,
                                                aktifUyeNo,
                                                aktifYarismaNo,
                                                aktifYarismaTurNo,
                                                yarismaIsId,
                                                ids,
                                                2
                                        );
                                        Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları başarıyla eklendi...");
                                    } else {
                                        Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları ekleme başarısız...");
                                        dialogUtil.showToast(context,
                                                "Yarışma ve yarışma soruları eklenemedi...", Toast.LENGTH_SHORT);
                                        // On a partial insert the local competition is deleted by
                                        // its id and the result is only logged. No score id is
                                        // saved, so the wait dialog closes without jokers.
                                        Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları silme sonucu ->" + competitionDatabaseHelper.deleteCompetition(ids + ""));
                                    }
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only shows a toast. Nothing is stored, so the wait
                        // dialog closes and no jokers are shown.
                        soruIstegiBitti = true;
                        dialogUtil.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                    }
                }) {
            // Volley asks for these parameters when it builds the POST body, so the fields are
            // read at send time, after onCreate and initData have filled them.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAdres);
                params.put("tkn", token);
                params.put("ref", refKod);
                params.put("yno", aktifYarismaNo);
                params.put("ytn", aktifYarismaTurNo);
                params.put("uno", aktifUyeNo);
                params.put("usev", aktifUyeSeviyeNo);
                return params;
            }
        };
        // The request runs asynchronously on the shared queue; the listeners above report its
        // outcome.
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    // sorular hazırlanırken reklam izlenmesi için uyarı mesajı gösterir
    private void showAdDialog() {
        // The dialog fills the screen over a transparent background and can't be cancelled, so the
        // user has to pick either watching an ad or waiting.
        final Dialog dialogBilgi = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        dialogBilgi.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);
        final ImageView iw = (ImageView) dialogBilgi.findViewById(R.id.ivAlDiaBCIcon);
        final TextView tvBaslik = (TextView) dialogBilgi.findViewById(R.id.tvAlDiaBCBaslik);
        final TextView tvMesaj = (TextView) dialogBilgi.findViewById(R.id.tvAlDiaBCMesaj);
        final Button btnReklamIzle = (Button) dialogBilgi.findViewById(R.id.btnAlDiaBCEvet);
        final Button btnBekle = (Button) dialogBilgi.findViewById(R.id.btnAlDiaBCHayir);

        final Window window = dialogBilgi.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        dialogBilgi.setCancelable(false);
        dialogBilgi.show();

        iw.setImageResource(R.mipmap.icon_128px_renkli_bilgi);
        tvBaslik.setText(getString(R.string.uyrBilgiMesaji));
        tvMesaj.setText(getString(R.string.msjYarismaSorulariHazirlaniyor) + "\n\n" + getString(R.string.msjBeklerkenReklamIzletecegiz));

        btnReklamIzle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.disableButtonTemporarily(btnReklamIzle, 200);
                if (dialogBilgi.isShowing()) {
                    dialogBilgi.dismiss();
                }
                // reklamı göster
                startActivityForResult(new Intent(context, SyfReklamGoster.class), desteklenecekReklamKod);
            }
        });
        btnBekle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.disableButtonTemporarily(btnBekle, 200);
                if (dialogBilgi.isShowing()) {
                    dialogBilgi.dismiss();
                }
                // bekleme mesajı göster, skor hazır olunca jokerleri yükle
                final ProgressDialog mDialog = dialogUtil.createProgressDialog(context,
                        getString(R.string.msjBilgiKontrolEdiliyor));
                mDialog.show();
                // The first check waits 10 seconds to give the server request time to finish;
                // waitAndLoad then retries every 3 seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitAndLoad(mDialog);
                    }
                }, 10000);

            }
        });
    }

    /**
     * Reads the same preference key that loadJokers reads and the response handler writes.
     */
    private boolean hasActiveScore() {
        return (preferenceHelper.getInt(context, getString(R.string.shAktifYarismaResimSkor)) > 0);
    }

    /**
     * The ad unit id comes from reklamGecisKodu, which onCreate sets from resources in test mode and from
     * preferences otherwise. In test mode the request builder also gets reklamChzKodu.
     */
    private void initAds() {
        // Runs even when the server check fails, and the ad starts loading at once so it may be
        // ready when back is pressed. Closing the ad opens the home screen through goHome.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(reklamGecisKodu);

        if ((getString(R.string.ayrUygDrm).equals("test"))) {
            interstitial.loadAd(
                    new AdRequest.Builder()
                            .addTestDevice(getString(R.string.reklamChzKodu))
                            .build());

        } else {
            interstitial.loadAd(
                    new AdRequest.Builder()
                            .build());
        }

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                goHome();
            }
        });
    }

    /**
     * Back opens the home screen directly unless interstitial.isLoaded() is true. In that case the
     * interstitial is shown and leaving the screen is left to the listener set in initAds.
     */
    private void handleBack() {
        // The null check covers an onCreate that returned early for an empty ref code, where
        // initAds never ran.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            goHome();
        }
    }

    /**
     * Relaunching with the same intent runs onCreate again. The server check, the database step in
     * initData and, when no round is stored, the server request all repeat.
     */
    private void restartActivity() {
        // bu sayfayı yeniden başlatır
        finish();
        startActivity(getIntent());
    }

    /**
     * super.onBackPressed is used rather than onBackPressed, because the override here would route
     * through handleBack and could show the ad again.
     */
    private void goHome() {
        // ana sayfayı açar
        context.startActivity(new Intent(context, SyfAnasayfa.class));
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ad screen's request code is handled. A result that is not OK, or an extra other
        // than 1 (including the default -1 when it is missing), sends the user home. A value of 1
        // starts polling at once, without the 10 second delay used after declining the ad.
        if (requestCode == desteklenecekReklamKod) {
            if (resultCode == Activity.RESULT_OK) {
                assert data != null;
                int sonuc = data.getIntExtra("reklam_sonucu", -1);
                if (sonuc == 1) {
                    dialogUtil.showToast(context, getString(R.string.msjDesteginizIcinTesekkur), Toast.LENGTH_SHORT);
                    // The server response may not have stored a score id yet, so the jokers wait
                    // for it as they do when the ad is declined.
                    final ProgressDialog mDialog = dialogUtil.createProgressDialog(context,
                            getString(R.string.msjBilgiKontrolEdiliyor));
                    mDialog.show();
                    waitAndLoad(mDialog);
                    return;
                }
            }
            goHome();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through handleBack, so leaving is done either by the ad listener or by goHome.
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why these calls
        // come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_yarisma_resimli_anasayfa);

        Log.w("BilginlerDiyarı", "onCreate: Yarışma Resimli Anasayfa");

        // Test mode is chosen by the ayrUygDrm string resource. In test mode the addresses come
        // from preferences and the ad unit id from resources; otherwise all three come from
        // preferences.
        if ((getString(R.string.ayrUygDrm).equals("test"))) {
            url = preferenceHelper.getString(context, getString(R.string.shUrlTest));
            urlMobil = preferenceHelper.getString(context, getString(R.string.shUrlTestMobil));
            reklamGecisKodu = getString(R.string.reklamGecisKodu);
        } else {
            url = preferenceHelper.getString(context, getString(R.string.shUrl));
            urlMobil = preferenceHelper.getString(context, getString(R.string.shUrlMobil));
            reklamGecisKodu = preferenceHelper.getString(context, getString(R.string.shRGec));
        }

        refKod = preferenceHelper.getString(context, getString(R.string.shRefKod));

        // Without a ref code the screen hands over to the home screen before any view, data or ad
        // setup, so interstitial and competitionDatabaseHelper stay null.
        if (TextUtils.isEmpty(refKod)) {
            startActivity(new Intent(context, SyfAnasayfa.class));
            finish();
            return;
        }

        // initViews runs before initData because the paths started there use the views: the
        // response handler and, through onResume, loadJokers.
        if (dialogUtil.isUrlReachable(url)) {
            initViews();
            initData();
        } else {
            // sunucuya ulaşılamıyorsa uyarı gösterilir ve sayfa kapatılır
            alertUyari = new AlertDialog.Builder(context);
            alertUyari.setCancelable(false);
            alertUyari.setTitle(getString(R.string.btnUyari));
            alertUyari.setMessage(getResources().getString(R.string.msjSunucuKapali));
            alertUyari.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
        initAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on each return to this screen, such as from the score
        // list, so a score id stored in the meantime shows the jokers here.
        super.onResume();
        // Without a reachable server the views and data were never set up.
        if (competitionDatabaseHelper == null) {
            return;
        }
        loadJokers();
    }
}
