/*
 * Tests the path from home's contest list into a contest: sub-contests and categories, prize
 * contests, the gate that checks timing and payment, and the paid entry through SyfOdemeYap. The
 * static helpers here (member, contest, gate, dialogWith, prefInt, returnResult) are also used by
 * SyfYarismaAnasayfaTest, so changing their waits or prefs affects both classes. member stores the
 * account and the first member; contest then opens home and taps a list position, while gate skips
 * the list by writing the active contest prefs itself. tearDown clears BillingClient's static test
 * purchase, so no purchase set in one test carries into the next.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.pref;
import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.row;
import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a sub-contest, category or prize contest; the entry gate and its outcomes; the paid entry. */
@RunWith(RobolectricTestRunner.class)
public class SyfYarismaGecisTest {

    /**
     * One shared instance, used here only to read int prefs.
     */
    static final PreferenceHelper PREFS = new PreferenceHelper();

    @After
    public void tearDown() {
        BillingClient.setTestPurchase(null);
        AppHost.shutdown();
    }

    static int prefInt(int key) {
        // Keys are string resource ids resolved to their text, the form in which the app stores
        // them.
        return PREFS.getInt(AppHost.context(), AppHost.context().getString(key));
    }

    /** The latest dialog once one showing the given view is up. */
    static Dialog dialogWith(int viewId) {
        // The latest dialog may be an older or dismissed one, so the wait ends only when the
        // latest dialog is showing and holds the wanted view.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 15000));
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a view of the latest dialog, or "" when it has none. */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" both when there is no dialog and when the dialog lacks the view, so polling
        // callers never hit a null.
        View view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** The message of the latest alert dialog, or "" when there is none. */
    static String alertText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into "null", not "", so "" here means only that no
        // alert exists.
        return alert == null ? "" : String.valueOf(shadowOf(alert).getMessage());
    }

    /** The app's start with the account stored as the login stores it, and a tap on ayşe, which stores her as the active member. */
    static void member() {
        // The ref is stored before startApp so the app opens the member list, as it does after a
        // login.
        pref(R.string.shRefKod, "K7M2Q9X4B1N8R5T3W6ZA");
        SyfUyeSecim members = AppHost.startApp();
        // Tapping the first row stores that member as active; the started activity is then
        // consumed, so it is not returned by later getNextStartedActivity checks.
        row(members.findViewById(R.id.rvUyeSecimList), 0).performClick();
        assertTrue(AppHost.runUntil(() -> shadowOf(members).peekNextStartedActivity() != null, 10000));
        shadowOf(members).getNextStartedActivity();
    }

    /** Home's contest list (help dialog closed), then a tap on the contest at a position. */
    static <T extends Activity> T contest(int position, Class<T> opens) {
        member();
        SyfAnasayfa home = AppHost.launch(SyfAnasayfa.class);
        // Home shows a help dialog on launch, and it must be closed with btnAlDiaOnKapat3 before
        // the list can be tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlDiaOnKapat3).performClick();
        // The list view appears only after home has built its contents, so it is polled for before
        // a row is taken.
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.rvFrgAnaYarismalarList) != null, 5000));
        row(home.findViewById(R.id.rvFrgAnaYarismalarList), position).performClick();
        return AppHost.next(home, opens);
    }

    /** The gate opened as the previous screens open it: the chosen contest stored as active. */
    static SyfYarismaGecis gate(String no, String type) {
        // Writes the three prefs the contest list would set; callers pass the contest no and type,
        // and the name is made up from the no.
        pref(R.string.shAktifYarismaNo, no);
        pref(R.string.shAktifYarismaAdi, "Yarışma " + no);
        pref(R.string.shAktifYarismaTurNo, type);
        return AppHost.launch(SyfYarismaGecis.class);
    }

    /** Waits for a screen started for a result to finish and hands its result to the starter, as Android does. */
    static void returnResult(Activity starter, Activity started) {
        // Waits up to 60000 for the started screen to finish, then passes its starting intent,
        // result code and result intent to the starter through receiveResult.
        assertTrue(AppHost.runUntil(started::isFinishing, 60000));
        shadowOf(starter).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void subContestAndCategoryAreListedStoredAndOpenTheEntry() {
        SyfYarismaAltTur subs = contest(1, SyfYarismaAltTur.class);
        // Row 1 is "Bilim Turnuvası"; tapping it stores contest "22" of type "1" as active before
        // the categories open.
        View science = row(subs.findViewById(R.id.rvYarismaAltTurList), 1);
        assertEquals("Bilim Turnuvası", text(science, R.id.tvYrsAltTurAdi));
        science.performClick();
        SyfYarismaKategori categories = AppHost.next(subs, SyfYarismaKategori.class);
        assertEquals("22", pref(R.string.shAktifYarismaNo));
        assertEquals("1", pref(R.string.shAktifYarismaTurNo));

        View category = row(categories.findViewById(R.id.rvYarismaKategoriList), 0);
        assertEquals("Bilim", text(category, R.id.tvYrsKatAdi));
        assertEquals("Toplam Soru Sayısı : 3", text(category, R.id.tvYrsKatSoruSay));
        category.performClick();
        AppHost.next(categories, SyfYarismaGecis.class);
        // Tapping the first category stores its no, "13", before the gate opens.
        assertEquals("13", pref(R.string.shAktifYarismaKatNo));
    }

    @Test
    public void closingTheTimeoutAlertCancelsTheCategoryLoad() throws Exception {
        member();
        // A server that takes the connection and never answers; the app gives up on it after 7.5 s.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Points the app's server URL at the silent socket, so the category load waits and
            // then times out.
            pref(R.string.shUrlMobil, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            pref(R.string.shAktifYarismaNo, "22");
            pref(R.string.shAktifYarismaAdi, "Bilim Turnuvası");
            pref(R.string.shAktifYarismaTurNo, "1");
            SyfYarismaKategori categories = AppHost.launch(SyfYarismaKategori.class);
            // Once the timeout alert is closed the load is cancelled, so the no-connection toast
            // must not follow.
            assertNotEquals(categories.getString(R.string.msjSunucuBaglantiYok), AppHost.toastAfterClosingTheTimeoutAlert());
        }
    }

    @Test
    public void prizeInfoIsListedAndJoinOpensTheEntry() {
        SyfYarismaOdul prize = contest(3, SyfYarismaOdul.class);
        View join = prize.findViewById(R.id.btnYrsOdlKatil);
        // The join button is shown only after the prize info has loaded.
        assertTrue(AppHost.runUntil(() -> join.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Tablet", text(prize.getWindow().getDecorView(), R.id.tvYarismaOdulAdi));
        assertEquals("Katılım", text(row(prize.findViewById(R.id.rvYarismaOdulOdullerList), 1), R.id.tvYrsOdulAdi));
        join.performClick();
        AppHost.next(prize, SyfYarismaGecis.class);
        // Joining stores contest "4" as active, the same contest gate("4", "3") treats as paid.
        assertEquals("4", pref(R.string.shAktifYarismaNo));
    }

    @Test
    public void openContestStoresItsQuestionsShowsThemAndContinueOpensTheContest() {
        SyfYarismaGecis gate = contest(2, SyfYarismaGecis.class);
        Dialog wait = dialogWith(R.id.btnAlDiaBCHayir);
        // The questions are stored (shAktifSoruYarismaNo above 0) before the wait dialog is
        // answered, so the entry list has them.
        assertTrue(AppHost.runUntil(() -> prefInt(R.string.shAktifSoruYarismaNo) > 0, 10000));
        wait.findViewById(R.id.btnAlDiaBCHayir).performClick();

        SyfYarismaGiris entry = AppHost.next(gate, SyfYarismaGiris.class);
        RecyclerView list = entry.findViewById(R.id.rvYarismaGirisList);
        assertEquals("Doğru Yanlış", text(row(list, 0), R.id.tvYrsGrsTur));
        // The entry list shows the 4 stored questions, the first of type "Doğru Yanlış".
        assertEquals(4, list.getAdapter().getItemCount());
        entry.findViewById(R.id.btnYrsGrsDevam).performClick();
        AppHost.next(entry, SyfYarismaAnasayfa.class);
    }

    @Test
    public void gateWaitsWithCountdownReportsExpiredAndAsksToPay() {
        member();
        SyfYarismaGecis early = gate("23", "2");
        // Contest "23" of type "2" has not started yet: the wait message shows, and after 1500 the
        // gate's countdown in minutes is visible.
        assertTrue(AppHost.runUntil(() -> early.getString(R.string.msjYarismaSureBekle).equals(dialogText(R.id.tvAlDiaMesaj)), 10000));
        AppHost.run(1500);
        assertEquals(View.VISIBLE, early.findViewById(R.id.llyYrsGcsZaman).getVisibility());
        assertTrue(text(early.getWindow().getDecorView(), R.id.tvYrsGcsKalanSure).contains("dk"));

        SyfYarismaGecis late = gate("24", "1");
        // Contest "24" of type "1" is over, so only the expired message shows.
        assertTrue(AppHost.runUntil(() -> late.getString(R.string.msjYarismaSureGecti).equals(dialogText(R.id.tvAlDiaMesaj)), 10000));

        SyfYarismaGecis paid = gate("4", "3");
        // Contest "4" of type "3" asks for the entry fee and stores no questions while unpaid.
        assertTrue(AppHost.runUntil(() -> paid.getString(R.string.msjOdulluYarismaGirisUcreti).equals(alertText()), 10000));
        assertTrue(prefInt(R.string.shAktifSoruYarismaNo) <= 0);
    }

    /** Pays through SyfOdemeYap from the gate's payment dialog and hands the payment result back. */
    private static void pay(SyfYarismaGecis gate) {
        // The positive button of the fee alert opens SyfOdemeYap with "tur" set to "hak";
        // clyOdemeYapHak1 is tapped after a short wait, and the shop's result goes back to the
        // gate.
        assertTrue(AppHost.runUntil(() -> gate.getString(R.string.msjOdulluYarismaGirisUcreti).equals(alertText()), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SyfOdemeYap shop = AppHost.next(gate, SyfOdemeYap.class);
        assertEquals("hak", shop.getIntent().getStringExtra("tur"));
        AppHost.run(500);
        shop.findViewById(R.id.clyOdemeYapHak1).performClick();
        returnResult(gate, shop);
    }

    @Test
    public void paidEntryIsRefusedUnpaidAndGoesOnOncePurchased() {
        member();
        SyfYarismaGecis refused = gate("4", "3");
        // With no test purchase set, nothing is credited: the gate finishes and sends the member
        // home.
        pay(refused);
        assertTrue(refused.isFinishing());
        assertEquals(SyfAnasayfa.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // Nothing was credited: the gate asks to pay again.
        BillingClient.setTestPurchase(new Purchase("GPA.1", "com.lorrirex.yarisma.bilginlerdiyari", "giris_hakki_1", "tok-1"));
        // Clears recorded alerts, so the next pay() waits for the new gate's fee alert and not the
        // old one's.
        ShadowAlertDialog.reset();
        SyfYarismaGecis gate = gate("4", "3");
        pay(gate);
        Dialog wait = dialogWith(R.id.btnAlDiaBCHayir);
        assertTrue(AppHost.runUntil(() -> prefInt(R.string.shAktifSoruYarismaNo) > 0, 10000));
        // With the purchase credited, the gate stays open, stores the questions and shows the wait
        // dialog; answering it opens the entry screen.
        assertFalse(gate.isFinishing());
        wait.findViewById(R.id.btnAlDiaBCHayir).performClick();
        AppHost.next(gate, SyfYarismaGiris.class);
    }
}
