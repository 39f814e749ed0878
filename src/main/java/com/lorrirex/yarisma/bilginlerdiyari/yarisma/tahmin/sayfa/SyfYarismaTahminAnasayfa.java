/*
 * Sets up the entry screen of a guessing contest, where the member sees joker counts and can start
 * the questions or open the score list. On create it picks server addresses by build mode and
 * needs a stored referral code and a reachable server. It then reads member and contest data from
 * preferences and looks up a matching contest and score row in the local database. If no such rows
 * exist, it offers an ad and posts to the server to create a contest, storing each returned
 * question with its image address in the database. The score id in preferences and the
 * contestRequestDone flag are shared between that network callback and waitForJokerData, which
 * polls until the counts can be shown. Pressing back shows a loaded interstitial before going
 * home.
 */
package com.lorrirex.yarisma.bilginlerdiyari.yarisma.tahmin.sayfa;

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

public class SyfYarismaTahminAnasayfa extends AppCompatActivity {

    /**
     * contentLayout holds the contest controls and messageLayout holds a server message. Both are
     * hidden in initViews, refreshJokers shows contentLayout, and createContest's failure branch
     * shows messageLayout instead.
     */
    private LinearLayout contentLayout, messageLayout;
    private TextView messageText;
    private Button passButton, timeButton, fiftyFiftyButton, startButton, scoreListButton, retryButton;

    //Activity & java sınıfları
    private Context context = SyfYarismaTahminAnasayfa.this;
    private DialogUtil utils = new DialogUtil();
    private PreferenceHelper prefs = new PreferenceHelper();
    private AlertDialog.Builder dialogBuilder;
    /**
     * Replaced with the rows for the current score id each time refreshJokers finds a score id
     * above zero.
     */
    private ArrayList<QuestionData> scoreRecords = new ArrayList<>();
    /**
     * Kept in a field so the anonymous getParams override can read the member and contest fields
     * when Volley builds the body.
     */
    private StringRequest request;
    private ServerRequester serverRequester = new ServerRequester();
    private InterstitialAd interstitialAd;
    private JokerManager jokerStore;

    /**
     * In test mode adPassCode comes from resources, otherwise from preferences, and initAds uses
     * it as the interstitial ad unit id.
     */
    private String ipAddress, token, baseUrl, mobileBaseUrl, adPassCode, referralCode;
    private String contestName, activeContestNo, activeContestType, activeMemberNo,
            activeMemberName, activeMemberPicture, activeMemberLevel,
            activeMemberRegion, activeMemberCity, activeMemberDistrict;
    /**
     * Read from JokerManager in refreshJokers and shown as the text of the three joker buttons.
     */
    private int passJokerCount, timeJokerCount, fiftyFiftyCount;
    /**
     * Stays null until loadSettings runs, which happens only when the server was reachable;
     * onResume relies on this to skip refreshJokers.
     */
    private CompetitionDatabaseHelper dbHelper = null;
    /**
     * Zero means no row was found. adRequestCode 100 lets onActivityResult tell the ad screen's
     * result apart.
     */
    private int questionContestNo = 0, scoreNo = 0, adRequestCode = 100;
    /**
     * Set when createContest's request has answered or failed, so waitForJokerData stops polling.
     */
    private boolean contestRequestDone = false;

    /**
     * Decides at startup whether this screen can load, then sets up the interstitial. The window
     * feature and fullscreen flag are set before setContentView, because Android rejects
     * requestWindowFeature after content has been added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_yarisma_tahmin_anasayfa);

        Log.d("BilginlerDiyarı", "onCreate: Yarışma Kelime Tahmin Anasayfa");

        // The resource string equal to "test" selects the test server addresses and the ad unit id
        // from resources. Any other value reads all three from preferences.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = prefs.getString(context, getString(R.string.shUrlTest));
            mobileBaseUrl = prefs.getString(context, getString(R.string.shUrlTestMobil));
            adPassCode = getString(R.string.reklamGecisKodu);
        } else {
            baseUrl = prefs.getString(context, getString(R.string.shUrl));
            mobileBaseUrl = prefs.getString(context, getString(R.string.shUrlMobil));
            adPassCode = prefs.getString(context, getString(R.string.shRGec));
        }

        // The referral code is also sent as the "ref" field in createContest's request.
        referralCode = prefs.getString(context, getString(R.string.shRefKod));

        if (!TextUtils.isEmpty(referralCode)) {
            // The views and settings are set up only when baseUrl answers. Otherwise a dialog that
            // cannot be cancelled offers one button, which closes this activity.
            if (utils.isUrlReachable(baseUrl)) {
                initViews();
                loadSettings();
            } else {
                dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(getString(R.string.btnUyari));
                dialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                dialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        } else {
            // Without a referral code the member is sent to SyfAnasayfa, and the return skips
            // initAds.
            startActivity(new Intent(context, SyfAnasayfa.class));
            finish();
            return;
        }

        // Runs both when the server was reachable and when it was not, so a back press can still
        // show the ad.
        initAds();
    }

    /**
     * Finds the views, hides both layouts until a result decides which one to show, and wires the
     * buttons.
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.lytYrsTahAnaDevam);
        messageLayout = (LinearLayout) findViewById(R.id.llyYrsTahAnaMesajUyari);
        messageText = (TextView) findViewById(R.id.tvYrsTahAnaMesajUyari);
        fiftyFiftyButton = (Button) findViewById(R.id.btnYrsTahAnaJokerYY);
        passButton = (Button) findViewById(R.id.btnYrsTahAnaJokerPas);
        timeButton = (Button) findViewById(R.id.btnYrsTahAnaJokerSure);
        startButton = (Button) findViewById(R.id.btnYrsTahAnaBasla);
        scoreListButton = (Button) findViewById(R.id.btnYrsTahAnaSkorListesi);
        retryButton = (Button) findViewById(R.id.btnYrsTahAnaYenile);

        contentLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relaunches this screen with the same intent, so every startup check runs again.
                restart();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here means going back from the question screen does not return to this
                // screen. The score list below keeps it open.
                startActivity(new Intent(context, SyfYarismaTahminSoru.class));
                finish();
            }
        });

        scoreListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SyfYarismaTahminSkor.class));
            }
        });

        fiftyFiftyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three joker buttons only explain their joker in an info dialog. Their text
                // is the count that refreshJokers sets.
                utils.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.txtYariYariya) + "\n" + getString(R.string.txtYariYariyaAck), "bilgi");
            }
        });

        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.txtPas) + "\n" + getString(R.string.txtPasAck), "bilgi");
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.txtEkSure) + "\n" + getString(R.string.txtEkSureAck), "bilgi");
            }
        });
    }

    /**
     * Polls every 3 seconds until a score id above zero is in preferences, which createContest
     * stores, or until createContest's request has ended without one. Either way the progress
     * dialog is then dismissed.
     */
    private void waitForJokerData(final ProgressDialog dialog) {
        // The score id is checked before the flag. If both are set in the same tick, the counts
        // are still shown.
        if (hasTahminScore()) {
            dialog.dismiss();
            refreshJokers();
        } else if (contestRequestDone) {
            dialog.dismiss();
        } else {
            // Each call schedules at most one follow-up on a Handler for the calling thread. The
            // checks repeat every 3000 ms until one of the two conditions holds.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForJokerData(dialog);
                }
            }, 3000);
        }
    }

    /**
     * Opens the database and joker store, reads member and contest data from preferences, then
     * either checks for a contest or asks the member to retry.
     */
    private void loadSettings() {
        // Aktif kullanıcı, yarışma, jokerler tablolarına erişim sağlayacak oluşturulması
        dbHelper = new CompetitionDatabaseHelper(context);
        jokerStore = new JokerManager(context);

        // While the shDBVar flag reads false, onUpgrade is called with versions 1 and 2 and the
        // flag is set to true. Every later launch calls recreateTables instead.
        boolean deleteHistory = !prefs.getBoolean(context, getString(R.string.shDBVar));
        if (deleteHistory) {
            dbHelper.onUpgrade(dbHelper.getWritableDatabase(), 1, 2);
            prefs.setBoolean(context, getString(R.string.shDBVar), true);
        } else {
            dbHelper.recreateTables();
        }

        //Shared preferences'taki kullanıcı bilgileri
        token = prefs.getString(context, getString(R.string.shChzToken));
        ipAddress = prefs.getString(context, getString(R.string.shIpAdres));
        activeContestNo = prefs.getString(context, getString(R.string.shAktifYarismaNo));
        contestName = prefs.getString(context, getString(R.string.shAktifYarismaAdi));
        activeContestType = prefs.getString(context, getString(R.string.shAktifYarismaTurNo));
        activeMemberNo = prefs.getString(context, getString(R.string.shAktifUyeNo));
        activeMemberName = prefs.getString(context, getString(R.string.shAktifUyeAdi));
        activeMemberPicture = prefs.getString(context, getString(R.string.shAktifUyeResim));
        activeMemberLevel = prefs.getString(context, getString(R.string.shAktifUyeSeviyeNo));
        activeMemberRegion = prefs.getString(context, getString(R.string.shAktifUyeBolgeNo));
        activeMemberCity = prefs.getString(context, getString(R.string.shAktifUyeSehirNo));
        activeMemberDistrict = prefs.getString(context, getString(R.string.shAktifUyeIlceNo));

        // Both the contest number and the contest type are needed for the database lookups and the
        // request fields. If either is empty, a dialog offers Close (home) or Try Again (restart).
        if (!TextUtils.isEmpty(activeContestNo) && !TextUtils.isEmpty(activeContestType)) {
            checkContest();
        } else {
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(getString(R.string.uyrUyari));
            dialogBuilder.setMessage(getResources().getString(R.string.msjHataBilinmeyen));
            dialogBuilder.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    goToHome();
                }
            }).setPositiveButton(getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    restart();
                }
            }).show();
        }
    }

    /**
     * Looks up the contest id and score id for this member, contest and type. When both are above
     * zero they only go to preferences. onResume runs after onCreate, and its refreshJokers call
     * then reads the stored score id and shows the counts.
     */
    private void checkContest() {
        questionContestNo = dbHelper.findCompetitionId(activeMemberNo, activeContestNo, activeContestType);
        scoreNo = dbHelper.findScoreId(activeMemberNo, activeContestNo, activeContestType);

        Log.w("bilgin", "Kelime Tahmin Bilgi Yarışma No : " + questionContestNo);
        Log.w("bilgin", "Kelime Tahmin Bilgi Yarışma SkorNo : " + scoreNo);

        if (questionContestNo > 0 && scoreNo > 0) {
            prefs.setInt(context, getString(R.string.shAktifSoruYarismaNo), questionContestNo);
            prefs.setInt(context, getString(R.string.shAktifYarismaTahminSkor), scoreNo);
        } else {
            // A score id left from an earlier contest would end the wait at once.
            prefs.remove(context, getString(R.string.shAktifYarismaTahminSkor));
            // The ad dialog opens first and the request is queued right after it, so the contest
            // is being created while the member chooses.
            showAdDialog();
            createContest();
        }
    }

    /**
     * Reads the score id from preferences rather than the field, so an id stored by
     * createContest's callback is picked up. With no id above zero nothing changes and both
     * layouts keep their state.
     */
    private void refreshJokers() {
        scoreNo = prefs.getInt(context, getString(R.string.shAktifYarismaTahminSkor));

        if (scoreNo <= 0) {
            //Yükleme yok :)
        } else {
            if (scoreRecords.size() > 0) {
                scoreRecords.clear();
            }

            scoreRecords = dbHelper.getScoreRecords(scoreNo);

            // The counts come from JokerManager by type key. If "pas" returns 2, the pass button
            // shows "2".
            passJokerCount = jokerStore.getJokerCount("pas");
            timeJokerCount = jokerStore.getJokerCount("sure");
            fiftyFiftyCount = jokerStore.getJokerCount("yari");

            // Appending "" turns the count into text. setText with a bare int would be taken as a
            // string resource id.
            passButton.setText(passJokerCount + "");
            timeButton.setText(timeJokerCount + "");
            fiftyFiftyButton.setText(fiftyFiftyCount + "");

            messageLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the member and contest fields to the server. A response with stt equal to 1 carries
     * the questions in "data" and contest values in "data2". Those values are written as one
     * contest row, one detail row per question and one score row, and then the ids go to
     * preferences.
     */
    private void createContest() {
        String url = mobileBaseUrl + getString(R.string.mtdYarismaResimliTahminSoruOlustur);

        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Set before parsing, so waitForJokerData stops polling even if the body is not
                // valid JSON or a key is missing.
                contestRequestDone = true;
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(response);
                    JSONArray dataJSON, data2JSON;

                    try {
                        if (jsonObject.getInt("stt") == 1) {
                            dataJSON = jsonObject.getJSONArray("data");
                            data2JSON = jsonObject.getJSONArray("data2");

                            // Contest-wide values come only from the first element of data2. The
                            // category number is "0".
                            String islemNo = data2JSON.getJSONObject(0).getString("yisid");
                            String islemDetayNo = data2JSON.getJSONObject(0).getString("yidid");
                            String baslamaZamani = data2JSON.getJSONObject(0).getString("yidZamanBasla");
                            String bitisZamani = data2JSON.getJSONObject(0).getString("yidZamanBitis");

                            // insertCompetition returns the new row id. With an id of zero or
                            // below nothing further happens and no id reaches preferences.
                            int competitionId = dbHelper.insertCompetition(activeMemberNo, activeMemberLevel, activeContestNo, activeContestType, "0", islemNo, islemDetayNo, baslamaZamani, bitisZamani, "aktif");
                            Log.w("BilginlerDiyarı", "Yarışma bilgileri ekleniyor...");

                            if (competitionId > 0) {
                                Log.w("BilginlerDiyarı", "Yarışma bilgileri " + competitionId + " numarası ile eklendi.");

                                int detailAddedCount = 0;
                                // Advances only when a detail row is added, so order numbers have
                                // no gaps. With three questions where the second fails, they get 1
                                // and 2.
                                int questionIndexNo = 1;//soru sıra no

                                Log.w("BilginlerDiyarı", "Yarışma soruları ekleniyor...");
                                for (int i = 0; i < dataJSON.length(); i++) {
                                    String qYisid = dataJSON.getJSONObject(i).getString("yisid");
                                    String qSorid = dataJSON.getJSONObject(i).getString("sorid");
                                    String qKatid = dataJSON.getJSONObject(i).getString("katid");
                                    String qKatAdi = dataJSON.getJSONObject(i).getString("katAdi");
                                    String qSortid = dataJSON.getJSONObject(i).getString("sortid");
                                    String qSortAdi = dataJSON.getJSONObject(i).getString("sortAdi");
                                    String qSordid = dataJSON.getJSONObject(i).getString("sordid");
                                    String qSordAdi = dataJSON.getJSONObject(i).getString("sordAdi");
                                    String qSoru = dataJSON.getJSONObject(i).getString("sorSoru");
                                    String qSecenek = dataJSON.getJSONObject(i).getString("sorcvpSecenek");
                                    String qCevap = dataJSON.getJSONObject(i).getString("sorcvpCevap");
                                    String qCevapIndex = dataJSON.getJSONObject(i).getString("sorcvpCevapIndex");
                                    String qSure = dataJSON.getJSONObject(i).getString("sorSure");
                                    String qPuan = dataJSON.getJSONObject(i).getString("sorPuan");
                                    String qResim = dataJSON.getJSONObject(i).getString("sorRsm");
                                    // The stored image address is baseUrl with the "sorRsm" value
                                    // appended.
                                    String qResimAdres = baseUrl + qResim;
                                    String qTamamlanma = "aktif";

                                    int detailId = dbHelper.insertCompetitionDetail("" + competitionId, activeMemberNo,
                                            qYisid, qSorid, qKatid, qKatAdi, qSortid, qSortAdi,
                                            qSordid, qSordAdi, qSoru, qSecenek, qCevap, qCevapIndex, qSure, qPuan,
                                            qResimAdres, qTamamlanma, "" + questionIndexNo);

                                    if (detailId > 0) {
                                        detailAddedCount++;
                                        questionIndexNo++;
                                        Log.w("BilginlerDiyarı", detailId + " nolu yarışma sorusu eklendi...");
                                    } else {
                                        Log.w("BilginlerDiyarı", detailId + " nolu yarışma sorusu eklenemedi...");
                                    }
                                }

                                // Questions are kept only as a whole set. With 10 of 10 added the
                                // contest goes on; with 9 of 10 it is deleted below.
                                if (detailAddedCount == dataJSON.length()) {
                                    questionContestNo = competitionId;
                                    // Stored before the score row is added, so the question contest id
                                    // is set even if that insert fails.
                                    prefs.setInt(context, getString(R.string.shAktifSoruYarismaNo), competitionId);

                                    String yarismaDurumu = "1";//Yarışma detayları eklendi

                                    // detailAddedCount is passed as a string, together with the
                                    // member, contest and level fields.
                                    boolean scoreInserted = dbHelper.insertScore("" + competitionId, activeContestNo, activeContestType, activeMemberNo, activeMemberLevel, "0", "" + detailAddedCount, "0", yarismaDurumu);

                                    if (scoreInserted) {
                                        // The score id is read back only after the score row was
                                        // added. Storing it is what ends the polling in
                                        // waitForJokerData.
                                        scoreNo = dbHelper.findScoreId(activeMemberNo, activeContestNo, activeContestType);
                                        prefs.setInt(context, getString(R.string.shAktifYarismaTahminSkor), scoreNo);
                                    }

                                    // After the local rows are stored, the same URL, islemNo,
                                    // competitionId and the number 2 are handed to ServerRequester
                                    // for a background request.
                                    serverRequester.addQuestionsInBackground(context, url,
                                            baseUrl, activeMemberNo, activeContestNo, activeContestType, islemNo, competitionId, 2);
                                    Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları başarıyla eklendi...");
                                } else {
                                    Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları ekleme başarısız...");
                                    utils.showToast(context, "Yarışma ve yarışma soruları eklenemedi...", Toast.LENGTH_SHORT);

                                    // On a partial insert the contest row and its detail rows are
                                    // deleted, and no ids reach preferences.
                                    boolean deletionStatus = dbHelper.deleteCompetition("" + competitionId);
                                    Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları silme sonucu ->" + deletionStatus);
                                }
                            }
                        } else {
                            // When stt is not 1, "msj" says why. "tekrar" and "yarismayok" each
                            // hide the contest layout and show their own message; any other value
                            // is only logged, and both layouts stay hidden.
                            String cevap = jsonObject.getString("msj");

                            if (cevap.equals("tekrar")) {
                                contentLayout.setVisibility(View.GONE);
                                messageLayout.setVisibility(View.VISIBLE);
                                messageText.setText(getString(R.string.msjHataOlustu));
                            } else if (cevap.equals("yarismayok")) {
                                contentLayout.setVisibility(View.GONE);
                                messageLayout.setVisibility(View.VISIBLE);
                                messageText.setText(getString(R.string.msjYarismaBulunamadi));
                            }
                            Log.w("BilginlerDiyarı", "onResponse: soru oluştur cevap -> " + cevap);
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
            public void onErrorResponse(VolleyError error) {
                // A network error only shows a toast. No ids get stored, and waitForJokerData
                // stops polling.
                contestRequestDone = true;
                utils.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
            }
        }) {
            // Volley calls this when it builds the form body, so the field values are the ones in
            // place at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referralCode);
                params.put("yno", activeContestNo);
                params.put("ytn", activeContestType);
                params.put("uno", activeMemberNo);
                params.put("usev", activeMemberLevel);
                return params;
            }
        };

        // The request goes on the queue of RequestManager's shared instance. Volley delivers the
        // listeners on the main thread, so they can touch views directly.
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Shows a full-screen dialog that cannot be cancelled and says the questions are being
     * prepared. Yes opens the ad screen for a result; No starts waiting for the score id.
     */
    private void showAdDialog() {
        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);

        ImageView image = (ImageView) dialog.findViewById(R.id.ivAlDiaBCIcon);
        TextView title = (TextView) dialog.findViewById(R.id.tvAlDiaBCBaslik);
        TextView message = (TextView) dialog.findViewById(R.id.tvAlDiaBCMesaj);
        final Button okay = (Button) dialog.findViewById(R.id.btnAlDiaBCEvet);
        final Button close = (Button) dialog.findViewById(R.id.btnAlDiaBCHayir);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.show();

        image.setImageResource(R.mipmap.icon_128px_renkli_bilgi);
        title.setText(getString(R.string.uyrBilgiMesaji));
        message.setText(getString(R.string.msjYarismaSorulariHazirlaniyor) + "\n\n" + getString(R.string.msjBeklerkenReklamIzletecegiz));

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button for 200 ms keeps a double tap from starting the ad screen
                // twice.
                utils.disableButtonTemporarily(okay, 200);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The result arrives in onActivityResult under adRequestCode, and that method
                // starts the same wait when the ad was watched.
                startActivityForResult(new Intent(context, SyfReklamGoster.class), adRequestCode);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.disableButtonTemporarily(close, 200);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The progress dialog shows at once, but the first check runs only after 10000 ms
                // and then every 3000 ms. If the id is stored at 12 s, the check at 10 s fails and
                // the one at 13 s succeeds.
                final ProgressDialog progressDialog = utils.createProgressDialog(context, getString(R.string.msjBilgiKontrolEdiliyor));
                progressDialog.show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForJokerData(progressDialog);
                    }
                }, 10000);
            }
        });
    }

    /**
     * Reads preferences, where checkContest and createContest store the score id.
     */
    private boolean hasTahminScore() {
        return prefs.getInt(context, getString(R.string.shAktifYarismaTahminSkor)) > 0;
    }

    /**
     * Creates and loads the interstitial with the ad unit id picked in onCreate. When the ad is
     * closed, the member is sent home.
     */
    private void initAds() {
        // Reklamların yüklenmesi -- START
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adPassCode);

        // In test mode the request names a test device read from resources.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                goToHome();
            }
        });
        // Reklamların yüklenmesi -- END
    }

    /**
     * Used for the back press. Both paths end in goToHome: directly, or through onAdClosed once
     * the ad is dismissed.
     */
    private void showAdOrExit() {
        // Eğer interstitial reklam gösterilmeye hazırsa. -- START
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            goToHome();
        }
        // Eğer interstitial reklam gösterilmeye hazır ise. -- END
    }

    /**
     * Finishing before relaunching with the same intent gives a fresh instance that runs every
     * startup check again.
     */
    private void restart() {
        finish();
        startActivity(getIntent());
    }

    /**
     * super.onBackPressed skips this class's override, which would show the ad again and loop back
     * here.
     */
    private void goToHome() {
        startActivity(new Intent(SyfYarismaTahminAnasayfa.this, SyfAnasayfa.class));
        super.onBackPressed();
        finish();
    }

    /**
     * Handles only the ad screen's result. Any outcome other than a confirmed view sends the
     * member home.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reklam Onay için Geri döndük mü? -- START
        if (requestCode == adRequestCode) {
            if (resultCode == RESULT_OK) {
                assert data != null;
                // The extra "reklam_sonucu" must equal 1. A missing extra reads as -1 and counts
                // as a failure.
                if (data.getIntExtra("reklam_sonucu", -1) == 1) {
                    utils.showToast(context, getString(R.string.msjDesteginizIcinTesekkur), Toast.LENGTH_SHORT);
                    // createContest may not have stored the score id yet, so the counts wait for
                    // it as they do when the ad is declined.
                    ProgressDialog progressDialog = utils.createProgressDialog(context, getString(R.string.msjBilgiKontrolEdiliyor));
                    progressDialog.show();
                    waitForJokerData(progressDialog);
                } else {
                    goToHome();
                }
            } else {
                goToHome();
            }
        }
        // Reklam Onay için Geri döndük mü? -- END
    }

    /**
     * Every back press goes through the interstitial check instead of just closing the screen.
     */
    @Override
    public void onBackPressed() {
        showAdOrExit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On the first resume after checkContest stored both ids, this shows the counts. It also
     * refreshes them on return from the score list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without a reachable server the views and settings were never set up.
        if (dbHelper == null) {
            return;
        }
        refreshJokers();
    }
}
