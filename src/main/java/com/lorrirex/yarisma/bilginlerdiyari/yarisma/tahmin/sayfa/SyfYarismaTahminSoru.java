package com.lorrirex.yarisma.bilginlerdiyari.yarisma.tahmin.sayfa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.lorrirex.yarisma.bilginlerdiyari.fragment.NextQuestionFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.QuestionFinishedFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.QuestionGuessFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.ScoreFragment;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.QuestionData;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ScoreChart;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ServerRequester;
import com.lorrirex.yarisma.bilginlerdiyari.helper.SoundPlayer;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfAnasayfa;
import com.txusballesteros.widgets.FitChart;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Question page of the guess competition. The first element of scoreRecords is the running score
 * record: getTotalPoints holds the points, getAnsweredQuestions the solved count,
 * getTotalQuestions the total and getActiveQuestion the next question order. Most methods read
 * it with get(0), so it must be non-empty once the competition is loaded.
 */
public class SyfYarismaTahminSoru extends AppCompatActivity implements ResponseHandler {

    // Activity Üyelerini Tanımlama
    private Context context = this;
    private DialogUtil messageHelper = new DialogUtil();
    private PreferenceHelper prefStore = new PreferenceHelper();
    private SoundPlayer soundPlayer = new SoundPlayer();

    // Değişken Nesnelerini Tanımlama
    private ArrayList<QuestionData> scoreRecords = new ArrayList<>(); //Vrtabanından gelen skor değerlerini tutacak
    private ArrayList<Profile> competitionRecords = new ArrayList<>(); //Veritabanından gelen yarışma verileri
    private ArrayList<Record> questions = new ArrayList<>(); //Verilen sorular
    private ServerRequester resultSaver = new ServerRequester();
    private CompetitionDatabaseHelper database = null;
    private ScoreChart chartUpdater;
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;

    // Genel Değişkenleri Tanımlama
    private int questionCompetitionNo = 0;
    private int predictionScore = 0;
    private String memberNo;
    private String memberLevel;
    private String competitionNo;
    private String competitionTypeNo;
    private String currentScreen;
    /**
     * True means closing the ad, or having none to show, sends the user home. The "reklamGoster"
     * action clears it so the user stays on this page. Every ad close and the no-ad path set it
     * back to true.
     */
    private boolean shouldExitOnAdClose = true;

    // Arayüz Nesnelerini Tanımlama
    private AutoResizeTextView totalRatioText;
    private AutoResizeTextView questionCountText;
    private AutoResizeTextView totalScoreText;
    private AutoResizeTextView degreeText;
    private AutoResizeTextView categoryText;
    private FitChart chart;
    private LinearLayout analysisLayout;
    private LinearLayout adContainer;
    private LinearLayout contentLayout;

    // Reklamlara İlişkin Tanımlamalar
    private InterstitialAd interstitialAd;  // Geçiş Reklamı
    private AdView bannerAd; // Banner Reklamı

    // Hata Mesajı Nesnelerini Tanımlama
    private AlertDialog.Builder alertBuilder;

    // Sayfada Kullanılacak Dize Değişkenlerini Oluşturma
    private String serverUrl;
    private String mobileServerUrl;
    private String interstitialCode;
    private String bannerCode;
    private String referenceCode;


    /**
     * Başlangıç işlemlerinin başladığı metot
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sayfanın başlığını ve üst bilgisini gizle
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Üst barı veya herhangi bir bilgi penceresi için yer açmasını engellemek için aşağıda bulunan kod kullanılmalı
        // Ana içeriğin altına yada üstüne bir ekran çıkmasını engellemek için FULLSCREEN bayrağı kullanılır.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sayfada kullanılacak arayüz dizaynını belirle
        setContentView(R.layout.activity_syf_yarisma_tahmin_soru);

        // Günlük kaydı
        Log.w("BilginlerDiyarı", "onCreate: Yarışma Kelime Tahmin Soru");

        // Uygulama durumuna göre kullanılacak dize değişkenlerini belirle
        if (getString(R.string.ayrUygDrm).equals("test")) {

            // In test mode the ad unit codes come from resources. In production they, like the
            // server addresses, are read from preferences.
            serverUrl = prefStore.getString(context, getString(R.string.shUrlTest));
            mobileServerUrl = prefStore.getString(context, getString(R.string.shUrlTestMobil));
            this.interstitialCode = getString(R.string.reklamGecisKodu);
            this.bannerCode = getString(R.string.reklamBannerKodu);

        } else {

            serverUrl = prefStore.getString(context, getString(R.string.shUrl));
            mobileServerUrl = prefStore.getString(context, getString(R.string.shUrlMobil));
            this.interstitialCode = prefStore.getString(context, getString(R.string.shRGec));
            this.bannerCode = prefStore.getString(context, getString(R.string.shRBan));
        }

        // Referans Kodunu Al
        this.referenceCode = prefStore.getString(context, getString(R.string.shRefKod));

        // Eğer referans kodu boşsa anasayfaya gönder
        if (TextUtils.isEmpty(referenceCode)) {

            // Without a reference code the page cannot run, so the home page is opened and this
            // activity is closed.
            startActivity(new Intent(context, SyfAnasayfa.class));
            finish();

        } else {

            // İnternet/Sunucu durum kontrolü
            if (this.messageHelper.isUrlReachable(this.serverUrl)) {

                // Değişkenlere nesne atamalarını yap
                bindViews();

                // Yarışmayı hazırla
                startCompetition();

            } else {
                // Eğer server kapalı yada aktif değilse

                // Hata ekranı oluştur
                alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle(getString(R.string.btnUyari));
                alertBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                alertBuilder
                        .setPositiveButton(getString(R.string.btnTamam),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Tamam'a tıklanırsa aktiviteyi kapat
                                        dialog.dismiss();
                                        // This only finishes the activity. Because database is
                                        // still null, onResume returns early while the dialog is
                                        // open.
                                        finish();
                                    }
                                }).show();
            }

        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Yarışma hazırlanmadıysa (sunucu kapalı) güncelleme yapma
        if (this.database == null || this.scoreRecords.isEmpty()) {
            // database is assigned only in startCompetition. It stays null when the reference code
            // was empty or the server check failed, and scoreRecords stays empty when no score
            // record was loaded; then there is nothing to refresh. On a normal start this runs
            // right after loadCompetition, so the analysis is refreshed twice.
            return;
        }

        // Analiz verisini güncelle
        refreshAnalysis();

        // Aktif soruyu getir
        loadNextQuestion();
    }

    /**
     * Skora göre sonra soruyu getir ve duruma göre metotları başlat
     */
    private void loadNextQuestion() {

        // Arayüz nesnelerini boşalt
        categoryText.setText("");
        // This method calls itself after repairing the stored order. It stops only when the detail
        // at the current order is the active one, or when no active detail or no details remain.
        degreeText.setText("");

        // Güncel soruyu al
        int questionOrder = Integer.parseInt(this.scoreRecords.get(0).getActiveQuestion());

        // Güncel soru 1den küçükse değeri 1 yap
        if (questionOrder <= 1) {

            // Orders below 1 are written back as 1, so the next-order writes in updatePoints and
            // skipQuestion count up from 1. A non-numeric order makes parseInt throw above.
            this.scoreRecords.get(0).setActiveQuestion("1");
            questionOrder = 1;
        }

        // Güncel sorunun no'sunu al
        int activeQuestionNo = this.database.findActiveDetailId(this.questionCompetitionNo);
        // Güncel soru değeri ile yarışma detayını belirle
        this.questions = database.getDetailByOrder(this.questionCompetitionNo, questionOrder);

        // Eğer vt'de aktif soru varsa ve yarışma no'su  üzerindeyse
        if (activeQuestionNo > 0 && this.questions.size() > 0) {

            // Soruyu belirle
            int questionNo = Integer.parseInt(this.questions.get(0).getId());

            // Geçersiz sorunsa hata mesajı
            if (questionNo <= 0) {

                showErrorDialog();

                Log.w("BilginlerDiyarı", "getirSiradakiSoru: hata -> soru no alınamadı");

            } else {

                // Eğer soru no'sunu veri no ile aynıysa
                if (questionNo == activeQuestionNo) {

                    // Soru puanını belirle
                    int questionGrade = Integer.parseInt(this.questions.get(0).getPoints()) +
                            Integer.parseInt(this.questions.get(0).getDuration());

                    // Soru no'sunu pref'lere kaydet
                    this.prefStore.setInt(context, getString(R.string.shAktifSoruNo), questionNo);

                    // Soru puanını pref'lere kaydet
                    this.prefStore.setInt(context, getString(R.string.shAktifSoruPuan), questionGrade);

                    // Arayüze yerleştir
                    showFragment("siradaki");

                } else {

                    // Çalışma verileri karıştı verileri güncelle
                    // aktif sorunun sırasını skor tablosundaki soru sırasına ekle
                    this.scoreRecords.get(0).setActiveQuestion(this.database.getDetailById(activeQuestionNo + "").get(0).getOrder());

                    // tekrar kontrol'e gönder
                    loadNextQuestion();
                }

            }

        } else if (this.database.countDetails(this.questionCompetitionNo) <= 0 || activeQuestionNo <= 0) {
            // Detay numarası yada soru listesi boşsa

            // Bitiş sayfasına git
            showFragment("bitti");

        } else {

            // Detay numarasını hazırla
            this.questions.clear();
            // Reached when an active detail exists but none sits at the current order. The active
            // detail's order becomes the new order and the lookup repeats. getDetailById must
            // return at least one row, or get(0) throws.
            this.questions = this.database.getDetailById(activeQuestionNo + "");
            // Skorlar tablosunu güncelle
            this.scoreRecords.get(0).setActiveQuestion(this.questions.get(0).getOrder());

            // tekrar kontrol'e gönder
            loadNextQuestion();
        }

    }

    /**
     * Seçilen ekrana göre nesne ata ve değiştir
     */
    private void showFragment(String screenTag) {

        // removeFragment reads currentScreen before it is updated below, so the screen being left
        // is removed in its own transaction first.
        try {

            // Üstte aktif olan fragmenti sil
            removeFragment(this.currentScreen);

            // Fragment manager ataması yap
            fragmentManager = getSupportFragmentManager();

            // Transaction işlemini başlat
            fragmentTransaction = fragmentManager.beginTransaction();

            // Gerekli durumlara göre işlem gerçekleştir
            switch (screenTag) {

                // Each case commits, stores its tag in currentScreen, and then hands the context
                // to the new fragment. commit() is queued, so the fragment is not attached yet
                // when those calls run.
                case "soru":

                    // Fragment nesnesini oluştur
                    QuestionGuessFragment questionGuessFragment = new QuestionGuessFragment();

                    // İstenen fragmenti arayüze yerleştir
                    if (this.fragmentTransaction.isEmpty()) {

                        this.fragmentTransaction.add(R.id.lytYrsTahSoruContent, questionGuessFragment, "soru");

                    } else {

                        this.fragmentTransaction.replace(R.id.lytYrsTahSoruContent, questionGuessFragment, "soru");
                    }

                    // Değişikliği onayla
                    this.fragmentTransaction.commit();

                    // Mevcut ekranın etiketini güncelle
                    this.currentScreen = "soru";

                    // Fragmentin metotlarını başlat
                    questionGuessFragment.setViews(this.context, this.categoryText, this.degreeText);

                    break;

                // This case and "bitti" both call saveResult. The score is sent again every time
                // either screen is shown, including when the user reaches it with back press.
                case "skor":

                    // Fragment nesnesini oluştur
                    ScoreFragment scoreFragment = new ScoreFragment();

                    // İstenen fragmenti arayüze yerleştir
                    if (this.fragmentTransaction.isEmpty()) {

                        this.fragmentTransaction.add(R.id.lytYrsTahSoruContent, scoreFragment, "skor");

                    } else {

                        this.fragmentTransaction.replace(R.id.lytYrsTahSoruContent, scoreFragment, "skor");
                    }

                    // Değişikliği onayla
                    this.fragmentTransaction.commit();

                    // Mevcut ekranın etiketini güncelle
                    this.currentScreen = "skor";

                    // Fragmentin metotlarını başlat
                    scoreFragment.attach(this.context);

                    // Skoru sunucuya gönder
                    saveResult();

                    break;

                case "siradaki":

                    // Fragment nesnesini oluştur
                    NextQuestionFragment nextQuestionFragment = new NextQuestionFragment();

                    // İstenen fragmenti arayüze yerleştir
                    if (this.fragmentTransaction.isEmpty()) {

                        this.fragmentTransaction.add(R.id.lytYrsTahSoruContent, nextQuestionFragment, "siradaki");

                    } else {

                        this.fragmentTransaction.replace(R.id.lytYrsTahSoruContent, nextQuestionFragment, "siradaki");
                    }

                    // Değişikliği onayla
                    this.fragmentTransaction.commit();

                    // Mevcut ekranın etiketini güncelle
                    this.currentScreen = "siradaki";

                    // Fragmentin metotlarını başlat
                    nextQuestionFragment.setup(this.context);

                    break;

                case "bitti":

                    // Fragment nesnesini oluştur
                    QuestionFinishedFragment questionFinishedFragment = new QuestionFinishedFragment();

                    // İstenen fragmenti arayüze yerleştir
                    if (this.fragmentTransaction.isEmpty()) {

                        this.fragmentTransaction.add(R.id.lytYrsTahSoruContent, questionFinishedFragment, "bitti");

                    } else {

                        this.fragmentTransaction.replace(R.id.lytYrsTahSoruContent, questionFinishedFragment, "bitti");
                    }

                    // Değişikliği onayla
                    this.fragmentTransaction.commit();

                    // Mevcut ekranın etiketini güncelle
                    this.currentScreen = "bitti";

                    // Fragmentin metotlarını başlat
                    questionFinishedFragment.setContext(this.context);

                    // Skoru sunucuya gönder
                    saveResult();

                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fragmente göre nesne ata ve kaldır
     */
    private void removeFragment(String fragmentTag) {

        // An empty tag means no screen has been shown yet. fragmentManager is only assigned in
        // showFragment, so this early exit keeps it from being used while still null.
        if (!TextUtils.isEmpty(fragmentTag)) {

            try {

                // Gerekli durumları kontrol et
                switch (fragmentTag) {

                    case "skor":
                        ScoreFragment scoreFragment = (ScoreFragment) fragmentManager.findFragmentByTag(fragmentTag);
                        this.fragmentTransaction = fragmentManager.beginTransaction();

                        if (scoreFragment != null) {

                            this.fragmentTransaction.remove(scoreFragment);
                            this.fragmentTransaction.commit();
                        }

                        break;

                    case "siradaki":
                        NextQuestionFragment nextQuestionFragment = (NextQuestionFragment) fragmentManager.findFragmentByTag(fragmentTag);
                        this.fragmentTransaction = fragmentManager.beginTransaction();

                        if (nextQuestionFragment != null) {

                            this.fragmentTransaction.remove(nextQuestionFragment);
                            this.fragmentTransaction.commit();
                        }

                        break;

                    case "bitti":
                        QuestionFinishedFragment questionFinished = (QuestionFinishedFragment) fragmentManager.findFragmentByTag(fragmentTag);
                        this.fragmentTransaction = fragmentManager.beginTransaction();

                        if (questionFinished != null) {

                            this.fragmentTransaction.remove(questionFinished);
                            this.fragmentTransaction.commit();
                        }

                        break;

                    case "soru":
                        QuestionGuessFragment questionGuessFragment = (QuestionGuessFragment) fragmentManager.findFragmentByTag(fragmentTag);
                        this.fragmentTransaction = fragmentManager.beginTransaction();

                        if (questionGuessFragment != null) {

                            this.fragmentTransaction.remove(questionGuessFragment);
                            this.fragmentTransaction.commit();
                        }

                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Değişken nesnelerini bul ve tanımla
     */
    private void bindViews() {

        // Linear Layout Nesnelerine Ata
        this.analysisLayout = findViewById(R.id.lytYrsTahSoruAnaliz);
        this.adContainer = findViewById(R.id.lytYrsTahSoruReklam);
        this.contentLayout = findViewById(R.id.lytYrsTahSoruContent);

        // Yazı Nesnelerine Ata
        this.totalRatioText = findViewById(R.id.tvYrsTahSoruOranToplam);
        this.questionCountText = findViewById(R.id.tvYrsTahSoruSayisi);
        this.totalScoreText = findViewById(R.id.tvYrsTahSoruPuanToplam);
        this.degreeText = findViewById(R.id.tvYrsTahSoruDerece);
        this.categoryText = findViewById(R.id.tvYrsTahSoruKategori);

        // Grafik Nesnelerine Ata
        this.chart = (FitChart) findViewById(R.id.fcYrsTahSoru);
        // Only the second call's value stays. The chart maximum is 100, the scale of the ratio
        // passed in by refreshAnalysis.
        this.chart.setMaxValue(0f);
        this.chart.setMaxValue(100f);

    }

    /**
     * Yarışma verilerini yükle ve yarışmayı başlat
     */
    private void startCompetition() {

        // Bağlantıları oluştur
        this.database = new CompetitionDatabaseHelper(context);
        // This needs chart and totalRatioText from bindViews, which is why onCreate binds the
        // views before starting.
        this.chartUpdater = new ScoreChart(context, chart, totalRatioText);

        // Aktif sorunun yarışma ve yarışma numaralarını kaydet
        this.questionCompetitionNo = this.prefStore.getInt(context, getString(R.string.shAktifSoruYarismaNo));
        this.competitionNo = this.prefStore.getString(context, getString(R.string.shAktifYarismaNo));
        this.competitionTypeNo = this.prefStore.getString(context, getString(R.string.shAktifYarismaTurNo));
        this.memberNo = this.prefStore.getString(context, getString(R.string.shAktifUyeNo));
        this.memberLevel = this.prefStore.getString(context, getString(R.string.shAktifUyeSeviyeNo));
        this.predictionScore = this.prefStore.getInt(context, getString(R.string.shAktifYarismaTahminSkor));

        // Eğer yarışma ile ilgili veriler alınamazsa hata mesajı göster
        if (this.predictionScore <= 0 ||
                (TextUtils.isEmpty(this.competitionNo) || TextUtils.isEmpty(this.competitionTypeNo))) {

            // A positive score id and non-empty competition and type numbers must be in prefs.
            // Note that database has already been created at this point.
            showErrorDialog();

            Log.w("BilginlerDiyarı", "yarismaBaslat: hata -> skor, yrsma no yada yrs turu alınamadı");

        } else {

            // Değişken dizilerini boşalt
            if (this.scoreRecords.size() > 0) {

                this.scoreRecords.clear();

            }

            if (this.questions.size() > 0) {

                this.questions.clear();
            }

            if (this.competitionRecords.size() > 0) {

                this.competitionRecords.clear();
            }

            // Yarışmayı yüklemeye başla
            loadCompetition();

            // Reklam işlemlerini başlat
            initAds();

        }

    }

    /**
     * İlk yarışma numarasını bul ve kontrol et
     */
    private void loadCompetition() {

        // Verileri veritabanından yükle
        this.scoreRecords = this.database.getScoreRecords(this.predictionScore);

        // Listenin çalışma durumunu kontrol et
        if (this.scoreRecords.size() > 0 && isCurrentCompetition()) {

            // Vt'ye göre yarışma numaralarını güncelle
            this.questionCompetitionNo = Integer.parseInt(this.scoreRecords.get(0).getCompetitionId());

            // Yarışma no hatasıysa bildir
            if (this.questionCompetitionNo <= 0) {

                // Hata mesajı
                showErrorDialog();

                // Sorunu günlüğe kaydet
                Log.w("BilginlerDiyarı", "yarismaBaslat: hata -> vt yrsma no alınamadı");

            } else {

                // Bulunan numarayı prf'lere kaydet
                this.prefStore.setInt(context, getString(R.string.shAktifSoruYarismaNo), this.questionCompetitionNo);

                // Yarışmayı veritabanından bul ve al
                this.competitionRecords = this.database.getCompetitions(this.questionCompetitionNo);

                // Analiz verilerini güncelle
                refreshAnalysis();

            }

        } else {

            // Hata mesajı
            showErrorDialog();

            // Sorunu günlüğe kaydet
            Log.w("BilginlerDiyarı", "yarismaBaslat: hata -> veri yada skor listesi alınamadı");
        }

    }

    /**
     * Yarışma analizi verilerini güncelle
     */
    private void refreshAnalysis() {

        // Verileri boşalt
        if (this.scoreRecords.size() > 0) {

            // The list is cleared and then replaced with a fresh database read, so in-memory edits
            // that were not written to the database are dropped.
            this.scoreRecords.clear();
        }

        // Skor numarasına göre verileri al
        this.scoreRecords = this.database.getScoreRecords(this.predictionScore);

        // Dizi parametrelerini al
        String solvedQuestionCount = this.scoreRecords.get(0).getAnsweredQuestions();
        // There must be at least one score record for predictionScore, or get(0) throws.
        String totalQuestionCount = this.scoreRecords.get(0).getTotalQuestions();
        String score = this.scoreRecords.get(0).getTotalPoints();

        // Oranları belirle
        float ratio = 0;

        if (Integer.valueOf(solvedQuestionCount) > 0 && Integer.valueOf(totalQuestionCount) > 0) {

            // Share of answered questions as a percentage, on the 0 to 100 scale of the chart. For
            // example, 3 of 12 gives 3 × (100 / 12) = 25. The guard above avoids dividing by zero,
            // and both strings must parse as integers.
            ratio = (Float.parseFloat(solvedQuestionCount) * (100f / Float.parseFloat(totalQuestionCount)));
        }

        // Arayüz nesnelerini güncelle
        this.totalScoreText.setText(score);
        this.questionCountText.setText(solvedQuestionCount + " / " + totalQuestionCount);
        this.chartUpdater.updateScore(ratio);

    }

    /**
     * Eğlence sırası mevcut listeye ait mi kontrol et
     */
    private boolean isCurrentCompetition() {

        // Yarışma numaralarına bakarak bul
        int questionCompetitionNo = this.database.findCompetitionId(this.memberNo, this.competitionNo, this.competitionTypeNo);

        // Compares the competition id stored for this member, competition and type with the id
        // held in the first score record. scoreRecords must be non-empty, and Integer.valueOf
        // throws if that text is not numeric.
        return questionCompetitionNo == Integer.valueOf(this.scoreRecords.get(0).getCompetitionId());
    }

    /**
     * Eğlence sırasını mesaj kutusu kullanıcaya göre yeniden sıfırla
     */
    private void showRestartDialog() {

        final Dialog dialog = new Dialog(this.context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);
        ImageView infoIcon = dialog.findViewById(R.id.ivAlDiaBCIcon);
        TextView infoTitle = dialog.findViewById(R.id.tvAlDiaBCBaslik);
        TextView infoText = dialog.findViewById(R.id.tvAlDiaBCMesaj);
        Button okButton = (Button) dialog.findViewById(R.id.btnAlDiaBCEvet);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnAlDiaBCHayir);
        // Sistem boxlarını gizle
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Arka planı saydam yap
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The dialog cannot be cancelled, so the user has to pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
        infoIcon.setImageResource(R.mipmap.icon_128px_renkli_uyari);
        infoTitle.setText(getString(R.string.uyrUyari));
        infoText.setText(getString(R.string.msjYeniYarismaBaslat));

        // Buton metotlarını tanımla
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Diagı kapat
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Kayıtlı verileri sil
                database.deleteCompetition(questionCompetitionNo + "");
                database.deleteScore(predictionScore);
                prefStore.remove(context, getString(R.string.shAktifSoruYarismaNo));
                prefStore.remove(context, getString(R.string.shAktifYarismaTahminSkor));

                // Değerleri sıfırla
                questionCompetitionNo = 0;
                predictionScore = 0;

                // Reklamı göster ve çık
                showAdOrExit();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Diagı kapat
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Akış sırasına göre sonraki soruyu yükle
                loadNextQuestion();

            }
        });

    }

    /**
     * Reklam işlemlerini başlat
     */
    private void initAds() {

        // An exception here is printed and ignored, and the page then runs on without ads.
        try {
            // Reklam değişkenini ayarla
            this.interstitialAd = new InterstitialAd(this.context);
            this.interstitialAd.setAdUnitId(this.interstitialCode);

            // Banner reklam değişkenini ayarla
            this.bannerAd = new AdView(this.context);
            this.bannerAd.setAdSize(AdSize.SMART_BANNER);
            this.adContainer.addView(this.bannerAd);
            this.bannerAd.setAdUnitId(this.bannerCode);

            // Reklam yükleme işlemlerini başlat
            loadBannerAd();
            loadInterstitialAd();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Aktiviteyi yeniden başlat
     */
    private void restartActivity() {

        // Aktiviteyi kapat ve yeniden aç
        finish();
        // getIntent() reuses the original launch intent. The new instance reads its ids from prefs
        // again, so it picks up anything changed in between.
        startActivity(getIntent());

    }

    /**
     * Akitivite ile ilgili hata oluştuğunda hata ekranını göster
     */
    private void showErrorDialog() {

        // Hata ekranı oluştur
        alertBuilder = new AlertDialog.Builder(this.context);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.btnUyari));
        alertBuilder.setMessage(getResources().getString(R.string.msjHataBilinmeyen));
        alertBuilder
                .setPositiveButton(getString(R.string.btnTekrarDene),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Eğer evet'e tıklanırsa akiviteyi yeniden başlat
                                dialog.dismiss();
                                restartActivity();
                            }
                        }).setNegativeButton(getString(R.string.btnKapat),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Eğer hayır yada iptal tıklanırsa anasayfa git
                        dialog.dismiss();
                        goHome();
                    }
                }).show();
    }

    /**
     * Anasayfaya dön.
     */
    private void goHome() {

        // Anasayfaya git
        startActivity(new Intent(this.context, SyfYarismaTahminAnasayfa.class));
        // super.onBackPressed() is used instead of this class's onBackPressed. The override would
        // open the score screen or the exit dialog again instead of closing the page.
        super.onBackPressed();
        finish();
    }

    // <editor-fold defaultstate="collapsed" desc="Reklam Metotları">
    public void loadBannerAd() {

        // Banner reklam isteğini oluştur
        if (getString(R.string.ayrUygDrm).equals("test")) {

            // Test reklam isteğini başlat
            this.bannerAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());

        } else {

            // Üretim için reklam isteğini oluştur
            this.bannerAd.loadAd(new AdRequest.Builder().build());
        }

    }

    @Override
    public void onResponse(String actionType, HashMap<String, String> resultMap) {

        // Gerekli yere dallandır
        switch (actionType) {

            // An action name not listed below falls to default and is ignored. The answer, skip
            // and report actions start their retry counters at 0.
            case "soruyuGoster":

                showFragment("soru");
                break;

            case "skor":

                showFragment("skor");
                break;

            case "siradakiniGoster":

                loadNextQuestion();
                break;

            case "reklamGoster":

                // Cleared so the ad can be shown without leaving this page. showAdOrExit or the ad
                // listener sets it back to true.
                this.shouldExitOnAdClose = false;
                showAdOrExit();
                break;

            case "yeniden_oyna":

                showRestartDialog();
                break;

            case "analizGoster":
                refreshAnalysis();
                break;

            case "bilinmeyen":
                showErrorDialog();
                break;

            case "cevapDogru":
                updatePoints(true, 0);
                break;

            case "cevapYanlis":
                updatePoints(false, 0);
                break;

            case "jokerPas":
                skipQuestion(0);
                break;

            // Soruyu hatalı olarak bildir
            case "soruHatali":
                reportWrongQuestion(0);
                break;

            default:
                break;
        }

    }

    public void loadInterstitialAd() {

        // Ana Reklam isteğini oluştur
        if (getString(R.string.ayrUygDrm).equals("test")) {

            // Test reklam isteğini başlat
            this.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());

        } else {

            // Üretim için reklam isteğini oluştur
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // Reklam kapatıldıktan sonra geçilecek sayfayı belirle
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Reklam kapatıldıktan sonra çıkış yap
                if (shouldExitOnAdClose) {

                    goHome();

                }

                // Bayrağı varsayılan değerine döndür
                shouldExitOnAdClose = true;
            }
        });
    }

    /**
     * If interstitialAd was never created, because startCompetition stopped before initAds, this
     * goes straight to the exit path.
     */
    public void showAdOrExit() {

        // Reklamı göster
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {

            // goHome is not called in this branch. Leaving then depends on the listener set in
            // loadInterstitialAd and on shouldExitOnAdClose, and the flag is not reset here.
            this.interstitialAd.show();

        } else {

            // Ekrandan çık
            if (this.shouldExitOnAdClose) {

                goHome();
            }

            // Bayrağı varsayılan değerine döndür
            this.shouldExitOnAdClose = true;
        }

    }

    // </editor-fold>

    @Override
    public void onBackPressed() {

        // Back from any other screen goes to the score screen first, and only from there does the
        // dialog offer to leave. currentScreen must already have been set by showFragment.
        if (this.currentScreen.equals("skor")) {

            final Dialog dialog = new Dialog(this.context, R.style.AppTheme_dialogSlideAnim);

            dialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);
            ImageView infoIcon = dialog.findViewById(R.id.ivAlDiaBCIcon);
            TextView infoTitle = dialog.findViewById(R.id.tvAlDiaBCBaslik);
            TextView infoText = dialog.findViewById(R.id.tvAlDiaBCMesaj);
            Button okButton = (Button) dialog.findViewById(R.id.btnAlDiaBCEvet);
            Button cancelButton = (Button) dialog.findViewById(R.id.btnAlDiaBCHayir);
            // Sistem boxlarını gizle
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Arka planı saydam yap
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.setCancelable(false);
            dialog.show();
            infoIcon.setImageResource(R.mipmap.icon_128px_renkli_uyari);
            infoTitle.setText(getString(R.string.uyrUyari));
            infoText.setText(getString(R.string.msjCikisYap));

            // Button metotlarını tanımla
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Diagı kapat
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Reklamı göster ve çık
                    showAdOrExit();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Diagı kapat
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

        } else {

            // Skor ekranına geçiş yap
            showFragment("skor");

        }

    }

    /**
     * Cevaba göre güncel puanı hesapla ve vt'ye kaydet
     */
    private void updatePoints(boolean isCorrect, int fetchCounter) {

        // Deneme sınırı aşıldıysa hata göster
        if (fetchCounter > 2) {

            // fetchCounter starts at 0 and is raised before each attempt, so the update is tried
            // at most three times (0, 1, 2) before the error dialog.
            showErrorDialog();

        } else {

            // Sayacı ayarla
            fetchCounter++;

            // değişkenleri ayarla
            // Soru puanını dizi verilerinden al
            int totalSolvedQuestion = Integer.parseInt(this.scoreRecords.get(0).getAnsweredQuestions());
            // These values come from the in-memory record, which changes only after all four
            // writes succeed. A retry therefore recomputes and writes the same absolute values, so
            // a step that already succeeded on an earlier attempt is not counted twice.
            int totalPoints = Integer.parseInt(this.scoreRecords.get(0).getTotalPoints());
            int nextQuestionIndex = Integer.parseInt(this.scoreRecords.get(0).getActiveQuestion());

            // Soruyu ve puanlarını pref'lerden al
            int activeQuestionNo = this.prefStore.getInt(context, getString(R.string.shAktifSoruNo));
            int activeQuestionScore = this.prefStore.getInt(context, getString(R.string.shAktifSoruPuan));

            // İstenen işleme göre puan ver işlemi
            if (isCorrect) {

                totalPoints += activeQuestionScore;

                // This runs on every attempt, so a retried update shows the toast again.
                this.messageHelper.showToast(this.context, activeQuestionScore + " Puan Kazandınız.", Toast.LENGTH_SHORT);
            } else {

                // A wrong answer costs twice the question grade, a right one adds it once. With a
                // grade of 8, right gives +8 and wrong gives -16. Nothing here keeps the total
                // from going below zero.
                totalPoints -= (activeQuestionScore * 2);

                this.messageHelper.showToast(this.context, (activeQuestionScore * 2) + " Puan Kaybettiniz.", Toast.LENGTH_SHORT);
            }

            // Puanları güncelle
            if (this.database.updateScoreValue(this.predictionScore, "puan", totalPoints + "")) {

                // Toplam çözülen soruyu güncelle
                if (this.database.updateScoreValue(this.predictionScore, "soruCoz", (totalSolvedQuestion + 1) + "")) {

                    // Sonraki soru sırasını güncelle
                    if (this.database.updateScoreValue(this.predictionScore, "soruSira", (nextQuestionIndex + 1) + "")) {

                        // Çözülen aktif soruyu vt'den sil
                        if (this.database.deleteDetail(activeQuestionNo + "")) {

                            // Dizi değerlerini güncelle
                            this.scoreRecords.get(0).setTotalPoints(totalPoints + "");
                            // The in-memory record is changed only here, after the points, solved
                            // count, next order and detail deletion have all succeeded.
                            // refreshAnalysis below then reloads the list from the database.
                            this.scoreRecords.get(0).setActiveQuestion((nextQuestionIndex + 1) + "");
                            this.scoreRecords.get(0).setAnsweredQuestions((totalSolvedQuestion + 1) + "");

                            // Skor analizini güncelle
                            refreshAnalysis();

                            // Soruları kontrol et ve göster
                            loadNextQuestion();

                        } else {

                            // Any failed step retries the whole sequence from the first write,
                            // with the raised counter.
                            Log.w("BilginlerDiyarı", "puanHesapla: aktif soru silinemedi.");

                            // Puanları yeniden güncellemeyi dene
                            updatePoints(isCorrect, fetchCounter);
                        }

                    } else {

                        Log.w("BilginlerDiyarı", "puanHesapla: sıradaki soru güncellenmedi.");

                        // Puanları yeniden güncellemeyi dene
                        updatePoints(isCorrect, fetchCounter);
                    }

                } else {

                    Log.w("BilginlerDiyarı", "puanHesapla: toplam çözülen soru güncellenmedi.");

                    // Puanları yeniden güncellemeyi dene
                    updatePoints(isCorrect, fetchCounter);
                }

            } else {

                Log.w("BilginlerDiyarı", "puanHesapla: toplam puan güncellenmedi.");

                // Puanları yeniden güncellemeyi dene
                updatePoints(isCorrect, fetchCounter);
            }

        }

    }

    /**
     * Skor verilerini sunucuya gönder
     */
    private void saveResult() {

        // Verileri al ve gönder
        String scoreMemberNo = this.scoreRecords.get(0).getMemberNo();
        // Fields of the first score record, passed in the order sendScore takes them. The script
        // path below is appended to mobileServerUrl with no separator added.
        String scoreMemberLevel = this.scoreRecords.get(0).getMemberLevel();
        String scoreContestNo = this.scoreRecords.get(0).getCompetitionNo();
        String totalScore = this.scoreRecords.get(0).getTotalPoints();

        // Metodun adresini url'ye göre birleştir
        String phpScript = this.mobileServerUrl + getString(R.string.mtdYarismaResimliTahminSonucKaydet);

        // Skoru göndermeyi başlat
        this.resultSaver.sendScore(context, phpScript, scoreMemberNo, scoreMemberLevel, scoreContestNo, totalScore);

    }

    /**
     * Soruyu Atla
     */
    private void skipQuestion(int fetchCounter) {

        // Deneme sınırı aşıldıysa hata göster
        if (fetchCounter > 5) {

            // Up to six attempts (0 to 5) are allowed here. Skipping advances the solved count and
            // the next order but leaves the points unchanged.
            showErrorDialog();

        } else {

            // Sayacı ayarla
            fetchCounter++;

            // değişkenleri ayarla
            // Soru verilerini dizi verilerinden al
            int totalSolvedQuestion = Integer.parseInt(this.scoreRecords.get(0).getAnsweredQuestions());
            // As in updatePoints, each retry recomputes these values from the unchanged in-memory
            // record, so the writes stay absolute.
            int nextQuestionIndex = Integer.parseInt(this.scoreRecords.get(0).getActiveQuestion());

            // Soruyu pref'lerden al
            int activeQuestionNo = this.prefStore.getInt(context, getString(R.string.shAktifSoruNo));

            // Toplam çözülen soruyu güncelle
            if (this.database.updateScoreValue(this.predictionScore, "soruCoz", (totalSolvedQuestion + 1) + "")) {

                // Sonraki soru sırasını güncelle
                if (this.database.updateScoreValue(this.predictionScore, "soruSira", (nextQuestionIndex + 1) + "")) {

                    // Çözülen aktif soruyu vt'den sil
                    if (this.database.deleteDetail(activeQuestionNo + "")) {

                        // Dizi değerlerini güncelle
                        this.scoreRecords.get(0).setActiveQuestion((nextQuestionIndex + 1) + "");
                        // These are updated only after all three database steps succeed.
                        this.scoreRecords.get(0).setAnsweredQuestions((totalSolvedQuestion + 1) + "");

                        // Skor analizini güncelle
                        refreshAnalysis();

                        // Soruları kontrol et ve göster
                        loadNextQuestion();

                    } else {

                        Log.w("dfgsdfgsdfg", "kullanJokerPas: soru silinemedi.");

                        // Soruyu atlamayı yeniden dene
                        skipQuestion(fetchCounter);
                    }

                } else {

                    Log.w("dfgsdfgsdfg", "kullanJokerPas: sonraki soru güncellenemedi.");

                    // Soruyu atlamayı yeniden dene
                    skipQuestion(fetchCounter);
                }

            } else {

                Log.w("dfgsdfgsdfg", "kullanJokerPas: toplam çözülen soru güncellenemedi.");

                // Soruyu atlamayı yeniden dene
                skipQuestion(fetchCounter);
            }

        }

    }

    /**
     * Sorunun hatalı olduğunu bildir
     */
    private void reportWrongQuestion(int tryCount) {

        // Deneme sınırı aşıldıysa çık
        if (tryCount > 1) {
            // tryCount starts at 0, so this runs at most twice and then gives up without a
            // message. A report is sent only when the question number of the detail loaded by the
            // last loadNextQuestion is positive.
            return;
        }

        // Soru numarasını al
        int questionNo = Integer.parseInt(this.questions.get(0).getQuestionNo());

        // Soru numarası geçerli mi kontrol et
        if (questionNo > 0) {

            // Metodun adresini url'ye göre birleştir
            String phpScript = this.mobileServerUrl + getString(R.string.mtdYarismaHataliSoru);

            // Cevabı göndermeyi başlat
            this.resultSaver.reportFaultyQuestion(context, phpScript,
                    this.memberNo, this.competitionNo, "", questionNo + "", "");

        } else {

            reportWrongQuestion(++tryCount);
        }

    }

}
