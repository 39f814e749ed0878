/*
 * Shows one multiple-choice question of a contest and returns how it ended to the calling screen
 * as an int extra "sonuc": 0 for leaving by back, 1 for a correct answer, 2 for a pass or closing
 * the error dialog, 3 for withdrawing, and 4 for a wrong answer or time running out. onCreate
 * picks URLs and ad codes, binds views, then loadQuestions reads ids from preferences and the
 * question and contestant rows from the local database, and showQuestion fills the screen and
 * starts the countdown. Answers, timeouts and errors all go through showResult, which shows a
 * dialog, cancels the timer and sets answered; each path then ends in finishAfterAd or
 * finishWithResult. The current score and seconds left are written to preferences as they change,
 * and the resumed and answered flags tie the timer to the pause and resume lifecycle.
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
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Profile;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyfSoruCoktanSecmeli extends AppCompatActivity {

    /**
     * Created in loadQuestions, so any database call before that would hit null.
     */
    private CompetitionDatabaseHelper database;
    private PreferenceHelper preferences = new PreferenceHelper();
    private DialogUtil dialogHelper = new DialogUtil();
    private Context context = this;

    private String interstitialAdCode, bannerAdCode;
    private String apiUrl, mobileUrl;

    private Button buttonA, buttonB, buttonC, buttonD;
    private LinearLayout jokerYYLayout, jokerPassLayout, jokerTimeLayout, withdrawLayout;

    private TextView jokerPassView, jokerTimeView, jokerFiftyView, questionNoView, timeView, scoreView, warningView;
    private AutoResizeTextView questionView;

    private AlertDialog.Builder alertBuilder;

    /**
     * contestantStatus comes from the first contestant row and must be "aktif" for the question to
     * run.
     */
    private String userNo, contestantStatus;
    /**
     * questionNo is the question's order within the contest, read as an int for the counter
     * animation and compared with the question count by the pass joker.
     */
    private String questionId, questionNo, correctAnswerText;

    /**
     * All five players are created in bindViews and released in onPause and onBackPressed;
     * playSound re-creates any that are null, so they can be released at any time.
     */
    private MediaPlayer applauseSound = null, wrongSound = null, buttonSound = null;
    private MediaPlayer startSound = null, countdownSound = null;

    /**
     * Joker counts are read from preferences and written back whenever one is spent.
     */
    private int jokerPassCount, jokerTimeCount, jokerFiftyCount;
    /**
     * maxScore and maxSeconds keep the question's full values; displayScore and remainingSeconds
     * start equal to them and are reduced for a repeated question, and remainingSeconds then
     * follows the countdown.
     */
    private int maxSeconds, remainingSeconds, maxScore, displayScore;

    private int contestNo = 0, activeQuestionNo = 0;
    /**
     * Index 0 to 3 of the correct option once showQuestion has run; it picks which answer button
     * wins and which ones the fifty-fifty joker may hide.
     */
    private int correctIndex = -1;

    private ArrayList<Record> questions = new ArrayList<>();
    private ArrayList<Profile> participants = new ArrayList<>();
    /**
     * Option texts in button order A, B, C, D, filled by showQuestion.
     */
    private ArrayList<String> answers = new ArrayList<>();

    /**
     * resumed is true only between onResume and onPause and gates the timeout dialog and countdown
     * sound; answered becomes true once showResult has run.
     */
    private boolean resumed = false, answered = false, resumeChecked = false;

    private StringRequest reportRequest;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    /**
     * Set to null whenever the question ends, which the time joker reads as "question already
     * over".
     */
    private CountDownTimer countDownTimer;

    private LinearLayout adContainer;

    /**
     * Every status first hides all four answer buttons, so nothing can be answered while its
     * dialog is up, and at the end cancels the timer and sets answered, so the timer or onResume
     * cannot start a second result. Time over and a wrong answer write the question's full score
     * and duration back to preferences, while a correct answer keeps the reduced score and the
     * seconds left as stored. An unknown status only hides the buttons and stops the timer.
     */
    private void showResult(String status) {
        buttonD.setVisibility(View.GONE);
        buttonC.setVisibility(View.GONE);
        buttonB.setVisibility(View.GONE);
        buttonA.setVisibility(View.GONE);
        // The time-over dialog closes itself after 4000 ms and ends with result 4, with an
        // interstitial first if one is loaded.
        if (status.equals("sureBitti")) {
            preferences.setInt(context, getString(R.string.shAktifSoruPuan), maxScore);
            preferences.setInt(context, getString(R.string.shAktifSoruSure), maxSeconds);
            final Dialog dialogsuredoldu = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            dialogsuredoldu.setContentView(R.layout.dialog_soru_sonuc_sure_doldu);
            dialogsuredoldu.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialogsuredoldu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogsuredoldu.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialogsuredoldu.setCancelable(false);
            dialogsuredoldu.show();
            playSound("yanlis");
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (dialogsuredoldu.isShowing()) {
                        dialogsuredoldu.dismiss();
                    }
                    finishAfterAd(4);
                }
            };
            handler.postDelayed(runnable, 4000);
        } else if (status.equals("cevapYanlis")) {
            preferences.setInt(context, getString(R.string.shAktifSoruPuan), maxScore);
            preferences.setInt(context, getString(R.string.shAktifSoruSure), maxSeconds);
            final Dialog diayanlisdogru = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            diayanlisdogru.setContentView(R.layout.dialog_soru_sonuc_yanlis_cevap);
            final TextView cevap = (TextView) diayanlisdogru.findViewById(R.id.tvDiaSoruSonucCevap);
            final Button yanlisbtn = (Button) diayanlisdogru.findViewById(R.id.btnDiaSoruSonucHatali);
            final Button kapatbtn = (Button) diayanlisdogru.findViewById(R.id.btnDiaSoruSonucKapat);
            diayanlisdogru.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            diayanlisdogru.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            diayanlisdogru.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            diayanlisdogru.setCancelable(false);
            diayanlisdogru.show();
            playSound("yanlis");
            cevap.setText(getString(R.string.msjDogruCevapOlmaliydi, correctAnswerText));
            yanlisbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogHelper.disableViewTemporarily(yanlisbtn, 1000);
                    sendErrorReport();
                }
            });
            kapatbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogHelper.disableViewTemporarily(kapatbtn, 1000);
                    if (diayanlisdogru.isShowing()) {
                        diayanlisdogru.dismiss();
                    }
                    finishAfterAd(4);
                }
            });
        } else if (status.equals("cevapDogru")) {
            final Dialog diadogrucevap = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            diadogrucevap.setContentView(R.layout.dialog_soru_sonuc_dogru_cevap);
            diadogrucevap.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            diadogrucevap.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            diadogrucevap.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            diadogrucevap.setCancelable(false);
            diadogrucevap.show();
            playSound("dogru");
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (diadogrucevap.isShowing()) {
                        diadogrucevap.dismiss();
                    }
                    finishWithResult(1);
                }
            };
            handler.postDelayed(runnable, 4000);
        } else if (status.equals("hataOlustu")) {
            final Dialog diahataolustu = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            diahataolustu.setContentView(R.layout.dialog_soru_sonuc_hata_olustu);
            final Button yenilebtn = (Button) diahataolustu.findViewById(R.id.btnDiaSoruSonucYenile);
            final Button kapatbtn = (Button) diahataolustu.findViewById(R.id.btnDiaSoruSonucKapat2);
            diahataolustu.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            diahataolustu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            diahataolustu.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            diahataolustu.setCancelable(false);
            diahataolustu.show();
            playSound("yanlis");
            yenilebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogHelper.disableViewTemporarily(yenilebtn, 1000);
                    if (diahataolustu.isShowing()) {
                        diahataolustu.dismiss();
                    }
                    restartActivity();
                }
            });
            kapatbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogHelper.disableViewTemporarily(kapatbtn, 1000);
                    if (diahataolustu.isShowing()) {
                        diahataolustu.dismiss();
                    }
                    finishAfterAd(2);
                }
            });
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        answered = true;
    }

    /**
     * The 300 ms delay leaves time for a click sound or dialog dismissal before the screen closes;
     * the result is always RESULT_OK, and the extra carries the outcome.
     */
    private void finishWithResult(final int result) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent sonucint = new Intent();
                sonucint.putExtra("sonuc", result);
                setResult(RESULT_OK, sonucint);
                finish();
            }
        }, 300);
    }

    /**
     * Plays one of the named sounds. A ringer mode below RINGER_MODE_NORMAL plays nothing, and
     * unknown names are ignored.
     */
    private void playSound(String sound) {
        // Each case re-creates its player when it is null because onPause and onBackPressed
        // release and null all five.
        int ringerMode = dialogHelper.getRingerMode(context);
        if (ringerMode < AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        switch (sound) {
            case "buton":
                if (buttonSound == null) {
                    buttonSound = MediaPlayer.create(context, R.raw.ses_buton);
                }
                buttonSound.start();
                break;
            case "basla":
                if (startSound == null) {
                    startSound = MediaPlayer.create(context, R.raw.ses_basla);
                }
                startSound.start();
                break;
            case "geri":
                if (countdownSound == null) {
                    countdownSound = MediaPlayer.create(context, R.raw.ses_geri_sayim);
                }
                countdownSound.start();
                break;
            case "dogru":
                if (applauseSound == null) {
                    applauseSound = MediaPlayer.create(context, R.raw.ses_alkis);
                }
                applauseSound.start();
                break;
            case "yanlis":
                if (wrongSound == null) {
                    wrongSound = MediaPlayer.create(context, R.raw.ses_yanlis);
                }
                wrongSound.start();
                break;
            default:
                break;
        }
    }

    /**
     * Also creates the five sound players up front, so the first sounds do not pay the creation
     * cost.
     */
    private void bindViews() {
        questionNoView = (TextView) findViewById(R.id.tvSoruCokSecSoruSira);
        timeView = (TextView) findViewById(R.id.tvSoruCokSecSure);
        scoreView = (TextView) findViewById(R.id.tvSoruCokSecPuan);
        questionView = (AutoResizeTextView) findViewById(R.id.tvSoruCokSecSoru);
        warningView = (TextView) findViewById(R.id.tvSoruCokSecUyari);
        jokerPassView = (TextView) findViewById(R.id.tvSoruCokSecJokerPas);
        jokerTimeView = (TextView) findViewById(R.id.tvSoruCokSecJokerSure);
        jokerFiftyView = (TextView) findViewById(R.id.tvSoruCokSecJokerYY);
        adContainer = (LinearLayout) findViewById(R.id.llySoruCokSecReklam);
        jokerYYLayout = (LinearLayout) findViewById(R.id.llySoruCokSecJokerYY);
        jokerPassLayout = (LinearLayout) findViewById(R.id.llySoruCokSecJokerPas);
        jokerTimeLayout = (LinearLayout) findViewById(R.id.llySoruCokSecJokerSure);
        withdrawLayout = (LinearLayout) findViewById(R.id.llySoruCokSecCekil);
        buttonA = (Button) findViewById(R.id.btnSoruCokSecA);
        buttonB = (Button) findViewById(R.id.btnSoruCokSecB);
        buttonC = (Button) findViewById(R.id.btnSoruCokSecC);
        buttonD = (Button) findViewById(R.id.btnSoruCokSecD);
        buttonSound = MediaPlayer.create(context, R.raw.ses_buton);
        startSound = MediaPlayer.create(context, R.raw.ses_basla);
        applauseSound = MediaPlayer.create(context, R.raw.ses_alkis);
        countdownSound = MediaPlayer.create(context, R.raw.ses_geri_sayim);
        wrongSound = MediaPlayer.create(context, R.raw.ses_yanlis);
    }

    /**
     * contestNo and activeQuestionNo must both be positive and both database lists non-empty;
     * otherwise the error dialog is shown and nothing else is set up, including ads.
     */
    private void loadQuestions() {
        database = new CompetitionDatabaseHelper(context);
        userNo = preferences.getString(context, getString(R.string.shAktifUyeNo));
        jokerPassCount = preferences.getInt(context, getString(R.string.shAktifSoruJokerPas));
        jokerTimeCount = preferences.getInt(context, getString(R.string.shAktifSoruJokerSure));
        jokerFiftyCount = preferences.getInt(context, getString(R.string.shAktifSoruJokerYariYariya));
        contestNo = preferences.getInt(context, getString(R.string.shAktifSoruYarismaNo));
        activeQuestionNo = preferences.getInt(context, getString(R.string.shAktifSoruNo));

        if (!(contestNo > 0 && activeQuestionNo > 0)) {
            showResult("hataOlustu");
            return;
        }

        // The lists are emptied first and then replaced by the database results, so only this
        // question's rows are used.
        if (questions != null && questions.size() > 0) {
            questions.clear();
        }
        if (participants != null && participants.size() > 0) {
            participants.clear();
        }

        questions = database.getDetailById(String.valueOf(activeQuestionNo));
        participants = database.getCompetitions(contestNo);

        if (!(questions.size() > 0 && participants.size() > 0)) {
            showResult("hataOlustu");
            return;
        }

        // The 2500 ms disable matches the extra 2500 ms lead-in that startTimer adds before the
        // countdown starts.
        dialogHelper.disableViewTemporarily(buttonA, 2500);
        dialogHelper.disableViewTemporarily(buttonB, 2500);
        dialogHelper.disableViewTemporarily(buttonC, 2500);
        dialogHelper.disableViewTemporarily(buttonD, 2500);
        showQuestion();
        setupAds();
    }

    /**
     * Uses only the first contestant row and the first question row. A contestant whose status is
     * not "aktif" (any case) is treated as having run out of time.
     */
    private void showQuestion() {
        contestantStatus = participants.get(0).getStatus();
        if (!contestantStatus.equalsIgnoreCase("aktif")) {
            showResult("sureBitti");
            return;
        }

        Record question = questions.get(0);
        questionId = question.getQuestionNo();
        // Options are stored as one string separated by ";;"; the four button lines below need at
        // least four parts, and correctIndex must point into them.
        String[] answerList = question.getOptions().split(";;");
        answers.addAll(Arrays.asList(answerList));

        // An empty or null value means this user has not been asked this question before;
        // otherwise it holds the earlier time, which is shown in the warning text.
        String dahaOnceSorulmus = database.getQuestionTime(userNo, questionId);
        maxScore = Integer.valueOf(question.getPoints());
        maxSeconds = Integer.valueOf(question.getDuration());
        displayScore = Integer.valueOf(question.getPoints());
        remainingSeconds = Integer.valueOf(question.getDuration());

        if (TextUtils.isEmpty(dahaOnceSorulmus)) {
            preferences.setInt(context, getString(R.string.shAktifSoruPuan), displayScore);
            preferences.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);
            warningView.setVisibility(View.GONE);
        } else {
            // A question that was asked before gives a third of the score and half the time
            displayScore = Math.round((displayScore / 3));
            // Integer division truncates before Math.round, so 100 points become 33 and 45 seconds
            // become 22.
            remainingSeconds = Math.round((remainingSeconds / 2));
            preferences.setInt(context, getString(R.string.shAktifSoruPuan), displayScore);
            preferences.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);
            warningView.setText(getString(R.string.msjSoruDahaOnceSoruldu, dahaOnceSorulmus));
        }

        // Records the current time for this user and question, so the next time it is asked it
        // counts as repeated.
        database.insertQuestionTime(userNo, question.getQuestionNo(), dialogHelper.formatDate(0, "tr"));

        questionView.setText(question.getQuestionText());
        questionNo = question.getOrder();
        correctIndex = Integer.valueOf(question.getAnswerIndex());
        correctAnswerText = answers.get(correctIndex);

        buttonA.setText(answers.get(0));
        buttonB.setText(answers.get(1));
        buttonC.setText(answers.get(2));
        buttonD.setText(answers.get(3));

        jokerFiftyView.setText("" + jokerFiftyCount);
        jokerPassView.setText("" + jokerPassCount);
        jokerTimeView.setText("" + jokerTimeCount);

        // The timer starts at the same moment as the 1500 ms count-up animations, which finish
        // inside the timer's 2500 ms lead-in.
        startTimer();
        animateNumber(0, Integer.valueOf(questionNo), questionNoView);
        animateNumber(0, remainingSeconds, timeView);
        animateNumber(0, displayScore, scoreView);
    }

    /**
     * Builds the three indexes other than correctIndex, shuffles them and keeps the first as the
     * surviving wrong answer, then hides the other two buttons. For example, with correctIndex 2
     * the wrong list [0, 1, 3] might shuffle to [3, 0, 1]; D stays and A and B are hidden. Any
     * exception is only logged.
     */
    private void removeTwoWrongAnswers() {
        try {
            ArrayList<Integer> wrongAnswerIndexes = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                if (i != correctIndex) {
                    wrongAnswerIndexes.add(i);
                }
            }
            Collections.shuffle(wrongAnswerIndexes);
            int keepWrongAnswer = wrongAnswerIndexes.get(0);

            for (int i = 0; i < 4; i++) {
                if (i != correctIndex && i != keepWrongAnswer) {
                    Button button = null;
                    if (i == 0) {
                        button = buttonA;
                    } else if (i == 1) {
                        button = buttonB;
                    } else if (i == 2) {
                        button = buttonC;
                    } else {
                        button = buttonD;
                    }
                    button.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * POSTs user, question and the first contestant row's ids to mobileUrl plus the method path. A
     * JSON reply whose "stt" is 1 shows "msj" as an info dialog, any other value shows it as a
     * warning, and an unparsable reply shows nothing; in these cases the progress dialog is closed
     * afterwards. A network error shows a toast instead.
     */
    private void sendErrorReport() {
        final ProgressDialog dialog = dialogHelper.createProgressDialog(context, getString(R.string.msjBilgiKaydediliyor));
        dialog.show();

        String url = mobileUrl + getString(R.string.mtdYarismaHataliSoru);
        reportRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    try {
                        if (json.getInt("stt") == 1) {
                            String jsonMessage = json.getString("msj");
                            dialogHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), jsonMessage, "bilgi");
                        } else {
                            String jsonMessage = json.getString("msj");
                            dialogHelper.showAlertDialog(context, getString(R.string.uyrUyari), jsonMessage, "uyari");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uno", userNo);
                params.put("sno", questionId);
                params.put("yar", participants.get(0).getCompetitionNo());
                params.put("yis", participants.get(0).getActionNo());
                params.put("yid", participants.get(0).getActionDetailNo());
                return params;
            }
        };

        // The helper is given the progress dialog and the request before the request is queued.
        dialogHelper.showTimeoutAlert(context, dialog, reportRequest);
        RequestManager.getInstance(context).addToRequestQueue(reportRequest);
    }

    /**
     * The banner view is added to adContainer before its ad unit is set and loaded. Any exception
     * here is only logged, so the question already on screen stays.
     */
    private void setupAds() {
        try {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdCode);

            bannerAdView = new AdView(context);
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
            adContainer.addView(bannerAdView);
            bannerAdView.setAdUnitId(bannerAdCode);
            loadBannerAd();

            loadInterstitialAd();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void restartActivity() {
        // The new screen takes over this one's caller, so its result reaches the caller.
        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        finish();
    }

    /**
     * Counts from remainingSeconds with a 2500 ms lead-in: ticks whose whole seconds exceed the
     * limit are ignored. For 30 seconds the timer runs 32500 ms; ticks reading 32 and 31 are
     * skipped, the 30 tick plays the start sound, and each later tick stores and shows the seconds
     * left. The time joker cancels the timer and calls this again, so the lead-in and start sound
     * happen again.
     */
    private void startTimer() {
        final int seconds = remainingSeconds;
        try {
            countDownTimer = new CountDownTimer((seconds * 1000) + 2500, 1000) {
                @Override
                public void onFinish() {
                    // If time runs out while paused, only the stored seconds change; onResume then
                    // sees fewer than one second left and shows the time-over result.
                    timeView.setText("0 sn");
                    remainingSeconds = 0;
                    preferences.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);
                    if (resumed) {
                        showResult("sureBitti");
                    }
                }

                @Override
                public void onTick(long ms) {
                    int ticksLeft = (int) (ms / 1000);
                    if (ticksLeft <= seconds) {
                        remainingSeconds = ticksLeft;
                        preferences.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);
                        timeView.setText(remainingSeconds + " sn");
                        // The countdown sound plays once, at six seconds left, and only while the
                        // screen is in the foreground.
                        if (resumed && remainingSeconds == 6) {
                            playSound("geri");
                        }
                        if (ticksLeft == seconds) {
                            playSound("basla");
                        }
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In test mode, chosen by the string resource ayrUygDrm being "test", the request names a test
     * device.
     */
    public void loadBannerAd() {
        if (getString(R.string.ayrUygDrm).equals("test")) {
            bannerAdView.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        } else {
            bannerAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * With a loaded interstitial the screen closes only when the ad is closed; otherwise it closes
     * at once with the given result.
     */
    public void finishAfterAd(final int result) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finishWithResult(result);
                }
            });
        } else {
            finishWithResult(result);
        }
    }

    /**
     * Counts the view's text from one int to another over 1500 ms.
     */
    public void animateNumber(int from, int to, final TextView view) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.setText(valueAnimator.getAnimatedValue().toString());
            }
        });
        animator.start();
    }

    public void loadInterstitialAd() {
        if (getString(R.string.ayrUygDrm).equals("test")) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Takes the clicked view's id. Answer buttons compare their index with correctIndex and go
     * through showResult; the pass joker, the time joker and withdraw spend or check their
     * counters and store them in preferences.
     */
    public void btnClickSoruCoktanSec(View view) {
        int id = view.getId();
        playSound("buton");
        switch (id) {
            case R.id.btnSoruCokSecA:
                dialogHelper.disableViewTemporarily(buttonA, 1000);
                showResult((correctIndex == 0 ? "cevapDogru" : "cevapYanlis"));
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            case R.id.btnSoruCokSecB:
                dialogHelper.disableViewTemporarily(buttonB, 1000);
                showResult((correctIndex == 1 ? "cevapDogru" : "cevapYanlis"));
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            case R.id.btnSoruCokSecC:
                dialogHelper.disableViewTemporarily(buttonC, 1000);
                showResult((correctIndex == 2 ? "cevapDogru" : "cevapYanlis"));
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            case R.id.btnSoruCokSecD:
                dialogHelper.disableViewTemporarily(buttonD, 1000);
                showResult((correctIndex == 3 ? "cevapDogru" : "cevapYanlis"));
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            // The fifty-fifty joker only hides buttons and leaves the timer running; it can be
            // used again while count remains, but the answer is never hidden.
            case R.id.llySoruCokSecJokerYY:
                dialogHelper.disableViewTemporarily(jokerYYLayout, 1000);
                if (jokerFiftyCount > 0) {
                    jokerFiftyCount = jokerFiftyCount - 1;
                    preferences.setInt(context, getString(R.string.shAktifSoruJokerYariYariya), jokerFiftyCount);
                    jokerFiftyView.setText("" + jokerFiftyCount);
                    removeTwoWrongAnswers();
                } else {
                    dialogHelper.showToast(context, getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.llySoruCokSecJokerPas:
                dialogHelper.disableViewTemporarily(jokerPassLayout, 1000);
                if (jokerPassCount <= 0) {
                    dialogHelper.showToast(context, getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                    return;
                }
                // The pass joker is refused on the last question, when the question's order equals
                // the contest's question count; otherwise it ends with result 2 and the caller
                // moves on.
                int questionCount = database.countDetails(contestNo);
                if (questionCount == Integer.valueOf(questionNo)) {
                    dialogHelper.showToast(context, getString(R.string.msjBuBolumdeJokerKullanilamaz) + "\n" + getString(R.string.msjSonSorudasiniz), Toast.LENGTH_SHORT);
                    return;
                }
                jokerPassCount = jokerPassCount - 1;
                preferences.setInt(context, getString(R.string.shAktifSoruJokerPas), jokerPassCount);
                finishWithResult(2);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            case R.id.llySoruCokSecJokerSure:
                dialogHelper.disableViewTemporarily(jokerTimeLayout, 1000);
                // Without a timer the question is already over (answer, withdraw or pass).
                if (countDownTimer == null) {
                    return;
                }
                if (jokerTimeCount > 0) {
                    jokerTimeCount = jokerTimeCount - 1;
                    preferences.setInt(context, getString(R.string.shAktifSoruJokerSure), jokerTimeCount);
                    // Ten seconds are added to what is left, not to the full duration; 7 seconds
                    // left become 17.
                    remainingSeconds = remainingSeconds + 10;
                    preferences.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);
                    countDownTimer.cancel();
                    startTimer();
                    jokerTimeView.setText("" + jokerTimeCount);
                } else {
                    dialogHelper.showToast(context, getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                }
                break;
            // Withdrawing ends with result 3 at once, with no dialog and no interstitial.
            case R.id.llySoruCokSecCekil:
                dialogHelper.disableViewTemporarily(withdrawLayout, 1000);
                finishWithResult(3);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The "yes" choice is on the negative button and ends with result 0 after a possible
     * interstitial; "no" only closes the dialog and the timer keeps running.
     */
    @Override
    public void onBackPressed() {
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.btnUyari));
        alertBuilder.setMessage(getResources().getString(R.string.msjYarismaCikisYapilacak));
        alertBuilder.setNegativeButton(getString(R.string.btnEvet), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                finishAfterAd(0);
            }
        }).setPositiveButton(getString(R.string.btnHayir), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

        // The players are released as soon as the dialog opens, whichever choice follows;
        // playSound re-creates them if the user stays.
        if (wrongSound != null) {
            wrongSound.release();
            wrongSound = null;
        }
        if (applauseSound != null) {
            applauseSound.release();
            applauseSound = null;
        }
        if (countdownSound != null) {
            countdownSound.release();
            countdownSound = null;
        }
        if (startSound != null) {
            startSound.release();
            startSound = null;
        }
        if (buttonSound != null) {
            buttonSound.release();
            buttonSound = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_soru_coktan_secmeli);

        // Test mode takes both URLs from test preference keys and the ad codes from resources;
        // otherwise all four values come from preferences.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            apiUrl = preferences.getString(context, getString(R.string.shUrlTest));
            mobileUrl = preferences.getString(context, getString(R.string.shUrlTestMobil));
            bannerAdCode = getString(R.string.reklamBannerKodu);
            interstitialAdCode = getString(R.string.reklamGecisKodu);
        } else {
            apiUrl = preferences.getString(context, getString(R.string.shUrl));
            mobileUrl = preferences.getString(context, getString(R.string.shUrlMobil));
            bannerAdCode = preferences.getString(context, getString(R.string.shRBan));
            interstitialAdCode = preferences.getString(context, getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Soru Çoktan Seçmeli");

        // bindViews must run first because loadQuestions reads the buttons and text views.
        bindViews();
        loadQuestions();
    }

    @Override
    protected void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        // Cancelling here stops onFinish from showing a dialog after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }

        // The players are released while the screen is hidden and re-created by playSound when
        // needed.
        if (wrongSound != null) {
            wrongSound.release();
            wrongSound = null;
        }
        if (applauseSound != null) {
            applauseSound.release();
            applauseSound = null;
        }
        if (countdownSound != null) {
            countdownSound.release();
            countdownSound = null;
        }
        if (startSound != null) {
            startSound.release();
            startSound = null;
        }
        if (buttonSound != null) {
            buttonSound.release();
            buttonSound = null;
        }

        // Cleared so that expiry while paused only stores zero seconds and leaves the dialog to
        // onResume.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }

        // A question that ran out of time while paused ends here. An earlier error or result has
        // already set answered, so it does not get a second dialog.
        if (remainingSeconds < 1 && !answered) {
            showResult("sureBitti");
        } else {
            resumed = true;
        }

        super.onResume();
    }
}
