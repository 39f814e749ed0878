package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.net.InetAddress;
import java.net.ServerSocket;

import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.resimli.sayfa.SyfYarismaResimliAnasayfa;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.tahmin.sayfa.SyfYarismaTahminAnasayfa;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.pref;
import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.row;
import static com.lorrirex.yarisma.bilginlerdiyari.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcements, promo ad, contest list and routing, rankings, my analysis and jokers. */
@RunWith(RobolectricTestRunner.class)
public class SyfAnasayfaTest {

    static final PreferenceHelper PREFS = new PreferenceHelper();

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    /** The app's start with the account stored as the login stores it, then a tap on ayşe: announcements. */
    static SyfDuyuru announcements() {
        pref(R.string.shRefKod, "K7M2Q9X4B1N8R5T3W6ZA");
        SyfUyeSecim members = AppHost.startApp();
        row(members.findViewById(R.id.rvUyeSecimList), 0).performClick();
        return AppHost.next(members, SyfDuyuru.class);
    }

    /** Leaving the listed announcements: the promo ad. */
    static SyfReklam promoAd() {
        SyfDuyuru news = announcements();
        row(news.findViewById(R.id.rvDuyuruList), 0);
        news.onBackPressed();
        return AppHost.next(news, SyfReklam.class);
    }

    /** Announcements, then the promo ad, closed: home with its help dialog closed. */
    static SyfAnasayfa home() {
        SyfReklam ad = promoAd();
        ad.findViewById(R.id.ivReklamKapat).performClick();
        SyfAnasayfa home = AppHost.next(ad, SyfAnasayfa.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlDiaOnKapat3).performClick();
        AppHost.run(500);
        return home;
    }

    /** Home launched straight with the prefs the start and the member list store (help already seen). */
    static SyfAnasayfa homeDirect() {
        pref(R.string.shRefKod, "K7M2Q9X4B1N8R5T3W6ZA");
        AppHost.startApp();
        pref(R.string.shAktifUyeNo, "1");
        pref(R.string.shAktifUyeSeviyeNo, "1");
        PREFS.setBoolean(AppHost.context(), AppHost.context().getString(R.string.shUyrDiaMenuYardim), true);
        return AppHost.launch(SyfAnasayfa.class);
    }

    static void tab(SyfAnasayfa home, int item) {
        home.findViewById(R.id.botMenuAnasayfa).findViewById(item).performClick();
        AppHost.run(200);
    }

    @Test
    public void announcementsAreListedAndLeavingOpensThePromoAd() {
        SyfDuyuru news = announcements();

        View first = row(news.findViewById(R.id.rvDuyuruList), 0);
        assertEquals("Hoş geldiniz", text(first, R.id.tvDuyuruBaslik));
        assertEquals("01.05.2024 10:00", text(first, R.id.tvDuyuruZaman));
        news.onBackPressed();
        AppHost.next(news, SyfReklam.class);
    }

    @Test
    public void promoAdShowsImageOpensItsLinkAndCloseGoesHome() {
        SyfReklam ad = promoAd();

        ImageView image = ad.findViewById(R.id.ivReklam);
        assertTrue(AppHost.runUntil(() -> image.getDrawable() != null && image.hasOnClickListeners(), 10000));
        image.performClick();
        Intent link = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:18765/", link.getDataString());
        ad.findViewById(R.id.ivReklamKapat).performClick();
        AppHost.next(ad, SyfAnasayfa.class);
    }

    @Test
    public void contestListShowsContestsAndMessagesAndATapOpensTheContest() {
        SyfAnasayfa home = home();

        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rvYarismaMesajList) != null, 10000));
        View message = row(ShadowDialog.getLatestDialog().findViewById(R.id.rvYarismaMesajList), 0);
        assertEquals("Bilgi", text(message, R.id.tvYarMsjKonu));
        View quick = row(home.findViewById(R.id.rvFrgAnaYarismalarList), 2);
        assertEquals("Hızlı Turnuva", text(quick, R.id.tvFrgAnaYrsAdi));
        quick.performClick();
        AppHost.next(home, SyfYarismaGecis.class);
        assertEquals("3", pref(R.string.shAktifYarismaNo));
        assertEquals("2", pref(R.string.shAktifYarismaTurNo));
    }

    @Test
    public void aTapRoutesByContestType() {
        SyfAnasayfa home = homeDirect();
        RecyclerView list = home.findViewById(R.id.rvFrgAnaYarismalarList);
        Class<?>[] expected = {SyfYarismaKategori.class, SyfYarismaAltTur.class, SyfYarismaGecis.class,
                SyfYarismaOdul.class, SyfYarismaResimliAnasayfa.class, SyfYarismaTahminAnasayfa.class};

        for (int i = 0; i < expected.length; i++) {
            row(list, i).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(expected[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void rankingTabsShowTopThreeACardOpensTheRegionScoresAndOneWithoutATypeCloses() {
        SyfAnasayfa home = home();
        int[][] tabs = {{R.id.btnBotMenuAnasayfaTurnuva, R.id.rvFrgTurBasList}, {R.id.btnBotMenuAnasayfaOdullu, R.id.rvFrgOdulBasList},
                {R.id.btnBotMenuAnasayfaGenel, R.id.rvFrgGnlBasList}};
        String[] leaders = {"ayşe yılmaz", "ali yılmaz", "ali yılmaz"};

        View card = null;
        for (int i = 0; i < tabs.length; i++) {
            tab(home, tabs[i][0]);
            assertEquals(leaders[i], text(row(home.findViewById(tabs[i][1]), 0), R.id.tvFrgGnlListAdi1));
            card = row(home.findViewById(tabs[i][1]), 2);
        }
        card.findViewById(R.id.cvFrgGnlBasCard).performClick();
        SyfYarismaSkor scores = AppHost.next(home, SyfYarismaSkor.class);
        assertEquals("genel", scores.getIntent().getStringExtra("tur"));
        assertEquals("İç Anadolu", text(scores, R.id.tvYrsSkrBolAdi));
        assertEquals("ali yılmaz", text(row(scores.findViewById(R.id.rvYrsSkrList), 0), R.id.tvYrsSkorUyeAdi));
        assertTrue(AppHost.launch(SyfYarismaSkor.class).isFinishing());
    }

    @Test
    public void everyTabIsRestoredWhenHomeIsRecreated() {
        homeDirect().finish();
        ActivityController<SyfAnasayfa> home = Robolectric.buildActivity(SyfAnasayfa.class).setup();
        home.recreate();
        for (int item : new int[]{R.id.btnBotMenuAnasayfaTurnuva, R.id.btnBotMenuAnasayfaOdullu, R.id.btnBotMenuAnasayfaOzel, R.id.btnBotMenuAnasayfaGenel}) {
            tab(home.get(), item);
            home.recreate();
        }
        AppHost.run(1000);
        ViewGroup content = home.get().findViewById(R.id.llyAnasayfaContent);
        assertEquals(1, content.getChildCount()); // the restored tab gives way to the contest list
        assertTrue(content.getChildAt(0).findViewById(R.id.rvFrgAnaYarismalarList) != null);
    }

    @Test
    public void aTabLeftBeforeItsRequestFailsOnlyShowsTheFailure() throws Exception {
        SyfAnasayfa home = homeDirect();
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            pref(R.string.shUrlMobil, "http://127.0.0.1:" + silent.getLocalPort() + "/mobil/");
            for (int item : new int[]{R.id.btnBotMenuAnasayfaOdullu, R.id.btnBotMenuAnasayfaTurnuva, R.id.btnBotMenuAnasayfaGenel,
                    R.id.btnBotMenuAnasayfaOzel, R.id.btnBotMenuAnasayfaYarisma, R.id.btnBotMenuAnasayfaOdullu})
                tab(home, item);
        }
        AppHost.run(3000);
        assertEquals(home.getString(R.string.msjSunucuBaglantiYok), AppHost.toast());
    }

    @Test
    public void closingTheTimeoutAlertCancelsTheRankingLoad() throws Exception {
        SyfAnasayfa home = homeDirect();
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            pref(R.string.shUrlMobil, "http://127.0.0.1:" + silent.getLocalPort() + "/mobil/");
            tab(home, R.id.btnBotMenuAnasayfaGenel);
            assertNotEquals(home.getString(R.string.msjSunucuBaglantiYok), AppHost.toastAfterClosingTheTimeoutAlert());
        }
    }

    @Test
    public void specialTabShowsAnalysisAndTheThreeJokersOfTheFirstRun() {
        SyfAnasayfa home = home();

        tab(home, R.id.btnBotMenuAnasayfaOzel);
        assertTrue(AppHost.runUntil(() -> "ayşe yılmaz".equals(text(home, R.id.tvFrgAnaOzelAdi)), 10000));
        assertEquals("Kadıköy / İstanbul", text(home, R.id.tvFrgAnaOzelKonum));
        assertEquals("1", text(home, R.id.tvFrgAnaOzelYarismaSayisi));
        for (int id : new int[]{R.id.tvFrgAnaOzelJokerYY, R.id.tvFrgAnaOzelJokerPas, R.id.tvFrgAnaOzelJokerSure})
            assertEquals("3", text(home, id));
    }

    @Test
    public void firstRunJokersAreGrantedOnce() {
        homeDirect().finish();
        SyfAnasayfa again = AppHost.launch(SyfAnasayfa.class);

        tab(again, R.id.btnBotMenuAnasayfaOzel);
        assertEquals("3", text(again, R.id.tvFrgAnaOzelJokerPas));
    }
}
