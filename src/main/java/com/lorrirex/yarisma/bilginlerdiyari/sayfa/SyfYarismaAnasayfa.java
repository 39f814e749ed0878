/*
 * Runs the screen for one active contest. On create it checks the referral code and server
 * reachability, then reads the member and contest from preferences and the local database. It sets
 * aside one of each joker, starts the contest countdown and shows the next-question panel. Each
 * question opens in a separate activity chosen by its sub-category name, and onActivityResult
 * turns the returned "sonuc" code into a points animation, the next question or the end of the
 * contest. The end posts the total with Volley, then offers a comment screen and a like dialog.
 * Fields and preference keys carry the shared state (questionIndex, roundPoints, totalPoints,
 * joker counts) between these steps.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Profile;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yarışma Anasayfa Ekranı
 */
public class SyfYarismaAnasayfa extends AppCompatActivity {
    /**
     * URL
     */
    private String baseUrl;
    /**
     * Base for the three POST endpoints (result, comment, like); onCreate reads it from the test
     * or live preference key depending on ayrUygDrm.
     */
    private String mobileBaseUrl;
    /**
     * Parametreler
     */
    private String referralCode;
    /**
     * Ad unit ids come from string resources in test mode and from preferences otherwise; initAds
     * applies them.
     */
    private String bannerAdUnitId;
    private String interstitialAdUnitId;
    /**
     * Only checked for emptiness in loadData; it is never sent with a request here.
     */
    private String authToken;
    /**
     * Sent as "yar" in every POST. contestId is the separate integer key used against the local
     * database.
     */
    private String contestNo;
    private String contestTypeNo;
    private String contestName;
    private String categoryNo;
    private String memberNo;
    private String memberName;
    private String memberImage;
    private String memberLevelNo;
    private String regionNo;
    private String cityNo;
    private String districtNo;
    /**
     * Copied from the first contest row each time showQuestion runs; any value other than "aktif"
     * (ignoring case) ends the contest.
     */
    private String roundStatus;
    /**
     * Nesneler
     */
    private TextView questionCategoryView;
    private TextView questionDifficultyView;
    private TextView questionTimeView;
    private TextView questionPointsView;
    private TextView questionWarningView;
    private TextView snapshotPointsView;
    private TextView snapshotRemainingTimeView;
    private TextView snapshotTotalPointsView;
    private TextView finishedScoreView;
    /**
     * Local store that supplies the question records and contest rows, keeps per-question times
     * and receives status updates and deletions.
     */
    private CompetitionDatabaseHelper repository;
    private ImageButton showQuestionButton;
    private ImageButton withdrawButton;
    private Button closeCommentButton;
    private Button sendCommentButton;
    private ImageView avatarImage;
    private EditText commentEdit;
    private TextView totalQuestionView;
    private TextView totalRatioView;
    private TextView totalPointsView;
    private TextView memberNameView;
    private TextView contestTimeView;
    private TextView fiftyFiftyView;
    private TextView passJokerView;
    private TextView timeJokerView;
    private TextView questionOrderView;
    private TextView questionTypeView;
    /**
     * Reused by every alert this screen builds; each alert replaces the previous builder.
     */
    private AlertDialog.Builder alertBuilder;
    private ProgressDialog resultProgressDialog;
    private ProgressDialog likeProgressDialog;
    private ProgressDialog commentProgressDialog;
    private Dialog likeDialog;
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    /**
     * The three requests are kept in fields and passed with their progress dialogs to the timeout
     * alert helper before they are queued.
     */
    private StringRequest resultRequest;
    private StringRequest likeRequest;
    private StringRequest commentRequest;
    private LinearLayout adContainer;
    private LinearLayout nextQuestionLayout;
    private LinearLayout pointsLayout;
    private LinearLayout pointsValueLayout;
    private LinearLayout pointsTimeLayout;
    private LinearLayout contestResultLayout;
    private LinearLayout commentLayout;
    /**
     * Like authToken, only its emptiness matters: an empty value stops loadData with the retry
     * dialog.
     */
    private String ipAddress;
    /**
     * Nesneler
     */
    private Context context = this;
    private DialogUtil appUtil = new DialogUtil();
    private PreferenceHelper prefs = new PreferenceHelper();

    /**
     * Media Player Nesneleri
     */
    private MediaPlayer levelSoundPlayer = null;
    private MediaPlayer finishSoundPlayer = null;
    private MediaPlayer timerSoundPlayer = null;
    private MediaPlayer applauseSoundPlayer = null;
    /**
     * Sabitler, Değişkenler, Nesneler
     */
    private int jokerFiftyCount = 0;
    private int jokerTimeCount = 0;
    private int jokerPassCount = 0;
    private int questionFiftyCount = 0;
    private int questionTimeCount = 0;
    private int questionPassCount = 0;
    /**
     * Running contest total, mirrored under shAktifSoruToplamPuan after each scored question; it
     * may go negative after wrong answers until showFinalResult clamps it.
     */
    private int totalPoints = 0;
    /**
     * Local key of the active contest. loadData refuses to continue when it is below 1.
     */
    private int contestId = 0;
    /**
     * Id of the record most recently opened, saved under shAktifSoruNo before the question screen
     * starts.
     */
    private int questionNo = 0;
    /**
     * Position in questions of the next record to show. It is advanced when a question opens, so
     * it equals questions.size() once all have been shown.
     */
    private int questionIndex = 0;
    /**
     * Request code passed to every question activity; onActivityResult ignores results carrying
     * another code.
     */
    private int requestCode = 200;
    /**
     * Score for the current question while the points animation runs; it is added to totalPoints
     * at 4000 ms and reset to 0 at 6000 ms.
     */
    private int roundPoints = 0;
    /**
     * True when the member ticked the opt-out on the withdraw dialog; helpShown does the same for
     * the joker help dialog.
     */
    private boolean withdrawn = false;
    private boolean helpShown = false;
    /**
     * Set only when a question returns result 4. showScoreAnimation reads it to subtract instead
     * of add, and clears it when it finishes.
     */
    private boolean wrongAnswer = false;
    /**
     * Both lists are filled in loadData for contestId. Many methods read contests.get(0) and rely
     * on loadData having found at least one row.
     */
    private ArrayList<Record> questions = new ArrayList<>();
    private ArrayList<Profile> contests = new ArrayList<>();

    /**
     * Sunucuya Beğeniyi Kaydet
     *
     * @param snc Beğeni değeri (1 evet, 0 hayır)
     */
    private void saveLike(final int snc) {
        // The progress dialog is shown before the request and dismissed in both the success and
        // the error listener.
        likeProgressDialog = appUtil.createProgressDialog(context, getString(R.string.msjBilgiKaydediliyor));
        likeProgressDialog.show();

        String restUrl = mobileBaseUrl + getString(R.string.mtdYarismaBegeniKaydet);

        likeRequest = new StringRequest(Request.Method.POST, restUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be JSON with an int "stt" and a string "msj". A parse
                            // error is only logged, and the dismiss below still runs.
                            JSONObject jsonResponse = new JSONObject(response);
                            try {
                                if (jsonResponse.getInt("stt") == 1) {
                                    String metin = jsonResponse.getString("msj");
                                    appUtil.showToast(context, metin, Toast.LENGTH_SHORT);
                                    // likeDialog is the dialog whose yes or no button started this
                                    // request, so it is set by the time the response arrives.
                                    if (likeDialog.isShowing()) {
                                        likeDialog.dismiss();
                                    }
                                    // Merging must come before exitWithAd, because leaving starts
                                    // the home screen and finishes this one; after a success the
                                    // per-contest keys are already cleared.
                                    mergeJokers();
                                    exitWithAd();
                                } else {
                                    // Any stt other than 1 only shows the server message; the like
                                    // dialog stays open so the member can answer again or close
                                    // it.
                                    String metin = jsonResponse.getString("msj");
                                    appUtil.showToast(context, metin, Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        likeProgressDialog.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        likeProgressDialog.dismiss();
                        appUtil.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent with the POST: uno is the member, yar the contest, snc the
                // answer (1 or 0).
                Map<String, String> params = new HashMap<>();
                params.put("uno", memberNo);
                params.put("yar", contestNo);
                params.put("snc", String.valueOf(snc));
                return params;
            }
        };
        appUtil.showTimeoutAlert(context, likeProgressDialog, likeRequest);
        RequestManager.getInstance(context).addToRequestQueue(likeRequest);
    }

    /**
     * Gerekli Panel Aktif Et
     *
     * @param drm Layout Durumları
     */
    private void showState(String drm) {
        // A null or empty state does nothing, so the panels keep their current visibility.
        if (!TextUtils.isEmpty(drm)) {
            // Every panel is hidden first so only the chosen one is visible; an unknown state
            // leaves all four hidden.
            nextQuestionLayout.setVisibility(View.GONE);
            pointsLayout.setVisibility(View.GONE);
            contestResultLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            switch (drm) {
                case "siradakiSoru":
                    nextQuestionLayout.setVisibility(View.VISIBLE);
                    // showQuestion can itself switch to "yarismaBitti" and show the final result.
                    // Control then returns here and still runs updateProgress.
                    showQuestion();
                    break;
                case "puan":
                    pointsLayout.setVisibility(View.VISIBLE);
                    showScoreAnimation();
                    break;
                case "yarismaBitti":
                    contestResultLayout.setVisibility(View.VISIBLE);
                    return;
                case "yorum":
                    commentLayout.setVisibility(View.VISIBLE);
                    showCommentScreen();
                    return;
                default:
                    return;
            }
            // Only the question and points states reach this; "yarismaBitti" and "yorum" return
            // before the progress labels are refreshed.
            updateProgress();
        }
    }

    /**
     * Yorumu Sunucuya Kaydet
     *
     * @param yorum Yazılan Yorum
     */
    private void saveComment(final String yorum) {
        commentProgressDialog = appUtil.createProgressDialog(context, getString(R.string.msjBilgiKaydediliyor));
        commentProgressDialog.show();

        // Same request pattern as saveLike: the progress dialog is shown first and dismissed in
        // both listeners.
        String restUrl = mobileBaseUrl + getString(R.string.mtdYarismaYorumKaydet);

        commentRequest = new StringRequest(Request.Method.POST, restUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // On stt 1 the member moves on to the like dialog. Otherwise only the
                            // message is shown, and the comment screen stays for another try.
                            JSONObject jsonResponse = new JSONObject(response);
                            try {
                                if (jsonResponse.getInt("stt") == 1) {
                                    String metin = jsonResponse.getString("msj");
                                    appUtil.showToast(context, metin, Toast.LENGTH_SHORT);
                                    showLikeDialog();
                                } else {
                                    String metin = jsonResponse.getString("msj");
                                    appUtil.showToast(context, metin, Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        commentProgressDialog.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commentProgressDialog.dismiss();
                        appUtil.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uno", memberNo);
                params.put("yar", contestNo);
                // "kon" is always sent empty; "yrm" carries the typed text, which
                // showCommentScreen has checked to be at least 3 characters.
                params.put("kon", "");
                params.put("yrm", yorum);
                return params;
            }
        };
        appUtil.showTimeoutAlert(context, commentProgressDialog, commentRequest);
        RequestManager.getInstance(context).addToRequestQueue(commentRequest);
    }

    /**
     * Sesleri oynat
     *
     * @param durum Ses Durumları
     */
    private void playSound(String durum) {
        // When the helper reports a ringer mode below RINGER_MODE_NORMAL (silent or vibrate), no
        // sound is played.
        if (appUtil.getRingerMode(context) < AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        MediaPlayer mediaPlayer;
        switch (durum) {
            case "soru":
                // Each player is recreated when missing because onPause and onBackPressed release
                // and null them; a later sound still works after a pause.
                if (levelSoundPlayer == null) {
                    levelSoundPlayer = MediaPlayer.create(context, R.raw.ses_ust_seviye);
                }
                mediaPlayer = levelSoundPlayer;
                break;
            case "bitti":
                if (finishSoundPlayer == null) {
                    finishSoundPlayer = MediaPlayer.create(context, R.raw.ses_yarisma_bitti);
                }
                mediaPlayer = finishSoundPlayer;
                break;
            case "sayac":
                if (timerSoundPlayer == null) {
                    timerSoundPlayer = MediaPlayer.create(context, R.raw.ses_sayac);
                }
                mediaPlayer = timerSoundPlayer;
                break;
            case "alkis":
                if (applauseSoundPlayer == null) {
                    applauseSoundPlayer = MediaPlayer.create(context, R.raw.ses_alkis);
                }
                mediaPlayer = applauseSoundPlayer;
                break;
            // Keys other than the four above play nothing.
            default:
                return;
        }
        // The same player instance is restarted for repeated keys, as with "sayac" at 2000 and
        // 4000 ms in the points animation.
        mediaPlayer.start();
    }

    /**
     * Bilgi Kutucuklarını Düzenle
     */
    private void bindViews() {
        adContainer = findViewById(R.id.llyYrsAnaReklam);
        nextQuestionLayout = findViewById(R.id.llyYrsAnaSiradakiSoru);
        contestResultLayout = findViewById(R.id.llyYrsAnaYarismaSonuc);
        pointsLayout = findViewById(R.id.llyYrsAnaPuan);
        pointsValueLayout = findViewById(R.id.llyYrsAnaPuanPuan);
        pointsTimeLayout = findViewById(R.id.llyYrsAnaPuanSure);
        commentLayout = findViewById(R.id.llyYrsAnaYarismaYorum);
        avatarImage = findViewById(R.id.ivYrsAnaAvatar);
        totalRatioView = findViewById(R.id.tvYrsAnaToplamOran);
        totalPointsView = findViewById(R.id.tvYrsAnaToplamPuan);
        totalQuestionView = findViewById(R.id.tvYrsAnaToplamSoru);
        snapshotPointsView = findViewById(R.id.tvYrsAnaSncPuanPuan);
        snapshotRemainingTimeView = findViewById(R.id.tvYrsAnaSncPuanKalanSure);
        snapshotTotalPointsView = findViewById(R.id.tvYrsAnaSncPuanToplamPuan);
        finishedScoreView = findViewById(R.id.tvYrsAnaSncBittiSkor);
        memberNameView = findViewById(R.id.tvYrsAnaUyeAdi);
        contestTimeView = findViewById(R.id.tvYrsAnaYarKalanSure);
        passJokerView = findViewById(R.id.tvYrsAnaJokerPas);
        timeJokerView = findViewById(R.id.tvYrsAnaJokerSure);
        fiftyFiftyView = findViewById(R.id.tvYrsAnaJokerYariYariya);
        questionOrderView = findViewById(R.id.tvYrsAnaSSSira);
        questionTypeView = findViewById(R.id.tvYrsAnaSSTur);
        questionCategoryView = findViewById(R.id.tvYrsAnaSSKategori);
        questionDifficultyView = findViewById(R.id.tvYrsAnaSSDerece);
        questionTimeView = findViewById(R.id.tvYrsAnaSSSure);
        questionPointsView = findViewById(R.id.tvYrsAnaSSPuan);
        questionWarningView = findViewById(R.id.tvYrsAnaSoruUyari);
        commentEdit = findViewById(R.id.etYrsAnaYorum);
        showQuestionButton = findViewById(R.id.btnYrsAnaSoruyuGoster);
        withdrawButton = findViewById(R.id.btnYrsAnaCekil);
        sendCommentButton = findViewById(R.id.btnYrsAnaYorumGonder);
        closeCommentButton = findViewById(R.id.btnYrsAnaYorumKapat);
        // The repeat-question warning starts hidden; showQuestion shows it only for a question the
        // member has met before.
        questionWarningView.setVisibility(View.GONE);

        // Players are created up front here. playSound can rebuild any of them later on demand.
        levelSoundPlayer = MediaPlayer.create(context, R.raw.ses_ust_seviye);
        finishSoundPlayer = MediaPlayer.create(context, R.raw.ses_yarisma_bitti);
        timerSoundPlayer = MediaPlayer.create(context, R.raw.ses_sayac);
        applauseSoundPlayer = MediaPlayer.create(context, R.raw.ses_alkis);
    }

    /**
     * Deger Yukle
     */
    private void loadData() {
        repository = new CompetitionDatabaseHelper(context);
        authToken = prefs.getString(context, getString(R.string.shChzToken));
        ipAddress = prefs.getString(context, getString(R.string.shIpAdres));
        contestNo = prefs.getString(context, getString(R.string.shAktifYarismaNo));
        contestName = prefs.getString(context, getString(R.string.shAktifYarismaAdi));
        contestTypeNo = prefs.getString(context, getString(R.string.shAktifYarismaTurNo));
        categoryNo = prefs.getString(context, getString(R.string.shAktifYarismaKatNo));
        memberNo = prefs.getString(context, getString(R.string.shAktifUyeNo));
        memberName = prefs.getString(context, getString(R.string.shAktifUyeAdi));
        memberImage = prefs.getString(context, getString(R.string.shAktifUyeResim));
        memberLevelNo = prefs.getString(context, getString(R.string.shAktifUyeSeviyeNo));
        regionNo = prefs.getString(context, getString(R.string.shAktifUyeBolgeNo));
        cityNo = prefs.getString(context, getString(R.string.shAktifUyeSehirNo));
        districtNo = prefs.getString(context, getString(R.string.shAktifUyeIlceNo));
        // Integer key into the local database, separate from the string contestNo sent to the
        // server.
        contestId = prefs.getInt(context, getString(R.string.shAktifSoruYarismaNo));

        // Leftover per-contest joker counts are read here, but consumeJokers overwrites both the
        // fields and the keys before the first question.
        questionPassCount = prefs.getInt(context, getString(R.string.shAktifSoruJokerPas));
        questionTimeCount = prefs.getInt(context, getString(R.string.shAktifSoruJokerSure));
        questionFiftyCount = prefs.getInt(context, getString(R.string.shAktifSoruJokerYariYariya));

        jokerPassCount = prefs.getInt(context, getString(R.string.shJokerPas));
        jokerTimeCount = prefs.getInt(context, getString(R.string.shJokerSure));
        jokerFiftyCount = prefs.getInt(context, getString(R.string.shJokerYariYariya));
        totalPoints = prefs.getInt(context, getString(R.string.shAktifSoruToplamPuan));
        withdrawn = prefs.getBoolean(context, getString(R.string.shUyrDiaYarismadanCekil));
        helpShown = prefs.getBoolean(context, getString(R.string.shUyrDiaMenuYardim2));
        // Any stored nonzero total, positive or negative, is reset in memory and in preferences,
        // so each load of this screen starts the total at 0.
        if (totalPoints > 0 || totalPoints < 0) {
            totalPoints = 0;
            prefs.setInt(context, getString(R.string.shAktifSoruToplamPuan), 0);
        }
        questionNo = prefs.getInt(context, getString(R.string.shAktifSoruNo));
        // An empty category defaults to "0", and a negative stored question number is clamped to 0
        // on the next line.
        if (TextUtils.isEmpty(categoryNo)) categoryNo = "0";
        if (questionNo <= 0) questionNo = 0;

        // A missing token or IP, or no active contest id, stops loading. Close goes back to
        // SyfUyeSecim, and retry restarts this activity.
        if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(ipAddress) || contestId < 1) {
            alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(getString(R.string.btnUyari));
            alertBuilder.setMessage(getResources().getString(R.string.msjHataOlustu));
            alertBuilder.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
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
                    restart();
                }
            }).show();
            return;
        }

        // Every listed contest and member field must be non-empty. Otherwise showErrorDialog
        // offers a return to SyfAnasayfa or a restart.
        if (TextUtils.isEmpty(contestNo) || TextUtils.isEmpty(contestName) || TextUtils.isEmpty(contestTypeNo)
                || TextUtils.isEmpty(memberLevelNo) || TextUtils.isEmpty(memberName)
                || TextUtils.isEmpty(memberNo) || TextUtils.isEmpty(memberImage)
                || TextUtils.isEmpty(regionNo) || TextUtils.isEmpty(cityNo)
                || TextUtils.isEmpty(districtNo)) {
            showErrorDialog();
            return;
        }
        memberNameView.setText(memberName);
        // When the avatar URL fails to load, Picasso shows the banner image instead.
        Picasso.with(context).load(memberImage).error(R.mipmap.img_banner_bilginler_diyari).into(avatarImage);

        if (questions != null && questions.size() > 0) questions.clear();
        if (contests != null && contests.size() > 0) contests.clear();
        // Both lists are replaced with fresh results for contestId; the second argument is passed
        // as an empty string.
        questions = repository.getDetailsByCompetition(contestId, "");
        contests = repository.getCompetitions(contestId);
        // At least one question and one contest row are needed, because showQuestion,
        // startCountdown and saveResult read contests.get(0).
        if (questions.size() > 0 && contests.size() > 0) {
            // Order matters: jokers are set aside before the countdown starts and before the first
            // question panel appears.
            consumeJokers();
            startCountdown();
            showState("siradakiSoru");

            // The withdraw dialog shows unless opted out. The help dialog opens directly only when
            // the withdraw dialog is skipped; otherwise its close button opens help.
            if (!withdrawn) {
                showWithdrawDialog();
            } else if (!helpShown) {
                showHelpDialog();
            }

            // Ads are set up last, after the first question panel is on screen.
            initAds();
        } else {
            showErrorDialog();
        }
    }

    /**
     * Soru Sonuc Animasyonunu Goster
     */
    private void showScoreAnimation() {
        // Runs a timeline of four steps. At 0 ms the question points move into roundPoints. At
        // 2000 ms the remaining seconds move in. At 4000 ms the round is added to totalPoints and
        // saved. At 6000 ms the next question appears. Example for a correct answer worth 10
        // points with 7 seconds left and a total of 40: round 0→10→17, then total 40→57.
        try {
            pointsValueLayout.setVisibility(View.VISIBLE);
            pointsTimeLayout.setVisibility(View.GONE);

            // The question's remaining seconds and points are read from preferences, under the
            // keys the question screen stores them in.
            int secondValue = prefs.getInt(context, getString(R.string.shAktifSoruSure));
            int pointValue = prefs.getInt(context, getString(R.string.shAktifSoruPuan));

            // A wrong answer subtracts both values instead. With the same 10 points, 7 seconds and
            // total 40: round 0→-10→-17, and total 40→23.
            if (wrongAnswer) {
                playSound("bitti");
                avatarImage.setImageResource(R.mipmap.icon_512px_renkli_surat_saskin);
                memberNameView.setText(getString(R.string.txtKaybedilenPuan));

                snapshotPointsView.setTextColor(getResources().getColor(R.color.colorAccent));
                snapshotRemainingTimeView.setTextColor(getResources().getColor(R.color.colorAccent));
                snapshotRemainingTimeView.setText(String.valueOf(secondValue));
                snapshotPointsView.setText(String.valueOf(pointValue));
                snapshotTotalPointsView.setText(String.valueOf(roundPoints));

                // Each 1500 ms animation finishes before the next step, 2000 ms later, animates
                // the same view again.
                animateValue(roundPoints, roundPoints - pointValue, snapshotTotalPointsView);
                animateValue(pointValue, 0, snapshotPointsView);
                // roundPoints is updated right after its animation starts, so the 2000 ms step
                // starts from the new value.
                roundPoints -= pointValue;
                // Handler() binds to the main looper because this runs on the UI thread, so the
                // delayed steps can touch views directly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snapshotPointsView.setTextColor(getResources().getColor(R.color.colorGrey300));
                        playSound("sayac");
                        animateValue(roundPoints, roundPoints - secondValue, snapshotTotalPointsView);
                        roundPoints = roundPoints - secondValue;
                        animateValue(secondValue, 0, snapshotRemainingTimeView);
                        pointsValueLayout.setVisibility(View.GONE);
                        pointsTimeLayout.setVisibility(View.VISIBLE);
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snapshotRemainingTimeView.setTextColor(getResources().getColor(R.color.colorGrey300));
                        playSound("sayac");
                        // The total is not clamped here; a negative total is kept and saved, and
                        // showFinalResult later treats any value at or below 0 as 0.
                        animateValue(totalPoints, totalPoints + roundPoints, totalPointsView);
                        totalPoints = totalPoints + roundPoints;
                        // Saving after each question keeps the stored total equal to the one on
                        // screen; showFinalResult reads it back in its non-positive branch.
                        prefs.setInt(context, getString(R.string.shAktifSoruToplamPuan), totalPoints);
                        pointsTimeLayout.setVisibility(View.GONE);
                    }
                }, 4000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        roundPoints = 0;
                        // Clearing the flag before the next question keeps the next result from
                        // being scored as wrong unless it returns 4 again.
                        wrongAnswer = false;
                        showState("siradakiSoru");
                    }
                }, 6000);
            } else {
                avatarImage.setImageResource(R.mipmap.icon_512px_renkli_surat_tick);
                memberNameView.setText(getString(R.string.txtKazanilanPuan));

                snapshotPointsView.setTextColor(getResources().getColor(R.color.colorAccent));
                snapshotRemainingTimeView.setTextColor(getResources().getColor(R.color.colorAccent));
                snapshotRemainingTimeView.setText(String.valueOf(secondValue));
                snapshotPointsView.setText(String.valueOf(pointValue));
                snapshotTotalPointsView.setText(String.valueOf(roundPoints));

                animateValue(roundPoints, roundPoints + pointValue, snapshotTotalPointsView);
                animateValue(pointValue, 0, snapshotPointsView);
                roundPoints = roundPoints + pointValue;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snapshotPointsView.setTextColor(getResources().getColor(R.color.colorGrey300));
                        playSound("sayac");
                        animateValue(roundPoints, roundPoints + secondValue, snapshotTotalPointsView);
                        roundPoints = roundPoints + secondValue;
                        animateValue(secondValue, 0, snapshotRemainingTimeView);
                        pointsValueLayout.setVisibility(View.GONE);
                        pointsTimeLayout.setVisibility(View.VISIBLE);
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snapshotRemainingTimeView.setTextColor(getResources().getColor(R.color.colorGrey300));
                        playSound("sayac");
                        animateValue(totalPoints, totalPoints + roundPoints, totalPointsView);
                        totalPoints = totalPoints + roundPoints;
                        prefs.setInt(context, getString(R.string.shAktifSoruToplamPuan), totalPoints);
                        pointsTimeLayout.setVisibility(View.GONE);
                    }
                }, 4000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        roundPoints = 0;
                        // The correct-answer branch has no flag to clear; it only resets the round
                        // and shows the next question.
                        showState("siradakiSoru");
                    }
                }, 6000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Son Sonucu Goster
     */
    private void showFinalResult() {
        try {
            memberNameView.setText(getString(R.string.txtYarismaSonaErdi));
            // A positive total is kept and announced. Otherwise the stored total is read back and
            // animated down to 0, so a total of -15 animates from -15 to 0 and the result reads 0.
            if (totalPoints > 0) {
                playSound("alkis");
                avatarImage.setImageResource(R.mipmap.icon_512px_renkli_surat_mutlu);
                finishedScoreView.setText(getString(R.string.msjToplamPuanAldin, totalPoints + ""));
            } else {
                playSound("bitti");
                totalPoints = prefs.getInt(context, getString(R.string.shAktifSoruToplamPuan));
                animateValue(totalPoints, 0, totalPointsView);
                totalPoints = 0;
                avatarImage.setImageResource(R.mipmap.icon_512px_renkli_surat_uzgun);
                finishedScoreView.setText(getString(R.string.msjToplamPuanAldin, totalPoints + ""));
            }
            // The result is posted 4 s later, giving the score animation and sound time to play.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveResult();
                }
            }, 4000);
            // The local question details for this contest are deleted at once, before the upload
            // is attempted.
            repository.deleteDetailsByCompetition(String.valueOf(contestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sonucu Sunucuya Kaydet
     */
    private void saveResult() {
        resultProgressDialog = appUtil.createProgressDialog(context, getString(R.string.msjBilgiKaydediliyor));
        resultProgressDialog.show();

        // Only showFinalResult calls this, so totalPoints is 0 or more when it is sent as "yap".
        String restUrl = mobileBaseUrl + getString(R.string.mtdYarismaSonucKaydet);

        resultRequest = new StringRequest(Request.Method.POST, restUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            try {
                                if (jsonResponse.getInt("stt") == 1) {
                                    // A successful save moves to the comment screen.
                                    showState("yorum");
                                } else {
                                    // Any other stt shows the message and calls showFinalResult
                                    // again, which schedules another saveResult 4 s later. Saving
                                    // repeats until the server returns 1. A network error only
                                    // shows a toast and does not retry.
                                    String mesaj = jsonResponse.getString("msj");
                                    appUtil.showToast(context, mesaj, Toast.LENGTH_SHORT);
                                    showFinalResult();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resultProgressDialog.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        appUtil.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                        resultProgressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uno", memberNo);
                params.put("sev", memberLevelNo);
                params.put("yar", contestNo);
                // The action and detail numbers come from the first contest row loaded in
                // loadData.
                params.put("yis", contests.get(0).getActionNo());
                params.put("yid", contests.get(0).getActionDetailNo());
                params.put("yap", String.valueOf(totalPoints));
                return params;
            }
        };
        appUtil.showTimeoutAlert(context, resultProgressDialog, resultRequest);
        RequestManager.getInstance(context).addToRequestQueue(resultRequest);
    }

    /**
     * Yorum Ekranini Goster
     */
    private void showCommentScreen() {
        avatarImage.setImageResource(R.mipmap.icon_512px_renkli_fikir);
        memberNameView.setText(getString(R.string.txtDusunceleriniz));
        // Focus goes to the comment field as soon as the panel appears.
        commentEdit.requestFocus();

        // Listeners are set each time the comment screen opens, replacing any earlier ones.
        closeCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing skips the comment and goes straight to the like dialog; the button is
                // disabled for 1000 ms against repeated taps.
                appUtil.disableButtonTemporarily(closeCommentButton, 1000);
                showLikeDialog();
            }
        });

        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtil.disableButtonTemporarily(sendCommentButton, 1000);
                String comment = commentEdit.getText().toString();
                // Text shorter than 3 characters is rejected (the empty check is covered by the
                // length check), so "ok" fails and "iyi" is sent.
                if (comment.equals("") || comment.length() < 3) {
                    appUtil.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtDusunceleriniz)), Toast.LENGTH_SHORT);
                    commentEdit.requestFocus();
                } else {
                    saveComment(comment);
                }
            }
        });
    }

    /**
     * Beğeni Ekranını Göster
     */
    private void showLikeDialog() {
        // A new dialog is built on every call and stored in the field so that saveLike's success
        // handler can dismiss it.
        likeDialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        likeDialog.setContentView(R.layout.dialog_yarisma_sonuc_begen);

        Button yesButton = likeDialog.findViewById(R.id.btnDiaYarSonucBgnEvet);
        Button noButton = likeDialog.findViewById(R.id.btnDiaYarSonucBgnHayir);
        ImageButton closeButton = likeDialog.findViewById(R.id.btnDiaYarSonucBgnKapat);

        // The dialog fills the screen on a transparent background. It is not cancelable, so it
        // closes only through one of its three buttons.
        likeDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        likeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        likeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        likeDialog.setCancelable(false);
        likeDialog.show();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes sends 1 and no sends 0. The dialog stays open until the server answers stt
                // 1.
                saveLike(1);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLike(0);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing sends nothing, but still returns the unused jokers and leaves the
                // contest like a successful like.
                if (likeDialog.isShowing()) likeDialog.dismiss();
                mergeJokers();
                exitWithAd();
            }
        });
    }

    /**
     * Jokerleri Birleştir ve aktif yarışma bilgilerini sil
     */
    private void mergeJokers() {
        // Counts are re-read from preferences because the question screens may have spent jokers
        // since consumeJokers ran.
        questionPassCount = prefs.getInt(context, getString(R.string.shAktifSoruJokerPas));
        questionTimeCount = prefs.getInt(context, getString(R.string.shAktifSoruJokerSure));
        questionFiftyCount = prefs.getInt(context, getString(R.string.shAktifSoruJokerYariYariya));

        jokerFiftyCount = prefs.getInt(context, getString(R.string.shJokerYariYariya));
        jokerTimeCount = prefs.getInt(context, getString(R.string.shJokerSure));
        jokerPassCount = prefs.getInt(context, getString(R.string.shJokerPas));

        // Unused contest jokers go back to the pool. Example: a pool of 2 pass jokers and 1 unused
        // in the contest gives 3; if it was spent, the pool stays 2.
        prefs.setInt(context, getString(R.string.shJokerYariYariya), jokerFiftyCount + questionFiftyCount);
        prefs.setInt(context, getString(R.string.shJokerSure), jokerTimeCount + questionTimeCount);
        prefs.setInt(context, getString(R.string.shJokerPas), jokerPassCount + questionPassCount);

        // Clearing the per-contest jokers here keeps a second merge from adding them twice.
        prefs.remove(context, getString(R.string.shAktifSoruJokerYariYariya));
        prefs.remove(context, getString(R.string.shAktifSoruJokerSure));
        prefs.remove(context, getString(R.string.shAktifSoruJokerPas));

        // All active-question and active-contest keys are removed, so a new visit to this screen
        // fails the contestId check until another contest is chosen.
        prefs.remove(context, getString(R.string.shAktifSoruToplamPuan));
        prefs.remove(context, getString(R.string.shAktifSoruSure));
        prefs.remove(context, getString(R.string.shAktifSoruPuan));
        prefs.remove(context, getString(R.string.shAktifSoruNo));
        prefs.remove(context, getString(R.string.shAktifSoruYarismaNo));

        prefs.remove(context, getString(R.string.shAktifYarismaKatNo));
        prefs.remove(context, getString(R.string.shAktifYarismaKatVar));
        prefs.remove(context, getString(R.string.shAktifYarismaTurNo));
        prefs.remove(context, getString(R.string.shAktifYarismaNo));
        prefs.remove(context, getString(R.string.shAktifYarismaAdi));
        prefs.remove(context, getString(R.string.shAktifYarismaAltNo));
        prefs.remove(context, getString(R.string.shAktifYarismaAltVar));
        prefs.remove(context, getString(R.string.shAktifYarismaMeydanTur));
    }

    /**
     * Her jokerden birini aktif yarışmaya ayır
     */
    private void consumeJokers() {
        // For each joker type, a pool above 0 gives one to the contest, and the view counts up
        // from 0 to 1. Example: 3 fifty-fifty jokers become pool 2 and contest 1.
        if (jokerFiftyCount > 0) {
            jokerFiftyCount = jokerFiftyCount - 1;
            questionFiftyCount = 1;
            prefs.setInt(context, getString(R.string.shJokerYariYariya), jokerFiftyCount);
            prefs.setInt(context, getString(R.string.shAktifSoruJokerYariYariya), questionFiftyCount);
            animateValue(0, questionFiftyCount, fiftyFiftyView);
        } else {
            // An empty or negative pool is stored as 0 and the contest gets none. Both keys are
            // always written, so stale values from a previous contest are overwritten.
            jokerFiftyCount = 0;
            questionFiftyCount = 0;
            prefs.setInt(context, getString(R.string.shJokerYariYariya), jokerFiftyCount);
            prefs.setInt(context, getString(R.string.shAktifSoruJokerYariYariya), questionFiftyCount);
        }

        if (jokerTimeCount > 0) {
            jokerTimeCount = jokerTimeCount - 1;
            questionTimeCount = 1;
            prefs.setInt(context, getString(R.string.shJokerSure), jokerTimeCount);
            prefs.setInt(context, getString(R.string.shAktifSoruJokerSure), questionTimeCount);
            animateValue(0, questionTimeCount, timeJokerView);
        } else {
            jokerTimeCount = 0;
            questionTimeCount = 0;
            prefs.setInt(context, getString(R.string.shJokerSure), jokerTimeCount);
            prefs.setInt(context, getString(R.string.shAktifSoruJokerSure), questionTimeCount);
        }

        if (jokerPassCount > 0) {
            jokerPassCount = jokerPassCount - 1;
            questionPassCount = 1;
            prefs.setInt(context, getString(R.string.shJokerPas), jokerPassCount);
            prefs.setInt(context, getString(R.string.shAktifSoruJokerPas), questionPassCount);
            animateValue(0, questionPassCount, passJokerView);
        } else {
            jokerPassCount = 0;
            questionPassCount = 0;
            prefs.setInt(context, getString(R.string.shJokerPas), jokerPassCount);
            prefs.setInt(context, getString(R.string.shAktifSoruJokerPas), questionPassCount);
        }
    }

    /**
     * Siradaki Soruyu Goster
     */
    private void showQuestion() {
        // The level sound plays even when the contest turns out to be over a few lines below.
        playSound("soru");

        // The status is re-read from the first contest row each time, so the countdown's onFinish
        // ends play at the next question.
        roundStatus = contests.get(0).getStatus();

        if (!roundStatus.equalsIgnoreCase("aktif")) {
            showState("yarismaBitti");
            showFinalResult();
            return;
        }

        final int size = questions.size();
        // The index equals the size once every record has been opened; the contest then ends with
        // the final result.
        if (questionIndex == size) {
            showState("yarismaBitti");
            showFinalResult();
            return;
        }
        avatarImage.setImageResource(R.mipmap.icon_512px_renkli_surat_dusunceli);
        memberNameView.setText(getString(R.string.txtSiradakiSoru));
        final Record record = questions.get(questionIndex);
        questionOrderView.setText(getString(R.string.txtNoluSoru, record.getOrder()));
        questionDifficultyView.setText(record.getDetailName());
        questionCategoryView.setText(record.getCategoryName());
        questionTypeView.setText(record.getSubCategoryName());

        String questionTimeString;
        String questionPointString;
        // A stored time for this member and question marks a repeat. The shown time is halved and
        // the points divided by 3, rounded. Duration 25 shows 13 (12.5 rounded) and 10 points show
        // 3.
        if (TextUtils.isEmpty(repository.getQuestionTime(memberNo, record.getQuestionNo()))) {
            questionTimeString = "/  " + record.getDuration() + " sn.";
            questionPointString = "/  " + record.getPoints() + " Puan";
            questionWarningView.setVisibility(View.GONE);
        } else {
            // Both values must be integer strings, or Integer.valueOf throws.
            questionTimeString = "/  " + Math.round(Integer.valueOf(record.getDuration()) / 2f) + " sn.";
            questionPointString = "/  " + Math.round(Integer.valueOf(record.getPoints()) / 3f) + " Puan";
            questionWarningView.setVisibility(View.VISIBLE);
        }
        questionTimeView.setText(questionTimeString);
        questionPointsView.setText(questionPointString);

        // The listener is replaced on every call and captures this record, so a tap always opens
        // the question currently shown.
        showQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtil.disableViewTemporarily(showQuestionButton, 1000);
                // The index is advanced before the question opens, so returning through
                // onActivityResult shows the following record.
                questionIndex++;
                questionNo = Integer.valueOf(record.getId());
                prefs.setInt(context, getString(R.string.shAktifSoruNo), questionNo);

                String questionType = record.getSubCategoryName();
                // The lowercased sub-category name picks the question screen by substring, in this
                // order: "çoktan" or "boşluk", then "resim", "tahmin", "doğru". The first match
                // wins.
                if (questionType.toLowerCase().contains("çoktan") || questionType.toLowerCase().contains("boşluk")) {
                    startActivityForResult(new Intent(context, SyfSoruCoktanSecmeli.class), requestCode);
                } else if (questionType.toLowerCase().contains("resim")) {
                    startActivityForResult(new Intent(context, SyfSoruResimli.class), requestCode);
                } else if (questionType.toLowerCase().contains("tahmin")) {
                    startActivityForResult(new Intent(context, SyfSoruTahmin.class), requestCode);
                } else if (questionType.toLowerCase().contains("doğru")) {
                    startActivityForResult(new Intent(context, SyfSoruDogruMu.class), requestCode);
                } else {
                    // An unknown type undoes the index advance before the error dialog, so a
                    // restart or retry does not skip a record.
                    questionIndex--;
                    showErrorDialog();
                }
            }
        });
        // Withdrawing ends the contest at once with the total so far, through the same path as
        // running out of questions.
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtil.disableViewTemporarily(withdrawButton, 1000);
                showState("yarismaBitti");
                showFinalResult();
            }
        });
    }

    /**
     * Geçerli Soruların Sonucunu Göster
     */
    private void updateProgress() {
        // Example: 3 of 8 opened shows "3 / 8" and 100/8*3 = 37.5, shown as 38 %. The total is
        // re-animated from 0 on every call.
        int size = questions.size();
        String totalQuestionString = questionIndex + " / " + size;
        String totalRatioString = Math.round(100f / size * questionIndex) + " %";
        totalQuestionView.setText(totalQuestionString);
        totalRatioView.setText(totalRatioString);
        animateValue(0, totalPoints, totalPointsView);
    }

    /**
     * Reklamları Başlat
     */
    private void initAds() {
        // When setup throws, the error is only logged; interstitialAd may then be missing or never
        // loaded, and exitWithAd falls back to leaveContest.
        try {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            bannerAdView = new AdView(context);
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
            // The banner is added to the container before its unit id is set and before it loads.
            adContainer.addView(bannerAdView);
            bannerAdView.setAdUnitId(bannerAdUnitId);
            loadBannerAd();
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sayfayı Yeniden Başlat
     */
    private void restart() {
        // Finishing and relaunching the same intent makes a new instance that runs onCreate again
        // and reloads everything.
        finish();
        startActivity(getIntent());
    }

    /**
     * Hata Mesajı Göster
     */
    private void showErrorDialog() {
        // Close goes to SyfAnasayfa and retry restarts this screen. The dialog is not cancelable,
        // so one of the two must be chosen.
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.btnUyari));
        alertBuilder.setMessage(getResources().getString(R.string.msjHataOlustu));
        alertBuilder.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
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
                restart();
            }
        }).show();
    }

    /**
     * Geri Sayımı Başlat
     */
    private void startCountdown() {
        try {
            // The end time must match "yyyy-MM-dd HH:mm:ss". It is parsed in the device's default
            // time zone; Locale.ENGLISH fixes only the digit and symbol format.
            String endTime = contests.get(0).getEndTime();

            Long startTime = new Date().getTime();// Local Date and Time
            Long finishTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(endTime).getTime();

            // The timer runs for the gap between now and the end time; when the end is already
            // past, CountDownTimer calls onFinish right away. A parse error is only logged, and no
            // timer starts.
            new CountDownTimer(finishTime - startTime, 1000) {
                @Override
                public void onFinish() {
                    // Marking the contest "pasif" ends play through the contest status that
                    // showQuestion checks its status, so the loaded row is marked too.
                    repository.updateCompetitionStatus(String.valueOf(contestId), "pasif");
                    contests.get(0).setStatus("pasif");
                    // The label shows that the contest has ended, and the next showQuestion sees
                    // the new status.
                    contestTimeView.setText(getString(R.string.txtYarismaSonaErdi));
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Each unit is dropped only when its whole total is 0, not when its remainder
                    // is. 90061000 ms gives "1gün 1sa 1dk 1sn ", and 3600000 ms gives "1sa 0dk 0sn
                    // ".
                    int inDays = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                    int inHours = (int) (millisUntilFinished / (1000 * 60 * 60));
                    int inMinutes = (int) (millisUntilFinished / (1000 * 60));
                    int inSeconds = (int) (millisUntilFinished / 1000);
                    String days = inDays > 0 ? (inDays + "gün ") : "";
                    String hours = inHours > 0 ? ((inHours % 24) + "sa ") : "";
                    String minutes = inMinutes > 0 ? ((inMinutes % 60) + "dk ") : "";
                    String seconds = inSeconds > 0 ? ((inSeconds % 60) + "sn ") : "";
                    String countdown = days + hours + minutes + seconds;
                    contestTimeView.setText(getString(R.string.txtYarismaBitisKalanSure, countdown));
                }
            }.start();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Çekil Ekranını Göster
     */
    private void showWithdrawDialog() {
        // Full-screen, transparent and not cancelable, so only its close button dismisses it.
        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_alert_mesaj_yarismadan_cekil);
        ImageButton closeButton = dialog.findViewById(R.id.btnAlDiaOnKapat2);
        CheckBox checkBox = dialog.findViewById(R.id.cbAlDiaOnOnay2);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.show();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After this dialog the joker help opens, unless the member opted out of it.
                if (dialog.isShowing()) dialog.dismiss();
                if (!helpShown) showHelpDialog();
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ticking stores the opt-out for later loads; unticking never clears it, and the
                // withdrawn field is not changed for this visit.
                if (isChecked) prefs.setBoolean(context, getString(R.string.shUyrDiaYarismadanCekil), true);
            }
        });
    }

    /**
     * Yardım Ekranını Göster
     */
    private void showHelpDialog() {
        // Built like the withdraw dialog: full-screen, transparent and closed only by its button.
        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_alert_joker_yardim);
        ImageButton closeButton = dialog.findViewById(R.id.btnAlDiaOnKapat4);
        CheckBox checkBox = dialog.findViewById(R.id.cbAlDiaOnOnay4);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.show();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The opt-out is saved only on ticking and takes effect from the next load of this
                // screen.
                if (isChecked) prefs.setBoolean(context, getString(R.string.shUyrDiaMenuYardim2), true);
            }
        });
    }

    /**
     * Yarışmadan Ayrıl
     */
    private void leaveContest() {
        // Only the contest id key is removed here, which is enough to stop this screen from
        // reloading the same contest.
        prefs.remove(context, getString(R.string.shAktifSoruYarismaNo));
        startActivity(new Intent(context, SyfAnasayfa.class));
        // Calling the superclass's back handling skips this class's confirmation dialog. finish
        // then closes the screen once SyfAnasayfa has been started.
        super.onBackPressed();
        finish();
    }

    /**
     * Banner'ı Yükle
     */
    public void loadBannerAd() {
        // In test mode the request registers the device from reklamChzKodu as a test device.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            bannerAdView.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        } else {
            bannerAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * TextView Animasyon
     */
    public void animateValue(int start, int end, final TextView view) {
        // Animates whole numbers from start to end over 1500 ms and writes each value into the
        // view; start may be above end to count down.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    /**
     * Geçiş Reklamını Yükle
     */
    public void loadInterstitialAd() {
        if (getString(R.string.ayrUygDrm).equals("test")) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // The listener is set after the load request. Closing the ad is what triggers leaving the
        // contest.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                leaveContest();
            }
        });
    }

    /**
     * Geçiş Reklamını Göster, yüklenmediyse Yarışmadan Ayrıl
     */
    public void exitWithAd() {
        // Without a loaded interstitial, the member leaves at once; with one, leaving waits for
        // onAdClosed.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            leaveContest();
        }
    }

    /**
     * Soru Ekranından Dönen Sonucu İşle
     *
     * @param requestCode İstek Kodu
     * @param resultCode  Sonuç Kodu
     * @param data        Veri
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Joker counts are reloaded and shown for every result, whatever its code, because the
        // question screen may have used a joker.
        questionPassCount = prefs.getInt(context, getString(R.string.shAktifSoruJokerPas));
        questionTimeCount = prefs.getInt(context, getString(R.string.shAktifSoruJokerSure));
        questionFiftyCount = prefs.getInt(context, getString(R.string.shAktifSoruJokerYariYariya));
        fiftyFiftyView.setText("" + questionFiftyCount);
        timeJokerView.setText("" + questionTimeCount);
        passJokerView.setText("" + questionPassCount);
        if (requestCode == this.requestCode) {
            // Result codes: 1 scores the answer as correct and 4 as wrong. 0 and 3 break out to
            // the final result. Any other value moves on to the next question, including -1 for a
            // missing extra.
            if (resultCode == RESULT_OK) {
                assert data != null;
                int result = data.getIntExtra("sonuc", -1);
                switch (result) {
                    case 0:
                        break;
                    case 1: //doğru cevap
                        showState("puan");
                        return;
                    case 3:
                        break;
                    case 4: //yanlış cevap
                        wrongAnswer = true;
                        showState("puan");
                        return;
                    default:
                        showState("siradakiSoru");
                        return;
                }
            }
            // Reached for results 0 and 3 and for any non-OK result, such as a question screen
            // closed with back.
            showState("yarismaBitti");
            showFinalResult();
        }
    }

    /**
     * Geri Tuşuna Basıldığında
     */
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. The button labelled btnEvet leaves through
        // exitWithAd, and btnHayir only dismisses the dialog.
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.btnUyari));
        alertBuilder.setMessage(getResources().getString(R.string.msjYarismaCikisYapilacak));
        alertBuilder.setNegativeButton(getString(R.string.btnEvet), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                exitWithAd();
            }
        }).setPositiveButton(getString(R.string.btnHayir), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
        // The sound players are released as soon as the dialog opens, whichever answer follows;
        // playSound recreates them if the contest goes on.
        if (levelSoundPlayer != null) {
            levelSoundPlayer.release();
            levelSoundPlayer = null;
        }
        if (finishSoundPlayer != null) {
            finishSoundPlayer.release();
            finishSoundPlayer = null;
        }
        if (timerSoundPlayer != null) {
            timerSoundPlayer.release();
            timerSoundPlayer = null;
        }
        if (applauseSoundPlayer != null) {
            applauseSoundPlayer.release();
            applauseSoundPlayer = null;
        }
    }

    /**
     * Oluştur
     *
     * @param savedInstanceState Kaydedilmiş durum
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which comes after the window
        // flags.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_yarisma_anasayfa);

        // Test mode takes server URLs from the test preference keys and ad ids from resources.
        // Live mode takes all four from preferences.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = prefs.getString(context, getString(R.string.shUrlTest));
            mobileBaseUrl = prefs.getString(context, getString(R.string.shUrlTestMobil));
            bannerAdUnitId = getString(R.string.reklamBannerKodu);
            interstitialAdUnitId = getString(R.string.reklamGecisKodu);
        } else {
            baseUrl = prefs.getString(context, getString(R.string.shUrl));
            mobileBaseUrl = prefs.getString(context, getString(R.string.shUrlMobil));
            bannerAdUnitId = prefs.getString(context, getString(R.string.shRBan));
            interstitialAdUnitId = prefs.getString(context, getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Yarışma Anasayfa");
        referralCode = prefs.getString(context, getString(R.string.shRefKod));
        // Without a referral code the member is sent to SyfUyeSecim before any view is bound.
        if (TextUtils.isEmpty(referralCode)) {
            startActivity(new Intent(context, SyfUyeSecim.class));
            finish();
            return;
        }
        // Reachability is checked against baseUrl, not the mobile URL used for requests. bindViews
        // must run before loadData because loadData writes to the bound views.
        if (appUtil.isUrlReachable(baseUrl)) {
            bindViews();
            loadData();
            return;
        }
        // An unreachable server leaves only this alert, whose button finishes the activity.
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.btnUyari));
        alertBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
        alertBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        // The banner exists only if initAds ran, hence the null checks here and in onPause and
        // onResume.
        if (bannerAdView != null) bannerAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The players are also released on every pause, including when a question screen opens.
        // playSound rebuilds them on the next sound.
        if (bannerAdView != null) bannerAdView.pause();
        if (levelSoundPlayer != null) {
            levelSoundPlayer.release();
            levelSoundPlayer = null;
        }
        if (finishSoundPlayer != null) {
            finishSoundPlayer.release();
            finishSoundPlayer = null;
        }
        if (timerSoundPlayer != null) {
            timerSoundPlayer.release();
            timerSoundPlayer = null;
        }
        if (applauseSoundPlayer != null) {
            applauseSoundPlayer.release();
            applauseSoundPlayer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The banner resumes before the superclass resume; pause does the reverse order, pausing
        // before the superclass pause.
        if (bannerAdView != null) bannerAdView.resume();
        super.onResume();
    }
}
