/*
 * Runs one multiple-choice question that comes with a picture: it loads the active question from
 * the database, shows the image, text and four options, and judges the tapped answer. onCreateView
 * binds views, starts loadQuestion, then attaches listeners. loadQuestion polls every 200 ms until
 * setup has supplied the context and the host's category and type views. The question list, option
 * texts, correct index and joker counts are filled by loadQuestion and read later by the answer,
 * joker and zoom handlers. Results such as a correct answer, a wrong answer, a reported faulty
 * question or use of the pass joker go to the host activity as named events through logEvent.
 */
package com.lorrirex.yarisma.bilginlerdiyari.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.JokerManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;
import com.lorrirex.yarisma.bilginlerdiyari.helper.SoundPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * This class is the logic of question type image
 */

public class QuestionImageFragment extends Fragment {
    private Context context;
    private ResponseHandler listener;
    private TextView categoryView;
    private TextView typeView;
    private ImageView imageView;
    private AutoResizeTextView questionView;
    private TextView warningView;
    private Button answerAButton;
    private Button answerBButton;
    private Button answerCButton;
    private Button answerDButton;
    private Button halfJokerButton;
    private Button passJokerButton;
    private String correctAnswer;
    private DialogUtil uiHelper = new DialogUtil();
    /**
     * Created in loadQuestion only after a question is found; the joker handlers reach it only
     * when a count is positive, which cannot happen before it exists.
     */
    private JokerManager jokerStore;
    /**
     * Option texts split from the record; indices 0 to 3 correspond to buttons A to D.
     */
    private ArrayList<String> answers = new ArrayList<>();
    private ArrayList<Record> questions = new ArrayList<Record>();
    private PreferenceHelper preferences = new PreferenceHelper();
    private SoundPlayer soundPlayer = new SoundPlayer();
    private CompetitionDatabaseHelper database = null;
    private boolean dataReady = false;
    /**
     * Per-instance flags that allow each joker to be used once on this question.
     */
    private boolean jokerPassUsed = false;
    private boolean jokerHalfUsed = false;
    /**
     * Stays -1 until a question loads, so every answer button is judged wrong until then.
     */
    private int correctIndex = -1;
    /**
     * Starts at -1 so both joker buttons show the no-joker alert until the real counts are read.
     */
    private int halfJokerCount = -1;
    private int passJokerCount = -1;

    /**
     * Finds the UI components of the fragment
     *
     * @param view View
     */
    private void bindViews(View view) {
        // The host activity must implement ResponseHandler, or this cast throws
        // ClassCastException.
        listener = (ResponseHandler)getActivity();
        // Category and type views are not bound here; setup hands them in from the host's layout.
        questionView = (AutoResizeTextView) view.findViewById(R.id.tvFrgSoruResimSoru);
        warningView = (TextView) view.findViewById(R.id.tvFrgSoruResimUyari);
        imageView = (ImageView) view.findViewById(R.id.ivFrgSoruResim);
        answerAButton = (Button) view.findViewById(R.id.btnFrgSoruResimA);
        answerBButton = (Button) view.findViewById(R.id.btnFrgSoruResimB);
        answerCButton = (Button) view.findViewById(R.id.btnFrgSoruResimC);
        answerDButton = (Button) view.findViewById(R.id.btnFrgSoruResimD);
        halfJokerButton = (Button) view.findViewById(R.id.btnFrgSoruResimJokerYY);
        passJokerButton = (Button) view.findViewById(R.id.btnFrgSoruResimJokerPas);
    }

    /**
     * Dispatches on four outcome keys; any other string does nothing. Every dialog shown here
     * fills the screen, has a transparent background and cannot be cancelled by the back button,
     * so it closes only through its own buttons or timer.
     */
    private void showFeedback(String answerResult) {
        //answerResult; değerleri için "doğru", "yanlış", "hatalı", "ipucu"

        switch (answerResult) {
            case "doğru":
                final Dialog dialog = new Dialog(context,R.style.AppTheme_dialogSlideAnim);
                dialog.setContentView(R.layout.dialog_soru_sonuc_dogru_cevap);

                // hide the status bar
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.setCancelable(false);
                dialog.show();

                soundPlayer.playCorrectAnswerSound(context);

                // After 4 seconds the dialog closes itself and the host receives "cevapDogru";
                // what follows is up to the host.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        logEvent("cevapDogru", null);
                    }
                }, 4000);
                break;

            case "yanlış":
                // With no question loaded (correctIndex still -1) there is no answer to show.
                if (correctIndex < 0)
                    break;
                final Dialog dialogIncorrect = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
                dialogIncorrect.setContentView(R.layout.dialog_soru_sonuc_yanlis_cevap);

                // The answer label and the two buttons come from the wrong-answer dialog's own
                // layout, not from the fragment view.
                TextView cevap = (TextView) dialogIncorrect.findViewById(R.id.tvDiaSoruSonucCevap);
                final Button btnHatali = (Button) dialogIncorrect.findViewById(R.id.btnDiaSoruSonucHatali);
                final Button btnKapat = (Button) dialogIncorrect.findViewById(R.id.btnDiaSoruSonucKapat);

                // hide the status bar
                dialogIncorrect.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

                //set background
                dialogIncorrect.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                //set dialog's width,height and transparency
                dialogIncorrect.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialogIncorrect.setCancelable(false);
                dialogIncorrect.show();

                soundPlayer.playWrongAnswerSound(context);

                // The message shows the correct answer's text, not its letter.
                cevap.setText(getString(R.string.msjDogruCevapOlmaliydi, answers.get(correctIndex)));

                // Reporting a faulty question leaves the wrong-answer dialog open; the button is
                // disabled for 1 second so a quick double tap sends only one report.
                btnHatali.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiHelper.disableButtonTemporarily(btnHatali, 1000);
                        showFeedback("hatalı");
                    }
                });
                btnKapat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiHelper.disableButtonTemporarily(btnKapat, 1000);

                        if (dialogIncorrect.isShowing()) {
                            dialogIncorrect.dismiss();
                        }
                        // Closing sends "reklamGoster" before "cevapYanlis", so the host handles
                        // the ad request first.
                        logEvent("reklamGoster", null);
                        logEvent("cevapYanlis", null);
                    }
                });
                break;

            case "hatalı":
                logEvent("soruHatali", null);
                uiHelper.showToast(context, getString(R.string.msjBilgiGonderiliyor), Toast.LENGTH_SHORT);
                break;

            // Hint telling the player that tapping the picture enlarges it; loadQuestion shows it
            // until the player opts out.
            case "ipucu":
                final Dialog hintDialog = new Dialog(context,R.style.AppTheme_dialogSlideAnim);
                hintDialog.setContentView(R.layout.dialog_alert_mesaj_onayli);

                //get control references
                ImageView imgIcon = (ImageView) hintDialog.findViewById(R.id.ivAlDiaOnIcon);
                TextView txtTitle = (TextView) hintDialog.findViewById(R.id.tvAlDiaOnBaslik);
                TextView txtMsg = (TextView) hintDialog.findViewById(R.id.tvAlDiaOnMesaj);
                CheckBox checkDontAsk = (CheckBox) hintDialog.findViewById(R.id.cbAlDiaOnOnay);
                imgIcon.setImageResource(R.mipmap.icon_128px_renkli_fikir);
                txtTitle.setText(context.getResources().getString(R.string.uyrIpucu));
                txtMsg.setText(context.getResources().getString(R.string.msjResimUzerineTiklaBuyut));

                final ImageButton btnClose = (ImageButton) hintDialog.findViewById(R.id.btnAlDiaOnKapat);

                // hide the status bar
                hintDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                //set dialog background to transparent
                hintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                //set dialog's width,height and transparency
                hintDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                hintDialog.setCancelable(false);
                hintDialog.show();

                //dialog button clicks
                checkDontAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Once checked, the preference is stored as true and later questions skip
                        // this hint; unchecking does not reset it.
                        if (isChecked) {
                            preferences.setBoolean(context, context.getResources().getString(R.string.shUyrDiaResimliSoruResimZoom), true);
                        }
                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiHelper.disableViewTemporarily(btnClose, 1000);

                        if (hintDialog.isShowing()) {
                            hintDialog.dismiss();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Forwards an event to the host; exceptions, including one from a null listener, are caught
     * and printed so click handlers and timers do not crash.
     */
    private void logEvent(String function, HashMap<String, String> extras) {
        try {
            listener.onResponse(function, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the current question and displays it; if setup has not been called yet,
     * tries again after 200ms
     *
     * @param view View
     */
    private void loadQuestion(final View view) {
        if (dataReady) {
            dataReady = false;
            // Disables all six buttons for 2 seconds and schedules the start sound for the same
            // moment they come back.
            lockAllButtons(view);

            int questionNumber = preferences.getInt(context, getString(R.string.shAktifSoruNo));
            // Unlike the next-question screen, only the question id is checked; the point value is
            // not read here.
            if (questionNumber > 0) {
                database = new CompetitionDatabaseHelper(context);

                if (questions.size() > 0) {
                    questions.clear();
                }
                questions = database.getDetailById(questionNumber + "");

                if (questions.size() > 0) {
                    jokerStore = new JokerManager(context);
                    // Joker counts are read again for each question, and the buttons show the
                    // remaining counts as their labels.
                    halfJokerCount = jokerStore.getJokerCount("yari");
                    passJokerCount = jokerStore.getJokerCount("pas");
                    passJokerButton.setText(passJokerCount + "");
                    halfJokerButton.setText(halfJokerCount + "");

                    if (!preferences.getBoolean(context, context.getResources().getString(R.string.shUyrDiaResimliSoruResimZoom))) {
                        showFeedback("ipucu");
                    }

                    String questionType = questions.get(0).getDetailName();
                    String category = questions.get(0).getCategoryName();

                    categoryView.setText(category);
                    typeView.setText(questionType.toUpperCase());

                    //create answers' list
                    answers.clear();
                    // Options are stored as one string separated by ";;", e.g.
                    // "Ankara;;Izmir;;Bursa;;Adana" gives four entries; the buttons below read
                    // indices 0 to 3, so fewer than four pieces throws IndexOutOfBoundsException.
                    String[] arrCevaplar = questions.get(0).getOptions().split(";;");
                    answers.addAll(Arrays.asList(arrCevaplar));

                    //set question photo
                    Picasso.with(context).load(questions.get(0).getImageUrl()).error(R.mipmap.img_image_not_found).into(imageView);

                    //set question value to label
                    questionView.setText(questions.get(0).getQuestionText());

                    //find the correct answer
                    correctIndex = Integer.valueOf(questions.get(0).getAnswerIndex());

                    //set correct answer
                    correctAnswer = answers.get(correctIndex);

                    //set answers to buttons
                    answerAButton.setText(answers.get(0));
                    answerBButton.setText(answers.get(1));
                    answerCButton.setText(answers.get(2));
                    answerDButton.setText(answers.get(3));
                } else {
                    logEvent("bilinmeyen", null);
                    Log.w("BilginlerDiyarı", "frgsorsirakontroller: hata -> sorular listesi alınamadı");
                }
            } else {
                logEvent("bilinmeyen", null);
                Log.w("BilginlerDiyarı", "frgsorsirakontroller: hata -> soru no alınamadı");
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadQuestion(view);
                }
            }, 200);
        }
    }

    /**
     * Adds click listeners
     *
     * @param view View
     */
    private void setListeners(final View view) {
        // Tapping the picture opens it in a full-screen dialog.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageZoom(view);
            }
        });
        answerAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each answer tap disables all four answer buttons for 1 second, so a second tap
                // in that window cannot open a second result dialog.
                lockAnswerButtons(view);
                soundPlayer.playClickSound(context);
                showFeedback((correctIndex == 0) ? "doğru" : "yanlış");
            }
        });
        answerBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockAnswerButtons(view);
                soundPlayer.playClickSound(context);
                showFeedback((correctIndex == 1) ? "doğru" : "yanlış");
            }
        });
        answerCButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockAnswerButtons(view);
                soundPlayer.playClickSound(context);
                showFeedback((correctIndex == 2) ? "doğru" : "yanlış");
            }
        });
        answerDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockAnswerButtons(view);
                soundPlayer.playClickSound(context);
                showFeedback((correctIndex == 3) ? "doğru" : "yanlış");
            }
        });
        passJokerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled for half a second to absorb repeated taps.
                uiHelper.disableViewTemporarily(passJokerButton, 500);
                soundPlayer.playClickSound(context);
                int total = 0;

                // Both the already-used case and the no-joker-left case show the same alert.
                if (jokerPassUsed) {
                    uiHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjJokerBulunmuyor), "uyarı");
                } else if (passJokerCount <= 0) {
                    uiHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjJokerBulunmuyor), "uyarı");
                } else {
                    // Takes one pass joker from the stored count; the returned value becomes the
                    // in-memory count and the button label.
                    total = jokerStore.addJokers("pas", -1);
                    passJokerCount = total;
                    jokerPassUsed = true;
                    passJokerButton.setText(total + "");

                    // The pass joker does not change this screen; the host receives "jokerPas" and
                    // decides what happens.
                    logEvent("jokerPas", null);
                }
            }
        });
        halfJokerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHelper.disableViewTemporarily(halfJokerButton, 500);
                soundPlayer.playClickSound(context);
                int total = 0;

                if (jokerHalfUsed) {
                    uiHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjJokerBulunmuyor), "uyarı");
                } else if (halfJokerCount <= 0) {
                    uiHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjJokerBulunmuyor), "uyarı");
                } else {
                    total = jokerStore.addJokers("yari", -1);
                    halfJokerCount = total;
                    jokerHalfUsed = true;
                    halfJokerButton.setText(total + "");

                    // The half joker works only on this screen by hiding two wrong options; the
                    // host is not notified.
                    hideWrongAnswers(view);
                }
            }
        });
    }

    /**
     * Does nothing until a question is loaded, because it reads questions.get(0).
     */
    private void showImageZoom(View view) {
        if (questions.size() == 0)
            return;
        final Dialog dialog = new Dialog(context,R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_resim_goster);

        ImageView imageAlDiaResim = (ImageView) dialog.findViewById(R.id.ivAlDiaResim);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.ivAlDiaKapat);

        // hide the status bar
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        //set background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //set dialog's width,height and transparency
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.show();

        Picasso.with(context).load(questions.get(0).getImageUrl()).error(R.mipmap.img_image_not_found).into(imageAlDiaResim);

        //dialog button clicks
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Hides two wrong answers from buttons using randomized list
     *
     * @param view View
     */
    private void hideWrongAnswers(final View view) {

        try {
            // Collects the three wrong indices, shuffles them and keeps the first one visible.
            // E.g. with correctIndex 2 the wrong list is [0, 1, 3]; if shuffled to [3, 0, 1], D
            // stays and A and B are hidden. Hidden buttons are GONE and stay hidden for the life
            // of this view.
            ArrayList<Integer> randomized = new ArrayList<Integer>();
            int randomIndex;

            //add integers of wrong answers to the arraylist
            for (int i = 0; i < 4; i++) {
                if (i != correctIndex) {
                    randomized.add(i);
                }
            }

            //shuffle the list and select first index
            Collections.shuffle(randomized);
            randomIndex = randomized.get(0);

            // hide every wrong answer except the randomly selected one
            for (int i = 0; i < 4; i++) {
                if (i != correctIndex && i != randomIndex) {
                    // 0 = a, 1 = b, 2 = c, 3 = d
                    Button selected = (i == 0) ? answerAButton : (i == 1) ? answerBButton : (i == 2) ? answerCButton : answerDButton;
                    selected.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure is printed and the buttons are left as they were.
            e.printStackTrace();
        }
    }

    /**
     * Disables 4 answer buttons for 1 seconds
     *
     * @param view View
     */
    private void lockAnswerButtons(final View view) {
        // Applies the same 1-second lock to each of the four answer buttons.
        uiHelper.disableViewTemporarily(answerAButton, 1000);
        uiHelper.disableViewTemporarily(answerBButton, 1000);
        uiHelper.disableViewTemporarily(answerCButton, 1000);
        uiHelper.disableViewTemporarily(answerDButton, 1000);
    }

    /**
     * Disables 6 buttons specified for 2 secs and plays a sound after 2 secs
     *
     * @param view View
     */
    private void lockAllButtons(final View view) {
        uiHelper.disableViewTemporarily(answerAButton, 2000);
        uiHelper.disableViewTemporarily(answerBButton, 2000);
        uiHelper.disableViewTemporarily(answerCButton, 2000);
        uiHelper.disableViewTemporarily(answerDButton, 2000);
        uiHelper.disableViewTemporarily(halfJokerButton, 2000);
        uiHelper.disableViewTemporarily(passJokerButton, 2000);

        // The 2000 ms delay matches the lock above, so the start sound plays as the buttons become
        // usable again.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPlayer.playQuestionStartSound(context);
            }
        }, 2000);
    }

    /**
     * Hands in the context and the host's category and type views, then sets the flag that lets
     * loadQuestion proceed once.
     */
    public void setup(Context context, TextView category, TextView type) {
        this.context = context;
        this.typeView = type;
        this.categoryView = category;
        this.dataReady = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_soru_resimli, container, false);

        // Views must be bound before loadQuestion uses them. Because loading may be deferred until
        // setup runs, the listeners can exist before any question is loaded, which is why
        // correctIndex and the joker counts start at -1.
        bindViews(view);
        loadQuestion(view);
        setListeners(view);

        return view;
    }
}
