/*
 * Drives the word-guess contest under Robolectric from the home entry through six spelled answers,
 * the end-of-contest check, the like button and the score list, plus single-question cases seeded
 * straight into the local database and preferences. The helpers lay the RecyclerViews out by hand
 * so that every adapter position has a view holder, then read letters off the tile views and tap
 * them. App time moves only through AppHost.run and runUntil, so each tap that starts a timed
 * screen change is followed by one of them. Every test here that boots AppHost is paired with the
 * shutdown in tearDown.
 */
package com.lorrirex.yarisma.bilginlerdiyari.yarisma;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.tahmin.sayfa.SyfYarismaTahminAnasayfa;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.tahmin.sayfa.SyfYarismaTahminSkor;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.tahmin.sayfa.SyfYarismaTahminSoru;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.lorrirex.yarisma.bilginlerdiyari.yarisma.ResimliYarismaTest.click;
import static com.lorrirex.yarisma.bilginlerdiyari.yarisma.ResimliYarismaTest.dialogClick;
import static com.lorrirex.yarisma.bilginlerdiyari.yarisma.ResimliYarismaTest.fragmentView;
import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The word-guess contest. */
@RunWith(RobolectricTestRunner.class)
public class TahminYarismaTest {

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    /** Lays the list out wide enough for every cell and returns the cell views in adapter order. */
    private static List<View> cells(SyfYarismaTahminSoru soru, int listId) {
        RecyclerView list = fragmentView(soru, "soru").findViewById(listId);
        // Exact 3000 by 800 pixels makes the list bind a holder for each position; a position not
        // laid out gives a null holder, and the loop below would throw a NullPointerException for
        // it.
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 3000, 800);
        List<View> cells = new ArrayList<>();
        // Holders are collected in adapter order, so index i here is the same tile the half-joker
        // test compares before and after.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) cells.add(list.findViewHolderForAdapterPosition(i).itemView);
        return cells;
    }

    private static String letter(View tile) {
        // A tile whose letter frame is not VISIBLE counts as empty and gives "", so spell never
        // taps it and the half-joker test counts it as emptied.
        return tile.findViewById(R.id.clyYrsTahHarflerHarf).getVisibility() == View.VISIBLE
                ? ((TextView) tile.findViewById(R.id.tvYrsTahHarflerHarf)).getText().toString() : "";
    }

    /** Taps the tiles that spell the answer (spaces skipped), taking the lists' state from the screen. */
    private static void spell(SyfYarismaTahminSoru soru, String answer) {
        // Spaces are dropped because the tiles hold letters only: "VAN GÖLÜ" taps V, A, N, G, Ö,
        // L, Ü; a letter with no matching tile is skipped silently.
        for (char ch : answer.replace(" ", "").toCharArray()) {
            // The list is laid out again for every letter, so a tile emptied by the previous tap
            // is already read as "" and is not tapped twice.
            for (View tile : cells(soru, R.id.rvFrgTahKelimeList)) {
                // equalsIgnoreCase lets the lower-case answer "Van gölü" match the upper-case
                // tiles; break makes it one tap per letter, on the first matching tile.
                if (letter(tile).equalsIgnoreCase(String.valueOf(ch))) {
                    tile.performClick();
                    break;
                }
            }
        }
    }

    private static void openQuestion(SyfYarismaTahminSoru soru) {
        click(fragmentView(soru, "siradaki"), R.id.btnFrgSoruSiradakiDevam);
        // The 2600 ms give the question screen time to show its lists before they are read.
        AppHost.run(2600);
    }

    @Test
    public void contestFromHomeIsCreatedPlayedWithTilesScoredAndRanked() {
        AppHost.boot();
        ResimliYarismaTest.signIn();
        SyfYarismaTahminAnasayfa entry = ResimliYarismaTest.openContest("Kelime Tahmin", SyfYarismaTahminAnasayfa.class);
        // Answers the dialog shown on opening with its btnAlDiaBCHayir button so the entry screen
        // can go on.
        dialogClick(R.id.btnAlDiaBCHayir);
        // Up to 20000 ms of app time for lytYrsTahAnaDevam to appear; btnYrsTahAnaBasla is tapped
        // only after it does.
        assertTrue(AppHost.runUntil(() -> entry.findViewById(R.id.lytYrsTahAnaDevam).getVisibility() == View.VISIBLE, 20000));
        entry.findViewById(R.id.btnYrsTahAnaBasla).performClick();
        SyfYarismaTahminSoru soru = AppHost.next(entry, SyfYarismaTahminSoru.class);

        for (String answer : new String[]{"ISTANBUL", "GÜNEŞ", "MARS", "BURSA", "VAN GÖLÜ", "SIFIR"}) {
            openQuestion(soru);
            spell(soru, answer);
            // 4200 ms after the last letter let the answer check and the move to the next question
            // finish before openQuestion taps again.
            AppHost.run(4200);
        }
        // 340 is the total after all six answers; the score list below must show the same figure.
        assertEquals("340", text(soru, R.id.tvYrsTahSoruPuanToplam));
        click(fragmentView(soru, "bitti"), R.id.btnFrgSoruBittiKontrol);
        // Waits for the toast that the check on the finished screen raises.
        assertTrue(AppHost.runUntil(() -> AppHost.toast().startsWith("1 yeni soru eklendi"), 3000));
        // Back leaves the finished screen for the score screen, whose like button must be tapped
        // next.
        soru.onBackPressed();
        click(fragmentView(soru, "skor"), R.id.btnFrgRsmSoruSkorLike);
        // Passes once the server has received a yarismaBegeniKaydet form.
        assertTrue(AppHost.runUntil(() -> AppHost.server.lastForm("yarismaBegeniKaydet") != null, 3000));

        SyfYarismaTahminAnasayfa again = AppHost.launch(SyfYarismaTahminAnasayfa.class);
        again.findViewById(R.id.btnYrsTahAnaSkorListesi).performClick();
        SyfYarismaTahminSkor ranking = AppHost.next(again, SyfYarismaTahminSkor.class);
        RecyclerView list = ranking.findViewById(R.id.rvYrsTahSkorList);
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 3000));
        // measure(0, 0) passes UNSPECIFIED specs, and the layout at 480 by 800 then creates row 0
        // so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("340", ((TextView) list.getChildAt(0).findViewById(R.id.tvYrsSkorDerece)).getText().toString());
    }

    /** Stores a one-question guess contest the way the entry screen stores one, and opens its question screen. */
    private static SyfYarismaTahminSoru startOneQuestion(String answer, String tiles) {
        AppHost.boot();
        ResimliYarismaTest.signIn();
        Context context = AppHost.context();
        PreferenceHelper prefs = new PreferenceHelper();
        CompetitionDatabaseHelper db = new CompetitionDatabaseHelper(context);
        // The "6", "6" here must match the shAktifYarismaNo and shAktifYarismaTurNo values stored
        // below, or the question screen would not find this contest.
        int id = db.insertCompetition("1", "1", "6", "6", "0", "1", "1", "2024-05-01 10:00:00", "2024-05-01 11:00:00", "aktif");
        // tiles is the ";;"-separated letter list and answer the expected word; each test passes
        // its own pair.
        db.insertCompetitionDetail(id + "", "1", "1", "901", "12", "Coğrafya", "4", "Tahmin", "1", "Kolay",
                "Türkiye'nin en büyük gölü?", tiles, answer, "0", "40", "10", "", "aktif", "1");
        db.insertScore(id + "", "6", "6", "1", "1", "0", "1", "0", "1");
        prefs.setString(context, context.getString(R.string.shAktifYarismaNo), "6");
        prefs.setString(context, context.getString(R.string.shAktifYarismaTurNo), "6");
        // The stored score id comes from the row inserted just above, found by "1", "6", "6".
        prefs.setInt(context, context.getString(R.string.shAktifYarismaTahminSkor), db.findScoreId("1", "6", "6"));
        // One of each joker, so the half and pass buttons can be used once.
        prefs.setInt(context, context.getString(R.string.shJokerYariYariya), 1);
        prefs.setInt(context, context.getString(R.string.shJokerPas), 1);
        SyfYarismaTahminSoru soru = AppHost.launch(SyfYarismaTahminSoru.class);
        openQuestion(soru);
        return soru;
    }

    @Test
    public void answerIsCheckedWhenLastSlotFillsIgnoringCaseAndCountingTheSpace() {
        // Fourteen tiles with V, A, N, G, Ö, L, Ü once each, so spell always finds the single
        // matching tile.
        SyfYarismaTahminSoru soru = startOneQuestion("Van gölü", "K;;V;;A;;T;;N;;G;;R;;Ö;;L;;Ü;;B;;Z;;E;;C");
        // a wrong letter goes into the first slot and comes back out when that slot is tapped
        spell(soru, "K");
        // Tapping answer slot 0 returns K, leaving that slot free for V.
        cells(soru, R.id.rvFrgTahCevapList).get(0).performClick();
        spell(soru, "VANGÖL");
        AppHost.run(4200);
        // VANGÖL leaves the last letter slot empty, so no check has run and the total is still 0.
        assertEquals("0", text(soru, R.id.tvYrsTahSoruPuanToplam));
        spell(soru, "Ü");
        AppHost.run(4200);
        // Ü fills the last slot, the check runs, and the case-different answer is accepted.
        assertEquals("50", text(soru, R.id.tvYrsTahSoruPuanToplam));
    }

    @Test
    public void halfJokerEmptiesOnlyTilesNotInTheAnswerAndPassJokerSkipsWithoutPoints() {
        // A and N appear twice among the tiles; K, T, Z, E and C are the five letters not in the
        // answer.
        SyfYarismaTahminSoru soru = startOneQuestion("VAN GÖLÜ", "K;;V;;A;;T;;N;;G;;A;;Ö;;L;;Ü;;N;;Z;;E;;C");
        List<String> before = new ArrayList<>();
        for (View tile : cells(soru, R.id.rvFrgTahKelimeList)) before.add(letter(tile));
        click(fragmentView(soru, "soru"), R.id.btnFrgSoruTahJokerYY);

        List<View> after = cells(soru, R.id.rvFrgTahKelimeList);
        int emptied = 0;
        for (int i = 0; i < after.size(); i++) {
            if (!letter(after.get(i)).isEmpty()) continue;
            emptied++;
            // This also fails if a tile was already empty before the joker, since
            // "VANGÖLÜ".contains("") is true.
            assertFalse(before.get(i), "VANGÖLÜ".contains(before.get(i)));
        }
        // Exactly 3 of the 5 tiles K, T, Z, E, C are emptied, and no answer letter is.
        assertEquals(3, emptied);

        click(fragmentView(soru, "soru"), R.id.btnFrgSoruTahJokerPas);
        // Fails unless the pass has ended the one-question contest on its finished screen.
        fragmentView(soru, "bitti");
        assertEquals("1 / 1", text(soru, R.id.tvYrsTahSoruSayisi));
        // "1 / 1" shows the passed question was counted, and 0 that passing adds no points.
        assertEquals("0", text(soru, R.id.tvYrsTahSoruPuanToplam));
    }

    @Test
    public void entryFailuresEndCleanly() {
        // Shared checks in ResimliYarismaTest, given this contest's score preference key, the "6"
        // that startOneQuestion stores as the active contest, and this screen's view ids.
        ResimliYarismaTest.entryFailuresEndCleanly(SyfYarismaTahminAnasayfa.class, R.string.shAktifYarismaTahminSkor, "6", R.id.llyYrsTahAnaMesajUyari);
    }

    @Test
    public void adBeforeTheAnswerStillShowsJokers() throws Exception {
        ResimliYarismaTest.adBeforeTheAnswerStillShowsJokers(SyfYarismaTahminAnasayfa.class, "6", R.id.lytYrsTahAnaDevam);
    }

    @Test
    public void questionScreenWithoutScoreShowsError() {
        ResimliYarismaTest.questionScreenWithoutScoreShowsError(SyfYarismaTahminSoru.class, R.string.shAktifYarismaTahminSkor, "6");
    }

    @Test
    public void activeQuestionIsFoundAtItsOrder() {
        ResimliYarismaTest.activeQuestionIsFoundAtItsOrder(SyfYarismaTahminSoru.class, R.string.shAktifYarismaTahminSkor, "6");
    }
}
