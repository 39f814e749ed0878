/*
 * Robolectric tests that drive MyFirebaseMessagingService the way the platform does. push builds a
 * MESSAGING_EVENT intent with the data extras, starts the service on it and polls the
 * NotificationManager shadow until a notification is posted. sync stores a ref and waits until
 * AppHost.server has recorded an uyeUygulamaKontrol form carrying that ref. Every test boots
 * AppHost in setUp and shuts it down in tearDown, so prefs, notifications and server forms never
 * carry over from one test to the next. The tests check the channel, title, time and tap intent
 * per message kind, the expanded layout for detailed messages, reuse of one Volley queue across
 * sync messages, and where the token is stored.
 */
package com.lorrirex.yarisma.bilginlerdiyari.servis;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.volley.CacheDispatcher;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfGiris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, delivered as Android hands them to the service, and the push token. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Uses the same local host and port as the other addresses here, and is passed as both the
     * icon and the detail picture extra.
     */
    private static final String IMAGE = "http://127.0.0.1:18765/resim/bildirim.png";

    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        AppHost.boot();
        context = AppHost.context();
        // Kept so the tests can read posted notifications and registered channels through its
        // Robolectric shadow.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    /** Delivers a data message the way Android hands it over and waits for its notification. */
    private Notification push(String tur, String detailTitle, String address) {
        // Every extra is a string, zaman included, and the plain-message test expects that value
        // back as the notification's when field, 1700000000000L; the service receives nothing but
        // this intent.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("tur", tur).putExtra("title", "Yeni yarışma").putExtra("body", "Katılın")
                .putExtra("kanalNo", "BILGINSERBEST").putExtra("kanalAdi", "Serbest")
                .putExtra("zaman", "1700000000000").putExtra("icon", IMAGE)
                .putExtra("detayTitle", detailTitle).putExtra("detayBody", "Ayrıntı").putExtra("detayResim", IMAGE)
                .putExtra("adres", address);
        // startCommand(0, 1) sends the intent through the service's own start path, so the same
        // unpacking the platform would trigger is exercised.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // The notification is not necessarily posted during startCommand, so poll until the
        // manager holds one; get(0) is this message's notification because each test starts from a
        // freshly booted AppHost.
        AppHost.runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 60000);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Stores the account ref, delivers a sync message and waits until the app check sends that ref. */
    private boolean sync(String ref) {
        // The ref is written before the message so the app check can read it; callers pass a
        // different ref each time, so a form from an earlier sync cannot satisfy the wait.
        AppHost.pref(R.string.shRefKod, ref);
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("tur", "snc")).create().startCommand(0, 1);
        // lastForm is read twice because the first read guards against null before the ref field
        // is compared.
        return AppHost.runUntil(() -> AppHost.server.lastForm("uyeUygulamaKontrol") != null
                && ref.equals(AppHost.server.lastForm("uyeUygulamaKontrol").get("ref")), 10000);
    }

    @Test
    public void plainMessageShowsNotificationWithoutTapAction() {
        Notification notification = push("bos", "", null);

        assertEquals("BILGINSERBEST", notification.getChannelId());
        assertEquals("Yeni yarışma", shadowOf(notification).getContentTitle().toString());
        assertEquals(1700000000000L, notification.when);
        // With tur bos and no address, no content intent is set, so tapping the notification does
        // nothing.
        assertNull(notification.contentIntent);
        // BILGINMEYDAN is not this message's channel, so its presence shows the service registers
        // channels beyond the one it posts on.
        assertNotNull(manager.getNotificationChannel("BILGINMEYDAN"));
    }

    @Test
    public void webMessageOpensItsAddress() {
        Notification notification = push("web", "", "http://127.0.0.1:18765/");

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://127.0.0.1:18765/", tap.getDataString());
    }

    @Test
    public void appMessageInBackgroundOpensStartWithDetailedLayout() {
        // A single process for this package at cached importance makes the service see the app as
        // being in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[]{context.getPackageName()};
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        Notification notification = push("app", "Büyük ödül", null);

        // In the background an app message opens SyfGiris, and the non-empty detail title selects
        // notification_detayli as the expanded view.
        assertEquals(SyfGiris.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(R.layout.notification_detayli, notification.bigContentView.getLayoutId());
    }

    @Test
    public void notificationMessageWithoutImageIsShown() throws InterruptedException {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // onMessageReceived is run on its own thread, as the messaging library calls it off the
        // main thread, and join ensures it has finished before the manager is read.
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("Duyuru", "Yeni yarışma açıldı", null))));
        delivery.start();
        delivery.join();

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // A notification-only message that carries no channel extras is posted on BILGINGENEL.
        assertEquals("BILGINGENEL", notification.getChannelId());
        assertEquals("Duyuru", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void syncMessagesSendTheAccountRefToTheAppCheckThroughOneRequestQueue() {
        AppHost.pref(R.string.shUrl, "http://127.0.0.1:18765/");
        AppHost.pref(R.string.shUrlMobil, "http://127.0.0.1:18765/mobil/");

        assertTrue(sync("K7M2Q9X4B1N8R5T3W6ZA"));
        // Volley starts one CacheDispatcher thread per started RequestQueue, so an unchanged count
        // after the second sync shows that the first sync's queue was reused rather than a new one
        // started.
        long queues = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
        assertTrue(sync("B1N8R5T3W6ZAK7M2Q9X4"));
        assertEquals(queues, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count());
        // Sync messages must never post a notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsStoredWhereTheScreensReadIt() {
        // onNewToken is called directly, and the token must land under shChzToken.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("yeni-token");

        assertEquals("yeni-token", AppHost.pref(R.string.shChzToken));
    }
}
