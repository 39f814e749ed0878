/*
 * Runs one timed word-guess question: the active contest number, question number and joker counts
 * come from preferences, and the question and its contest rows come from the local database. The
 * offered letters go into a two-row grid and one empty cell per answer character goes into a
 * one-row grid. Tapping a letter fills the first free cell, tapping a filled cell gives the letter
 * back, and filling the last cell compares the built word with the answer. A countdown writes the
 * seconds left to preferences on each shown tick. The result dialogs, jokers and back button stop
 * it and close the screen with a code in the "sonuc" extra: 1 correct, 2 pass or error close, 3
 * withdraw, 4 wrong or time up, 0 back exit.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorrirex.yarisma.bilginlerdiyari.adapter.AnswerAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.GuessAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Choice;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Profile;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnAnswerClickListener;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyfSoruTahmin extends AppCompatActivity implements OnAnswerClickListener
{
    /**
     * Serves both as the Context and, through a cast in loadLetters, as the OnAnswerClickListener
     * that both adapters report taps to.
     */
    private Context context = this;
    private DialogUtil dialogHelper = new DialogUtil();
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Created in loadGameState; used to read the question and contest rows, the earlier ask time
     * of a question, and the number of questions in the contest.
     */
    private CompetitionDatabaseHelper questionDao;
    private AlertDialog.Builder exitDialogBuilder;

    //MediaPlayer objeleri
    private MediaPlayer
            applausePlayer = null,
            wrongPlayer = null,
            buttonPlayer = null,
            startPlayer = null,
            countdownPlayer = null,
            beepPlayer = null;

    //ArrayList ve Adapter objeleri
    private ArrayList<Record> questions = new ArrayList<Record>();
    /**
     * Contest rows for the active contest; only index 0 is read, for its status and for the
     * numbers sent with a wrong-question report.
     */
    private ArrayList<Profile> rounds = new ArrayList<Profile>();
    /**
     * One Choice per offered letter. Selected means the letter sits in an answer cell or was
     * eliminated by the fifty-fifty joker; position holds the answer cell it fills, or -1.
     */
    private ArrayList<Choice> choiceList = new ArrayList<Choice>();
    /**
     * One Choice per answer character. Space cells are never filled; position holds the index in
     * choiceList of the letter filling the cell, or -1.
     */
    private ArrayList<Choice> answerList = new ArrayList<Choice>();
    private GuessAdapter choiceAdapter;
    private AnswerAdapter answerAdapter;

    //Activity kontrol degiskenleri
    private boolean isResumed = false,
            resultShown = false,
            isReady = false;

    //Zamanlayici nesnesi
    private CountDownTimer questionTimer;

    //Degiskenler
    private int
            contestNo,questionNo,points,initialPoints,
            remainingSeconds,initialSeconds,passJokers,
            timeJokers,fiftyFiftyJokers;
    /**
     * questionNumberValue is the question's order as text, parsed for display and for the pass
     * joker's last-question check; answerText is the expected answer that sizes the answer grid
     * and is compared in checkAnswer.
     */
    private String
            userNo,questionCode,apiUrl,
            questionNumberValue,
            answerText,roundStatus,bannerAdUnitId,
            interstitialAdUnitId,mobileApiUrl;

    //Webservis Request objeleri
    private StringRequest saveRequest;

    //Reklam nesneleri
    private InterstitialAd interstitialAd;
    /**
     * Created only in setupAds, which runs only after a question loads, so the lifecycle methods
     * null-check it.
     */
    private AdView bannerAd;

    //TextView'lar
    private TextView
            questionNumberText,timerText,scoreText,warningText,
            jokerPasText,jokerSureText,jokerYYLabel;
    private AutoResizeTextView questionText;

    //Butonlar
    private LinearLayout
            adLayout,withdrawLayout,jokerPasLayout,
            jokerSureLayout,jokerYYLayout;
    /**
     * answerRecyclerView shows the answer cells; letterList shows the letters to pick from.
     */
    private RecyclerView answerRecyclerView,letterList;

    //Elemanlari bagla
    private void bindViews()
    {
        questionNumberText = (TextView) findViewById(R.id.tvSoruTahminSoruSira);
        timerText = (TextView) findViewById(R.id.tvSoruTahminSure);
        scoreText = (TextView) findViewById(R.id.tvSoruTahminPuan);
        questionText = (AutoResizeTextView) findViewById(R.id.tvSoruTahminSoru);
        warningText = (TextView) findViewById(R.id.tvSoruTahminUyari);

        jokerPasText = (TextView) findViewById(R.id.tvSoruTahminJokerPas);
        jokerSureText = (TextView) findViewById(R.id.tvSoruTahminJokerSure);
        jokerYYLabel = (TextView) findViewById(R.id.tvSoruTahminJokerYY);

        adLayout = (LinearLayout) findViewById(R.id.llySoruTahminReklam);
        withdrawLayout = (LinearLayout) findViewById(R.id.llySoruTahminCekil);
        jokerPasLayout = (LinearLayout) findViewById(R.id.llySoruTahminJokerPas);
        jokerSureLayout = (LinearLayout) findViewById(R.id.llySoruTahminJokerSure);
        jokerYYLayout = (LinearLayout) findViewById(R.id.llySoruTahminJokerYY);

        answerRecyclerView = (RecyclerView) findViewById(R.id.rvYrsTahCevapList);
        // One row laid out horizontally, so all answer cells sit in a single scrolling line.
        answerRecyclerView.setLayoutManager(new GridLayoutManager(
                context,
                1,
                GridLayoutManager.HORIZONTAL,
                false
        ));
        answerRecyclerView.setHasFixedSize(true);

        letterList = (RecyclerView) findViewById(R.id.rvYrsTahKelimeList);
        // Two rows laid out horizontally, so the letters fill two lines that scroll sideways.
        letterList.setLayoutManager(new GridLayoutManager(
                context,
                2,
                GridLayoutManager.HORIZONTAL,
                false
        ));
        letterList.setHasFixedSize(true);

        //Sesleri yukle
        buttonPlayer = MediaPlayer.create(context, R.raw.ses_buton);
        // Players are created up front; onPause and onBackPressed release and null them, and
        // playSound recreates any null one on its next use.
        startPlayer = MediaPlayer.create(context, R.raw.ses_basla);
        applausePlayer = MediaPlayer.create(context, R.raw.ses_alkis);
        countdownPlayer = MediaPlayer.create(context, R.raw.ses_geri_sayim);
        wrongPlayer = MediaPlayer.create(context, R.raw.ses_yanlis);
        beepPlayer = MediaPlayer.create(context, R.raw.ses_bip);
    }

    /**
     * Maps a short key to one player and starts it; a key that matches no case plays nothing.
     */
    private void playSound(String melodiAdi)
    {
        // Any ringer mode value below RINGER_MODE_NORMAL, such as silent or vibrate, mutes every
        // effect on this screen.
        if (dialogHelper.getRingerMode(context) < AudioManager.RINGER_MODE_NORMAL) return;

        switch (melodiAdi)
        {
            case "bip":
                if (beepPlayer == null)
                    beepPlayer = MediaPlayer.create(context, R.raw.ses_bip);
                beepPlayer.start();
                break;

            case "buton":
                if (buttonPlayer == null)
                    buttonPlayer = MediaPlayer.create(context, R.raw.ses_buton);
                buttonPlayer.start();
                break;

            case "basla":
                if (startPlayer == null)
                    startPlayer = MediaPlayer.create(context, R.raw.ses_basla);
                startPlayer.start();
                break;

            case "geri":
                if (countdownPlayer == null)
                    countdownPlayer = MediaPlayer.create(context, R.raw.ses_geri_sayim);
                countdownPlayer.start();
                break;

            case "dogru":
                if (applausePlayer == null)
                    applausePlayer = MediaPlayer.create(context, R.raw.ses_alkis);
                applausePlayer.start();
                break;

            case "yanlis":
                if (wrongPlayer == null)
                    wrongPlayer = MediaPlayer.create(context, R.raw.ses_yanlis);
                wrongPlayer.start();
                break;
        }
    }

    //Kayitli oyun verilerini yukle
    private void loadGameState()
    {
        // Must run after bindViews, because it animates the joker text views and
        // loadCurrentQuestion writes to the question views.
        questionDao = new CompetitionDatabaseHelper(context);
        userNo = preferences.getString(context,
                getString(R.string.shAktifUyeNo));
        passJokers = preferences.getInt(context,
                getString(R.string.shAktifSoruJokerPas));
        timeJokers = preferences.getInt(context,
                getString(R.string.shAktifSoruJokerSure));
        fiftyFiftyJokers = preferences.getInt(context,
                getString(R.string.shAktifSoruJokerYariYariya));

        // A count of zero is not animated, so its label keeps whatever text the layout gives it.
        if (passJokers > 0) animateCount(0,passJokers,jokerPasText);
        if (timeJokers > 0) animateCount(0,timeJokers,jokerSureText);
        if (fiftyFiftyJokers > 0) animateCount(0,fiftyFiftyJokers,jokerYYLabel);

        contestNo = preferences.getInt(context,
                getString(R.string.shAktifSoruYarismaNo));
        questionNo = preferences.getInt(context,
                getString(R.string.shAktifSoruNo));

        // A zero or negative contest or question number means there is no active question, so the
        // error dialog opens instead.
        if (contestNo > 0 && questionNo > 0)
        {
            //Veritabanindan yenile
            if (questions != null && questions.size() > 0) questions.clear();
            if (rounds != null && rounds.size() > 0) rounds.clear();
            // The question is looked up by its number as text and the contest rows by contest
            // number; both lists must be non-empty to go on.
            questions = questionDao.getDetailById(String.valueOf(questionNo));
            rounds = questionDao.getCompetitions(contestNo);

            //Sorulari yukle
            if (questions.size() > 0 && rounds.size() > 0)
            {
                loadCurrentQuestion();
                // Ads are set up only here, so on the error paths interstitialAd stays null and
                // finishAfterAd closes the screen directly.
                setupAds();
            }
            else showResultDialog("hataOlustu");
        }
        else showResultDialog("hataOlustu");
    }

    /**
     * Reads the first contest row's status, sets points and time (cut for a repeat question),
     * records the ask time, then builds the grids and starts the timer.
     */
    private void loadCurrentQuestion()
    {
        roundStatus = rounds.get(0).getStatus();
        // Any status other than "aktif", ignoring case, ends the question as time-up without
        // showing it.
        if (!roundStatus.equalsIgnoreCase("aktif"))
        {
            // The question was not shown, so it costs no points or time.
            preferences.setInt(context, getString(R.string.shAktifSoruPuan), 0);
            preferences.setInt(context, getString(R.string.shAktifSoruSure), 0);
            showResultDialog("sureBitti");
            return;
        }
        Record currentQuestion = questions.get(0);
        questionCode = currentQuestion.getQuestionNo();
        // An empty result means this user has not been asked this question before.
        String previousAskTime = questionDao.getQuestionTime(userNo,questionCode);

        // Integer.valueOf throws NumberFormatException if the record holds non-numeric text here;
        // nothing in this method catches it.
        initialPoints = Integer.valueOf(currentQuestion.getPoints());
        initialSeconds = Integer.valueOf(currentQuestion.getDuration());
        points = Integer.valueOf(currentQuestion.getPoints());
        remainingSeconds = Integer.valueOf(currentQuestion.getDuration());

        if (TextUtils.isEmpty(previousAskTime))
        {
            preferences.setInt(context,getString(R.string.shAktifSoruPuan),points);
            preferences.setInt(context,getString(R.string.shAktifSoruSure),remainingSeconds);
            warningText.setVisibility(View.GONE);
        }
        else
        {
            // Repeat question: integer division happens before Math.round, so the result is
            // truncated. For example, 100 points become 33 and 45 seconds become 22.
            points = Math.round(points / 3);
            remainingSeconds = Math.round(remainingSeconds / 2);
            preferences.setInt(context,getString(R.string.shAktifSoruPuan),points);
            preferences.setInt(context,getString(R.string.shAktifSoruSure),remainingSeconds);

            warningText.setText(getString(R.string.msjSoruDahaOnceSoruldu,previousAskTime));
        }

        // Recorded after the lookup above, so this showing does not count against itself but makes
        // the next load of the same question a repeat.
        questionDao.insertQuestionTime(
                userNo,
                currentQuestion.getQuestionNo(),
                dialogHelper.formatDate(0, "tr")
        );

        questionText.setText(currentQuestion.getQuestionText());
        questionNumberValue = currentQuestion.getOrder();
        answerText = currentQuestion.getAnswer();
        loadLetters(currentQuestion.getOptions());
        // Must follow the cut above, because startTimer counts down from the current
        // remainingSeconds.
        startTimer();

        //Degerleri yukle
        animateCount(0,Integer.valueOf(questionNumberValue),questionNumberText);
        animateCount(0,remainingSeconds,timerText);
        animateCount(0,points,scoreText);
    }

    /**
     * Splits the options on ";;" into unselected letters, then makes one answer cell per answer
     * character. For example, "A;;K;;L" gives three letters, and the answer "AY SU" gives five
     * cells with the third a space cell.
     */
    private void loadLetters(final String questionLetters)
    {
        try
        {
            if (choiceList != null && choiceList.size() > 0) choiceList.clear();
            if (answerList != null && answerList.size() > 0) answerList.clear();

            String[] letters = questionLetters.split(";;");

            for (int i = 0; i < letters.length; i++)
            {
                Choice choiceItem = new Choice(letters[i],-1,false);
                choiceList.add(choiceItem);
            }

            if (choiceList != null && choiceList.size() > 0)
            {
                choiceAdapter = new GuessAdapter(context, choiceList);
                // The cast works because this activity implements OnAnswerClickListener; taps from
                // both grids arrive in onAnswerClick.
                choiceAdapter.setOnCellClickListener((OnAnswerClickListener) context);
                letterList.setAdapter(choiceAdapter);
            }

            // A null answerText throws here; the catch below logs it and leaves the letters shown
            // with no answer grid.
            for (int a = 0; a < answerText.length(); a++)
            {
                String letter = answerText.substring(a,a + 1);
                // A space becomes a cell that onAnswerClick never fills and checkAnswer reads as "
                // ".
                if (TextUtils.isEmpty(letter) || letter.equals(" "))
                {
                    Choice answerItem = new Choice("",-1,true);
                    answerList.add(answerItem);
                }
                else
                {
                    Choice answerItem = new Choice("",-1,false);
                    answerList.add(answerItem);
                }
            }

            if (answerList != null && answerList.size() > 0)
            {
                answerAdapter = new AnswerAdapter(context, answerList);
                answerAdapter.setOnCellClickListener((OnAnswerClickListener) context);
                answerRecyclerView.setAdapter(answerAdapter);
            }
        }
        catch (Exception e)
        {
            // Failures are only logged; the screen stays up with whatever was built so far.
            e.printStackTrace();
        }
    }

    //Sonucu geri dondurup ekrani kapat
    private void finishWithResult(final int result)
    {
        // Finishes 300 ms later with RESULT_OK and the code in "sonuc". Each call posts its own
        // runnable, and the timer is cancelled separately by the callers.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                Intent returnToMain = new Intent();
                returnToMain.putExtra("sonuc", result);
                setResult(RESULT_OK, returnToMain);
                finish();
            }
        }, 300);
    }

    //Sonuc penceresini goster
    private void showResultDialog(String tip)
    {
        // Hiding both grids stops further taps from reaching onAnswerClick while a result is
        // shown.
        answerRecyclerView.setVisibility(View.GONE);
        letterList.setVisibility(View.GONE);

        // The four types are separate checks. An unknown type shows no dialog but still stops the
        // timer and sets resultShown below.
        if (tip.equals("sureBitti"))
        {
            final Dialog result = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            result.setContentView(R.layout.dialog_soru_sonuc_sure_doldu);
            result.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            result.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Not cancelable, so only its buttons or the timed dismissal close it.
            result.setCancelable(false);
            result.show();

            playSound("yanlis");

            // Closes itself after 4 s and returns code 4, showing the interstitial first if one is
            // loaded.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    if (result.isShowing())
                    {
                        result.dismiss();
                    }
                    finishAfterAd(4);
                }
            }, 4000);
        }

        // Wrong answer: the dialog waits for the user and lets them report the question any number
        // of times, each press disabling the button for 1 s.
        if (tip.equals("cevapYanlis"))
        {
            final Dialog result = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            result.setContentView(R.layout.dialog_soru_sonuc_yanlis_cevap);
            TextView correctAnswer = (TextView) result.findViewById(R.id.tvDiaSoruSonucCevap);
            final Button wrongQuestionButton = (Button) result.findViewById(R.id.btnDiaSoruSonucHatali);
            final Button finish = (Button) result.findViewById(R.id.btnDiaSoruSonucKapat);

            result.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            result.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            result.setCancelable(false);
            result.show();

            playSound("yanlis");

            // Shows the expected answer inside the message.
            correctAnswer.setText(getString(R.string.msjDogruCevapOlmaliydi, answerText));

            wrongQuestionButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialogHelper.disableViewTemporarily(wrongQuestionButton,1000);
                    reportWrongQuestion();
                }
            });

            finish.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogHelper.disableViewTemporarily(finish,1000);
                    if (result.isShowing())
                    {
                        result.dismiss();
                    }
                    finishAfterAd(4);
                }
            });
        }

        // Correct answer: closes after 4 s and returns code 1 directly, without an interstitial.
        if (tip.equals("cevapDogru"))
        {
            final Dialog result = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            result.setContentView(R.layout.dialog_soru_sonuc_dogru_cevap);
            result.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            result.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            result.setCancelable(false);
            result.show();

            playSound("dogru");

            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    if (result.isShowing())
                    {
                        result.dismiss();
                    }
                    finishWithResult(1);
                }
            }, 4000);
        }

        // Error: reload starts this screen again; close returns code 2 after any loaded
        // interstitial.
        if (tip.equals("hataOlustu"))
        {
            final Dialog result = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            result.setContentView(R.layout.dialog_soru_sonuc_hata_olustu);
            final Button reload = (Button) result.findViewById(R.id.btnDiaSoruSonucYenile);
            final Button finish = (Button) result.findViewById(R.id.btnDiaSoruSonucKapat2);

            result.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            result.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            result.setCancelable(false);
            result.show();

            playSound("yanlis");

            reload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (result.isShowing()) result.dismiss();
                    restartActivity();
                }
            });

            finish.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (result.isShowing()) result.dismiss();
                    finishAfterAd(2);
                }
            });
        }

        // The timer is stopped after the dialog is shown, so its onFinish cannot open a second
        // time-up dialog.
        if (questionTimer != null)
        {
            questionTimer.cancel();
            questionTimer = null;
        }
        // Read by onResume so a result already on screen is not followed by a time-up dialog.
        resultShown = true;
    }

    private void startTimer()
    {
        // Captured so ticks above the starting value are ignored; this gives a lead-in before the
        // count shows.
        final int startSeconds = remainingSeconds;

        try
        {
            // Runs 2.5 s longer than the question. With 30 s, the timer runs 32,500 ms; the first
            // ticks read 32 and 31 and are skipped, and the tick reading 30 shows "30 sn" and
            // plays the start sound.
            questionTimer = new CountDownTimer((remainingSeconds * 1000) + 2500, 1000L)
            {
                public void onTick(long millisUntilFinished)
                {
                    // Integer division truncates, so 30,400 ms left reads as 30.
                    int geriSayim = (int)(millisUntilFinished / 1000L);

                    if (geriSayim <= startSeconds)
                    {
                        remainingSeconds = geriSayim;
                        // Each shown second is stored under the active-question duration key, so
                        // the stored value tracks the screen.
                        preferences.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);

                        timerText.setText(remainingSeconds + " sn");

                        if (isResumed)
                        {
                            // The countdown sound starts at 6 s left, and only while the screen is
                            // resumed.
                            if (remainingSeconds == 6)
                            {
                                playSound("geri");
                            }
                        }

                        // After a time joker restarts the timer, startSeconds is the new value, so
                        // the start sound plays again.
                        if (geriSayim == startSeconds)
                        {
                            playSound("basla");
                        }
                    }
                }

                // When paused, no dialog opens here; remainingSeconds is 0, so onResume opens the
                // time-up dialog later.
                public void onFinish()
                {
                    timerText.setText("0 sn");

                    remainingSeconds = 0;
                    preferences.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);

                    if (isResumed) showResultDialog("sureBitti");
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void reportWrongQuestion()
    {
        // Stays up until the response or error listener dismisses it.
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog(
                context,
                getString(R.string.msjBilgiKaydediliyor)
        );
        progressDialog.show();

        // Endpoint is the stored mobile base URL followed by the method path from resources.
        String url = mobileApiUrl + getString(R.string.mtdYarismaHataliSoru);
        Response.Listener<String> gelenCevap;
        Response.ErrorListener gelenHata;

        gelenCevap = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jsonYanit = new JSONObject(response);
                    try
                    {
                        // Either value of "stt" shows the server's "msj" text as a warning. A
                        // missing key throws JSONException, which is logged.
                        if (jsonYanit.getInt("stt") == 1)
                        {
                            String serverMessage = jsonYanit.getString("msj");
                            dialogHelper.showAlertDialog(context, getString(R.string.uyrUyari), serverMessage, "uyari");
                        }
                        else
                        {
                            String serverMessage = jsonYanit.getString("msj");
                            dialogHelper.showAlertDialog(context, getString(R.string.uyrUyari), serverMessage, "uyari");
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
                // Both catches swallow parse errors, so the progress dialog is dismissed on every
                // response.
                progressDialog.dismiss();
            }
        };

        gelenHata = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A network or server failure shows a short toast instead of a dialog.
                dialogHelper.showToast(
                        context,
                        getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT
                );
                progressDialog.dismiss();
            }
        };

        // Volley calls getParams when it builds the POST body, so the fields are read at send
        // time.
        saveRequest = new StringRequest(Request.Method.POST, url, gelenCevap, gelenHata)
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Sends the user number, question code and the first contest row's number, action
                // number and action detail number.
                Map<String, String> parametreler = new HashMap<String, String>();
                parametreler.put("uno", userNo);
                parametreler.put("sno", questionCode);
                parametreler.put("yar", rounds.get(0).getCompetitionNo());
                parametreler.put("yis", rounds.get(0).getActionNo());
                parametreler.put("yid", rounds.get(0).getActionDetailNo());

                return parametreler;
            }
        };

        dialogHelper.showTimeoutAlert(context, progressDialog, saveRequest);
        // Queued on the shared request queue; Volley delivers both listeners on the main thread.
        RequestManager.getInstance(context).addToRequestQueue(saveRequest);
    }

    //Cevapta olmayan harflerin bir kismini ele
    private void revealHalfLetters()
    {
        try
        {
            // Answer length counts spaces too.
            int answerLength = answerText.length();
            // Assumes 14 offered letters. For example, a 4-character answer leaves 10 wrong
            // letters, so up to 5 are marked; an answer of 14 or more characters marks none.
            int wrongLetterCount = 14 - answerLength;
            int maxToMark = wrongLetterCount / 2;
            int markedCount = 0;

            for (int i = 0; i < choiceList.size(); i++)
            {
                // Letters already selected, whether placed in the answer or marked by an earlier
                // use, are skipped.
                if (!choiceList.get(i).isSelected() && markedCount < maxToMark)
                {
                    boolean isAvailable = false;

                    for (int a = 0; a < answerLength; a++)
                    {
                        String charLetter = answerText.substring(a,a + 1);

                        // A letter counts as part of the answer when it matches any answer
                        // character, ignoring case.
                        if ((!TextUtils.isEmpty(charLetter) || !charLetter.equals(" ")) &&
                                choiceList.get(i).getLetter().equalsIgnoreCase(charLetter)) isAvailable = true;
                    }

                    if (!isAvailable)
                    {
                        // Marked letters use the selected flag with position -1, so taps ignore
                        // them, and no answer cell points back to free them.
                        choiceList.get(i).setSelected(true);
                        markedCount++;
                    }
                }
            }
            choiceAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Joins the cells, with " " for space cells, and compares the result with answerText ignoring
     * case. For example, cells A, Y, space, S, U give "AY SU".
     */
    private void checkAnswer()
    {
        StringBuffer gelenCevap = new StringBuffer();
        String cevapDurumu;

        for (int i = 0; i < answerList.size(); i++)
        {
            if (answerList.get(i).isSpace()) gelenCevap.append(" ");
            else gelenCevap.append(answerList.get(i).getLetter());
        }

        if (answerText.equalsIgnoreCase(gelenCevap.toString()))
        {
            cevapDurumu = "cevapDogru";
        }
        else
        {
            cevapDurumu = "cevapYanlis";
        }

        showResultDialog(cevapDurumu);
    }

    //Reklamlari hazirla
    private void setupAds()
    {
        try
        {
            // Wrapped in try: if setup fails, the rest of the screen still works, and
            // finishAfterAd closes directly when no ad is loaded.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            bannerAd = new AdView(context);
            bannerAd.setAdSize(AdSize.SMART_BANNER);
            adLayout.addView(bannerAd);
            bannerAd.setAdUnitId(bannerAdUnitId);
            loadBannerAd();
            loadInterstitialAd();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * In "test" app mode the request registers the test device code from resources; otherwise a
     * plain request is made.
     */
    public void loadBannerAd()
    {
        if (getString(R.string.ayrUygDrm).equals("test"))
        {
            bannerAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        }
        else
        {
            bannerAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Same test-mode choice as the banner, applied to the interstitial loaded for use when the
     * screen closes.
     */
    public void loadInterstitialAd()
    {
        if (getString(R.string.ayrUygDrm).equals("test"))
        {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        }
        else
        {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows a loaded interstitial and returns the code only after it closes; if no ad is loaded
     * yet, it returns the code at once.
     */
    public void finishAfterAd(final int result)
    {
        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
            // The listener is set right after show; closing the ad is what triggers
            // finishWithResult.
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
     * clickType "harf" comes from the letter grid; any other type is treated as a tap on an answer
     * cell.
     */
    @Override
    public void onAnswerClick(View view, int position, String clickType, String clickValue)
    {
        // Taps are ignored until both lists are built.
        if (choiceList.size() <= 0) return;
        if (answerList.size() <= 0) return;

        if (clickType.equals("harf"))
        {
            Choice choiceItem;

            // position indexes choiceList. Space letters, and letters already placed or
            // eliminated, are ignored.
            choiceItem = choiceList.get(position);
            if (choiceItem.isSpace()) return;
            if (choiceItem.isSelected()) return;

            boolean harfEklendi = false;
            int dolanCevap = 0;
            // harfEklendi makes only the first empty non-space cell take the letter.
            for (int i = 0; i < answerList.size(); i++)
            {
                Choice cevabimiz = answerList.get(i);

                if (!cevabimiz.isSpace() && cevabimiz.getLetter().equals("")
                        && (!cevabimiz.isSelected()) && !harfEklendi)
                {
                    playSound("bip");

                    // Links both ways: the cell records the letter's index and the letter records
                    // the cell's index, so a later tap on the cell can free the letter.
                    cevabimiz.setLetter(choiceItem.getLetter());
                    cevabimiz.setPosition(position);
                    cevabimiz.setSelected(true);
                    choiceItem.setPosition(i);
                    choiceItem.setSelected(true);
                    harfEklendi = true;
                }

                // dolanCevap is at most i + 1, so it reaches the list size only on the pass over
                // the last cell, when that cell holds a letter. Because letters fill the first
                // empty cell, the last one fills only after every earlier non-space cell is
                // filled.
                if (!cevabimiz.getLetter().equals("")) dolanCevap = i + 1;
                if (dolanCevap == answerList.size()) checkAnswer();

                choiceAdapter.notifyDataSetChanged();
                answerAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // Tapping a filled cell returns its letter to the pool.
            Choice answerItem;

            answerItem = answerList.get(position);
            if (answerItem.isSpace()) return;
            if (!answerItem.isSelected()) return;

            // A cell with position -1 was never filled, so nothing is freed.
            int dolduranHarf = answerItem.getPosition();
            if (dolduranHarf < 0) return;

            playSound("bip");

            // Clearing the letter's flag and position makes it tappable again.
            choiceList.get(dolduranHarf).setSelected(false);
            choiceList.get(dolduranHarf).setPosition(-1);

            answerItem.setLetter("");
            answerItem.setPosition(-1);
            answerItem.setSelected(false);

            choiceAdapter.notifyDataSetChanged();
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts the text from start to end over 1.5 s, showing each whole value on the way.
     */
    public void animateCount(final int baslangic, final int bitis, final TextView hedef)
    {
        ValueAnimator animator = ValueAnimator.ofInt(baslangic, bitis);
        animator.setDuration(1500L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                hedef.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();
    }

    /**
     * Dispatches a tap by view id; every tap plays the button sound first.
     */
    public void btnClickSoruTahmin(View v)
    {
        int id = v.getId();

        playSound("buton");

        switch (id)
        {
            // Withdraw returns code 3; the timer is cancelled right after the 300 ms finish is
            // posted, before it runs.
            case R.id.llySoruTahminCekil:
                dialogHelper.disableViewTemporarily(withdrawLayout,1000);
                finishWithResult(3);
                if (questionTimer != null)
                {
                    questionTimer.cancel();
                    questionTimer = null;
                }
                break;
            case R.id.llySoruTahminJokerPas:
                dialogHelper.disableViewTemporarily(jokerPasLayout,1000);
                if (passJokers > 0)
                {
                    // The pass is refused on the last question. For example, a contest with 10
                    // questions and order "10" only shows a toast.
                    int soruAdedi = questionDao.countDetails(contestNo);
                    int soruSirasi = Integer.parseInt(questionNumberValue);

                    if (soruAdedi == soruSirasi)
                    {
                        dialogHelper.showToast(context, getString(R.string.msjBuBolumdeJokerKullanilamaz) + "\n" + getString(R.string.msjSonSorudasiniz), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        // The decremented count is stored before the screen returns code 2.
                        passJokers = passJokers - 1;
                        preferences.setInt(context, getString(R.string.shAktifSoruJokerPas), passJokers);
                        jokerPasText.setText("" + passJokers);
                        finishWithResult(2);
                        if (questionTimer != null)
                        {
                            questionTimer.cancel();
                            questionTimer = null;
                        }
                    }
                }
                else
                {
                    dialogHelper.showToast(context,getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.llySoruTahminJokerSure:
                dialogHelper.disableViewTemporarily(jokerSureLayout,1000);
                // Without a timer the question is already over (answer, withdraw or pass).
                if (questionTimer == null) break;
                if (timeJokers > 0)
                {
                    timeJokers = timeJokers - 1;
                    preferences.setInt(context, getString(R.string.shAktifSoruJokerSure), timeJokers);
                    // Adds 10 s and restarts. For example, 12 s left becomes 22, and the new timer
                    // runs 24,500 ms, with its lead-in and start sound again.
                    remainingSeconds = remainingSeconds + 10;
                    preferences.setInt(context, getString(R.string.shAktifSoruSure), remainingSeconds);
                    jokerSureText.setText("" + timeJokers);
                    // The old timer is cancelled first so two timers never tick at once.
                    questionTimer.cancel();
                    startTimer();
                }
                else
                {
                    dialogHelper.showToast(context,getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                }
                break;
            // Each use runs revealHalfLetters with a fresh mark count, so a second use on the same
            // question marks further wrong letters.
            case R.id.llySoruTahminJokerYY:
                dialogHelper.disableViewTemporarily(jokerYYLayout,1000);
                if (fiftyFiftyJokers > 0)
                {
                    fiftyFiftyJokers = fiftyFiftyJokers - 1;
                    preferences.setInt(context, getString(R.string.shAktifSoruJokerYariYariya), fiftyFiftyJokers);
                    jokerYYLabel.setText("" + fiftyFiftyJokers);
                    revealHalfLetters();
                }
                else
                {
                    dialogHelper.showToast(context,getString(R.string.msjJokerBulunmuyor), Toast.LENGTH_SHORT);
                }
        }
    }

    /**
     * Asks for confirmation; "Evet" is wired to the negative button and stops the timer, then
     * returns code 0 after any loaded interstitial.
     */
    @Override
    public void onBackPressed()
    {
        exitDialogBuilder = new AlertDialog.Builder(context);
        exitDialogBuilder.setCancelable(false);
        exitDialogBuilder.setTitle(getString(R.string.btnUyari));
        exitDialogBuilder.setMessage(getResources().getString(R.string.msjYarismaCikisYapilacak));
        exitDialogBuilder.setNegativeButton(getString(R.string.btnEvet),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        if (questionTimer != null)
                        {
                            questionTimer.cancel();
                            questionTimer = null;
                        }
                        finishAfterAd(0);
                    }
                }).setPositiveButton(getString(R.string.btnHayir), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        }).show();

        // Players are released as soon as the dialog opens, even if the user stays; playSound
        // recreates them on next use.
        if (wrongPlayer != null)
        {
            wrongPlayer.release();
            wrongPlayer = null;
        }

        if (applausePlayer != null)
        {
            applausePlayer.release();
            applausePlayer = null;
        }

        if (countdownPlayer != null)
        {
            countdownPlayer.release();
            countdownPlayer = null;
        }

        if (startPlayer != null)
        {
            startPlayer.release();
            startPlayer = null;
        }

        if (buttonPlayer != null)
        {
            buttonPlayer.release();
            buttonPlayer = null;
        }

        if (beepPlayer != null)
        {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the title bar to be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_soru_tahmin);

        // In "test" app mode, both URLs are read from preferences and the ad unit ids from
        // resources; otherwise all four come from preferences.
        if (getString(R.string.ayrUygDrm).equals("test"))
        {
            apiUrl = preferences.getString(context, getString(R.string.shUrlTest));
            mobileApiUrl = preferences.getString(context, getString(R.string.shUrlTestMobil));
            bannerAdUnitId = getString(R.string.reklamBannerKodu);
            interstitialAdUnitId = getString(R.string.reklamGecisKodu);
        }
        else
        {
            apiUrl = preferences.getString(context, getString(R.string.shUrl));
            mobileApiUrl = preferences.getString(context, getString(R.string.shUrlMobil));
            bannerAdUnitId = preferences.getString(context, getString(R.string.shRBan));
            interstitialAdUnitId = preferences.getString(context, getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Soru Tahmin");

        // bindViews must come first, because loadGameState writes to the views and may play sounds
        // through the error dialog.
        bindViews();
        loadGameState();
    }

    @Override
    protected void onDestroy()
    {
        if (bannerAd != null)
        {
            bannerAd.destroy();
        }

        // Cancelling stops ticks from writing to the views of a destroyed screen.
        if (questionTimer != null)
        {
            questionTimer.cancel();
            questionTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        if (bannerAd != null)
        {
            bannerAd.pause();
        }

        // Released while paused; playSound recreates a player when it is next needed.
        if (wrongPlayer != null)
        {
            wrongPlayer.release();
            wrongPlayer = null;
        }

        if (applausePlayer != null)
        {
            applausePlayer.release();
            applausePlayer = null;
        }

        if (countdownPlayer != null)
        {
            countdownPlayer.release();
            countdownPlayer = null;
        }

        if (startPlayer != null)
        {
            startPlayer.release();
            startPlayer = null;
        }

        if (buttonPlayer != null)
        {
            buttonPlayer.release();
            buttonPlayer = null;
        }

        if (beepPlayer != null)
        {
            beepPlayer.release();
            beepPlayer = null;
        }

        // Cleared so the countdown sound stays quiet and a time-up is left for onResume.
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (bannerAd != null)
        {
            bannerAd.resume();
        }

        // Shows the time-up dialog if time ran out while paused and no result is on screen;
        // otherwise the screen counts as resumed.
        if (remainingSeconds < 1 && !resultShown) showResultDialog("sureBitti");
        else isResumed = true;

        super.onResume();
    }

    private void restartActivity()
    {
        // Reloads by starting the same intent again, which rereads preferences and the database.
        // The new screen takes over this one's caller, so its result reaches the caller.
        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        finish();
    }
}
