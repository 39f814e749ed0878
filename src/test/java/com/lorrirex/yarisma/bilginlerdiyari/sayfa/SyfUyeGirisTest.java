/*
 * Drives the account screens in Robolectric through AppHost and asserts on toasts, alerts, stored
 * prefs and the last form AppHost's server received on each route. The helpers open the login
 * screen from the app's start, type into fields and click. openRegistration chains from login to
 * the registration screen and waits for its region spinner to load, so later selections land on
 * loaded entries. refusesUnchosenOrStaleLocation is also called by SyfUyeSecimTest for the edit
 * screen's location check. tearDown shuts AppHost down after every test, so nothing started by one
 * test is still running in the next.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reached without an account: log in, register, recover a password. */
@RunWith(RobolectricTestRunner.class)
public class SyfUyeGirisTest {

    /**
     * Runs after every test, passing or failing, so each test starts AppHost afresh.
     */
    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    private static SyfUyeGiris openLogin() {
        // A fresh start with no stored account must lead to SyfUyeGiris; AppHost.next fails the
        // test otherwise.
        return AppHost.next(AppHost.startApp(), SyfUyeGiris.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Both fields are set before the click, so the send handler reads the typed values; passing ""
     * leaves a field blank for the refusal tests.
     */
    private static void login(SyfUyeGiris screen, String email, String password) {
        type(screen, R.id.etUyeGirisPosta, email);
        type(screen, R.id.etUyeGirisSifre, password);
        screen.findViewById(R.id.btnUyeGirisGonder).performClick();
    }

    private static SyfUyeKayit openRegistration() {
        SyfUyeGiris login = openLogin();
        login.findViewById(R.id.btnUyeGirisKayit).performClick();
        SyfUyeKayit form = AppHost.next(login, SyfUyeKayit.class);
        Spinner region = form.findViewById(R.id.spnUyeKayitBolge);
        // Waits, up to the 10000 limit, for the region list to hold its 4 entries; later calls
        // rely on them, e.g. choose(..., 3) in registrationFillsSpinnersAndAddsMember.
        assertTrue(AppHost.runUntil(() -> region.getCount() == 4, 10000));
        return form;
    }

    /**
     * Every required field gets a valid value except the password repeat, which the caller
     * decides: "can12" matches the password and "can13" does not.
     */
    private static void fillRegistration(SyfUyeKayit form, String passwordRepeat) {
        type(form, R.id.etUyeKayitAdi, "Can Demir");
        type(form, R.id.etUyeKayitPosta, "can@ornek.com");
        type(form, R.id.etUyeKayitYas, "20");
        type(form, R.id.etUyeKayitSifre, "can12");
        type(form, R.id.etUyeKayitSifreTekrar, passwordRepeat);
        type(form, R.id.etUyeKayitCevap, "Kırmızı");
    }

    /** Sends a form with no location, then with a town of the city picked before the last one; both are refused. */
    static void refusesUnchosenOrStaleLocation(Activity form, int send, int region, int city, int town, String route) {
        // With no spinner chosen, the first field the refusal toast names is the region.
        form.findViewById(send).performClick();
        assertEquals(form.getString(R.string.msjAlanBosHatali, form.getString(R.string.txtBolge)), AppHost.toast());
        choose(form, region, 1);
        choose(form, city, 1);
        choose(form, town, 1);
        // Choosing another city after a town was picked leaves that town from the old city; the
        // send must be refused with the town field named instead of sending that stale choice.
        choose(form, city, 2);
        form.findViewById(send).performClick();
        assertEquals(form.getString(R.string.msjAlanBosHatali, form.getString(R.string.txtIlce)), AppHost.toast());

        // Lets pending work run before the server is checked, so a send made late would still be
        // recorded; null means no form reached the route.
        AppHost.run(500);
        assertNull(AppHost.server.lastForm(route));
    }

    private static Spinner choose(Activity screen, int id, int position) {
        Spinner spinner = screen.findViewById(id);
        spinner.setSelection(position);
        // Lets the selection handlers and any loading they start finish, so the spinner below is
        // filled before the next choice.
        AppHost.run(200);
        return spinner;
    }

    @Test
    public void loginStoresAccountRefAndOpensMemberList() {
        SyfUyeGiris screen = openLogin();
        // The email is typed with capitals; the login must still succeed and open the member list.
        login(screen, "Ayse@Ornek.com", "ayse12");

        SyfUyeSecim list = AppHost.next(screen, SyfUyeSecim.class);
        // The ref stored under shRefKod identifies the account for later screens; SyfUyeSecimTest
        // stores the same value to skip this login.
        assertEquals("K7M2Q9X4B1N8R5T3W6ZA", AppHost.pref(R.string.shRefKod));
    }

    @Test
    public void loginRefusesEmptyFieldsWithoutAsking() {
        SyfUyeGiris screen = openLogin();
        // The password is filled and the email is blank, so the toast names the email field; the
        // next call reverses this.
        login(screen, "", "ayse12");
        assertEquals(screen.getString(R.string.msjAlanBosHatali, screen.getString(R.string.txtEPostaAdresi)), AppHost.toast());
        login(screen, "ayse@ornek.com", "");
        assertEquals(screen.getString(R.string.msjAlanBosHatali, screen.getString(R.string.txtSifre)), AppHost.toast());

        // Null after the wait shows that neither refusal sent a form.
        AppHost.run(500);
        assertNull(AppHost.server.lastForm("uyeGiris"));
    }

    @Test
    public void threeRejectionsLockLoginForThirtyMinutes() {
        SyfUyeGiris screen = openLogin();
        for (int i = 0; i < 3; i++) {
            // Each wrong password must bring up the rejection alert before the next try.
            assertEquals("E-posta adresi veya şifre hatalı.", AppHost.alertAfter(() -> login(screen, "ayse@ornek.com", "yanlis")));
        }
        // After three rejections, even the right password is not sent: the last uyeGiris form
        // still carries "yanlis", and the form is hidden behind a countdown that starts at 29
        // minutes.
        login(screen, "ayse@ornek.com", "ayse12");
        AppHost.run(500);
        assertEquals(View.GONE, screen.findViewById(R.id.llyUyeGirisForm).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.tvUyeGirisSayac)).getText().toString().startsWith("29 dk"));
        assertEquals("yanlis", AppHost.server.lastForm("uyeGiris").get("sfr"));

        // A new instance also shows the countdown, so the lock outlives the screen that set it.
        SyfUyeGiris reopened = AppHost.launch(SyfUyeGiris.class);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.llyUyeGirisSayac).getVisibility());
        // After 29 of the 30 minutes the screen is still open; only the last minute makes it
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginUnderTurkishLocaleSendsAPlainLowerCaseEmail() {
        SyfUyeGiris screen = openLogin();
        Locale locale = Locale.getDefault();
        // Under tr-TR, String.toLowerCase() turns "I" into a dotless ı, so this checks that the
        // sent email still reads plain "ali"; the finally block restores the locale for other
        // tests.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            login(screen, "ALI@ornek.com", "ali123");
        } finally {
            Locale.setDefault(locale);
        }
        AppHost.next(screen, SyfUyeSecim.class);
        assertEquals("ali@ornek.com", AppHost.server.lastForm("uyeGiris").get("pst"));
    }

    @Test
    public void lockoutCountdownEndsWithItsScreen() {
        openLogin();
        // Stores the current time as the failed-login time, so screens opened now start a lockout
        // countdown.
        AppHost.pref(R.string.shHataliGirisZamani, "" + System.currentTimeMillis());
        ActivityController<SyfUyeGiris> login = Robolectric.buildActivity(SyfUyeGiris.class).setup();
        ActivityController<SyfUyeSifre> recovery = Robolectric.buildActivity(SyfUyeSifre.class).setup();
        // Both screens are destroyed well before their countdown ends; after 30 idle minutes
        // neither may start an activity, so their timers must stop with them.
        login.pause().stop().destroy();
        recovery.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        assertNull(shadowOf(recovery.get()).getNextStartedActivity());
    }

    @Test
    public void registrationFillsSpinnersAndAddsMember() {
        SyfUyeKayit form = openRegistration();
        assertEquals(3, ((Spinner) form.findViewById(R.id.spnUyeKayitSoru)).getCount());
        // Region 3 gives İzmir at city position 1, and İzmir gives Karşıyaka at town position 1,
        // each list loaded after the choice above it.
        choose(form, R.id.spnUyeKayitBolge, 3);
        assertEquals("İzmir", choose(form, R.id.spnUyeKayitSehir, 1).getSelectedItem());
        assertEquals("Karşıyaka", choose(form, R.id.spnUyeKayitilce, 1).getSelectedItem());
        fillRegistration(form, "can12");
        form.findViewById(R.id.btnUyeKayitKaydet).performClick();

        SyfUyeSecim list = AppHost.next(form, SyfUyeSecim.class);
        // A new account gets a 20-character ref, the same length as the seeded account's.
        assertEquals(20, AppHost.pref(R.string.shRefKod).length());
        RecyclerView members = list.findViewById(R.id.rvUyeSecimList);
        // The adapter is set only after loading, so the wait checks for null before counting the
        // single new member.
        assertTrue(AppHost.runUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1, 10000));
    }

    @Test
    public void registrationRefusesEmptyFieldsAndUnequalPasswords() {
        SyfUyeKayit form = openRegistration();
        form.findViewById(R.id.btnUyeKayitKaydet).performClick();
        // With nothing filled in, the first field the toast names is the name field.
        assertEquals(form.getString(R.string.msjAlanBosHatali, form.getString(R.string.txtAdiRumuz)), AppHost.toast());
        fillRegistration(form, "can13");
        form.findViewById(R.id.btnUyeKayitKaydet).performClick();
        assertEquals(form.getString(R.string.uyrParolaAyniDegil), AppHost.toast());

        AppHost.run(500);
        // Neither refused send may reach the uyeKayit route.
        assertNull(AppHost.server.lastForm("uyeKayit"));
    }

    @Test
    public void registrationRefusesUnchosenOrStaleLocation() {
        SyfUyeKayit form = openRegistration();
        // All other fields are valid, so only the location can cause the refusals checked next.
        fillRegistration(form, "can12");
        refusesUnchosenOrStaleLocation(form, R.id.btnUyeKayitKaydet, R.id.spnUyeKayitBolge, R.id.spnUyeKayitSehir,
                R.id.spnUyeKayitilce, "uyeKayit");
    }

    @Test
    public void passwordRecoveryShowsQuestionThenPassword() {
        SyfUyeGiris login = openLogin();
        // Recovery takes two rounds: name, email and age bring up the stored question, then the
        // right answer brings up the password; each reply arrives later, hence the runUntil waits.
        login.findViewById(R.id.btnUyeGirisSifre).performClick();
        SyfUyeSifre screen = AppHost.next(login, SyfUyeSifre.class);
        type(screen, R.id.etUyeSifreAdi, "Ayşe Yılmaz");
        type(screen, R.id.etUyeSifrePosta, "ayse@ornek.com");
        type(screen, R.id.etUyeSifreYas, "34");
        screen.findViewById(R.id.btnUyeSifreDogrula).performClick();

        TextView question = screen.findViewById(R.id.tvUyeSifreSoru), password = screen.findViewById(R.id.tvUyeSifreSifre);
        assertTrue(AppHost.runUntil(question::isShown, 10000));
        assertEquals("Doğduğunuz şehir neresidir?", question.getText().toString());
        type(screen, R.id.etUyeSifreCevap, "Bursa");
        screen.findViewById(R.id.btnUyeSifreGonder).performClick();
        assertTrue(AppHost.runUntil(password::isShown, 10000));
        assertEquals("ayse12", password.getText().toString());
    }
}
