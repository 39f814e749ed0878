package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.AlertDialog;
import android.content.Intent;

import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

import standin.ContestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start. */
@RunWith(RobolectricTestRunner.class)
public class SyfGirisTest {

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    @Test
    public void startStoresSettingsIpAndTokenThenOpensMemberList() {
        AppHost.boot();
        SyfGiris screen = AppHost.launch(SyfGiris.class);

        assertTrue(AppHost.runUntil(screen::isFinishing, 20000));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SyfUyeSecim.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18765/", AppHost.pref(R.string.shUrl));
        assertEquals("http://127.0.0.1:18765/mobil/", AppHost.pref(R.string.shUrlMobil));
        assertEquals("127.0.0.1", AppHost.pref(R.string.shIpAdres));
        assertFalse(AppHost.pref(R.string.shChzToken).isEmpty());
    }

    @Test
    public void unreachableServerShowsServerClosedDialogAndStoresNothing() {
        AppHost.grantPermissions();
        SyfGiris screen = AppHost.launch(SyfGiris.class);

        AppHost.run(6000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.msjSunucuKapali), shadowOf(dialog).getMessage().toString());
        assertEquals("", AppHost.pref(R.string.shUrl));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void leavingDuringTheSplashDelayOpensTheMemberListOnce() {
        AppHost.boot();
        ActivityController<SyfGiris> controller = Robolectric.buildActivity(SyfGiris.class).setup();
        controller.pause().stop().restart().resume();
        SyfGiris screen = controller.get();

        assertTrue(AppHost.runUntil(screen::isFinishing, 20000));
        AppHost.run(8000);
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void settingsWithoutAdCodesShowAMessage() throws Exception {
        String settings = "{\"stt\":1,\"data\":{\"link\":{\"url\":\"u\",\"urlMobil\":\"u\",\"urlTest\":\"u\",\"urlTestMobil\":\"u\"},\"reklam\":{\"banner\":[]}}}";
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", ContestServer.PORT), 0);
        http.createContext("/", ex -> {
            byte[] body = settings.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            AppHost.grantPermissions();
            SyfGiris screen = AppHost.launch(SyfGiris.class);
            assertEquals(screen.getString(R.string.msjBilgiAlinamadi), AppHost.alertAfter(() -> AppHost.run(6000)));
        } finally {
            http.stop(0);
        }
    }
}
