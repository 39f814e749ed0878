/*
 * Tests the contest screen, reached either through the full path (play: contest list, gate, wait
 * dialog, entry list) or opened directly on the prefs that stored writes after seeding questions
 * through SyfSoruTest.store. Each question screen is opened from btnYrsAnaSoruyuGoster, and its
 * result is handed back with returnResult; AppHost.run(6500) then lets the contest screen score it
 * and show the next card. Totals are read back from prefs: a right answer adds the question's
 * points plus the seconds left, and a wrong answer or time-up takes off its full points and
 * seconds. A question already answered before is shown with a third of the points and half the
 * time.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.pref;
import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.text;
import static com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfSoruTest.CHOICE;
import static com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfSoruTest.BLANK;
import static com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfSoruTest.store;
import static com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfYarismaGecisTest.dialogWith;
import static com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfYarismaGecisTest.prefInt;
import static com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfYarismaGecisTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SyfYarismaAnasayfa: questions scored into the running total, the repeated-question rule, finishing. */
@RunWith(RobolectricTestRunner.class)
public class SyfYarismaAnasayfaTest {

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    /** From the contest list: "Hızlı Turnuva" entered, its wait dialog answered "Hayır", the question list continued. */
    private static SyfYarismaAnasayfa play() {
        // Contest position 2 opens the gate, which shows a wait dialog. "Hayır" is tapped only
        // after shAktifSoruYarismaNo is above 0, i.e. once the questions are stored, so the entry
        // screen lists them.
        SyfYarismaGecis gate = SyfYarismaGecisTest.contest(2, SyfYarismaGecis.class);
        Dialog wait = dialogWith(R.id.btnAlDiaBCHayir);
        assertTrue(AppHost.runUntil(() -> prefInt(R.string.shAktifSoruYarismaNo) > 0, 10000));
        wait.findViewById(R.id.btnAlDiaBCHayir).performClick();
        SyfYarismaGiris entry = AppHost.next(gate, SyfYarismaGiris.class);
        entry.findViewById(R.id.btnYrsGrsDevam).performClick();
        return AppHost.next(entry, SyfYarismaAnasayfa.class);
    }

    /** An entry stored with the prefs the contest list and the gate leave, for the contest screen to open on. */
    private static void stored(String[]... questions) {
        // member() stores the active member first; the three prefs that follow are the ones the
        // contest list and gate would leave, here contest "3" of type "2".
        SyfYarismaGecisTest.member();
        store(questions);
        pref(R.string.shAktifYarismaNo, "3");
        pref(R.string.shAktifYarismaAdi, "Hızlı Turnuva");
        pref(R.string.shAktifYarismaTurNo, "2");
    }

    @Test
    public void nextQuestionCardOpensItsScreenAndARightAnswerAddsPointsAndSecondsLeft() {
        SyfYarismaAnasayfa contest = play();
        assertEquals("Doğru Yanlış", text(contest, R.id.tvYrsAnaSSTur));
        contest.findViewById(R.id.btnYrsAnaSoruyuGoster).performClick();
        SyfSoruDogruMu question = AppHost.next(contest, SyfSoruDogruMu.class);
        // Waits before answering, so the answer comes after the question screen has settled.
        AppHost.run(3000);
        question.findViewById(R.id.btnSoruDogruDogru).performClick();
        // Read before the result goes back: the seconds left when the answer was given are the
        // bonus on top of the 5 points.
        int secondsLeft = prefInt(R.string.shAktifSoruSure);
        assertTrue(secondsLeft > 0);
        returnResult(contest, question);
        AppHost.run(6500);
        // E.g. with 17 seconds left, the total becomes 5 + 17 = 22.
        assertEquals(5 + secondsLeft, prefInt(R.string.shAktifSoruToplamPuan));
        assertEquals("Boşluk Doldurma", text(contest, R.id.tvYrsAnaSSTur));
        // After scoring, the card moves to the next question type and the counter reads 1 of 4.
        assertEquals("1 / 4", text(contest, R.id.tvYrsAnaToplamSoru));
    }

    @Test
    public void wrongAnswerAndTimeUpTakeOffTheFullPointsAndSeconds() {
        stored(CHOICE, BLANK);
        SyfYarismaAnasayfa contest = AppHost.launch(SyfYarismaAnasayfa.class);
        contest.findViewById(R.id.btnYrsAnaSoruyuGoster).performClick();
        SyfSoruCoktanSecmeli wrong = AppHost.next(contest, SyfSoruCoktanSecmeli.class);
        AppHost.run(3000);
        // Option A is a wrong answer for the seeded CHOICE question; its result dialog must be
        // closed before the screen finishes and returns.
        wrong.findViewById(R.id.btnSoruCokSecA).performClick();
        dialogWith(R.id.btnDiaSoruSonucKapat).findViewById(R.id.btnDiaSoruSonucKapat).performClick();
        returnResult(contest, wrong);
        AppHost.run(6500);
        // The first question costs 30 points in this case, so the total goes from 0 to -30.
        assertEquals(-30, prefInt(R.string.shAktifSoruToplamPuan));

        contest.findViewById(R.id.btnYrsAnaSoruyuGoster).performClick();
        // The second question is left unanswered until its time runs out, taking the total to -60;
        // with no questions left, the finish panel shows a score of 0.
        returnResult(contest, AppHost.next(contest, SyfSoruCoktanSecmeli.class));
        AppHost.run(6500);
        assertEquals(-60, prefInt(R.string.shAktifSoruToplamPuan));
        assertEquals(contest.getString(R.string.msjToplamPuanAldin, "0"), text(contest, R.id.tvYrsAnaSncBittiSkor));
    }

    @Test
    public void contestEndingWhileTheScreenIsOpenEndsItAfterTheQuestionOnShow() {
        stored(CHOICE, BLANK);
        SyfYarismaAnasayfa contest = AppHost.launch(SyfYarismaAnasayfa.class);
        // Moving the clock an hour ahead ends the contest while the screen is open; the question
        // already opened still returns, and then the comment panel appears.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        contest.findViewById(R.id.btnYrsAnaSoruyuGoster).performClick();
        returnResult(contest, AppHost.next(contest, SyfSoruCoktanSecmeli.class));
        View comment = contest.findViewById(R.id.llyYrsAnaYarismaYorum);
        assertTrue(AppHost.runUntil(() -> comment.getVisibility() == View.VISIBLE, 15000));
    }

    @Test
    public void repeatedQuestionGivesAThirdOfThePointsAndHalfTheTime() {
        stored(CHOICE);
        // Records an earlier time for question "101", so the seeded question counts as repeated:
        // the card and the stored prefs show 3 points and 10 seconds, and the question screen's
        // warning quotes that time.
        new CompetitionDatabaseHelper(AppHost.context()).insertQuestionTime("1", "101", "01.05.2024 10:00");
        SyfYarismaAnasayfa contest = AppHost.launch(SyfYarismaAnasayfa.class);
        assertEquals("/  3 Puan", text(contest, R.id.tvYrsAnaSSPuan));
        assertEquals("/  10 sn.", text(contest, R.id.tvYrsAnaSSSure));
        contest.findViewById(R.id.btnYrsAnaSoruyuGoster).performClick();
        SyfSoruCoktanSecmeli question = AppHost.next(contest, SyfSoruCoktanSecmeli.class);
        assertEquals(3, prefInt(R.string.shAktifSoruPuan));
        assertEquals(10, prefInt(R.string.shAktifSoruSure));
        assertTrue(text(question, R.id.tvSoruCokSecUyari).contains("01.05.2024 10:00"));
    }

    @Test
    public void withdrawPostsTheResultThenCommentAndLikeMergeTheJokersAndGoHome() {
        SyfYarismaAnasayfa contest = play();
        // The member starts with 2 of this joker before withdrawing.
        assertEquals(2, prefInt(R.string.shJokerYariYariya));
        // Withdrawing posts the result and shows the comment panel; sending a comment and liking
        // the contest merges the jokers, taking the count from 2 to 3, and opens home.
        contest.findViewById(R.id.btnYrsAnaCekil).performClick();
        View comment = contest.findViewById(R.id.llyYrsAnaYarismaYorum);
        assertTrue(AppHost.runUntil(() -> comment.getVisibility() == View.VISIBLE, 10000));
        ((EditText) contest.findViewById(R.id.etYrsAnaYorum)).setText("Güzel yarışma");
        contest.findViewById(R.id.btnYrsAnaYorumGonder).performClick();
        dialogWith(R.id.btnDiaYarSonucBgnEvet).findViewById(R.id.btnDiaYarSonucBgnEvet).performClick();
        AppHost.next(contest, SyfAnasayfa.class);
        assertEquals("Beğeniniz kaydedildi.", AppHost.toast());
        assertEquals(3, prefInt(R.string.shJokerYariYariya));
    }
}
