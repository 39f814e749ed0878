package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.JokerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying jokers or entry rights through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyfOdemeYapTest {

    @After
    public void tearDown() {
        BillingClient.setTestPurchase(null);
        AppHost.shutdown();
    }

    /** Home's "özel" tab, reached the app's way. */
    static SyfAnasayfa specialTab() {
        SyfAnasayfa home = SyfAnasayfaTest.home();
        SyfAnasayfaTest.tab(home, R.id.btnBotMenuAnasayfaOzel);
        return home;
    }

    /** Taps a tile of the "özel" tab (and the joker dialog's button, if given) and opens the screen it starts. */
    static <T extends Activity> T open(SyfAnasayfa home, int tile, int dialogButton, Class<T> type) {
        home.findViewById(tile).performClick();
        if (dialogButton != 0) ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
        return AppHost.next(home, type);
    }

    /** Waits for the screen to finish and hands its result back to home. */
    static void handBack(SyfAnasayfa home, Activity screen) {
        assertTrue(AppHost.runUntil(screen::isFinishing, 30000));
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppHost.run(1000);
    }

    private static void buy(SyfAnasayfa home, int tile, int dialogButton, int product) {
        SyfOdemeYap pay = open(home, tile, dialogButton, SyfOdemeYap.class);
        AppHost.run(200);
        pay.findViewById(product).performClick();
        handBack(home, pay);
    }

    @Test
    public void unpaidPurchaseCreditsNothing() {
        SyfAnasayfa home = specialTab();

        buy(home, R.id.llyFrgAnaOzelJokerYY, R.id.btnAlDiaBCEvet, R.id.clyOdemeYapJoker5);
        buy(home, R.id.llyFrgAnaOzelHak, 0, R.id.clyOdemeYapHak5);
        assertEquals("Uyarı !!\nSatın Alma işlemi iptal edildi...", AppHost.toast());
        assertEquals(3, new JokerManager(home).getJokerCount("yari"));
        assertNull(AppHost.server.lastForm("yarismaGirisHakkiEkle"));
    }

    @Test
    public void paidJokersAreAdded() {
        SyfAnasayfa home = specialTab();
        BillingClient.setTestPurchase(new Purchase("GPA.1", home.getPackageName(), "joker_05", "tok-1"));

        buy(home, R.id.llyFrgAnaOzelJokerYY, R.id.btnAlDiaBCEvet, R.id.clyOdemeYapJoker5);
        assertEquals("13", text(home, R.id.tvFrgAnaOzelJokerYY));
    }

    @Test
    public void paidEntryRightsAreCreditedByTheServer() {
        SyfAnasayfa home = specialTab();
        BillingClient.setTestPurchase(new Purchase("GPA.2", home.getPackageName(), "giris_hakki_05", "tok-2"));

        buy(home, R.id.llyFrgAnaOzelHak, 0, R.id.clyOdemeYapHak5);
        assertTrue(AppHost.runUntil(() -> "5".equals(text(home, R.id.tvFrgAnaOzelHak)), 10000));
        assertEquals("5 giriş hakkı eklendi.", AppHost.toast());
    }
}
