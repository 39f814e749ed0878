/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications. Each
 * message first creates the five channels on Android O and later and advances the shared
 * notificationId. The data payload's "tur" field then picks a builder: "bos" posts without a tap
 * action, "web" opens the "adres" link, "app" opens SyfGiris only while the app is in the
 * background, and "snc" starts a NotificationChecker instead of posting. A detail title longer
 * than five characters switches each posting kind to an expanded custom layout, a notification
 * payload is posted on the first channel, and onNewToken stores the registration token in
 * preferences.
 */
package com.lorrirex.yarisma.bilginlerdiyari.servis;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.NotificationChecker;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfGiris;

import java.io.IOException;
import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private Context context = this;
    private PreferenceHelper prefs = new PreferenceHelper();
    /**
     * CHANNEL_IDS and CHANNEL_NAMES are parallel arrays of the same length and order, since
     * createChannels pairs them by index. Index 0 is the channel used for remoteMessage.getNotification() below.
     */
    private static final String[] CHANNEL_IDS = {"BILGINGENEL", "BILGINSERBEST", "BILGINODULLU", "BILGINTURNUVA", "BILGINMEYDAN"};
    /**
     * Display names shown in the system settings for the channel at the same index; since
     * createChannels runs for every message, a changed name reaches existing channels on the next
     * message.
     */
    private static final String[] CHANNEL_NAMES = {"Genel Bildirim", "Serbest Yarışma Bildirimi",
            "Ödüllü Yarışma Bildirimi", "Turnuva Yarışı Bildirimi", "Meydan Oku Yarışma Bildirimi"};
    /**
     * Static, so it is shared by every service instance in the process and starts again from 0
     * when the process does. onMessageReceived increments it once per message, so each message
     * posts under a new id instead of replacing the previous one, and the same value is the
     * PendingIntent request code.
     */
    private static int notificationId = 0;

    /**
     * Posts a notification with no tap action on channel kanalAdi. zaman must parse as a long, the
     * millisecond timestamp setWhen expects. titresim waits 500 ms, vibrates 200, pauses 500,
     * vibrates 200, then pauses 3000: 4.4 s in all; from Android O the channel's pattern is used
     * instead. The IOException can only come from the Picasso calls, and when it is thrown nothing is
     * posted.
     */
    private void showSimpleNotification(String baslik, String aciklama, String kanalAdi, String kanalAciklama, String resim, String zaman) {
        try {
            //Vibration
            long[] titresim = {500, 200, 500, 200, 3000};

            //Bildirim Tasarımı
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, kanalAdi)
                    .setSmallIcon(R.drawable.ic_logo_notification)
                    .setLargeIcon(Picasso.with(context).load(resim).resize(240, 200).get())

                    .setContentTitle(baslik)
                    .setContentText(aciklama)
                    .setWhen(Long.parseLong(zaman))
                    .setAutoCancel(true)
                    .setVibrate(titresim)
                    .setTicker(kanalAciklama)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setDefaults(Notification.DEFAULT_SOUND);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            // Posting with an id already in use replaces that notification instead of adding a new
            // one.
            notificationManager.notify(notificationId, builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as showSimpleNotification, but tapping opens adres through an ACTION_VIEW intent
     * in whatever app handles that link. zaman must parse as a long millisecond timestamp, and an
     * IOException from either image fetch means nothing is posted.
     */
    private void showSimpleIntentNotification(String baslik, String aciklama, String kanalAdi, String kanalAciklama, String resim, String adres, String zaman) {
        try {
            //Adresi Aç
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adres));
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Passing notificationId as the request code gives each message its own PendingIntent,
            // even when two messages share the same link.
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Vibration
            long[] titresim = {500, 200, 500, 200, 3000};

            //Bildirim Tasarımı
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, kanalAdi)
                    .setSmallIcon(R.drawable.ic_logo_notification)
                    .setLargeIcon(Picasso.with(context).load(resim).resize(240, 200).get())

                    .setContentTitle(baslik)
                    .setContentText(aciklama)
                    .setWhen(Long.parseLong(zaman))
                    .setAutoCancel(true)
                    .setVibrate(titresim)
                    .setTicker(kanalAciklama)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.notify(notificationId, builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapsed, the notification shows title, text and the 240 by 200 large icon; expanded,
     * DecoratedCustomViewStyle wraps the notification_detayli layout in the system header. Two
     * images are fetched, dtyResim at its original size for the expanded view and resim resized
     * for the icon; if either fetch throws IOException nothing is posted. No tap action is set.
     */
    private void showDetailedNotification(String baslik, String aciklama, String kanalAdi, String kanalAciklama, String dtyBaslik, String dtyAciklama, String dtyResim, String resim, String zaman) {
        try {
            //Vibration
            long[] titresim = {500, 200, 500, 200, 3000};

            //Detay Tasarımı
            RemoteViews rvMesajBodyLarge = new RemoteViews(getPackageName(), R.layout.notification_detayli);
            // Picasso's get() blocks until the bitmap is loaded; this is allowed here because
            // onMessageReceived runs on a background thread, not the main thread.
            rvMesajBodyLarge.setImageViewBitmap(R.id.ivNotDtyResim, Picasso.with(context).load(dtyResim).get());
            rvMesajBodyLarge.setTextViewText(R.id.tvNotDtyBaslik, dtyBaslik);
            rvMesajBodyLarge.setTextViewText(R.id.tvNotDtyAciklama, dtyAciklama);

            //Bildirim Tasarımı
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, kanalAdi)
                    .setSmallIcon(R.drawable.ic_logo_notification)
                    .setLargeIcon(Picasso.with(context).load(resim).resize(240, 200).get())
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())

                    .setContentTitle(baslik)
                    .setContentText(aciklama)
                    .setCustomBigContentView(rvMesajBodyLarge)
                    .setWhen(Long.parseLong(zaman))
                    .setAutoCancel(true)
                    .setVibrate(titresim)
                    .setTicker(kanalAciklama)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setDefaults(Notification.DEFAULT_SOUND);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.notify(notificationId, builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines the expanded custom layout of showDetailedNotification with the ACTION_VIEW tap
     * action on adres used by showSimpleIntentNotification; both images must load for anything to
     * be posted.
     */
    private void showDetailedIntentNotification(String baslik, String aciklama, String kanalAdi, String kanalAciklama, String dtyBaslik, String dtyAciklama, String dtyResim, String resim, String adres, String zaman) {
        try {
            //Adresi Aç
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adres));
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Vibration
            long[] titresim = {500, 200, 500, 200, 3000};

            //Detay Tasarımı
            RemoteViews rvMesajBodyLarge = new RemoteViews(getPackageName(), R.layout.notification_detayli);
            rvMesajBodyLarge.setImageViewBitmap(R.id.ivNotDtyResim, Picasso.with(context).load(dtyResim).get());
            rvMesajBodyLarge.setTextViewText(R.id.tvNotDtyBaslik, dtyBaslik);
            rvMesajBodyLarge.setTextViewText(R.id.tvNotDtyAciklama, dtyAciklama);

            //Bildirim Tasarımı
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, kanalAdi)
                    .setSmallIcon(R.drawable.ic_logo_notification)
                    .setLargeIcon(Picasso.with(context).load(resim).resize(240, 200).get())
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())

                    .setContentTitle(baslik)
                    .setContentText(aciklama)
                    .setCustomBigContentView(rvMesajBodyLarge)
                    .setWhen(Long.parseLong(zaman))
                    .setAutoCancel(true)
                    .setVibrate(titresim)
                    .setTicker(kanalAciklama)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.notify(notificationId, builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Uygulama ön planda değilse true
    private boolean isAppInBackground(Context context) {
        // Starts as true, so a missing ActivityManager or process list counts as background.
        boolean isBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            // The app counts as foreground only when some process of IMPORTANCE_FOREGROUND lists
            // this package; later matches set the same false value, so the loop need not stop
            // early.
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isBackground = false;
                        }
                    }
                }
            }
        }
        return isBackground;
    }

    //Senkronizasyon
    private void runSync() {
        // Only the constructor and start() of NotificationChecker are used here; a "snc" message
        // posts no notification.
        NotificationChecker notificationChecker = new NotificationChecker(context);
        notificationChecker.start();
    }

    /**
     * Opens SyfGiris when tapped, but the content intent is attached only while isAppInBackground
     * reports true; while the app is in front the notification is posted with no tap action. The
     * PendingIntent is built either way.
     */
    private void showAppNotification(String baslik, String aciklama, String kanalAdi, String kanalAciklama, String resim, String zaman) {
        try {
            //Giriş Sayfasını Aç
            Intent activityIntent = new Intent(context, SyfGiris.class);
            // CLEAR_TOP removes any activities above an existing SyfGiris in its task, so that
            // instance comes back to the top.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Vibration
            long[] titresim = {500, 200, 500, 200, 3000};

            //Bildirim Tasarımı
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, kanalAdi)
                    .setSmallIcon(R.drawable.ic_logo_notification)
                    .setLargeIcon(Picasso.with(context).load(resim).resize(240, 200).get())

                    .setContentTitle(baslik)
                    .setContentText(aciklama)
                    .setWhen(Long.parseLong(zaman))
                    .setAutoCancel(true)
                    .setVibrate(titresim)
                    .setTicker(kanalAciklama)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setDefaults(Notification.DEFAULT_SOUND);

            // The foreground check runs after the image is fetched, just before posting, so it
            // reflects the state at posting time.
            if (isAppInBackground(context))
                builder.setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.notify(notificationId, builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the expanded custom layout of showDetailedNotification with the background-only
     * SyfGiris tap action of showAppNotification.
     */
    private void showAppDetailedNotification(String baslik, String aciklama, String kanalAdi, String kanalAciklama, String dtyBaslik, String dtyAciklama, String dtyResim, String resim, String zaman) {
        try {
            //Giriş Sayfasını Aç
            Intent activityIntent = new Intent(context, SyfGiris.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Vibration
            long[] titresim = {500, 200, 500, 200, 3000};

            //Detay Tasarımı
            RemoteViews rvMesajBodyLarge = new RemoteViews(getPackageName(), R.layout.notification_detayli);
            rvMesajBodyLarge.setImageViewBitmap(R.id.ivNotDtyResim, Picasso.with(context).load(dtyResim).get());
            rvMesajBodyLarge.setTextViewText(R.id.tvNotDtyBaslik, dtyBaslik);
            rvMesajBodyLarge.setTextViewText(R.id.tvNotDtyAciklama, dtyAciklama);

            //Bildirim Tasarımı
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, kanalAdi)
                    .setSmallIcon(R.drawable.ic_logo_notification)
                    .setLargeIcon(Picasso.with(context).load(resim).resize(240, 200).get())
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())

                    .setContentTitle(baslik)
                    .setContentText(aciklama)
                    .setCustomBigContentView(rvMesajBodyLarge)
                    .setWhen(Long.parseLong(zaman))
                    .setAutoCancel(true)
                    .setVibrate(titresim)
                    .setTicker(kanalAciklama)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setDefaults(Notification.DEFAULT_SOUND);

            if (isAppInBackground(context))
                builder.setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.notify(notificationId, builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Kanal Oluştur
    private void createChannels() {
        // Channels exist only from Android O, so older versions skip this and rely on the
        // builder's vibration, sound and priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Vibration
            long[] titresim = {500, 200, 500, 200, 3000};

            //Kanallar Oluştur
            for (int i = 0; i < CHANNEL_IDS.length; i++) {
                // Creating a channel whose id already exists does not reset the importance or
                // vibration the user has set, so running this for every message keeps those
                // choices.
                NotificationChannel mesajKanali = new NotificationChannel(CHANNEL_IDS[i], CHANNEL_NAMES[i], NotificationManager.IMPORTANCE_DEFAULT);
                mesajKanali.enableVibration(true);
                mesajKanali.canShowBadge();
                mesajKanali.setVibrationPattern(titresim);
                mesajKanali.setImportance(NotificationManager.IMPORTANCE_DEFAULT);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(mesajKanali);
            }
        }
    }

    //Bildirim
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Kanalları Oluştur
        createChannels();
        //Bildirim Id'yi Arttır
        notificationId += 1;

        //Veri içeren mesaj mı?
        if (remoteMessage.getData().size() > 0) {
            //Gelen Veriler
            String baslik = remoteMessage.getData().get("title");
            String aciklama = remoteMessage.getData().get("body");
            String tur = remoteMessage.getData().get("tur");
            // kanalNo carries the channel id handed to the builder; from Android O it has to match
            // one of CHANNEL_IDS for the notification to appear, while kanalAdi is only used as
            // ticker text.
            String kanalAdi = remoteMessage.getData().get("kanalNo");
            String kanalAciklama = remoteMessage.getData().get("kanalAdi");
            String dtyBaslik = remoteMessage.getData().get("detayTitle");
            String dtyAciklama = remoteMessage.getData().get("detayBody");
            String dtyResim = remoteMessage.getData().get("detayResim");
            String resim = remoteMessage.getData().get("icon");
            String adres = remoteMessage.getData().get("adres");
            // zaman goes to Long.parseLong in every posting method, so it must be a millisecond
            // timestamp string.
            String zaman = remoteMessage.getData().get("zaman");

            // Each branch compares tur with one literal; a null or unknown tur posts nothing from
            // the data payload.
            if (tur != null && tur.equals("bos")) {
                // A detail title longer than five characters selects the expanded layout:
                // "Kampanya" (8 characters) goes to showDetailedNotification, "Yeni" (4) to
                // showSimpleNotification.
                if (dtyBaslik != null && dtyBaslik.length() > 5)
                    showDetailedNotification(baslik, aciklama, kanalAdi, kanalAciklama, dtyBaslik, dtyAciklama, dtyResim, resim, zaman);
                else
                    showSimpleNotification(baslik, aciklama, kanalAdi, kanalAciklama, resim, zaman);
            } else if (tur != null && tur.equals("web")) {
                if (dtyBaslik != null && dtyBaslik.length() > 5)
                    showDetailedIntentNotification(baslik, aciklama, kanalAdi, kanalAciklama, dtyBaslik, dtyAciklama, dtyResim, resim, adres, zaman);
                else
                    showSimpleIntentNotification(baslik, aciklama, kanalAdi, kanalAciklama, resim, adres, zaman);
            } else if (tur != null && tur.equals("app")) {
                if (dtyBaslik != null && dtyBaslik.length() > 5)
                    showAppDetailedNotification(baslik, aciklama, kanalAdi, kanalAciklama, dtyBaslik, dtyAciklama, dtyResim, resim, zaman);
                else
                    showAppNotification(baslik, aciklama, kanalAdi, kanalAciklama, resim, zaman);
            } else if (tur != null && tur.equals("snc")) {
                // A sync message posts nothing, yet it has still used up a notificationId above.
                runSync();
            }
        }

        //Bildirim içerikli mesaj
        if (remoteMessage.getNotification() != null) {
            // A notification payload always uses channel index 0, and the current time as zaman so
            // that parseLong succeeds; an absent image URL is passed on as null. If the message
            // also had data, this notify reuses the id just posted and replaces that notification.
            showSimpleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), CHANNEL_IDS[0], CHANNEL_NAMES[0], remoteMessage.getNotification().getImageUrl() == null ? null : remoteMessage.getNotification().getImageUrl().toString(), "" + System.currentTimeMillis());
        }
    }

    //Token
    @Override
    public void onNewToken(String token) {
        // The new registration token is saved under shChzToken, the key SyfYarismaSkor reads and
        // sends as the "tkn" POST field.
        super.onNewToken(token);

        //Tokenı Kaydet
        prefs.setString(context, getResources().getString(R.string.shChzToken), token);
    }
}
