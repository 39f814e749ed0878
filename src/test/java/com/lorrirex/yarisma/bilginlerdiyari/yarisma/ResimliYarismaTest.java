/*
 * Robolectric tests that play the picture contest end to end against AppHost.server. signIn writes
 * the member prefs, openContest or startPictureContest reach the entry screen, and answer, pick
 * and fragmentView step through the question fragments by their tags. The entry, question and
 * score screens share state only through prefs and the CompetitionDatabaseHelper tables, so the
 * tests seed or read those directly. The static helpers take the screen class, pref key and
 * contest type as arguments so the same checks can run for other contest screens. Each test calls
 * AppHost.boot itself, and tearDown shuts it down.
 */
package com.lorrirex.yarisma.bilginlerdiyari.yarisma;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfAnasayfa;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfReklamGoster;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.resimli.sayfa.SyfYarismaResimliAnasayfa;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.resimli.sayfa.SyfYarismaResimliSkor;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.resimli.sayfa.SyfYarismaResimliSoru;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import standin.ContestServer;

import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture contest. */
@RunWith(RobolectricTestRunner.class)
public class ResimliYarismaTest {

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    /** The prefs the start, login and member screens store for member 1. */
    static void signIn() {
        // Writes directly through PreferenceHelper, so no start or login screen has to run first;
        // the ref and member number 1 are what the server forms and database lookups below are
        // matched against.
        Context context = AppHost.context();
        PreferenceHelper prefs = new PreferenceHelper();
        String[][] values = {{context.getString(R.string.shUrl), "http://127.0.0.1:18765/"},
                {context.getString(R.string.shUrlMobil), "http://127.0.0.1:18765/mobil/"},
                {context.getString(R.string.shRefKod), "K7M2Q9X4B1N8R5T3W6ZA"}, {context.getString(R.string.shChzToken), "tkn"},
                {context.getString(R.string.shIpAdres), "127.0.0.1"}, {context.getString(R.string.shAktifUyeNo), "1"},
                {context.getString(R.string.shAktifUyeAdi), "ayşe yılmaz"}, {context.getString(R.string.shAktifUyeSeviyeNo), "1"},
                {context.getString(R.string.shAktifUyeResim), "http://127.0.0.1:18765/resim/uye/1.png"},
                {context.getString(R.string.shAktifUyeBolgeNo), "1"}, {context.getString(R.string.shAktifUyeSehirNo), "34"},
                {context.getString(R.string.shAktifUyeIlceNo), "1"}};
        for (String[] pair : values) prefs.setString(context, pair[0], pair[1]);
    }

    /** Opens home, closes its help dialog and taps the contest list's row with the given name. */
    static <T extends Activity> T openContest(String name, Class<T> expected) {
        SyfAnasayfa home = AppHost.launch(SyfAnasayfa.class);
        // Home opens with a help dialog on top, which must be closed before the contest list can
        // be used.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlDiaOnKapat3).performClick();
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.rvFrgAnaYarismalarList) != null, 5000));
        RecyclerView list = home.findViewById(R.id.rvFrgAnaYarismalarList);
        AppHost.row(list, 0);
        // Every laid-out row whose name matches is clicked; if none matches, nothing is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvFrgAnaYrsAdi)).getText().toString().equals(name)) row.performClick();
        }
        return AppHost.next(home, expected);
    }

    static View fragmentView(AppCompatActivity host, String tag) {
        // Polls because fragments are added asynchronously; the view is non-null only after the
        // fragment has created it.
        assertTrue(AppHost.runUntil(() -> {
            Fragment fragment = host.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null;
        }, 3000));
        return host.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Answers the shown picture question with the given option (0 = A) and lets its result dialog pass. */
    static void answer(SyfYarismaResimliSoru soru, int option) {
        // Each question is preceded by the siradaki fragment, whose continue button brings up the
        // soru fragment.
        click(fragmentView(soru, "siradaki"), R.id.btnFrgSoruSiradakiDevam);
        pick(soru, option);
    }

    /** Taps the given option (0 = A) of the picture question on screen and lets its result dialog pass. */
    static void pick(SyfYarismaResimliSoru soru, int option) {
        // Option 0 to 3 maps to A to D; an option of 4 or more throws
        // ArrayIndexOutOfBoundsException.
        int[] buttons = {R.id.btnFrgSoruResimA, R.id.btnFrgSoruResimB, R.id.btnFrgSoruResimC, R.id.btnFrgSoruResimD};
        click(fragmentView(soru, "soru"), buttons[option]);
        AppHost.run(4200);
    }

    @Test
    public void contestFromHomeIsCreatedPlayedScoredAndRanked() {
        AppHost.boot();
        signIn();
        SyfYarismaResimliAnasayfa entry = openContest("Resmi Bil", SyfYarismaResimliAnasayfa.class);
        // Answers no to the opening dialog, the same dialog adBeforeTheAnswerStillShowsJokers
        // answers yes to in order to watch an ad.
        dialogClick(R.id.btnAlDiaBCHayir);
        // The continue layout only shows once the server has created the contest, hence the long
        // wait.
        assertTrue(AppHost.runUntil(() -> entry.findViewById(R.id.lytYrsRsmAnaDevam).getVisibility() == View.VISIBLE, 20000));
        entry.findViewById(R.id.btnYrsRsmAnaBasla).performClick();
        SyfYarismaResimliSoru soru = AppHost.next(entry, SyfYarismaResimliSoru.class);

        // the six questions of the three levels (answers A, B, C, D, A, B), each worth points + seconds;
        // the first one's picture is laid out on the default screen (320x470 dp)
        click(fragmentView(soru, "siradaki"), R.id.btnFrgSoruSiradakiDevam);
        View picture = fragmentView(soru, "soru").findViewById(R.id.ivFrgSoruResim);
        // A positive height shows the first picture was actually laid out.
        assertTrue(AppHost.runUntil(() -> picture.getHeight() > 0, 1000));
        pick(soru, 0);
        // For i from 1 to 5, i % 4 gives 1, 2, 3, 0, 1, that is B, C, D, A, B; after the first
        // pick of A this matches all six right answers, so every answer scores and the total
        // reaches 270.
        for (int i = 1; i < 6; i++) answer(soru, i % 4);
        assertEquals("270", text(soru, R.id.tvYrsRsmSoruPuanToplam));
        assertEquals("6 / 6", text(soru, R.id.tvYrsRsmSoruSayisi));
        click(fragmentView(soru, "bitti"), R.id.btnFrgSoruBittiKontrol);
        // The check button reports its outcome only through a toast.
        assertTrue(AppHost.runUntil(() -> AppHost.toast().startsWith("1 yeni soru eklendi"), 3000));
        // play again: the stored contest is dropped and the entry screen asks the server for a new one
        CompetitionDatabaseHelper db = new CompetitionDatabaseHelper(soru);
        // The stored id for the arguments 1, 5, 5 before replaying; a larger id afterwards proves
        // a new contest row was stored rather than the old one reused.
        int played = db.findCompetitionId("1", "5", "5");
        click(fragmentView(soru, "bitti"), R.id.btnFrgSoruBitti);
        dialogClick(R.id.btnAlDiaBCEvet);
        SyfYarismaResimliAnasayfa again = AppHost.next(soru, SyfYarismaResimliAnasayfa.class);
        dialogClick(R.id.btnAlDiaBCHayir);
        assertTrue(AppHost.runUntil(() -> db.findCompetitionId("1", "5", "5") > played, 5000));
        again.findViewById(R.id.btnYrsRsmAnaSkorListesi).performClick();
        SyfYarismaResimliSkor ranking = AppHost.next(again, SyfYarismaResimliSkor.class);
        RecyclerView list = ranking.findViewById(R.id.rvYrsRsmSkorList);
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 3000));
        // The list is not attached to a real window, so measuring it and laying it out at 480x800
        // is what creates the first row's view.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The top row of the ranking must show the 270 points just scored.
        assertEquals("270", ((TextView) list.getChildAt(0).findViewById(R.id.tvYrsSkorDerece)).getText().toString());
    }

    /** Signs in, stores the contest choice the list would store, creates the contest and starts it. */
    static SyfYarismaResimliSoru startPictureContest() {
        AppHost.boot();
        signIn();
        PreferenceHelper prefs = new PreferenceHelper();
        // Stores what tapping the Resmi Bil row would store, plus three of each joker so that
        // spending one can be seen as 3 going to 2.
        prefs.setString(AppHost.context(), AppHost.context().getString(R.string.shAktifYarismaNo), "5");
        prefs.setString(AppHost.context(), AppHost.context().getString(R.string.shAktifYarismaTurNo), "5");
        prefs.setInt(AppHost.context(), AppHost.context().getString(R.string.shJokerPas), 3);
        prefs.setInt(AppHost.context(), AppHost.context().getString(R.string.shJokerYariYariya), 3);
        SyfYarismaResimliAnasayfa entry = AppHost.launch(SyfYarismaResimliAnasayfa.class);
        dialogClick(R.id.btnAlDiaBCHayir);
        assertTrue(AppHost.runUntil(() -> entry.findViewById(R.id.lytYrsRsmAnaDevam).getVisibility() == View.VISIBLE, 20000));
        entry.findViewById(R.id.btnYrsRsmAnaBasla).performClick();
        return AppHost.next(entry, SyfYarismaResimliSoru.class);
    }

    @Test
    public void backgroundLevelsStopWhenServerHasNoMoreAndCorrectWinsWrongLosesTwice() {
        SyfYarismaResimliSoru soru = startPictureContest();
        // levels 2 and 3 were stored; level 4 got stt 0 and the chain asked no further
        assertEquals("4", AppHost.server.lastForm("yarismaResimliTahminSoruOlustur-arkaplan").get("sev"));
        // Nothing has been answered yet.
        assertEquals("0 / 6", text(soru, R.id.tvYrsRsmSoruSayisi));

        answer(soru, 0);
        // A right answer adds 40 here.
        assertEquals("40", text(soru, R.id.tvYrsRsmSoruPuanToplam));
        answer(soru, 0);
        // The wrong answer's result dialog is still open after pick and needs its close button.
        dialogClick(R.id.btnDiaSoruSonucKapat);
        assertEquals("80 Puan Kaybettiniz.", AppHost.toast());
        // The wrong answer costs 80, taking the total from 40 to -40, and it still counts as
        // answered.
        assertEquals("-40", text(soru, R.id.tvYrsRsmSoruPuanToplam));
        assertEquals("2 / 6", text(soru, R.id.tvYrsRsmSoruSayisi));
    }

    @Test
    public void passJokerSkipsQuestionWithoutPointsAndSpendsOneJoker() {
        SyfYarismaResimliSoru soru = startPictureContest();
        click(fragmentView(soru, "siradaki"), R.id.btnFrgSoruSiradakiDevam);
        click(fragmentView(soru, "soru"), R.id.btnFrgSoruResimJokerPas);
        // Lets the skip take effect before the counters are read.
        AppHost.run(500);

        // After the pass the total stays 0, yet the count moves to 1 / 6 and the pass joker drops
        // from 3 to 2.
        assertEquals("0", text(soru, R.id.tvYrsRsmSoruPuanToplam));
        assertEquals("1 / 6", text(soru, R.id.tvYrsRsmSoruSayisi));
        assertEquals(2, (int) new PreferenceHelper().getInt(soru, soru.getString(R.string.shJokerPas)));
        // The next siradaki fragment announces question two.
        assertEquals("2. Soru", ((TextView) fragmentView(soru, "siradaki").findViewById(R.id.tvFrgSoruSiradakiSoruNo)).getText().toString());
    }

    @Test
    public void zoomHalfJokerFaultReportAndScoreScreen() {
        SyfYarismaResimliSoru soru = startPictureContest();
        click(fragmentView(soru, "siradaki"), R.id.btnFrgSoruSiradakiDevam);
        View question = fragmentView(soru, "soru");
        // Tapping the picture opens a dialog holding the enlarged image.
        click(question, R.id.ivFrgSoruResim);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ivAlDiaResim) != null);

        // 50/50 keeps the right answer (A) and one wrong one
        click(question, R.id.btnFrgSoruResimJokerYY);
        int[] wrong = {R.id.btnFrgSoruResimB, R.id.btnFrgSoruResimC, R.id.btnFrgSoruResimD};
        View left = null;
        int shown = 0;
        // Counts the wrong options still visible and keeps the last one, which is clicked below to
        // give a wrong answer.
        for (int id : wrong) if (question.findViewById(id).getVisibility() == View.VISIBLE) { left = question.findViewById(id); shown++; }
        assertEquals(View.VISIBLE, question.findViewById(R.id.btnFrgSoruResimA).getVisibility());
        assertEquals(1, shown);

        left.performClick();
        // The result dialog's fault button must report sno 201 for the question on screen.
        dialogClick(R.id.btnDiaSoruSonucHatali);
        assertTrue(AppHost.runUntil(() -> AppHost.server.lastForm("yarismaHataliSoru") != null, 3000));
        assertEquals("201", AppHost.server.lastForm("yarismaHataliSoru").get("sno"));

        // Back on the question screen brings up the skor fragment.
        soru.onBackPressed();
        View score = fragmentView(soru, "skor");
        click(score, R.id.btnFrgRsmSoruSkorLike);
        assertTrue(AppHost.runUntil(() -> AppHost.server.lastForm("yarismaBegeniKaydet") != null, 3000));
        assertEquals("1", AppHost.server.lastForm("yarismaBegeniKaydet").get("snc"));
        // The result form sent by then carries yap 0.
        assertEquals("0", AppHost.server.lastForm("yarismaResimliTahminSonucKaydet").get("yap"));
        click(score, R.id.btnFrgRsmSoruSkorYorumYap);
        // The comment button starts an ACTION_VIEW intent rather than one of the app's screens.
        assertEquals(Intent.ACTION_VIEW, shadowOf(soru).getNextStartedActivity().getAction());
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * An entry screen: a contest the server refuses ends the wait dialog under its message panel,
     * and with the server down an old score id leaves only the warning.
     */
    static void entryFailuresEndCleanly(Class<? extends Activity> type, int scoreKey, String contest, int messagePanel) {
        AppHost.boot();
        signIn();
        Context context = AppHost.context();
        // Contest number 99 is refused by the server, and after that the message panel must be the
        // one showing once the wait dialog closes.
        AppHost.pref(R.string.shAktifYarismaNo, "99");
        AppHost.pref(R.string.shAktifYarismaTurNo, contest);
        Activity entry = AppHost.launch(type);
        dialogClick(R.id.btnAlDiaBCHayir);
        // After the opening dialog is dismissed, the latest dialog is the wait dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.runUntil(() -> !wait.isShowing(), 20000));
        assertEquals(View.VISIBLE, entry.findViewById(messagePanel).getVisibility());

        // With the base URL moved to port 18766 and a score id of 1 already stored, the relaunched
        // screen must end in the msjSunucuKapali alert.
        AppHost.pref(R.string.shUrl, "http://127.0.0.1:18766/");
        new PreferenceHelper().setInt(context, context.getString(scoreKey), 1);
        AppHost.launch(type);
        assertEquals(context.getString(R.string.msjSunucuKapali), alertMessage());
    }

    /** An entry screen whose ad is watched before the server answers shows the jokers once it does. */
    static void adBeforeTheAnswerStillShowsJokers(Class<? extends Activity> type, String contest, int continuePanel) throws Exception {
        AppHost.boot();
        signIn();
        AppHost.pref(R.string.shAktifYarismaNo, contest);
        AppHost.pref(R.string.shAktifYarismaTurNo, contest);
        // Reflection reaches ContestServer's private state field, whose monitor the block below
        // holds.
        Field state = ContestServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Activity entry;
        synchronized (state.get(AppHost.server)) { // the server answers once this block ends
            entry = AppHost.launch(type);
            // Inside the lock, yes starts the ad and a RESULT_OK with reklam_sonucu 1 is delivered
            // as if the ad had been watched, all before the server has answered.
            dialogClick(R.id.btnAlDiaBCEvet);
            shadowOf(entry).receiveResult(new Intent(entry, SyfReklamGoster.class), Activity.RESULT_OK, new Intent().putExtra("reklam_sonucu", 1));
        }
        // Once the lock is released and the answer arrives, the continue panel must still appear.
        assertTrue(AppHost.runUntil(() -> entry.findViewById(continuePanel).getVisibility() == View.VISIBLE, 10000));
    }

    /** A question screen whose stored score id is missing or has no record shows the error dialog. */
    static void questionScreenWithoutScoreShowsError(Class<? extends Activity> type, int scoreKey, String contest) {
        AppHost.boot();
        signIn();
        Context context = AppHost.context();
        AppHost.pref(R.string.shAktifYarismaNo, contest);
        AppHost.pref(R.string.shAktifYarismaTurNo, contest);
        // Score id 0 stands for none stored and 7 for an id with no record; both must end in the
        // msjHataBilinmeyen alert.
        for (int score : new int[]{0, 7}) {
            new PreferenceHelper().setInt(context, context.getString(scoreKey), score);
            AppHost.launch(type);
            assertEquals(context.getString(R.string.msjHataBilinmeyen), alertMessage());
        }
    }

    /** The active (first stored) question sits at order 2 while the score row points at order 1. */
    static void activeQuestionIsFoundAtItsOrder(Class<? extends Activity> type, int scoreKey, String contest) {
        AppHost.boot();
        signIn();
        Context context = AppHost.context();
        PreferenceHelper prefs = new PreferenceHelper();
        CompetitionDatabaseHelper db = new CompetitionDatabaseHelper(context);
        // The competition of the given type whose id the details and the score row below refer to.
        int id = db.insertCompetition("1", "1", contest, contest, "0", "1", "1", "2024-05-01 10:00:00", "2024-05-01 11:00:00", "aktif");
        int active = 0;
        // Order 2 is inserted first, so active keeps that detail's id even though order 1 is
        // inserted after it.
        for (String order : new String[]{"2", "1"}) {
            int detail = db.insertCompetitionDetail(id + "", "1", "1", "90" + order, "12", "Coğrafya", contest, "Soru", "1", "Kolay",
                    "Soru " + order, "A;;B;;C;;D", "A", "0", "40", "10", "", "aktif", order);
            if (active == 0) active = detail;
        }
        db.insertScore(id + "", contest, contest, "1", "1", "0", "2", "0", "1");
        AppHost.pref(R.string.shAktifYarismaNo, contest);
        AppHost.pref(R.string.shAktifYarismaTurNo, contest);
        prefs.setInt(context, context.getString(scoreKey), db.findScoreId("1", contest, contest));
        AppHost.launch(type);
        // The screen must store the first inserted detail's id, the one at order 2, as
        // shAktifSoruNo.
        assertEquals(active, (int) prefs.getInt(context, context.getString(R.string.shAktifSoruNo)));
    }

    @Test
    public void entryFailuresEndCleanly() {
        // Runs the shared check with the picture contest's entry screen, score key, contest type 5
        // and message panel.
        entryFailuresEndCleanly(SyfYarismaResimliAnasayfa.class, R.string.shAktifYarismaResimSkor, "5", R.id.llyYrsRsmAnaMesajUyari);
    }

    @Test
    public void adBeforeTheAnswerStillShowsJokers() throws Exception {
        // The picture entry screen with contest 5 must show lytYrsRsmAnaDevam.
        adBeforeTheAnswerStillShowsJokers(SyfYarismaResimliAnasayfa.class, "5", R.id.lytYrsRsmAnaDevam);
    }

    @Test
    public void questionScreenWithoutScoreShowsError() {
        questionScreenWithoutScoreShowsError(SyfYarismaResimliSoru.class, R.string.shAktifYarismaResimSkor, "5");
    }

    @Test
    public void activeQuestionIsFoundAtItsOrder() {
        activeQuestionIsFoundAtItsOrder(SyfYarismaResimliSoru.class, R.string.shAktifYarismaResimSkor, "5");
    }

    @Test
    public void scoreListTimeoutCancelsTheRequestItWaitsFor() throws Exception {
        AppHost.boot();
        signIn();
        // A bound ServerSocket accepts connections into its backlog but never reads them, so the
        // score list request hangs rather than failing; try-with-resources closes it at the end.
        try (ServerSocket silent = new ServerSocket(18766)) { // takes the request and never answers
            AppHost.pref(R.string.shUrlMobil, "http://127.0.0.1:18766/mobil/");
            AppHost.launch(SyfYarismaResimliSkor.class);
            // Advancing the main looper by 61 seconds lets the screen's timeout fire and show its
            // alert.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            // The positive button cancels the request the screen was waiting for.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // a cancelled request reports no failure of its own
            assertFalse(AppHost.runUntil(() -> !AppHost.toast().isEmpty(), 150000));
        }
    }
}
