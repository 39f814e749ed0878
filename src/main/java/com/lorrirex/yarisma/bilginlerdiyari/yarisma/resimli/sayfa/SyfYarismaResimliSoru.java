/*
 * Runs one picture-question contest round against a local database and shows each step as a
 * fragment in a single content area. onCreate picks the server and ad settings, then startContest
 * loads the score record and contest rows named by saved preferences. onResume then draws the
 * progress panel, and loadNextQuestion chooses the question to show. Fragments report back through
 * onResponse, which sends answers to applyScore or passQuestion; both write the new totals to the
 * database, refresh the panel and load the next question, and the finished or score screen sends
 * the total to the server. All these steps share the in-memory score record, the saved
 * active-question preferences and the current fragment tag.
 */
package com.lorrirex.yarisma.bilginlerdiyari.yarisma.resimli.sayfa;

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
import android.view.ViewGroup;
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
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.QuestionData;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ScoreChart;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;
import com.lorrirex.yarisma.bilginlerdiyari.helper.SoundPlayer;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ServerRequester;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.NextQuestionFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.QuestionFinishedFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.QuestionScoreFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.QuestionImageFragment;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfAnasayfa;
import com.txusballesteros.widgets.FitChart;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the ResponseHandler for its fragments and server calls, so every user action arrives
 * here as a method name in onResponse.
 */
public class SyfYarismaResimliSoru extends AppCompatActivity implements ResponseHandler {

    /**
     * Stays null until startContest runs; onResume reads that null as a sign that the contest
     * never started.
     */
    private CompetitionDatabaseHelper database = null;
    private LinearLayout adContainer, contentLayout, analysisLayout;
    private AutoResizeTextView questionCountView;
    private AutoResizeTextView totalScoreView;
    private AutoResizeTextView levelView;
    private AutoResizeTextView categoryView;
    private AlertDialog.Builder alertBuilder;
    private AutoResizeTextView ratioView;
    private PreferenceHelper prefs = new PreferenceHelper();
    private Context context = this;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * currentTag holds the tag of the fragment now shown ("siradaki", "soru", "bitti" or "skor").
     * It is empty before the first one, and removeFragment treats that as nothing to remove.
     */
    private String serverUrl, mobileUrl, interstitialAdId, bannerAdId, referenceCode, memberNo, memberLevel, contestNo, contestType, currentTag;
    private DialogUtil messageHelper = new DialogUtil();
    private FitChart chart;
    private ScoreChart chartUpdater;
    /**
     * The first element is the score record for contestScore, and its fields are reused:
     * getAnsweredQuestions is the solved count, getTotalQuestions the total question count,
     * getTotalPoints the total score, getActiveQuestion the current order, and getCompetitionId the
     * contest id.
     */
    private ArrayList<QuestionData> scoreRecords = new ArrayList<>();
    private ArrayList<Profile> competitionRecords = new ArrayList<>();
    private ArrayList<Record> questionRecords = new ArrayList<>();
    private SoundPlayer soundPlayer = new SoundPlayer();
    private ServerRequester serverClient = new ServerRequester();
    /**
     * Both are reassigned on every showFragment call and reused by removeFragment, so
     * removeFragment relies on showFragment having set the manager first.
     */
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    /**
     * contestScore is the score record key read from preferences and must be above zero for the
     * contest to start; contestId is the contest row id, taken from that score record in
     * loadContest.
     */
    private int contestId = 0, contestScore = 0;
    /**
     * Tells the interstitial close handler and showInterstitialOrHome whether to go to the picture
     * contest home page. It is reset to true after each use, so only one showing is exempt.
     */
    private boolean navigateOnAdClose = true;

    /**
     * Counts the active question as done without changing the score, and retries itself when any
     * database write fails. The counter starts at 0 and the error dialog appears once it passes 5,
     * so at most six attempts run.
     */
    private void passQuestion(int counter) {

        if (counter > 5) {
            showErrorDialog();
            return;
        }

        //region mtdKullanJokerPas

        int nextCounter = counter + 1;

        // The in-memory record changes only after every write succeeds. A retry therefore
        // recomputes the same target values, and a write that already went through is repeated
        // with the same number instead of counting the question twice.
        QuestionData scoreData = scoreRecords.get(0);
        int solvedQuestionCount = Integer.parseInt(scoreData.getAnsweredQuestions());
        int questionOrder = Integer.parseInt(scoreData.getActiveQuestion());
        int questionId = prefs.getInt(context, getString(R.string.shAktifSoruNo));

        //pas olarak aktif soru tamamlanmış sayıldığı için sıra ve çözülen soru sayısı +1 artırılır
        questionOrder = questionOrder + 1;
        solvedQuestionCount = solvedQuestionCount + 1;

        // aktif sorunun pas olarak tamamlanmış sayılması için her gerekli gerekli güncelleme yapılır
        boolean solvedSuccess = database.updateScoreValue(contestScore, "soruCoz", "" + solvedQuestionCount);

        if (solvedSuccess) {

            boolean orderSuccess = database.updateScoreValue(contestScore, "soruSira", "" + questionOrder);

            if (orderSuccess) {

                // Deletion comes last, so the question stays in the database, and can be loaded
                // again, until both counters are stored.
                boolean questionDeleted = database.deleteDetail("" + questionId);

                if (questionDeleted) {

                    // bellekteki puan kaydı da güncellenir
                    scoreData.setActiveQuestion("" + questionOrder);
                    scoreData.setAnsweredQuestions("" + solvedQuestionCount);
                    refreshAnalysis();
                    loadNextQuestion();

                } else {
                    Log.w("dfgsdfgsdfg", "kullanJokerPas: soru silinemedi.");
                    passQuestion(nextCounter);
                }
            } else {
                Log.w("dfgsdfgsdfg", "kullanJokerPas: sonraki soru güncellenemedi.");
                passQuestion(nextCounter);
            }
        } else {
            Log.w("dfgsdfgsdfg", "kullanJokerPas: toplam çözülen soru güncellenemedi.");
            passQuestion(nextCounter);
        }
        //endregion
    }

    /**
     * Removes the current fragment, then adds the one for the given tag into the content layout
     * and records it in currentTag. The question and next-question screens return straight away.
     * The finished and score screens break out of the switch, so the total is sent to the server
     * every time they are shown. An unknown tag does nothing more once the old fragment is
     * removed, and any exception is only printed.
     */
    private void showFragment(String fragmentTag) {

        try {

            //işlom önce var olan fragment'i kaldırır
            removeFragment(currentTag);

            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            switch (fragmentTag) {

                case "siradaki":

                    NextQuestionFragment nextQuestionFragment = new NextQuestionFragment();

                    if (fragmentTransaction.isEmpty()) {
                        fragmentTransaction.add(R.id.lytYrsRsmSoruContent, nextQuestionFragment, "siradaki");
                    } else {
                        fragmentTransaction.replace(R.id.lytYrsRsmSoruContent, nextQuestionFragment, "siradaki");
                    }

                    fragmentTransaction.commit();
                    currentTag = "siradaki";
                    nextQuestionFragment.setup(context);
                    return;
                case "soru":

                    QuestionImageFragment questionImageFragment = new QuestionImageFragment();

                    if (fragmentTransaction.isEmpty()) {
                        fragmentTransaction.add(R.id.lytYrsRsmSoruContent, questionImageFragment, "soru");
                    } else {
                        fragmentTransaction.replace(R.id.lytYrsRsmSoruContent, questionImageFragment, "soru");
                    }

                    fragmentTransaction.commit();
                    currentTag = "soru";
                    // The question fragment gets the category and level views so it can fill them;
                    // loadNextQuestion blanks both before each question.
                    questionImageFragment.setup(context, categoryView, levelView);
                    return;
                case "bitti":

                    QuestionFinishedFragment questionFinishedFragment = new QuestionFinishedFragment();

                    if (fragmentTransaction.isEmpty()) {
                        fragmentTransaction.add(R.id.lytYrsRsmSoruContent, questionFinishedFragment, "bitti");
                    } else {
                        fragmentTransaction.replace(R.id.lytYrsRsmSoruContent, questionFinishedFragment, "bitti");
                    }

                    fragmentTransaction.commit();
                    currentTag = "bitti";
                    questionFinishedFragment.setContext(context);
                    break;
                case "skor":

                    QuestionScoreFragment questionScoreFragment = new QuestionScoreFragment();

                    if (fragmentTransaction.isEmpty()) {
                        fragmentTransaction.add(R.id.lytYrsRsmSoruContent, questionScoreFragment, "skor");
                    } else {
                        fragmentTransaction.replace(R.id.lytYrsRsmSoruContent, questionScoreFragment, "skor");
                    }

                    fragmentTransaction.commit();
                    currentTag = "skor";
                    questionScoreFragment.setContext(context);
                    break;
                default:
                    return;
            }

            //bitiş ve skor ekranlarında sonuç sunucuya kaydedilir
            submitAnswer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a right or wrong answer to the stored score and retries when a write fails. The
     * counter runs from 0 and the error dialog shows once it passes 2, which allows three
     * attempts. The question's value is the preference saved in loadNextQuestion. Example: a value
     * of 15 and a total of 40 give 55 for a right answer, while a wrong one subtracts 30 and
     * leaves 10. Nothing stops the total from going below zero.
     */
    private void applyScore(boolean answerTrue, int counter) {

        if (counter > 2) {
            showErrorDialog();
            return;
        }

        //region mtdPuanHesapla

        int nextCounter = counter + 1;

        //aktif soru sayfasında puanlama yapıcağımız için otomatik başlangıç olarak aktif puanı alıyoruz.
        QuestionData scoreData = scoreRecords.get(0);
        int solvedQuestionCount = Integer.parseInt(scoreData.getAnsweredQuestions());
        int totalScore = Integer.parseInt(scoreData.getTotalPoints());
        int questionOrder = Integer.parseInt(scoreData.getActiveQuestion());
        int questionId = prefs.getInt(context, getString(R.string.shAktifSoruNo));
        // This is the question's points plus its duration, as stored by loadNextQuestion for the
        // active question.
        int questionScore = prefs.getInt(context, getString(R.string.shAktifSoruPuan));

        // çözülen soru adedini artıyoruz
        solvedQuestionCount = solvedQuestionCount + 1;

        int totalScoreTmp;

        //puanlama hesaplanıyor
        if (answerTrue) {

            //doğru cevap verdiğinde puanlama
            totalScoreTmp = questionScore + totalScore;
            messageHelper.showToast(context, questionScore + " Puan Kazandınız.", Toast.LENGTH_SHORT);

        } else {

            //yanlış cevap verdiğinde soru puanının iki katı düşülür
            questionScore = questionScore * 2;
            totalScoreTmp = totalScore - questionScore;
            messageHelper.showToast(context, questionScore + " Puan Kaybettiniz.", Toast.LENGTH_SHORT);
        }

        //sıradaki soruya geçmek için sıra numarası artırılır
        questionOrder = questionOrder + 1;

        //sonuç puan veri tabanına yazılıyor
        boolean scoreSuccess = database.updateScoreValue(contestScore, "puan", "" + totalScoreTmp);

        if (scoreSuccess) {

            boolean solvedSuccess = database.updateScoreValue(contestScore, "soruCoz", "" + solvedQuestionCount);

            if (solvedSuccess) {

                //sorunun sıraya sokulması
                boolean orderSuccess = database.updateScoreValue(contestScore, "soruSira", "" + questionOrder);

                if (orderSuccess) {

                    //çözülen aktif soru veri tabanından siliniyor
                    boolean questionDeleted = database.deleteDetail("" + questionId);

                    if (questionDeleted) {

                        //bellekteki puan kaydı da güncelleniyor
                        scoreData.setTotalPoints("" + totalScoreTmp);
                        scoreData.setActiveQuestion("" + questionOrder);
                        scoreData.setAnsweredQuestions("" + solvedQuestionCount);
                        refreshAnalysis();
                        loadNextQuestion();

                    } else {
                        Log.w("BilginlerDiyarı", "puanHesapla: aktif soru silinemedi.");
                        applyScore(answerTrue, nextCounter);
                    }

                } else {
                    Log.w("BilginlerDiyarı", "puanHesapla: sıradaki soru güncellenmedi.");
                    applyScore(answerTrue, nextCounter);
                }

            } else {
                Log.w("BilginlerDiyarı", "puanHesapla: toplam çözülen soru güncellenmedi.");
                applyScore(answerTrue, nextCounter);
            }
        } else {
            Log.w("BilginlerDiyarı", "puanHesapla: toplam puan güncellenmedi.");
            applyScore(answerTrue, nextCounter);
        }
        //endregion
    }

    /**
     * Reports the first loaded question as faulty to the server, using the mobile base URL plus
     * the faulty-question method path. A question number of zero or less makes the method call
     * itself with counter + 1. Once the counter passes 1 it returns without sending, so the number
     * is checked at most twice.
     */
    private void reportWrongQuestion(int counter) {

        if (counter > 1) return;

        int questionId = Integer.parseInt(questionRecords.get(0).getQuestionNo());

        if (questionId <= 0) {
            reportWrongQuestion(counter + 1);
            return;
        }

        String url = mobileUrl + getString(R.string.mtdYarismaHataliSoru);
        serverClient.reportFaultyQuestion(context, url, memberNo, contestNo, "", ""
                + questionId, "");

    }

    /**
     * Removes the fragment with the given tag in its own transaction. A null or empty tag means no
     * fragment has been shown yet, and the method returns at once; it also returns when the tagged
     * fragment is not found. Tags other than the four known ones are ignored.
     */
    private void removeFragment(String tag) {

        if (TextUtils.isEmpty(tag)) {
            //bulunamıyorsa ilk kez çalıştırılıyordur, o yüzden yine de devam et.
            return;
        }

        try {

            switch (tag) {

                case "siradaki":

                    NextQuestionFragment nextQuestionFragment = (NextQuestionFragment) fragmentManager.findFragmentByTag(tag);
                    fragmentTransaction = fragmentManager.beginTransaction();

                    if (nextQuestionFragment != null) {
                        fragmentTransaction.remove(nextQuestionFragment).commit();
                    } else {
                        return;
                    }
                    break;

                case "soru":

                    QuestionImageFragment questionImageFragment = (QuestionImageFragment) fragmentManager.findFragmentByTag(tag);
                    fragmentTransaction = fragmentManager.beginTransaction();

                    if (questionImageFragment != null) {
                        fragmentTransaction.remove(questionImageFragment).commit();
                    } else {
                        return;
                    }
                    break;
                case "bitti":

                    QuestionFinishedFragment questionFinishedFragment = (QuestionFinishedFragment) fragmentManager.findFragmentByTag(tag);
                    fragmentTransaction = fragmentManager.beginTransaction();

                    if (questionFinishedFragment != null) {
                        fragmentTransaction.remove(questionFinishedFragment).commit();
                    } else {
                        return;
                    }
                    break;
                case "skor":

                    QuestionScoreFragment questionScoreFragment = (QuestionScoreFragment) fragmentManager.findFragmentByTag(tag);
                    fragmentTransaction = fragmentManager.beginTransaction();

                    if (questionScoreFragment != null) {
                        fragmentTransaction.remove(questionScoreFragment).commit();
                    } else {
                        return;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the panel views. The chart's maximum ends at 100 because the completion ratio it shows
     * is a percentage.
     */
    private void bindViews() {

        analysisLayout = findViewById(R.id.lytYrsRsmSoruAnaliz);
        adContainer = findViewById(R.id.lytYrsRsmSoruReklam);
        contentLayout = findViewById(R.id.lytYrsRsmSoruContent);

        ratioView = findViewById(R.id.tvYrsRsmSoruOranToplam);
        questionCountView = findViewById(R.id.tvYrsRsmSoruSayisi);
        totalScoreView = findViewById(R.id.tvYrsRsmSoruPuanToplam);

        levelView = findViewById(R.id.tvYrsRsmSoruDerece);
        categoryView = findViewById(R.id.tvYrsRsmSoruKategori);

        chart = findViewById(R.id.fcYrsRsmSoru);

        chart.setMaxValue(0);
        chart.setMaxValue(100);
    }

    /**
     * Reads the contest keys from preferences. The contest starts only when the score key is above
     * zero and the contest number and type are present; otherwise the error dialog shows. The
     * lists are cleared so a restarted activity begins empty. Ads are set up after loadContest
     * whether or not that call succeeded.
     */
    private void startContest() {

        database = new CompetitionDatabaseHelper(context);
        chartUpdater = new ScoreChart(context, chart, ratioView);

        // This value is replaced by the id stored in the score record when loadContest gets that
        // far.
        contestId = prefs.getInt(context, getString(R.string.shAktifSoruYarismaNo));
        contestNo = prefs.getString(context, getString(R.string.shAktifYarismaNo));
        contestType = prefs.getString(context, getString(R.string.shAktifYarismaTurNo));
        memberNo = prefs.getString(context, getString(R.string.shAktifUyeNo));
        memberLevel = prefs.getString(context, getString(R.string.shAktifUyeSeviyeNo));
        contestScore = prefs.getInt(context, getString(R.string.shAktifYarismaResimSkor));

        if (contestScore > 0 && !TextUtils.isEmpty(contestNo) && !TextUtils.isEmpty(contestType)) {

            if (scoreRecords.size() > 0) {
                scoreRecords.clear();
            }

            if (questionRecords.size() > 0) {
                questionRecords.clear();
            }

            if (competitionRecords.size() > 0) {
                competitionRecords.clear();
            }

            loadContest();
            initAds();

        } else {
            showErrorDialog();
            Log.w("BilginlerDiyarı", "yarismaBaslat: hata -> skor, yrsma no yada yrs turu alınamadı");
        }
    }

    /**
     * Loads the score record for contestScore and checks that it matches the contest found for
     * this member, contest number and type. It then stores the record's contest id in preferences
     * and loads the contest rows. Any failed step shows the error dialog and stops before
     * refreshAnalysis. The first question is not loaded here; onResume, which follows onCreate,
     * does that.
     */
    private void loadContest() {

        //skor numarasına göre gelen puan kaydını alıyoruz
        scoreRecords = database.getScoreRecords(contestScore);

        if (scoreRecords.size() <= 0 || !isContestValid()) {
            showErrorDialog();
            Log.w("BilginlerDiyarı", "yarismaBaslat: hata -> veri yada skor listesi alınamadı");
            return;
        }

        //yarışmayı bulmak için veri tabanından yarışmayı alıyoruz
        contestId = Integer.parseInt(scoreRecords.get(0).getCompetitionId());

        if (contestId <= 0) {
            showErrorDialog();
            Log.w("BilginlerDiyarı", "yarismaBaslat: hata -> vt yrsma no alınamadı");
            return;
        }
        // The restart dialog removes this key again when a new contest is chosen.
        prefs.setInt(context, getString(R.string.shAktifSoruYarismaNo), contestId);

        //yarışmaya ait kayıtları alıyoruz
        competitionRecords = database.getCompetitions(contestId);
        refreshAnalysis();
    }

    /**
     * Reloads the score record and shows the total points, solved over total questions, and the
     * completion percentage on the chart. The ratio stays 0 unless both counts are above zero,
     * which also avoids dividing by zero. Example: 3 solved of 12 gives 3 × (100 / 12) = 25.
     */
    private void refreshAnalysis() {

        //puanlama listesi temizlenir ve veri tabanından yeniden alınır
        if (scoreRecords.size() > 0) {
            scoreRecords.clear();
        }

        scoreRecords = database.getScoreRecords(contestScore);

        String solvedQuestionCount = scoreRecords.get(0).getAnsweredQuestions();
        String totalQuestionCount = scoreRecords.get(0).getTotalQuestions();
        String totalScore = scoreRecords.get(0).getTotalPoints();
        float questionRatio = 0;

        if (Integer.valueOf(solvedQuestionCount) > 0 && Integer.valueOf(totalQuestionCount) > 0) {

            //çözülen soru sayısının toplam soru sayısına oranı yüzde olarak hesaplanır
            questionRatio = Float.parseFloat(solvedQuestionCount) * (100 / Float.parseFloat(totalQuestionCount));
        }

        totalScoreView.setText(totalScore);
        questionCountView.setText(solvedQuestionCount + " / " + totalQuestionCount);
        chartUpdater.updateScore(questionRatio);
    }

    /**
     * Picks the question to show by comparing the record at the current order with the question
     * the database marks as active. When both exist and differ, the order moves to the active
     * question's order and the method calls itself. When they match, the question's id and value
     * are saved in preferences and the next-question screen is shown. With no record at the order,
     * the order jumps to the active question's if questions remain; otherwise the contest is
     * finished.
     */
    private void loadNextQuestion() {

        categoryView.setText("");
        levelView.setText("");

        //başlama sıramızı belirleriz, en az 1 olur
        int order = Integer.parseInt(scoreRecords.get(0).getActiveQuestion());

        // Orders start at 1, so a stored value of 0 or less is raised to 1 in memory only. The
        // database keeps its value until an answer or pass writes the next order.
        if (order <= 1) {
            scoreRecords.get(0).setActiveQuestion("1");
            order = 1;
        }

        //şu an işlemde olan sorunun numarası ve sıradaki soru kaydı alınır
        int activeQuestionId = database.findActiveDetailId(contestId);
        questionRecords = database.getDetailByOrder(contestId, order);

        //işlemde bir soru ve sıradaki soru kaydı varsa
        if (activeQuestionId > 0 && questionRecords.size() > 0) {

            //işlemde ve siradakiler arasındaki öncelikli işlenmesi gerekeni alıyoruz
            int questionId = Integer.parseInt(questionRecords.get(0).getId());

            //şimdi işlenebilir sorunun yani siradakilerinin iceriginde soru no var mıdır?
            if (questionId <= 0) {
                showErrorDialog();
                Log.w("BilginlerDiyarı", "getirSiradakiSoru: hata -> soru no alınamadı");
                return;
            }

            //sıradaki soru işlemdeki soru değilse, sıra işlemdeki soruya göre güncellenir
            if (questionId != activeQuestionId) {
                scoreRecords.get(0).setActiveQuestion(database.getDetailById("" + activeQuestionId).get(0).getOrder());
                loadNextQuestion();
                return; //fragment`i güncellemekten kurtar!
            }

            //sorunun puanı, puanı ile süresinin toplamıdır
            int bonusPoint = Integer.parseInt(questionRecords.get(0).getPoints()) + Integer.parseInt(questionRecords.get(0).getDuration());

            //işlenebilir sıradaki aktif olan soru bilgilerini güncelleyelim
            prefs.setInt(context, getString(R.string.shAktifSoruNo), questionId);
            prefs.setInt(context, getString(R.string.shAktifSoruPuan), bonusPoint);
            showFragment("siradaki");

        } else {

            // With no record at this order, the contest counts as over only when no question rows
            // remain or none is marked active.
            int detailsCount = database.countDetails(contestId);

            if (detailsCount > 0 && activeQuestionId > 0) {

                // sıradaki kayıt bulunamadıysa işlemdeki sorunun sırası kullanılır
                questionRecords.clear();
                // The list is replaced by the active question's own record so that its order can
                // be read.
                questionRecords = database.getDetailById("" + activeQuestionId);
                scoreRecords.get(0).setActiveQuestion(questionRecords.get(0).getOrder());
                loadNextQuestion();
            } else {
                showFragment("bitti");
            }
        }
    }

    /**
     * Sends the score record's member number, member level, contest number and total points to the
     * server.
     */
    private void submitAnswer() {

        String scoreMemberNo = scoreRecords.get(0).getMemberNo();
        String scoreMemberLevel = scoreRecords.get(0).getMemberLevel();
        String scoreContestNo = scoreRecords.get(0).getCompetitionNo();
        String totalScore = scoreRecords.get(0).getTotalPoints();

        // Sent each time the finished or score screen is shown, so the same total can reach the
        // server more than once.
        String url = mobileUrl + getString(R.string.mtdYarismaResimliTahminSonucKaydet);
        serverClient.sendScore(context, url, scoreMemberNo, scoreMemberLevel, scoreContestNo, totalScore);

    }

    /**
     * Rejects a score record from another contest: the contest id found for the saved member,
     * contest number and type must equal the id stored in the score record.
     */
    private boolean isContestValid() {

        //üye, yarışma ve yarışma türüne göre bulunan yarışma numarası, skor kaydındaki yarışma numarasıyla eşleşmeli

        int contestIdResult = database.findCompetitionId(memberNo, contestNo, contestType);
        int contestIdControl = Integer.valueOf(scoreRecords.get(0).getCompetitionId());

        return contestIdResult == contestIdControl;

    }

    /**
     * Asks the user to confirm a new contest. Yes deletes the contest rows and the score record,
     * removes both preference keys, zeroes the ids and leaves through the interstitial or home; No
     * reloads the current question. The dialog cannot be cancelled, so one button must be pressed.
     */
    private void showRestartDialog() {

        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);
        ImageView icon = dialog.findViewById(R.id.ivAlDiaBCIcon);
        TextView header = dialog.findViewById(R.id.tvAlDiaBCBaslik);
        TextView message = dialog.findViewById(R.id.tvAlDiaBCMesaj);
        Button ok = dialog.findViewById(R.id.btnAlDiaBCEvet);
        Button cancel = dialog.findViewById(R.id.btnAlDiaBCHayir);
        // Keeps full-screen mode while the transparent, full-size dialog is shown.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.show();

        icon.setImageResource(R.mipmap.icon_128px_renkli_uyari);
        header.setText(getString(R.string.uyrUyari));
        message.setText(getString(R.string.msjYeniYarismaBaslat));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                database.deleteCompetition("" + contestId);
                database.deleteScore(contestScore);
                prefs.remove(context, getString(R.string.shAktifSoruYarismaNo));
                prefs.remove(context, getString(R.string.shAktifYarismaResimSkor));

                contestId = 0;
                contestScore = 0;

                showInterstitialOrHome();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                loadNextQuestion();
            }
        });
    }

    /**
     * Creates the interstitial and a smart banner, adds the banner to the ad container and starts
     * loading both. Any exception is only printed, and the screen then keeps working without ads.
     * The ad unit ids come from onCreate.
     */
    private void initAds() {

        try {

            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdId);
            bannerAd = new AdView(context);
            bannerAd.setAdSize(AdSize.SMART_BANNER);

            adContainer.addView(bannerAd);

            bannerAd.setAdUnitId(bannerAdId);
            loadAdRequest();
            setupInterstitial();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes and relaunches with the same intent, so onCreate reads the preferences and starts
     * the contest again.
     */
    private void restartActivity() {
        finish();
        startActivity(getIntent());
    }

    /**
     * Offers retry, which restarts the activity, or close, which goes home; it cannot be dismissed
     * without choosing one.
     */
    private void showErrorDialog() {

        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.btnUyari));
        alertBuilder.setMessage(getResources().getString(R.string.msjHataBilinmeyen));
        alertBuilder.setPositiveButton(getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restartActivity();
            }
        }).setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goHome();
            }
        }).show();
    }

    /**
     * super.onBackPressed skips this class's override, which would show the score screen or an
     * exit prompt instead of closing.
     */
    private void goHome() {
        startActivity(new Intent(context, SyfYarismaResimliAnasayfa.class));
        super.onBackPressed();
        finish();
    }

    /**
     * Maps the method name sent by a fragment or server call to an action, and ignores names not
     * listed. "cevapDogru" and "cevapYanlis" share one branch, and the name decides the answer
     * flag. "reklamGoster" shows an interstitial without leaving the screen afterwards.
     */
    @Override
    public void onResponse(String methodName, HashMap<String, String> response) {

        switch (methodName) {

            case "analizGoster":
                refreshAnalysis();
                break;
            case "siradakiniGoster":
                loadNextQuestion();
                break;
            case "skor":
                showFragment("skor");
                break;
            case "soruyuGoster":
                showFragment("soru");
                break;
            case "soruHatali":
                reportWrongQuestion(0);
                break;
            case "reklamGoster":
                navigateOnAdClose = false;
                showInterstitialOrHome();
                break;
            case "cevapYanlis":
            case "cevapDogru":
                applyScore(methodName.equalsIgnoreCase("cevapDogru"), 0);
                break;
            case "jokerPas":
                passQuestion(0);
                break;
            case "yeniden_oyna":
                showRestartDialog();
                break;
            case "bilinmeyen":
                showErrorDialog();
                break;
        }
    }

    /**
     * Test mode, set by a string resource, adds a test device id to the request.
     */
    public void loadAdRequest() {
        if (getString(R.string.ayrUygDrm).equals("test")) {
            bannerAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        } else {
            bannerAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void setupInterstitial() {

        if (getString(R.string.ayrUygDrm).equals("test")) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // Closing the ad goes home unless the ad was requested through "reklamGoster"; the flag is
        // reset either way.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                if (navigateOnAdClose) {
                    goHome();
                }

                navigateOnAdClose = true;
            }
        });
    }

    /**
     * When no interstitial is loaded, the close handler never runs, so the same go-home check and
     * reset happen here directly.
     */
    public void showInterstitialOrHome() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {

            if (navigateOnAdClose) {
                goHome();
            }

            navigateOnAdClose = true;
        }
    }

    /**
     * Sets up a full-screen window, then takes the server URLs and ad ids from resources in test
     * mode or from preferences otherwise. Without a saved reference code it goes to the main page.
     * With one, it starts the contest only if the server URL answers; otherwise it shows a notice
     * whose only button closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, which refuses it afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_yarisma_resimli_soru);

        Log.w("BilginlerDiyarı", "onCreate: Yarışma Resimli Soru");

        if (getString(R.string.ayrUygDrm).equals("test")) {
            serverUrl = prefs.getString(context, getString(R.string.shUrlTest));
            mobileUrl = prefs.getString(context, getString(R.string.shUrlTestMobil));
            interstitialAdId = getString(R.string.reklamGecisKodu);
            bannerAdId = getString(R.string.reklamBannerKodu);
        } else {
            serverUrl = prefs.getString(context, getString(R.string.shUrl));
            mobileUrl = prefs.getString(context, getString(R.string.shUrlMobil));
            interstitialAdId = prefs.getString(context, getString(R.string.shRGec));
            bannerAdId = prefs.getString(context, getString(R.string.shRBan));
        }

        referenceCode = prefs.getString(context, getString(R.string.shRefKod));

        if (TextUtils.isEmpty(referenceCode)) {
            startActivity(new Intent(context, SyfAnasayfa.class));
            finish();
        } else {

            if (messageHelper.isUrlReachable(serverUrl)) {
                bindViews();
                startContest();
            } else {
                alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle(getString(R.string.btnUyari));
                alertBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                alertBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        }
    }

    /**
     * Runs after onCreate and each time the user returns to this screen, redrawing the panel and
     * loading the current question from the database.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // sunucuya ulaşılamadıysa ya da skor kaydı yüklenemediyse yarışma başlatılmamıştır
        if (database == null || scoreRecords.isEmpty()) {
            return;
        }

        refreshAnalysis();
        loadNextQuestion();
    }

    /**
     * On the score screen, back asks whether to quit and, on yes, leaves through the interstitial
     * or home. On any other screen it shows the score screen, which also sends the total again.
     */
    @Override
    public void onBackPressed() {

        if (currentTag.equals("skor")) {

            final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            dialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);
            ImageView icon = dialog.findViewById(R.id.ivAlDiaBCIcon);
            TextView header = dialog.findViewById(R.id.tvAlDiaBCBaslik);
            TextView message = dialog.findViewById(R.id.tvAlDiaBCMesaj);
            Button ok = dialog.findViewById(R.id.btnAlDiaBCEvet);
            Button cancel = dialog.findViewById(R.id.btnAlDiaBCHayir);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setCancelable(false);
            dialog.show();

            icon.setImageResource(R.mipmap.icon_128px_renkli_uyari);
            header.setText(getString(R.string.uyrUyari));
            message.setText(getString(R.string.msjCikisYap));

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    showInterstitialOrHome();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            showFragment("skor");
        }
    }
}
