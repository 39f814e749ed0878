package com.lorrirex.yarisma.bilginlerdiyari.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.AnswerAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.GuessAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.JokerManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnAnswerClickListener;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;
import com.lorrirex.yarisma.bilginlerdiyari.helper.SoundPlayer;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Choice;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Guess-the-answer screen. Letter tiles and answer slots are two lists of Choice objects whose
 * counts point at each other, so that a placed letter can be sent back to its tile.
 */
public class QuestionGuessFragment
        extends Fragment
        implements OnAnswerClickListener {
    private GuessAdapter letterAdapter;
    private AnswerAdapter answerAdapter;
    private RecyclerView letterList, answerList;
    private AutoResizeTextView questionText;
    private TextView categoryText, degreeText;
    private JokerManager jokerStore;
    private TextView warningText;
    private String answer;

    private void hideAnswerViews() {
        jokerYYButton.setVisibility(View.GONE);
        jokerPasButton.setVisibility(View.GONE);
        answerList.setVisibility(View.GONE);
        letterList.setVisibility(View.GONE);
    }

    /**
     * Fragment icinde kullanilacak olan xml araclari tanimlanir.
     * @param view xml uzerinde olusturulan arac, onceden tanimli araca baglanilir.
     */
    private void bindViews(View view) {
        // The host activity must implement ResponseHandler, or this cast throws while the view is
        // being created.
        quizCallback = (ResponseHandler) getActivity();
        warningText = view.findViewById(R.id.tvFrgSoruTahUyari);
        warningText.setVisibility(View.GONE);
        questionText = view.findViewById(R.id.tvFrgSoruTahSoru);
        jokerYYButton = view.findViewById(R.id.btnFrgSoruTahJokerYY);
        jokerPasButton = view.findViewById(R.id.btnFrgSoruTahJokerPas);
        answerList = view.findViewById(R.id.rvFrgTahCevapList);
        letterList = view.findViewById(R.id.rvFrgTahKelimeList);
    }


    /**
     * Handles a tap on either list. Nothing happens until createOptions has filled both lists.
     */
    @Override
    public void onAnswerClick(View view, int position, String cellName, String dataType) {
        //eger secenekler listesi mevcut degil ise
        if (options.size() <= 0) return;

        //eger cevap secenekleri listesi mevcut degil ise
        if (answerLetters.size() <= 0) return;

        // Cells named "harf" are letter tiles. Every other cell name is treated as an answer slot.
        if (cellName.equals("harf")) { //tiklanan seceneğe gore islemler

            Choice choice = options.get(position);
            if (choice.isSpace()) return; //secenek pasifse

            // A tile that is already selected is ignored. That covers tiles placed in a slot and
            // tiles closed by revealLetters.
            if (!choice.isSelected()) {
                boolean added = false; //secenek eklendi mi?
                int answerLetterCount = 0; //son dolu cevap kutusunun sirasi

                //secilen harfi cevap bosluguna ekle
                for (int i = 0; i < answerLetters.size(); i++) {

                    Choice answerChoice = answerLetters.get(i);
                    // Only the first empty, non-active, unselected slot takes the letter. The
                    // added flag stops later slots in the same pass from taking it too.
                    if (!answerChoice.isSpace() && answerChoice.getLetter().equals("") && !answerChoice.isSelected() && added == false) {
                        soundPlayer.playLetterSound(context); //ses efekti
                        //cevap harfine self (diamic) veriyi sayisini ve degerini ver
                        answerChoice.setLetter(choice.getLetter());
                        // Cross-link: the slot stores the tile's index and the tile stores the
                        // slot's index. For example, tile 5 placed in slot 2 gives slot.count = 5
                        // and tile.count = 2.
                        answerChoice.setPosition(position);
                        answerChoice.setSelected(true);
                        //secilen secenege sayisini ve onay degerini kaydet
                        choice.setPosition(i);
                        choice.setSelected(true);
                        added = true;
                    }

                    //dolu cevap kutusunun sirasini tut
                    if (!answerChoice.getLetter().equals("")) answerLetterCount = i + 1;
                    //eger son cevap kutusu doluysa cevabi kontrol et
                    if (answerLetterCount == answerLetters.size()) {
                        checkAnswer(); //cevabi kontrol ettir
                    }

                    //degisiklikleri uygula
                    letterAdapter.notifyDataSetChanged();
                    answerAdapter.notifyDataSetChanged();
                }
            }
        } else { //eger cevap bosluklarindan biri secildi ise

            Choice answerSpace = answerLetters.get(position); //secilen boslugu al
            if (answerSpace.isSpace()) return; //secilen boyusluk pasif

            //eger secili boyulugun sayisi var ise
            if (answerSpace.isSelected()) {
                int index = answerSpace.getPosition();
                // A slot count of -1 means no tile is linked, so there is nothing to return.
                if (index >= 0) { //secenekler listesinde uygun sayida boslugu var ise
                    soundPlayer.playLetterSound(context); //ses efekti

                    //sayilari duzenle
                    options.get(index).setSelected(false);
                    // Sending the tile back clears both ends of the link, which makes the tile and
                    // the slot usable again.
                    options.get(index).setPosition(-1);

                    //kullanlmayan değerleri kaldir
                    answerSpace.setLetter("");
                    answerSpace.setPosition(-1);
                    answerSpace.setSelected(false);

                    //degisiklikleri uygula
                    letterAdapter.notifyDataSetChanged();
                    answerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Forwards an event name to the activity. Any exception from the activity's handler is printed
     * and swallowed, so the caller always continues.
     */
    private void logEvent(String eventType, HashMap<String, String> parameters) {
        try {
            quizCallback.onResponse(eventType, parameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Secenekleri olusturur ve onlari listelere ekler, cevap harflerini olusturur ve onlari listelere ekler
     *
     * @param options ';;' ile ayrilmis secenekler.
     */
    private void createOptions(String options) {
        Log.w("BilginlerDiyarı", "secenekOlustur: basladi");
        try {
            //eski secenekler tekrar eklenmesin
            if (this.options != null && this.options.size() > 0) this.options.clear();
            if (answerLetters != null && answerLetters.size() > 0) answerLetters.clear();

            // Options arrive as one string, for example "A;;B;;C", which gives three tiles. Old
            // tiles and slots are cleared first so a reload does not append to them.
            String[] letters = options.split(";;"); //harf dizisi
            Log.w("BilginlerDiyarı", "secenekOlustur: secenekler -> " + letters);
            for (int i = 0; i < letters.length; i++) { //secenekleri ekle
                this.options.add(new Choice(letters[i], -1, false));
                Log.w("BilginlerDiyarı", "secenekOlustur: harf ekle -> " + letters[i]);
            }

            //rvYrsTahKelimeList ya secenekleri ekle
            if (this.options != null && this.options.size() > 0) {
                letterAdapter = new GuessAdapter(context, this.options);
                letterAdapter.setOnCellClickListener(this);
                letterList.setAdapter(letterAdapter);
                Log.w("BilginlerDiyarı", "secenekOlustur: rvYrsTahKelimeList basladi");
            }

            //cevap bosluklarini olustur
            for (int i = 0; i < answer.length(); i++) {
                String letter = answer.substring(i, i + 1);
                if (TextUtils.isEmpty(letter) || letter.equals(" ")) {
                    answerLetters.add(new Choice("", -1, true));
                } else answerLetters.add(new Choice("", -1, false));
            }

            //rvYrsTahCevapList ya cevap bosluklarini ekle
            if (answerLetters != null && answerLetters.size() > 0) {
                answerAdapter = new AnswerAdapter(context, answerLetters);
                answerAdapter.setOnCellClickListener(this);
                answerList.setAdapter(answerAdapter);
                Log.w("BilginlerDiyarı", "secenekOlustur: rvYrsTahCevapList basladi");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cevap bilgisini isaretlenen secenekler ile karsilastir.
     */
    private void checkAnswer() {
        String selectedText;
        StringBuffer userAnswer = new StringBuffer();
        for (int i = 0; i < answerLetters.size(); i++) {
            // Active slots add " ", so the assembled string lines up with an answer that contains
            // spaces. For example, "AB C" needs the slots A, B, a space slot and C.
            selectedText = answerLetters.get(i).isSpace() ? " " : answerLetters.get(i).getLetter();
            userAnswer.append(selectedText);
        }
        // The comparison ignores case. The two result strings must match the case labels in
        // showResultDialog exactly, Turkish characters included.
        String result = answer.equalsIgnoreCase(userAnswer.toString()) ? "doğru" : "yanlış";
        showResultDialog(result);
    }

    /**
     * Diger dialoglari scroll etmek uzere cevap kutularini gecici olark kaldir ve sonra geri ekle.
     * Sesi oynatir.
     * Kutularin animasyonu bitimine gore yeniden eklenir.
     */
    private void showViewsDelayed(final View view) {
        // Controls are hidden now and shown again 2500 ms later, together with the start sound.
        hideAnswerViews();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPlayer.playQuestionStartSound(context);
                jokerYYButton.setVisibility(View.VISIBLE);
                jokerPasButton.setVisibility(View.VISIBLE);
                answerList.setVisibility(View.VISIBLE);
                letterList.setVisibility(View.VISIBLE);
            }
        }, 2500);
    }

    /**
     * Kullanicinin cevabini degerlendir ve sonuclari goster
     * Sonuclar dogru, yanlis, hatali olabilir.
     * Sonucu activity uzerine ileter.
     */
    private void showResultDialog(String resultStatus) {
        hideAnswerViews(); //diger dialoglari scroll etmek uzere cevap kutularini gecici olark kaldir
        // Only "doğru", "yanlış" and "hatalı" are handled. Any other string only hides the
        // controls.
        switch (resultStatus) {
            case "doğru":
                // custom dialog
                final Dialog dialogCorrect = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
                dialogCorrect.setContentView(R.layout.dialog_soru_sonuc_dogru_cevap);

                //tam ekran icin
                dialogCorrect.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                dialogCorrect.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogCorrect.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The dialog cannot be cancelled, so it closes only through the timer below.
                dialogCorrect.setCancelable(false);

                dialogCorrect.show();
                soundPlayer.playCorrectAnswerSound(context);//ses efekti
                //dialog penceresini otomatik kapama

                Handler handler = new Handler();
                // Closes the dialog after 4000 ms, then reports cevapDogru.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogCorrect.isShowing()) dialogCorrect.dismiss();//pencereyi kapat
                        //tamamladi
                        logEvent("cevapDogru", null);
                    }
                }, 4000);
                break;
            case "yanlış":
                // custom dialog
                final Dialog dialogIncorrect = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
                dialogIncorrect.setContentView(R.layout.dialog_soru_sonuc_yanlis_cevap);

                TextView dogruCevap = dialogIncorrect.findViewById(R.id.tvDiaSoruSonucCevap);
                final Button hataliBtn = dialogIncorrect.findViewById(R.id.btnDiaSoruSonucHatali);
                final Button kapatBtn = dialogIncorrect.findViewById(R.id.btnDiaSoruSonucKapat);

                //tam ekran icin
                dialogIncorrect.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                dialogIncorrect.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogIncorrect.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialogIncorrect.setCancelable(false);

                dialogIncorrect.show();
                soundPlayer.playWrongAnswerSound(context);//ses efekti

                dogruCevap.setText(getString(R.string.msjDogruCevapOlmaliydi, answer));

                hataliBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHelper.disableButtonTemporarily(hataliBtn, 1000);
                        // Reports the question as faulty while the wrong-answer dialog stays open.
                        // Only the close button dismisses it.
                        showResultDialog("hatalı");
                    }
                });
                kapatBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHelper.disableButtonTemporarily(kapatBtn, 1000);
                        if (dialogIncorrect.isShowing()) dialogIncorrect.dismiss();
                        //eger cevap yanlissa reklam goster!
                        logEvent("reklamGoster", null);
                        logEvent("cevapYanlis", null);
                    }
                });
                break;
            case "hatalı":
                logEvent("soruHatali", null);
                viewHelper.showToast(context, getString(R.string.msjBilgiGonderiliyor), Toast.LENGTH_SHORT);
                break;
        }
    }


    /**
     * Veritabanindan aktif soruyu al
     */
    private void loadQuestion(final View view) {

        // Loading waits until setViews has set layoutReady to true. Until then it
        // retries every 200 ms, because context, categoryText and degreeText come from setViews.
        if (!layoutReady) { //eger layout henuz cizdirilmemis ise
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadQuestion(view);
                }
            }, 200);
            return;
        }

        //layout islemleri
        answerList.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        answerList.setHasFixedSize(true);
        letterList.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false));
        letterList.setHasFixedSize(true);

        // This runs before the checks below, so the controls reappear after 2500 ms even if
        // loading stops early.
        showViewsDelayed(view); //sonuc dialogu icin araclari gecici olarak kaldir
        // Reset here so the next view creation waits for setViews again.
        layoutReady = false;

        //shared preferences uzerinden soru no'yu al
        int questionNo = prefHelper.getInt(context, getString(R.string.shAktifSoruNo));

        // A non-positive question number stops loading. jokerStore stays null and the joker counts
        // stay at -1.
        if (questionNo <= 0) { //eger soru no okunamadi ise
            logEvent("bilinmeyen", null);
            Log.w("BilginlerDiyarı", "frgsorsirakontroller: hata -> soru no alınamadı");
            return;
        }

        database = new CompetitionDatabaseHelper(context);

        if (questions.size() > 0) questions.clear();
        // Only the first record returned is used.
        questions = database.getDetailById(questionNo + "");

        //sorular alindi mi?
        if (questions.size() <= 0) {
            logEvent("bilinmeyen", null);
            Log.w("BilginlerDiyarı", "frgsorsirakontroller: hata -> sorular listesi alınamadı");
            return;
        }

        // <--------------------
        //soru gecerli ise sorulari ver       >
        // -------------------->

        //jokerleri yukle
        jokerStore = new JokerManager(context);
        // Per-question counts start from the stored totals. The buttons display those totals.
        yariCount = jokerStore.getJokerCount("yari");
        passCount = jokerStore.getJokerCount("pas");
        jokerPasButton.setText("" + passCount);
        jokerYYButton.setText("" + yariCount);

        //niteliklere gore secenekleri ve soruyu doldur
        String degree = questions.get(0).getDetailName().toUpperCase();
        String questionCategoryStr = questions.get(0).getCategoryName();
        categoryText.setText(questionCategoryStr);
        degreeText.setText(degree);
        questionText.setText(questions.get(0).getQuestionText());
        answer = questions.get(0).getAnswer();

        createOptions(questions.get(0).getOptions()); //secenekleri secenekler listesine ekle
    }

    /**
     * Fragment olusturuldugunda cizdirirken araclari ve value degerlerini ver
     */
    public void setViews(Context context, TextView category, TextView degreeText) {
        // Must be called for loadQuestion to get past its wait, and it supplies the context used
        // by every handler.
        this.context = context;
        this.degreeText = degreeText;
        this.categoryText = category;
        this.layoutReady = true;
    }


    private Button jokerYYButton;
    private Button jokerPasButton;
    private ResponseHandler quizCallback;
    private Context context;
    private DialogUtil viewHelper = new DialogUtil();
    private PreferenceHelper prefHelper = new PreferenceHelper();
    private SoundPlayer soundPlayer = new SoundPlayer();
    private ArrayList<Record> questions = new ArrayList<>();
    private ArrayList<String> words = new ArrayList<>();
    private ArrayList<Choice> options = new ArrayList<>();
    private ArrayList<Choice> answerLetters = new ArrayList<>();
    private CompetitionDatabaseHelper database = null;
    private boolean layoutReady = false;
    /**
     * Per-instance flags that allow each joker once per question. Nothing in this class sets them
     * back to false.
     */
    private boolean passJokerUsed = false;
    private boolean yariJokerUsed = false;
    /**
     * A value of -1 means no question has loaded. The joker handlers then hit the "no joker" alert
     * before jokerStore, still null, is touched.
     */
    private int yariCount = -1;
    private int passCount = -1;

    public QuestionGuessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //<--------------------------------------------------
        // Arac Tanimlari ve Parametreleri                  >
        //-------------------------------------------------->
        final View mView = inflater.inflate(R.layout.fragment_soru_tahmin, container, false);
        bindViews(mView);

        //<--------------------------------------------------
        //  JOKER BUTONLARI DINLE                          >
        //-------------------------------------------------->
        jokerPasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //tekrar
                viewHelper.disableViewTemporarily(jokerPasButton, 500);
                //sesi
                soundPlayer.playClickSound(context);

                if (passJokerUsed) { //eger soruda joker kullanilmis ise
                    //hata goster ve cik
                    viewHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjJokerBulunmuyor), "uyarı");
                    return;
                }

                //kaç tane jokerimiz var
                if (passCount <= 0) {
                    //eger joker kalmadi ise
                    viewHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjJokerBulunmuyor), "uyarı");
                    return;
                }
                //pas jokeri kullanildiktan sonra kalan sayiyi altalya
                int newJokerCount = jokerStore.addJokers("pas", -1);
                passCount = newJokerCount;

                //sorunun bu jokeri kullanildi
                passJokerUsed = true;

                //ara yuze kalan jokeri yansit
                jokerPasButton.setText("" + newJokerCount);

                //pas jokeri kullanildi
                logEvent("jokerPas", null);
            }
        });
        jokerYYButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //tekrar
                viewHelper.disableViewTemporarily(jokerYYButton, 500);
                //sesi
                soundPlayer.playClickSound(context);

                if (yariJokerUsed) {//eger soruda bu joker kullanilmis ise
                    //hata mesaji goster ve cik
                    viewHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjJokerBulunmuyor), "uyarı");
                    return;
                }
                //kaç tane jokerimiz var
                if (yariCount <= 0) {
                    //eger joker kalmadi ise
                    viewHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjJokerBulunmuyor), "uyarı");
                    return;
                }

                //yari jokeri kullanildiktan sonra kalan sayiyi altalya
                int newJokerCount = jokerStore.addJokers("yari", -1);
                yariCount = newJokerCount;

                //sorunun bu jokeri kullanildi
                yariJokerUsed = true;

                //ara yuze kalan jokeri yansit
                jokerYYButton.setText("" + newJokerCount);

                //cevapta olmayan seceneklerin bir kismini kapat
                revealLetters(mView);
            }
        });

        loadQuestion(mView); //Veritabanindan bazi verileri al
        return mView;
    }

    /**
     * Cevapta bulunmayan seceneklerin bir kismini secilemez yapar
     */
    private void revealLetters(View view) {

        try {
            int answerLetterCount = answer.length(); //cevap harf sayisi
            // Closes half of the tiles left over after the answer's own letters, out of 14. For
            // example, a 6-character answer gives (14 - 6) / 2 = 4 tiles. Answers of 15 or more
            // characters give zero or a negative count, so no tile is closed.
            int closeLetterCount = (14 - answerLetterCount) / 2;
            int counter = 0;
            String letter;
            boolean isAnswerLetter = false;
            //secenekleri dolas
            for (int i = 0; i < options.size(); i++) {
                // Tiles already placed in a slot are never closed, and closing stops once the
                // count is reached.
                if (!options.get(i).isSelected() && counter < closeLetterCount) {
                    //kutunun sonucta bulunmama olasilisi var mi?
                    isAnswerLetter = false;
                    for (int j = 0; j < answerLetterCount; j++) {
                        letter = answer.substring(j, j + 1);
                        // The flag becomes true when the tile's letter does
                        // occur in the answer, compared without case.
                        if ((!TextUtils.isEmpty(letter) || !letter.equals(" ")) && options.get(i).getLetter().equalsIgnoreCase(letter)) {
                            //cevapta var olan harf ise
                            isAnswerLetter = true;
                        }
                    }

                    //eger secenek harfi cevapta bulunmuyor ise kapat
                    if (!isAnswerLetter) {
                        // Marking the tile selected, without a slot link, makes onAnswerClick
                        // ignore it from now on.
                        options.get(i).setSelected(true);
                        counter++;
                    }
                }
            }
            //degisiklikleri uygula
            letterAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
