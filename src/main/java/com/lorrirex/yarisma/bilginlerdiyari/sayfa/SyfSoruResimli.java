/*
 * Runs one timed picture question of a contest and returns its outcome as a number to the activity
 * that started it. onCreate picks the server address and ad codes, bindViews finds the views and
 * creates the sounds, and loadGameData reads the active contest, question and joker counts from
 * preferences, loads the matching rows from the local database, then calls showQuestion (which
 * starts the countdown) and setupAds. Taps go through btnClickSoruResimli, and every ending passes
 * through showResultDialog, showInterstitialThen or finishWithResult. The countdown, remainingTime
 * and score are shared state, and the current score, time and joker counts are written back to
 * preferences as they change.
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
import android.view.ViewGroup;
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
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Profile;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyfSoruResimli extends AppCompatActivity
{
    /**
     * The activity itself, passed to every helper, dialog, player and request that needs a
     * Context.
     */
    private Context context = this;
    private DialogUtil uiHelper = new DialogUtil();
    private PreferenceHelper prefsHelper = new PreferenceHelper();
    private CompetitionDatabaseHelper dbHelper;
    /**
     * Each player may be null: bindViews creates all five, onPause and onBackPressed release them
     * and set them to null, and playSound creates any missing one again when it is needed.
     */
    private MediaPlayer buttonSound = null, startSound = null, applauseSound = null, countdownSound = null, wrongSound = null;
    private LinearLayout adLayout;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private String serverUrl;
    private String mobileServerUrl;
    private String bannerAdCode;
    private String interstitialAdCode;
    private StringRequest request;
    private TextView jokerHalfText;
    private TextView timeText;
    private TextView scoreText;
    private TextView questionNumberText;
    private AutoResizeTextView questionText;
    private TextView warningText;
    private TextView jokerPassText;
    private TextView jokerTimeText;
    private LinearLayout jokerHalfLayout;
    private LinearLayout jokerPassLayout;
    private LinearLayout jokerTimeLayout;
    private LinearLayout withdrawLayout;
    private Button answerAButton, answerBButton, answerCButton, answerDButton;
    private ImageView questionImage;
    private AlertDialog.Builder alertBuilder;
    private String memberNo;
    private int jokerHalfCount;
    private int jokerTimeCount;
    private int jokerPassCount;
    private int initialScore;
    private int initialTime;
    private int score;
    private int remainingTime;
    /**
     * Stays -1 until showQuestion reads the answer index. From then on it is a position in
     * answers, and buttons A to D are compared with it as 0 to 3.
     */
    private int correctIndex = -1;
    /**
     * Both numbers come from preferences in loadGameData, and a value of 0 or less there leads to
     * the error dialog.
     */
    private int contestNo = 0;
    private int activeQuestionNo = 0;
    /**
     * Taken from the first contest row. Only "aktif", in any letter case, lets the question be
     * shown.
     */
    private String roundStatus;
    private String questionNo;
    private String questionOrder;
    private String correctAnswer;
    /**
     * loadGameData replaces both lists with database results, and showQuestion and the report
     * request read only element 0 of each.
     */
    private ArrayList<Record> questions = new ArrayList<>();
    private ArrayList<Profile> contests = new ArrayList<>();
    /**
     * Filled once by showQuestion from the option string, and read by index for the four buttons
     * and the correct answer text.
     */
    private ArrayList<String> answers = new ArrayList<>();
    /**
     * True between onResume and onPause. The timer checks it before playing the countdown sound
     * and before showing the time-up dialog.
     */
    private boolean isActive = false;
    /**
     * Set by showResultDialog. onResume reads it so that a time-up dialog is not shown after a
     * result has already been shown.
     */
    private boolean hasAnswered = false;
    /**
     * Non-null only while a question is running. Each ending cancels it and sets it to null, and
     * the time joker checks for null before doing anything.
     */
    private CountDownTimer countDownTimer;
    private boolean isLoaded = false;

    /**
     * Accepts "sureBitti", "cevapYanlis", "cevapDogru" and "hataOlustu". Each shows its own
     * full-screen dialog that cannot be cancelled. Time up and a wrong answer end with code 4, a
     * correct answer ends with 1, and closing the error dialog ends with 2. Any other string shows
     * no dialog but still stops the timer and marks the question as answered.
     */
    private void showResultDialog(String type)
    {
        // All four answers are hidden first so that no second answer can be given once a result is
        // on screen.
        answerDButton.setVisibility(View.GONE);
        answerCButton.setVisibility(View.GONE);
        answerBButton.setVisibility(View.GONE);
        answerAButton.setVisibility(View.GONE);
        Handler handler;
        Runnable runnable;

        if (type.equals("sureBitti"))
        {
            final Dialog timeUpDialog = new Dialog(this.context, R.style.AppTheme_dialogSlideAnim);
            timeUpDialog.setContentView(R.layout.dialog_soru_sonuc_sure_doldu);

            // ###### HIDE BAR BEGIN ######
            timeUpDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // A transparent window background and a full-size layout make the dialog's own layout
            // fill the screen. Because the dialog is not cancelable, the back key and outside taps
            // cannot close it, so only the timed runnable or its buttons end it.
            timeUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            timeUpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            timeUpDialog.setCancelable(false);
            // ###### HIDE BAR CEASE ######

            timeUpDialog.show();
            playSound("yanlis");
            handler = new Handler();
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The check makes sure dismiss is called only on a dialog that is still shown.
                    if (timeUpDialog.isShowing())
                    {
                        timeUpDialog.dismiss();
                    }

                    // Time up is reported with the same code 4 as a wrong answer, after an
                    // interstitial if one is ready.
                    showInterstitialThen(4);
                }
            };
            // The time-up dialog closes on its own 4000 ms after it appears.
            handler.postDelayed(runnable, 4000);
        }
        else if (type.equals("cevapYanlis"))
        {
            final Dialog wrongAnswerDialog = new Dialog(this.context, R.style.AppTheme_dialogSlideAnim);
            wrongAnswerDialog.setContentView(R.layout.dialog_soru_sonuc_yanlis_cevap);
            TextView answerText = wrongAnswerDialog.findViewById(R.id.tvDiaSoruSonucCevap);
            final Button wrongQuestionButton = wrongAnswerDialog.findViewById(R.id.btnDiaSoruSonucHatali);
            final Button closeButton = wrongAnswerDialog.findViewById(R.id.btnDiaSoruSonucKapat);

            // ###### HIDE BAR BEGIN ######
            wrongAnswerDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            wrongAnswerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            wrongAnswerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            wrongAnswerDialog.setCancelable(false);
            // ###### HIDE BAR CEASE ######

            wrongAnswerDialog.show();
            playSound("yanlis");
            // correctAnswer was set in showQuestion from answers at correctIndex, so it holds the
            // option text and not its letter.
            answerText.setText(getString(R.string.msjDogruCevapOlmaliydi, correctAnswer));

            // Sending a report leaves this dialog open. Only the close button ends the question.
            wrongQuestionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Disabled for 1000 ms so that a quick second tap does not queue a second
                    // report.
                    uiHelper.disableViewTemporarily(wrongQuestionButton, 1000);
                    sendWrongQuestionReport();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    uiHelper.disableViewTemporarily(closeButton, 1000);

                    if (wrongAnswerDialog.isShowing())
                    {
                        wrongAnswerDialog.dismiss();
                    }

                    showInterstitialThen(4);
                }
            });
        }
        else if (type.equals("cevapDogru"))
        {
            final Dialog correctAnswerDialog = new Dialog(this.context, R.style.AppTheme_dialogSlideAnim);
            correctAnswerDialog.setContentView(R.layout.dialog_soru_sonuc_dogru_cevap);

            // ###### HIDE BAR BEGIN ######
            correctAnswerDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            correctAnswerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            correctAnswerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            correctAnswerDialog.setCancelable(false);
            // ###### HIDE BAR CEASE ######

            correctAnswerDialog.show();
            // "dogru" maps to the applause sound in playSound.
            playSound("dogru");
            handler = new Handler();
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (correctAnswerDialog.isShowing())
                    {
                        correctAnswerDialog.dismiss();
                    }

                    // A correct answer goes straight to result 1, and no interstitial is shown on
                    // this path.
                    finishWithResult(1);
                }
            };
            handler.postDelayed(runnable, 4000);
        }
        else if (type.equals("hataOlustu"))
        {
            final Dialog errorOccurredDialog = new Dialog(this.context, R.style.AppTheme_dialogSlideAnim);
            errorOccurredDialog.setContentView(R.layout.dialog_soru_sonuc_hata_olustu);
            final Button refreshButton = errorOccurredDialog.findViewById(R.id.btnDiaSoruSonucYenile);
            final Button closeButton = errorOccurredDialog.findViewById(R.id.btnDiaSoruSonucKapat2);

            // ###### HIDE BAR BEGIN ######
            errorOccurredDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            errorOccurredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorOccurredDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            errorOccurredDialog.setCancelable(false);
            // ###### HIDE BAR CEASE ######

            errorOccurredDialog.show();
            playSound("yanlis");
            refreshButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    uiHelper.disableViewTemporarily(refreshButton, 1000);

                    if (errorOccurredDialog.isShowing())
                    {
                        errorOccurredDialog.dismiss();
                    }

                    // The same question is loaded again in a new instance instead of ending the
                    // question here.
                    restartActivity();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    uiHelper.disableViewTemporarily(closeButton, 1000);

                    if (errorOccurredDialog.isShowing())
                    {
                        errorOccurredDialog.dismiss();
                    }

                    // Closing after an error returns 2, the same code the pass joker uses.
                    showInterstitialThen(2);
                }
            });
        }

        // The timer is stopped here as well as in the callers. Setting it to null tells the time
        // joker that the question is over.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        hasAnswered = true;
    }

    /**
     * The result is posted 300 ms later, always with RESULT_OK, and the outcome travels in the
     * "sonuc" extra. Codes sent here: 0 back, 1 correct, 2 pass joker or error, 3 withdraw, 4
     * wrong or time up.
     */
    private void finishWithResult(final int result)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent();
                intent.putExtra("sonuc", result);

                setResult(RESULT_OK, intent);
                finish();
            }
        }, 300);
    }

    /**
     * Does nothing when the ringer is silent or on vibrate, because AudioManager orders the modes
     * silent 0, vibrate 1, normal 2, and anything below normal returns early. Otherwise the type
     * name is mapped to an action number, and the matching cached player is started, or created
     * first if it is null.
     */
    private void playSound(String type)
    {
        int action = -1;
        int mode = uiHelper.getRingerMode(context);

        if (mode < AudioManager.RINGER_MODE_NORMAL)
        {
            return;
        }

        // An unknown type leaves action at -1, which matches no case below, so no sound plays.
        switch (type)
        {
            case "buton":
                action = 0;
                break;
            case "basla":
                action = 1;
                break;
            case "geri":
                action = 2;
                break;
            case "dogru":
                action = 3;
                break;
            case "yanlis":
                action = 4;
                break;
        }

        switch (action)
        {
            case 0:
                // A player released in onPause or onBackPressed is null here and is created again
                // on first use.
                if (buttonSound == null)
                {
                    buttonSound = MediaPlayer.create(context, R.raw.ses_buton);
                }
                buttonSound.start();
                break;
            case 1:
                if (startSound == null)
                {
                    startSound = MediaPlayer.create(context, R.raw.ses_basla);
                }
                startSound.start();
                break;
            case 2:
                if (countdownSound == null)
                {
                    countdownSound = MediaPlayer.create(context, R.raw.ses_geri_sayim);
                }
                countdownSound.start();
                break;
            case 3:
                if (applauseSound == null)
                {
                    applauseSound = MediaPlayer.create(context, R.raw.ses_alkis);
                }
                applauseSound.start();
                break;
            case 4:
                if (wrongSound == null)
                {
                    wrongSound = MediaPlayer.create(context, R.raw.ses_yanlis);
                }
                wrongSound.start();
                break;
        }
    }

    /**
     * Must run after setContentView and before loadGameData, because loadGameData and showQuestion
     * write to these views straight away.
     */
    private void bindViews() {
        questionNumberText = (TextView) this.findViewById(R.id.tvSoruResimliSoruSira);
        timeText = (TextView) this.findViewById(R.id.tvSoruResimliSure);
        scoreText = (TextView) this.findViewById(R.id.tvSoruResimliPuan);
        questionText = (AutoResizeTextView) this.findViewById(R.id.tvSoruResimliSoru);
        warningText = (TextView) this.findViewById(R.id.tvSoruResimliUyari);
        jokerPassText = (TextView) this.findViewById(R.id.tvSoruResimliJokerPas);
        jokerTimeText = (TextView) this.findViewById(R.id.tvSoruResimliJokerSure);
        jokerHalfText = (TextView) this.findViewById(R.id.tvSoruResimliJokerYY);
        adLayout = (LinearLayout) this.findViewById(R.id.llySoruResimliReklam);
        jokerHalfLayout = (LinearLayout) this.findViewById(R.id.llySoruResimliJokerYY);
        jokerPassLayout = (LinearLayout) this.findViewById(R.id.llySoruResimliJokerPas);
        jokerTimeLayout = (LinearLayout) this.findViewById(R.id.llySoruResimliJokerSure);
        withdrawLayout = (LinearLayout) this.findViewById(R.id.llySoruResimliCekil);
        answerAButton = (Button) this.findViewById(R.id.btnSoruResimliA);
        answerBButton = (Button) this.findViewById(R.id.btnSoruResimliB);
        answerCButton = (Button) this.findViewById(R.id.btnSoruResimliC);
        answerDButton = (Button) this.findViewById(R.id.btnSoruResimliD);
        questionImage = (ImageView) this.findViewById(R.id.ivYrsRsmResim);

        buttonSound = MediaPlayer.create(context, R.raw.ses_buton);
        startSound = MediaPlayer.create(context, R.raw.ses_basla);
        applauseSound = MediaPlayer.create(context, R.raw.ses_alkis);
        countdownSound = MediaPlayer.create(context, R.raw.ses_geri_sayim);
        wrongSound = MediaPlayer.create(context, R.raw.ses_yanlis);
    }

    /**
     * Reads the member number, the three joker counts and the active contest and question numbers
     * saved in preferences. When the numbers are valid and both database lookups return rows, it
     * disables the answers briefly, shows the joker counts, then calls showQuestion and setupAds.
     * Any failure shows the error dialog, and in that case no ads are set up.
     */
    private void loadGameData() {
        dbHelper = new CompetitionDatabaseHelper(context);
        memberNo = prefsHelper.getString(context, this.getString(R.string.shAktifUyeNo));
        jokerPassCount = prefsHelper.getInt(context, this.getString(R.string.shAktifSoruJokerPas));
        jokerTimeCount = prefsHelper.getInt(context, this.getString(R.string.shAktifSoruJokerSure));
        jokerHalfCount = prefsHelper.getInt(context, this.getString(R.string.shAktifSoruJokerYariYariya));
        contestNo = prefsHelper.getInt(context, this.getString(R.string.shAktifSoruYarismaNo));
        activeQuestionNo = prefsHelper.getInt(context, this.getString(R.string.shAktifSoruNo));

        // A contest or question number of 0 or less stops here with the error dialog, before the
        // database is read.
        if (contestNo <= 0 || activeQuestionNo <= 0)
        {
            showResultDialog("hataOlustu");
            return;
        }

        if (questions != null && questions.size() > 0)
        {
            questions.clear();
        }

        if (contests != null && contests.size() > 0)
        {
            contests.clear();
        }

        // The question is looked up by its number as a string, and the contest by its number.
        questions = dbHelper.getDetailById(String.valueOf(activeQuestionNo));
        contests = dbHelper.getCompetitions(contestNo);

        // Both lists must have rows, because showQuestion and the report request read element 0 of
        // each.
        if (questions.size() > 0 && contests.size() > 0)
        {
            // The 2500 ms here is the same as the lead-in that startTimer adds before the first
            // visible second, so the answers cannot be tapped before the countdown is shown.
            uiHelper.disableViewTemporarily(answerAButton, 2500);
            uiHelper.disableViewTemporarily(answerBButton, 2500);
            uiHelper.disableViewTemporarily(answerCButton, 2500);
            uiHelper.disableViewTemporarily(answerDButton, 2500);
            jokerHalfText.setText("" + jokerHalfCount);
            jokerTimeText.setText("" + jokerTimeCount);
            jokerPassText.setText("" + jokerPassCount);
            showQuestion();
            setupAds();
        }
        else
        {
            showResultDialog("hataOlustu");
        }
    }

    /**
     * Stops with the time-up dialog if the round is not active. Otherwise it loads the first
     * question, splits its options and checks this member's history for the question. A repeat
     * gets reduced points and time and shows the earlier time in the warning. It then records the
     * current time, fills the image, text and buttons, starts the timer and animates the three
     * counters up from 0.
     */
    private void showQuestion()
    {
        roundStatus = contests.get(0).getStatus();

        if (!roundStatus.equalsIgnoreCase("aktif"))
        {
            // The question was not shown, so it costs no points or time.
            prefsHelper.setInt(context, this.getString(R.string.shAktifSoruPuan), 0);
            prefsHelper.setInt(context, this.getString(R.string.shAktifSoruSure), 0);
            // This path sets hasAnswered too, so onResume will not show a second time-up dialog.
            showResultDialog("sureBitti");
            return;
        }

        // first question in the list
        Record question = questions.get(0);
        questionNo = question.getQuestionNo();
        // The options are stored as one string joined by ";;". For example, "a;;b;;c;;d" gives
        // four items, and the buttons below read indices 0 to 3.
        String[] items = question.getOptions().split(";;");
        answers.addAll(Arrays.asList(items));
        String timeHistory = dbHelper.getQuestionTime(memberNo, questionNo);

        // The initial values keep the question's full points and duration. score and remainingTime
        // may be reduced below, and Integer.valueOf throws NumberFormatException on a value that
        // is not a number.
        initialScore = Integer.valueOf(question.getPoints());
        initialTime = Integer.valueOf(question.getDuration());
        score = Integer.valueOf(question.getPoints());
        remainingTime = Integer.valueOf(question.getDuration());

        // TextUtils.isEmpty is true for both null and "", and either one means this member has no
        // earlier time stored for this question.
        if (TextUtils.isEmpty(timeHistory))
        {
            prefsHelper.setInt(context, this.getString(R.string.shAktifSoruPuan), score);
            prefsHelper.setInt(context, this.getString(R.string.shAktifSoruSure), remainingTime);
            warningText.setVisibility(View.GONE);
        }
        else
        {
            score = Math.round(score / 3); // reduce score to 1/3. e.g. 1425 to 475
            remainingTime = Math.round(remainingTime / 2); // reduce time to 1/2. e.g. 52 to 26
            // The reduced values are written to preferences, just as the full values are in the
            // first-time branch.
            prefsHelper.setInt(context, this.getString(R.string.shAktifSoruPuan), score);
            prefsHelper.setInt(context, this.getString(R.string.shAktifSoruSure), remainingTime);
            warningText.setText(this.getString(R.string.msjSoruDahaOnceSoruldu, timeHistory));
        }

        // The time is stored after the history check, so the next showing of this question to the
        // same member finds it and uses the reduced branch.
        dbHelper.insertQuestionTime(memberNo, question.getQuestionNo(), uiHelper.formatDate(0, "tr"));
        // Picasso loads the image in the background and shows the not-found image if the load
        // fails.
        Picasso.with(context).load(question.getImageUrl()).error(R.mipmap.img_image_not_found).into(questionImage);
        questionText.setText(question.getQuestionText());
        questionOrder = question.getOrder();
        correctIndex = Integer.valueOf(question.getAnswerIndex());
        correctAnswer = answers.get(correctIndex);
        answerAButton.setText(answers.get(0));
        answerBButton.setText(answers.get(1));
        answerCButton.setText(answers.get(2));
        answerDButton.setText(answers.get(3));
        // The timer is started before the counters are animated. Its first visible tick comes
        // after about 2.5 s, and the 1500 ms time animation ends before that tick writes "N sn".
        startTimer();
        animateCount(0, Integer.valueOf(questionOrder), questionNumberText);
        animateCount(0, remainingTime, timeText);
        animateCount(0, score, scoreText);
    }

    /**
     * Hides two of the three wrong answers. The wrong indices are gathered, shuffled, and the
     * first one is kept. For example, with correctIndex 2 the list [0, 1, 3] might shuffle to [3,
     * 0, 1], so D stays and A and B are hidden.
     */
    private void hideWrongAnswers()
    {
        try
        {
            ArrayList<Integer> wrongIndexes = new ArrayList<Integer>();
            int remainingIndex = 0;

            for (int i = 0; i < 4; i++)
            {
                if (i != correctIndex)
                {
                    wrongIndexes.add(i);
                }
            }

            Collections.shuffle(wrongIndexes);
            remainingIndex = wrongIndexes.get(0);

            // hide the two wrong answers that were not kept
            for (int j = 0; j < 4; j++)
            {
                if (j != correctIndex && j != remainingIndex)
                {
                    if (j == 0)
                    {
                        answerAButton.setVisibility(View.GONE);
                    }
                    else if (j == 1)
                    {
                        answerBButton.setVisibility(View.GONE);
                    }
                    else if (j == 2)
                    {
                        answerCButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        answerDButton.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current member, question and contest identifiers to the mobile server and shows a
     * progress dialog while the request runs. The server's JSON answer carries "stt" and "msj",
     * and msj is shown as a warning. A JSON parse error is only printed, a network error shows a
     * toast, and both paths close the progress dialog.
     */
    private void sendWrongQuestionReport()
    {
        //<editor-fold desc="Preparation" defaultstate="collapsed">
        ProgressDialog progressDialog = uiHelper.createProgressDialog(this.context, this.getString(R.string.msjBilgiKaydediliyor));
        progressDialog.show();

        String url = mobileServerUrl + this.getString(R.string.mtdYarismaHataliSoru);

        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    try
                    {
                        String uyariMesaj;

                        // Either value of stt shows the server's msj in the same warning dialog.
                        if (jsonObject.getInt("stt") == 1)
                        {
                            uyariMesaj = jsonObject.getString("msj");
                            uiHelper.showAlertDialog(context, getString(R.string.uyrUyari), uyariMesaj, "uyari");
                        }
                        else
                        {
                            uyariMesaj = jsonObject.getString("msj");
                            uiHelper.showAlertDialog(context, getString(R.string.uyrUyari), uyariMesaj, "uyari");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // This line is reached even when parsing fails, because both JSON exceptions are
                // caught above it.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                uiHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        })
        //</editor-fold>
        {
            //<editor-fold desc="Parameters" defaultstate="collapsed">
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the POST body, so the contest fields come from
                // element 0 of contests at that moment.
                Map<String, String> params = new HashMap<String, String>();

                params.put("uno", memberNo);
                params.put("sno", questionNo);
                params.put("yar", contests.get(0).getCompetitionNo());
                params.put("yis", contests.get(0).getActionNo());
                params.put("yid", contests.get(0).getActionDetailNo());

                return params;
            }
        };
        //</editor-fold>

        RequestManager reqManager = RequestManager.getInstance(context);
        uiHelper.showTimeoutAlert(this.context, progressDialog, request);
        reqManager.addToRequestQueue(request);
    }

    /**
     * Creates the interstitial and a smart banner, adds the banner to adLayout, and starts loading
     * both. If anything here throws, the exception is only printed, and showInterstitialThen then
     * finds no loaded ad and finishes at once.
     */
    private void setupAds()
    {
        try
        {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdCode);

            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adLayout.addView(adView);
            adView.setAdUnitId(bannerAdCode);

            loadBannerAd();
            loadInterstitialAd();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the same intent again and finishes, so the same extras reach the new instance and the
     * question loads afresh. The new instance takes over this one's caller, so its result reaches
     * the caller.
     */
    private void restartActivity()
    {
        startActivity(this.getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        this.finish();
    }

    /**
     * Counts down remainingTime seconds plus a 2500 ms lead-in, ticking once a second. For
     * example, with 26 s the timer runs 28500 ms and ticks at about 28, 27, 26, and so on. Only
     * values of 26 and below reach the screen, and 26 itself plays the start sound. The time joker
     * calls this again with the increased time, so each restart has its own lead-in and start
     * sound.
     */
    private void startTimer()
    {
        final int originalTime = remainingTime;

        try
        {
            countDownTimer = new CountDownTimer(((originalTime * 1000) + 2500), 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Integer division truncates, so 26900 ms remaining gives 26.
                    int time = (int) (millisUntilFinished / 1000);

                    // the extra 2.5 s at the start are not shown
                    if (time <= originalTime)
                    {
                        //<editor-fold desc="Operation" defaultstate="collapsed">
                        remainingTime = time;
                        // Each shown second is also saved to preferences, so the saved time
                        // follows the screen.
                        prefsHelper.setInt(context, SyfSoruResimli.this.getString(R.string.shAktifSoruSure), remainingTime);
                        String timeLabel = remainingTime + " sn";
                        timeText.setText(timeLabel);

                        //<editor-fold desc="Sound Effects" defaultstate="collapsed">
                        if (isActive && remainingTime == 6)
                        {
                            playSound("geri");
                        }
                        if (time == originalTime)
                        {
                            playSound("basla");
                        }
                        //</editor-fold>
                        //</editor-fold>
                    }
                }

                @Override
                public void onFinish()
                {
                    //<editor-fold desc="Operation" defaultstate="collapsed">
                    timeText.setText("0 sn");
                    remainingTime = 0;
                    prefsHelper.setInt(context, SyfSoruResimli.this.getString(R.string.shAktifSoruSure), remainingTime);

                    // When the time runs out while the activity is paused, no dialog is shown
                    // here. remainingTime is 0 and hasAnswered is still false, so onResume shows
                    // the time-up dialog instead.
                    if (isActive)
                    {
                        showResultDialog("sureBitti");
                    }
                    //</editor-fold>
                }
            };
            countDownTimer.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * In test mode the request adds the test device code from resources, and otherwise a plain
     * request is sent. loadInterstitialAd does the same for the interstitial.
     */
    public void loadBannerAd()
    {
        if (getString(R.string.ayrUygDrm).equals("test"))
        {
            adView.loadAd
                    (
                            new AdRequest.Builder()
                                    .addTestDevice(getString(R.string.reklamChzKodu))
                                    .build()
                    );
        }
        else
        {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showInterstitialThen(final int result)
    {
        // When interstitialAd.isLoaded() returns true, the result is delivered from the listener's onAdClosed()
        // callback instead of right away. interstitialAd stays null if setupAds never ran, as
        // after an error dialog, and the screen then closes at once.
        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    finishWithResult(result);
                }
            });
        }
        else
        {
            finishWithResult(result);
        }
    }

    /**
     * Counts the text view from startValue to endValue over 1500 ms, writing each animated integer
     * as text. For example, 0 to 475 shows increasing numbers that end at 475.
     */
    public void animateCount(int startValue, int endValue, final TextView textView)
    {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                textView.setText(valueAnimator.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    public void loadInterstitialAd()
    {
        if (getString(R.string.ayrUygDrm).equals("test"))
        {
            interstitialAd.loadAd
                    (
                            new AdRequest.Builder()
                                    .addTestDevice(getString(R.string.reklamChzKodu))
                                    .build()
                    );
        }
        else
        {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Handles the pass, withdraw, half-and-half and time jokers and the four answer buttons, all
     * matched by the id of the tapped view. The button sound plays first for every tap. Each
     * branch disables its own view for 1000 ms before acting.
     */
    public void btnClickSoruResimli(final View view)
    {
        int viewId = view.getId();
        playSound("buton");

        switch (viewId)
        {
            case R.id.llySoruResimliJokerPas:
                uiHelper.disableViewTemporarily(jokerPassLayout, 1000);

                if (jokerPassCount > 0)
                {
                    // The pass joker is refused on the last question of the contest. For example,
                    // with 10 questions in the contest and order "10", a toast is shown and the
                    // joker is kept.
                    int questionCount = dbHelper.countDetails(contestNo);
                    int currentQuestion = Integer.valueOf(questionOrder);

                    if (questionCount == currentQuestion)
                    {
                        uiHelper.showToast(context, getString(R.string.msjBuBolumdeJokerKullanilamaz) + "\n" + getString(R.string.msjSonSorudasiniz), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        // The reduced count is saved before the 300 ms delayed finish with result
                        // 2. The timer is then cancelled, so onFinish cannot show a time-up dialog
                        // during that delay.
                        jokerPassCount--;
                        prefsHelper.setInt(context, this.getString(R.string.shAktifSoruJokerPas), jokerPassCount);
                        finishWithResult(2);

                        if (countDownTimer != null)
                        {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }
                }
                else
                {
                    uiHelper.showToast(context, getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                }
                break;
            // Withdrawing returns 3 at once, with no confirmation and no interstitial.
            case R.id.llySoruResimliCekil:
                uiHelper.disableViewTemporarily(withdrawLayout, 1000);
                finishWithResult(3);

                if(countDownTimer != null)
                    {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            case R.id.llySoruResimliJokerYY:
                uiHelper.disableViewTemporarily(jokerHalfLayout, 1000);

                if (jokerHalfCount > 0)
                {
                    // The count is decremented, saved and shown before two wrong answers are
                    // hidden.
                    jokerHalfCount--;
                    prefsHelper.setInt(context, this.getString(R.string.shAktifSoruJokerYariYariya), jokerHalfCount);
                    jokerHalfText.setText("" + jokerHalfCount);
                    hideWrongAnswers();
                }
                else
                {
                    uiHelper.showToast(context, getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.llySoruResimliJokerSure:
                uiHelper.disableViewTemporarily(jokerTimeLayout, 1000);

                // Without a timer the question is already over (answer, withdraw or pass).
                if (countDownTimer == null) break;

                if (jokerTimeCount > 0)
                {
                    jokerTimeCount--;
                    prefsHelper.setInt(context, this.getString(R.string.shAktifSoruJokerSure), jokerTimeCount);
                    // Adds 10 s to what is left. For example, 12 s becomes 22, and the old timer
                    // is cancelled before startTimer builds a new one from 22.
                    remainingTime += 10;
                    prefsHelper.setInt(context, this.getString(R.string.shAktifSoruSure), remainingTime);
                    jokerTimeText.setText("" + jokerTimeCount);
                    countDownTimer.cancel();
                    startTimer();
                }
                else
                {
                    uiHelper.showToast(context, getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btnSoruResimliA:
                uiHelper.disableViewTemporarily(answerAButton, 1000);
                // The tapped slot is compared with correctIndex, A being 0 through D being 3. The
                // same pattern repeats for B, C and D.
                showResultDialog(correctIndex == 0 ? "cevapDogru" : "cevapYanlis");

                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            case R.id.btnSoruResimliB:
                uiHelper.disableViewTemporarily(answerBButton, 1000);
                showResultDialog(correctIndex == 1 ? "cevapDogru" : "cevapYanlis");

                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            case R.id.btnSoruResimliC:
                uiHelper.disableViewTemporarily(answerCButton, 1000);
                showResultDialog(correctIndex == 2 ? "cevapDogru" : "cevapYanlis");

                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
            case R.id.btnSoruResimliD:
                uiHelper.disableViewTemporarily(answerDButton, 1000);
                showResultDialog(correctIndex == 3 ? "cevapDogru" : "cevapYanlis");

                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                break;
        }
    }

    /**
     * Replaces the default back behaviour with a confirmation dialog, so back alone never closes
     * the screen.
     */
    @Override
    public void onBackPressed()
    {
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(this.getString(R.string.btnUyari));
        alertBuilder.setMessage(getResources().getString(R.string.msjYarismaCikisYapilacak));
        // The negative slot carries the btnEvet label and confirms leaving: it stops the timer and
        // leaves with result 0. The positive slot only closes the dialog.
        alertBuilder.setNegativeButton(this.getString(R.string.btnEvet), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                showInterstitialThen(0);
            }
        }).setPositiveButton(this.getString(R.string.btnHayir), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).show();

        // show() does not wait for the user's choice, so the players are released as soon as the
        // dialog appears, whatever the answer. playSound creates them again when a sound is next
        // needed.
        if (wrongSound != null)
        {
            wrongSound.release();
            wrongSound = null;
        }

        if (applauseSound != null)
        {
            applauseSound.release();
            applauseSound = null;
        }

        if (countdownSound != null)
        {
            countdownSound.release();
            countdownSound = null;
        }

        if (startSound != null)
        {
            startSound.release();
            startSound = null;
        }

        if (buttonSound != null)
        {
            buttonSound.release();
            buttonSound = null;
        }
    }

    /**
     * requestWindowFeature must come before setContentView. The server address and ad codes are
     * set before loadGameData runs, because setupAds reads the ad codes and the wrong-question
     * report reads mobileServerUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_soru_resimli);

        // test mode reads the test addresses and test ad codes
        if (this.getString(R.string.ayrUygDrm).equals("test"))
        {
            serverUrl = prefsHelper.getString(context, this.getString(R.string.shUrlTest));
            mobileServerUrl = prefsHelper.getString(context, this.getString(R.string.shUrlTestMobil));
            bannerAdCode = this.getString(R.string.reklamBannerKodu);
            interstitialAdCode = this.getString(R.string.reklamGecisKodu);
        }
        else
        {
            // Outside test mode, the addresses and both ad unit codes come from preferences
            // instead of resources.
            serverUrl = prefsHelper.getString(context, this.getString(R.string.shUrl));
            mobileServerUrl = prefsHelper.getString(context, this.getString(R.string.shUrlMobil));
            bannerAdCode = prefsHelper.getString(context, this.getString(R.string.shRBan));
            interstitialAdCode = prefsHelper.getString(context, this.getString(R.string.shRGec));
        }
        Log.w("BilginlerDiyarı", "onCreate: Soru Resimli");
        // Views are bound before the game data loads, because loading writes to them.
        bindViews();
        loadGameData();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the banner and the timer, so no tick writes preferences and onFinish shows no
        // dialog after the activity is gone.
        if (adView != null)
        {
            adView.destroy();
        }

        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroy();
    }

    /**
     * Pauses the banner, releases every player and clears isActive. The timer is not cancelled
     * here, so it keeps counting while the activity is paused.
     */
    @Override
    protected void onPause()
    {
        if (adView != null)
        {
            adView.pause();
        }

        if (wrongSound != null)
        {
            wrongSound.release();
            wrongSound = null;
        }

        if (applauseSound != null)
        {
            applauseSound.release();
            applauseSound = null;
        }

        if (countdownSound != null)
        {
            countdownSound.release();
            countdownSound = null;
        }

        if (startSound != null)
        {
            startSound.release();
            startSound = null;
        }

        if (buttonSound != null)
        {
            buttonSound.release();
            buttonSound = null;
        }

        isActive = false;

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (adView != null)
        {
            adView.resume();
        }

        // On the first resume after onCreate, remainingTime holds the question's time. After an
        // error or an inactive round it is 0, but hasAnswered is already true, so only isActive is
        // set. The time-up dialog appears here only when the timer ran out while the activity was
        // paused.
        if (remainingTime < 1 && !hasAnswered)
        {
            showResultDialog("sureBitti");
        }
        else
        {
            isActive = true;
        }

        super.onResume();
    }

}
