/*
 * Runs one true-or-false competition question. It reads the active user, competition, question
 * number and joker counts from stored settings, loads the question record and its competition
 * session from the local database, then shows the text with a countdown. Outcomes are handed back
 * through finishWithResult as an integer under the "sonuc" extra with RESULT_OK, sometimes after
 * an interstitial ad; the error dialog can instead relaunch the screen. The timer, the lifecycle
 * callbacks and the result dialog share remainingSeconds, resumed and answered, so a timeout that
 * happens while paused is shown on the next onResume. Remaining points and seconds are written
 * back to settings as they change.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Profile;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single question. Its state lives in instance fields that loadQuestionData and
 * showQuestion set, and that the timer, the click handler and the result dialog read.
 */
public class SyfSoruDogruMu extends AppCompatActivity {

    // Object represents Data
    private ArrayList<Record> questions = new ArrayList<>();
    /**
     * Sessions of the active competition. Only the first entry is used, for its status and for the
     * ids sent with a wrong-question report.
     */
    private ArrayList<Profile> sessionList = new ArrayList<>();

    // UI
    private TextView questionNumberText, timeText, pointsText;
    private AutoResizeTextView questionText;
    private TextView warningText, passJokerText, timeJokerText;
    private LinearLayout adLayout, passJokerLayout, timeJokerLayout, withdrawLayout;
    private Button trueButton, falseButton;

    // Ads
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;

    // Helpers
    private Context context = this;
    private DialogUtil helper = new DialogUtil();
    private PreferenceHelper settings = new PreferenceHelper();
    /**
     * Running countdown, or null once the question has ended. Every place that stops it also sets
     * it to null, and the time joker checks for null before adding seconds.
     */
    private CountDownTimer questionTimer;
    private AlertDialog.Builder exitDialogBuilder;

    // Others
    private StringRequest reportRequest;
    private CompetitionDatabaseHelper database;

    // Sound
    private MediaPlayer applausePlayer = null;
    /**
     * Created in bindViews, released in onPause and on back press, and recreated on demand by
     * playSound.
     */
    private MediaPlayer wrongPlayer = null;
    private MediaPlayer buttonPlayer = null;
    private MediaPlayer startPlayer = null;
    private MediaPlayer countdownPlayer = null;

    // Variables
    private String userNo, questionId, correctAnswer;  // question
    private String sessionStatus;                      // competition session
    private String questionNo;                         // details
    private int competitionNo = 0, activeQuestionNo = 0; // settings
    private int points, remainingSeconds;              // points and timer
    /**
     * Full points and duration from the question record, kept before a repeat question divides
     * points and remainingSeconds.
     */
    private int maxPoints, maxSeconds;                 // points and timer (backup)
    private int passJokerCount, timeJokerCount, halfJokerCount; // jokers

    /**
     * resumed is true only between onResume and onPause; it gates the timeout dialog and the
     * countdown sound. answered becomes true once any result dialog is shown, so onResume does not
     * report a second timeout.
     */
    private boolean resumed = false, answered = false, pendingFlag = false;

    /**
     * Shows a full-screen, non-cancelable dialog for status. sureBitti and cevapDogru close
     * themselves after delay ms and return 4 or 1. cevapYanlis waits for a button and returns 4,
     * and hataOlustu offers a restart or returns 2. Any other status only hides the answer buttons
     * and stops the timer. The buttons are hidden first so no second answer can be given while the
     * dialog is up.
     */
    private void showResultDialog(String status) {

        trueButton.setVisibility(View.GONE);
        falseButton.setVisibility(View.GONE);

        // 4000 ms is how long the self-closing dialogs stay before the screen moves on.
        final int delay = 4000;
        final Handler handler;
        final Runnable runnable;

        if (status.equals("sureBitti")) {

            final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            dialog.setContentView(R.layout.dialog_soru_sonuc_sure_doldu);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.setCancelable(false);
            dialog.show();

            playSound("yanlis");

            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) dialog.dismiss();
                    // Goes through showAdThenFinish, so a loaded interstitial appears before
                    // result 4 is returned.
                    showAdThenFinish(4);
                }
            };
            handler.postDelayed(runnable, delay);

        } else if (status.equals("cevapYanlis")) {

            final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            dialog.setContentView(R.layout.dialog_soru_sonuc_yanlis_cevap);

            final TextView answer = dialog.findViewById(R.id.tvDiaSoruSonucCevap);
            final Button btnHatali = dialog.findViewById(R.id.btnDiaSoruSonucHatali);
            final Button btnKapat = dialog.findViewById(R.id.btnDiaSoruSonucKapat);

            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.setCancelable(false);
            dialog.show();

            playSound("yanlis");

            // correctAnswer "0" marks the true button as right (see btnClickSoruDogruMu), so the
            // first label is picked for "0" and the second otherwise, naming the answer the player
            // missed.
            String cevap = correctAnswer.equals("0") ? "Doğru" : "Yanlış";

            answer.setText(getString(R.string.msjDogruCevapOlmaliydi, cevap));

            btnHatali.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks the report button for 1000 ms so a double tap does not send two
                    // reports.
                    helper.disableButtonTemporarily(btnHatali, 1000);
                    // Reporting leaves the dialog open; the player still leaves through the close
                    // button.
                    reportWrongQuestion();
                }
            });

            btnKapat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.disableButtonTemporarily(btnKapat, 1000);
                    if (dialog.isShowing()) dialog.dismiss();
                    showAdThenFinish(4);
                }
            });

        } else if (status.equals("cevapDogru")) {

            final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            dialog.setContentView(R.layout.dialog_soru_sonuc_dogru_cevap);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.setCancelable(false);
            dialog.show();

            playSound("dogru");

            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) dialog.dismiss();
                    // A correct answer returns 1 directly, without the interstitial.
                    finishWithResult(1);
                }
            };
            handler.postDelayed(runnable, delay);

        } else if (status.equals("hataOlustu")) {

            final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            dialog.setContentView(R.layout.dialog_soru_sonuc_hata_olustu);

            final Button btnYenile = dialog.findViewById(R.id.btnDiaSoruSonucYenile);
            final Button btnKapat = dialog.findViewById(R.id.btnDiaSoruSonucKapat2);

            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.setCancelable(false);
            dialog.show();

            playSound("yanlis");

            btnYenile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.disableButtonTemporarily(btnYenile, 1000);
                    if (dialog.isShowing()) dialog.dismiss();
                    // Relaunches this screen, which reloads everything from settings and the
                    // database.
                    restartActivity();
                }
            });

            btnKapat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.disableButtonTemporarily(btnKapat, 1000);
                    if (dialog.isShowing()) dialog.dismiss();
                    // Closing after an error returns 2, the same code a pass joker returns.
                    showAdThenFinish(2);
                }
            });

        }

        // STOP TIMER
        if (questionTimer != null) {
            // Stopping here covers every status, so no later tick can overwrite the stored seconds
            // after the result is shown.
            questionTimer.cancel();
            questionTimer = null;
        }

        // Read by onResume so a timeout that happened while paused is not reported twice.
        answered = true;
    }

    /**
     * Asks for confirmation before leaving. Confirming stops the timer and returns 0 through
     * showAdThenFinish; the other button only closes the prompt while the countdown goes on.
     */
    @Override
    public void onBackPressed() {

        exitDialogBuilder = new AlertDialog.Builder(context);
        exitDialogBuilder.setCancelable(false);
        exitDialogBuilder.setTitle(getString(R.string.btnUyari));
        exitDialogBuilder.setMessage(getResources().getString(R.string.msjYarismaCikisYapilacak));

        // The negative button carries the yes label and the positive button the no label, so the
        // exit action is wired to setNegativeButton.
        exitDialogBuilder.setNegativeButton(getString(R.string.btnEvet), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                // STOP TIMER
                if (questionTimer != null) {
                    questionTimer.cancel();
                    questionTimer = null;
                }

                showAdThenFinish(0);
            }
        });

        exitDialogBuilder.setPositiveButton(getString(R.string.btnHayir), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        exitDialogBuilder.show();

        // RELEASE SOUND
        if (wrongPlayer != null) {
            wrongPlayer.release();
            wrongPlayer = null;
        }

        if (applausePlayer != null) {
            applausePlayer.release();
            applausePlayer = null;
        }

        if (countdownPlayer != null) {
            countdownPlayer.release();
            countdownPlayer = null;
        }

        if (startPlayer != null) {
            startPlayer.release();
            startPlayer = null;
        }

        if (buttonPlayer != null) {
            buttonPlayer.release();
            buttonPlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_soru_dogru_mu);

        // Test mode takes ad unit ids from string resources and the API urls from the test settings
        // keys; otherwise all four come from stored settings.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            apiUrl = settings.getString(context, getString(R.string.shUrlTest));
            apiUrlMobile = settings.getString(context, getString(R.string.shUrlTestMobil));
            bannerAdUnitId = getString(R.string.reklamBannerKodu);
            interstitialAdUnitId = getString(R.string.reklamGecisKodu);
        } else {
            apiUrl = settings.getString(context, getString(R.string.shUrl));
            apiUrlMobile = settings.getString(context, getString(R.string.shUrlMobil));
            bannerAdUnitId = settings.getString(context, getString(R.string.shRBan));
            interstitialAdUnitId = settings.getString(context, getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Soru Doğru Mu ?");

        // Views are bound before loading, because loadQuestionData and showQuestion write to them
        // and may open a result dialog at once.
        bindViews();
        loadQuestionData();

    }

    /**
     * Cancels the timer so its callbacks cannot touch views or settings after the screen is gone.
     */
    @Override
    protected void onDestroy() {

        if (bannerAdView != null) bannerAdView.destroy();

        if (questionTimer != null) {
            questionTimer.cancel();
            questionTimer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        if (bannerAdView != null) bannerAdView.pause();

        // Players are released while in the background and recreated lazily by playSound.
        if (wrongPlayer != null) {
            wrongPlayer.release();
            wrongPlayer = null;
        }

        if (applausePlayer != null) {
            applausePlayer.release();
            applausePlayer = null;
        }

        if (countdownPlayer != null) {
            countdownPlayer.release();
            countdownPlayer = null;
        }

        if (startPlayer != null) {
            startPlayer.release();
            startPlayer = null;
        }

        if (buttonPlayer != null) {
            buttonPlayer.release();
            buttonPlayer = null;
        }

        // With resumed false, a timer that finishes in the background skips its dialog, and
        // onResume shows it instead.
        resumed = false;

        super.onPause();
    }

    @Override
    protected void onResume() {

        if (bannerAdView != null) bannerAdView.resume();

        // IF TIME IS OFF
        if (remainingSeconds < 1 && !answered) {
            // Catches a timeout that onFinish skipped while paused: remainingSeconds is already 0
            // and no result has been shown yet.
            showResultDialog("sureBitti");
        } else {
            // resumed is set only when no timeout dialog was opened here.
            resumed = true;
        }

        super.onResume();
    }

    // ---------------------------------------------
    //
    //  ---  CUSTOM FUNCTIONS  ---   FONKSIYONLARIN BASLANGICI   ----
    //
    // ---------------------------------------------

    private void finishWithResult(final int resultCode) {

        // Waits 300 ms, then returns resultCode under "sonuc" with RESULT_OK and finishes. The
        // codes used are 0 for back-exit, 1 for a correct answer, 2 for a pass or a closed error,
        // 3 for withdraw, and 4 for a wrong answer or a timeout.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("sonuc", resultCode);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }, 300);

    }

    private void playSound(String type) {

        // Plays one of five clips by type name and creates the player on first use after a
        // release; an unknown type plays nothing. AudioManager ranks silent and vibrate below
        // normal, so both modes mute the game sounds.
        int ringerMode = helper.getRingerMode(context);

        // Plays nothing when the helper reports a ringer mode below RINGER_MODE_NORMAL.
        if (ringerMode < AudioManager.RINGER_MODE_NORMAL) return;

        switch (type) {

            case "yanlis":

                if (wrongPlayer == null)
                    wrongPlayer = MediaPlayer.create(context, R.raw.ses_yanlis);

                wrongPlayer.start();

                break;

            case "dogru":

                if (applausePlayer == null)
                    applausePlayer = MediaPlayer.create(context, R.raw.ses_alkis);

                applausePlayer.start();

                break;

            case "geri":

                if (countdownPlayer == null)
                    countdownPlayer = MediaPlayer.create(context, R.raw.ses_geri_sayim);

                countdownPlayer.start();

                break;

            case "basla":

                if (startPlayer == null)
                    startPlayer = MediaPlayer.create(context, R.raw.ses_basla);

                startPlayer.start();

                break;

            case "buton":

                if (buttonPlayer == null)
                    buttonPlayer = MediaPlayer.create(context, R.raw.ses_buton);

                buttonPlayer.start();

                break;

        }

    }

    private void bindViews() {

        // UI
        questionNumberText = findViewById(R.id.tvSoruDogruSoruSira);
        timeText = findViewById(R.id.tvSoruDogruSure);
        pointsText = findViewById(R.id.tvSoruDogruPuan);
        questionText = findViewById(R.id.tvSoruDogruSoru);
        warningText = findViewById(R.id.tvSoruDogruUyari);
        passJokerText = findViewById(R.id.tvSoruDogruJokerPas);
        timeJokerText = findViewById(R.id.tvSoruDogruJokerSure);
        adLayout = findViewById(R.id.llySoruDogruReklam);
        passJokerLayout = findViewById(R.id.llySoruDogruJokerPas);
        timeJokerLayout = findViewById(R.id.llySoruDogruJokerSure);
        withdrawLayout = findViewById(R.id.llySoruDogruCekil);
        trueButton = findViewById(R.id.btnSoruDogruDogru);
        falseButton = findViewById(R.id.btnSoruDogruYanlis);

        // Sound
        buttonPlayer = MediaPlayer.create(context, R.raw.ses_buton);
        // All five players are prepared up front; playSound reuses them until onPause or a back
        // press releases them.
        startPlayer = MediaPlayer.create(context, R.raw.ses_basla);
        applausePlayer = MediaPlayer.create(context, R.raw.ses_alkis);
        countdownPlayer = MediaPlayer.create(context, R.raw.ses_geri_sayim);
        wrongPlayer = MediaPlayer.create(context, R.raw.ses_yanlis);
    }

    private void loadQuestionData() {

        // Reads the active question context from settings, checks it, loads the records and then
        // starts the question. Each failed check shows hataOlustu and stops here.
        database = new CompetitionDatabaseHelper(context);

        // GET USER NO
        userNo = settings.getString(context, getString(R.string.shAktifUyeNo));

        // GET JOKER COUNT
        passJokerCount = settings.getInt(context, getString(R.string.shAktifSoruJokerPas));
        timeJokerCount = settings.getInt(context, getString(R.string.shAktifSoruJokerSure));
        halfJokerCount = settings.getInt(context, getString(R.string.shAktifSoruJokerYariYariya));

        // GET COMPETITION NO
        competitionNo = settings.getInt(context, getString(R.string.shAktifSoruYarismaNo));
        activeQuestionNo = settings.getInt(context, getString(R.string.shAktifSoruNo));

        // CHECK VALIDATION
        if (competitionNo < 1 || activeQuestionNo < 1) {
            // A competition or question number under 1 is rejected before any database lookup.
            showResultDialog("hataOlustu");
            return;
        }

        if (questions != null && questions.size() > 0) questions.clear();
        if (sessionList != null && sessionList.size() > 0) sessionList.clear();

        // GET DETAIL BY qID ( ONLY QUESTION DETAILS )
        questions = database.getDetailById(String.valueOf(activeQuestionNo));

        // GET SESSIONS
        sessionList = database.getCompetitions(competitionNo);

        // CHECK SESSION & QUESTIONS
        if (questions.size() < 1 || sessionList.size() < 1) {
            // Both a question record and a session are required, because showQuestion reads index
            // 0 of each.
            showResultDialog("hataOlustu");
            return;
        }

        // BUTTON DISABLE
        helper.disableButtonTemporarily(trueButton, 2500);
        // 2500 ms matches the lead-in that startTimer adds before the countdown shows, so the
        // answer buttons open at about the time the clock starts.
        helper.disableButtonTemporarily(falseButton, 2500);

        // SHOW QUESTIONS
        showQuestion();

        // SETUP ADS
        setupAds();

    }

    private void showQuestion() {

        // CHECK SESSION IS FINISHED
        sessionStatus = sessionList.get(0).getStatus();
        // Only an "aktif" session, in any letter case, shows the question. Otherwise the stored
        // points and seconds are zeroed and the timeout result is shown.
        if (!sessionStatus.equalsIgnoreCase("aktif")) {
            // The question was not shown, so it costs no points or time.
            settings.setInt(context, getString(R.string.shAktifSoruPuan), 0);
            settings.setInt(context, getString(R.string.shAktifSoruSure), 0);
            showResultDialog("sureBitti");
            return;
        }

        // SHOW THE CURRENT QUESTION
        Record question = questions.get(0);

        // Used for the repeat-question lookup, for the stored question time and as sno in the
        // wrong-question report.
        questionId = question.getQuestionNo();

        // A non-empty stored time means this user has seen this question before; that value is
        // shown in the warning.
        String questionTime = database.getQuestionTime(userNo, questionId);

        // Points and duration must be numeric strings, because Integer.valueOf throws
        // NumberFormatException otherwise.
        maxPoints = Integer.valueOf(question.getPoints());
        maxSeconds = Integer.valueOf(question.getDuration());

        points = Integer.valueOf(question.getPoints());
        remainingSeconds = Integer.valueOf(question.getDuration());

        // CHECK DUPLICATE QUESTION
        if (TextUtils.isEmpty(questionTime)) {

            // First showing: full points and seconds are stored and the warning is hidden.
            settings.setInt(context, getString(R.string.shAktifSoruPuan), points);
            settings.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);

            warningText.setVisibility(View.GONE);

        } else {

            // Repeat showing: integer division already truncates before Math.round, so 100 points
            // becomes 33 and 25 seconds becomes 12.
            points = Math.round(points / 3);
            remainingSeconds = Math.round(remainingSeconds / 2);

            settings.setInt(context, getString(R.string.shAktifSoruPuan), points);
            settings.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);

            // The warning view stays visible in this branch and shows when the question was last
            // asked.
            warningText.setText(getString(R.string.msjSoruDahaOnceSoruldu, questionTime));

        }

        // SAVE QUESTION DATE
        database.insertQuestionTime(userNo,
                question.getQuestionNo(),
                helper.formatDate(0, "tr"));

        // APPLY TO TEXTS
        questionText.setText(question.getQuestionText()); // soru
        // The time is recorded on every showing, so the next visit to this question counts as a
        // repeat. questionNo is the order within the competition, used by the counter and by the
        // pass joker's last-question check. correctAnswer is compared with "0" and "1" in
        // btnClickSoruDogruMu.
        questionNo = question.getOrder();          // sıra
        correctAnswer = question.getAnswerIndex(); // dogru cevap

        // JOKERS
        timeJokerText.setText("" + timeJokerCount);
        // The joker counts shown here are updated in place as jokers are spent.
        passJokerText.setText("" + passJokerCount);

        // TİMER
        startTimer();

        // Counter Animation
        animateCounter(0, Integer.valueOf(questionNo), questionNumberText);
        // Counters run from 0 to their target over 1500 ms. They finish before the first visible
        // tick, about 2 s after startTimer, so the time text is not overwritten mid-animation.
        animateCounter(0, remainingSeconds, timeText);
        animateCounter(0, points, pointsText);

    }

    /**
     * apiUrlMobile is the base of the wrong-question report URL; the two ad unit ids are applied
     * in setupAds.
     */
    private String apiUrl;
    private String apiUrlMobile;
    private String bannerAdUnitId;
    private String interstitialAdUnitId;

    private void reportWrongQuestion() {

        // Sends a POST report for the current question while a progress dialog is up. The progress
        // is dismissed on both the response and the error path, even when the response is not
        // valid JSON.
        final ProgressDialog progress = helper.createProgressDialog(context, getString(R.string.msjBilgiKaydediliyor));
        progress.show();

        // The endpoint path comes from a string resource appended to the mobile base URL.
        String url = apiUrlMobile + getString(R.string.mtdYarismaHataliSoru);

        reportRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            try {

                                // Whether stt is 1 or not, the server's msj text is shown in the
                                // same alert.
                                if (jsonObject.getInt("stt") == 1) {
                                    String msg = jsonObject.getString("msj");
                                    helper.showAlertDialog(context, getString(R.string.uyrUyari), msg, "uyari");
                                } else {
                                    String msg = jsonObject.getString("msj");
                                    helper.showAlertDialog(context, getString(R.string.uyrUyari), msg, "uyari");
                                }

                            } catch (JSONException e) {
                                // A missing stt or msj field lands here and is only logged;
                                // invalid JSON lands in the outer catch.
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sits outside both try blocks, so the progress always closes once any
                        // response arrives.
                        progress.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure shows a toast instead of an alert.
                helper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the body, so the user, question and
                // first-session ids are read at send time.
                Map<String, String> map = new HashMap<String, String>();
                map.put("uno", userNo);
                map.put("sno", questionId);
                map.put("yar", sessionList.get(0).getCompetitionNo());
                map.put("yis", sessionList.get(0).getActionNo());
                map.put("yid", sessionList.get(0).getActionDetailNo());

                return map;
            }
        };

        helper.showTimeoutAlert(context, progress, reportRequest);
        // The shared queue sends the request asynchronously, and this method returns at once.
        RequestManager.getInstance(context).addToRequestQueue(reportRequest);

    }

    private void setupAds() {

        // Any exception while creating or loading ads is logged and ignored, so the question
        // continues without ads. showAdThenFinish then finishes directly.
        try {

            // INTERSTITIAL
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdUnitId);

            // BANNER
            bannerAdView = new AdView(context);
            // An AdView needs both its size and its unit id before loadAd. The size is set here,
            // the view is added to adLayout, and the unit id follows before loadBannerAd.
            bannerAdView.setAdSize(AdSize.SMART_BANNER);

            // ADD BANNER TO LAYOUT
            adLayout.addView(bannerAdView);

            // BANNER ID
            bannerAdView.setAdUnitId(bannerAdUnitId);

            // LOAD ADS
            loadBannerAd();
            loadInterstitialAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restartActivity() {

        // The relaunched copy takes over this screen's caller, so its outcome reaches the caller.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);

        // finish() removes this copy so only the relaunched one remains, and the new copy reloads
        // its question from settings and the database.
        finish();

    }

    private void startTimer() {

        // Counts down from remainingSeconds; the start value is kept so each tick can be compared
        // with it.
        final int startingValue = remainingSeconds;

        try {

            final long startingMillis = startingValue * 1000;

            // 2500 ms are added as a lead-in, and ticks above startingValue are ignored. For 20
            // seconds the timer runs 22500 ms: ticks reading 22 and 21 are skipped, the tick at 20
            // shows "20 sn" and plays basla, the last ticks count down to 1, and onFinish then
            // sets 0.
            questionTimer = new CountDownTimer(startingMillis + 2500, 1000) {

                public void onFinish() {
                    // Stores 0 so settings show no time left. While paused, the dialog is left for
                    // onResume.
                    timeText.setText("0 sn");
                    remainingSeconds = 0;
                    settings.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);
                    if (resumed) showResultDialog("sureBitti");
                }

                public void onTick(long millisUntilFinished) {

                    // Integer division floors the remaining milliseconds, so 20500 ms reads as 20.
                    int seconds = (int) (millisUntilFinished / 1000);

                    if (seconds <= startingValue) {

                        remainingSeconds = seconds;
                        // Each visible tick saves remainingSeconds, which the time joker adds to
                        // and onResume tests.
                        settings.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);

                        timeText.setText(remainingSeconds + " sn");

                        // The countdown clip starts at 6 seconds only while the screen is in
                        // front. basla marks the first visible tick, also after a time-joker
                        // restart.
                        if (resumed && remainingSeconds == 6) playSound("geri");
                        if (seconds == startingValue) playSound("basla");
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadBannerAd() {

        // In test mode the request registers the device id from resources as a test device;
        // otherwise a plain request is sent.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            bannerAdView.loadAd(
                    new AdRequest.Builder()
                            .addTestDevice(getString(R.string.reklamChzKodu))
                            .build()
            );
        } else {
            bannerAdView.loadAd(
                    new AdRequest.Builder()
                            .build()
            );
        }

    }

    public void showAdThenFinish(final int resultCode) {

        // When interstitialAd.isLoaded() is true, the result comes from the listener's onAdClosed() callback;
        // otherwise it is returned at once.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finishWithResult(resultCode);
                }
            });
        } else {
            // This path is also taken when setupAds never created the ad or the ad has not
            // finished loading.
            finishWithResult(resultCode);
        }

    }

    public void animateCounter(int min, int max, final TextView view) {

        // Counts from min to max over 1500 ms, writing each integer value as text, so the view
        // ends on max.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(min, max);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(animation.getAnimatedValue().toString());
            }
        });

        valueAnimator.start();
    }

    public void loadInterstitialAd() {

        // Follows the same test-device rule as loadBannerAd, and must run after setupAds has
        // created interstitialAd.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            interstitialAd.loadAd(
                    new AdRequest.Builder()
                            .addTestDevice(getString(R.string.reklamChzKodu))
                            .build()
            );
        } else {
            interstitialAd.loadAd(
                    new AdRequest.Builder()
                            .build()
            );
        }

    }

    public void btnClickSoruDogruMu(View v) {

        // Dispatches by view id over the two answer buttons, withdraw and the two joker views.
        // Each disables its view for 1000 ms against double taps, and the button sound plays on
        // every click first.
        int btnId = v.getId();

        playSound("buton");

        switch (btnId) {

            case R.id.btnSoruDogruDogru:

                helper.disableButtonTemporarily(trueButton, 1000);

                // The true button wins when correctAnswer is "0" and the false button when it is
                // "1"; any other value counts as wrong for both.
                if (correctAnswer.equals("0")) {
                    showResultDialog("cevapDogru");
                } else {
                    showResultDialog("cevapYanlis");
                }

                // showResultDialog has already stopped and cleared the timer, so this finds it
                // null.
                if (questionTimer != null) {
                    questionTimer.cancel();
                    questionTimer = null;
                }

                break;

            case R.id.btnSoruDogruYanlis:

                helper.disableButtonTemporarily(falseButton, 1000);

                if (correctAnswer.equals("1")) {
                    showResultDialog("cevapDogru");
                } else {
                    showResultDialog("cevapYanlis");
                }

                if (questionTimer != null) {
                    questionTimer.cancel();
                    questionTimer = null;
                }

                break;

            case R.id.llySoruDogruCekil:

                helper.disableViewTemporarily(withdrawLayout, 1000);

                // Withdraw returns 3 right away, without the ad or a result dialog. The timer is
                // stopped within the 300 ms delay before finish.
                finishWithResult(3);

                if (questionTimer != null) {
                    questionTimer.cancel();
                    questionTimer = null;
                }

                break;

            case R.id.llySoruDogruJokerSure:

                helper.disableViewTemporarily(timeJokerLayout, 1000);

                // Without a timer the question is already over (answer, withdraw or pass).
                if (questionTimer == null) break;

                // Example: with 12 seconds left, remainingSeconds becomes 22 and is stored, and a
                // fresh timer starts from 22. During the new timer's 2500 ms lead-in the display
                // stays at 12.
                if (timeJokerCount > 0) {

                    --timeJokerCount;
                    settings.setInt(context, getString(R.string.shAktifSoruJokerSure), timeJokerCount);

                    remainingSeconds = remainingSeconds + 10;
                    settings.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);

                    questionTimer.cancel();
                    startTimer();

                    timeJokerText.setText("" + timeJokerCount);

                } else {
                    helper.showToast(context, getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                }

                break;

            case R.id.llySoruDogruJokerPas:

                helper.disableViewTemporarily(passJokerLayout, 1000);

                if (passJokerCount > 0) {

                    // Pass is refused when countDetails for the competition equals this question's
                    // order. For example, order 10 with a count of 10 shows a toast and leaves the
                    // question running.
                    int countDetails = database.countDetails(competitionNo);
                    int questionNumber = Integer.valueOf(questionNo);

                    if (countDetails == questionNumber) {
                        String msg = getString(R.string.msjBuBolumdeJokerKullanilamaz) + "\n" + getString(R.string.msjSonSorudasiniz);
                        helper.showToast(context, msg, Toast.LENGTH_SHORT);
                    } else {

                        // The reduced count is saved before 2 is returned, so the next screen
                        // reads it from settings.
                        passJokerCount--;
                        settings.setInt(context, getString(R.string.shAktifSoruJokerPas), passJokerCount);
                        finishWithResult(2);

                        if (questionTimer != null) {
                            questionTimer.cancel();
                            questionTimer = null;
                        }
                    }

                } else {
                    // With no pass jokers left, only a toast appears and the question continues.
                    String msg = getString(R.string.msjJokerBulunmuyor);
                    helper.showToast(context, msg, Toast.LENGTH_SHORT);
                }

                break;
        }

    }

}
