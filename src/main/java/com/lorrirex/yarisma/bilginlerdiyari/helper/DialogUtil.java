/*
 * Groups stateless helpers used across the app: dialogs and toasts, date strings counted from
 * today, brief view disabling, delayed cancellation of Volley StringRequests, and network and URL
 * reachability checks. No fields are kept, so each call depends only on its arguments. Methods
 * that build a Handler with the no-argument constructor post to the calling thread's Looper, so
 * they must run on a thread that has one, normally the main thread. showTimeoutAlert and
 * cancelAfter both act on a StringRequest after a delay: the first asks the user, the second
 * cancels silently.
 */
package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.lorrirex.yarisma.bilginlerdiyari.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class DialogUtil {

    /**
     * Only a 200 response counts as reachable; any other code, a malformed URL or an I/O failure
     * gives false. The thread policy is relaxed first so the blocking call is allowed on any
     * thread, including the main one, and the relaxed policy stays in force on that thread
     * afterwards.
     */
    private boolean isHttpReachable(String url) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Declared outside the try so the finally block can disconnect even when getResponseCode
        // throws.
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK)
                return true;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return false;
    }

    /**
     * Same check as isHttpReachable, but the connection is cast to HttpsURLConnection, so the URL
     * must use https; isUrlReachable passes only such URLs here.
     */
    private boolean isHttpsReachable(String url) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        HttpsURLConnection connection = null;

        try {
            connection = (HttpsURLConnection) new URL(url).openConnection();
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK)
                return true;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return false;
    }

    /**
     * An empty message shows the uyrLutfenBekleyiniz string as the message with no title; any
     * other message is shown under that string as the title. A null message throws at equals. The
     * dialog is returned unshown and cannot be cancelled by back or an outside touch, so the
     * caller must dismiss it.
     */
    public ProgressDialog createProgressDialog(final Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);

        if (message.equals(""))
            progressDialog.setMessage(context.getResources().getString(R.string.uyrLutfenBekleyiniz));
        else {
            progressDialog.setTitle(context.getResources().getString(R.string.uyrLutfenBekleyiniz));
            progressDialog.setMessage(message);
        }

        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * dayOffset is a day offset from today: 0 is today, 1 tomorrow, -1 yesterday. "tr" in any case
     * gives dd.MM.yyyy and anything else gives yyyy-MM-dd. A null language is caught and returns
     * "".
     */
    public String formatDate(int dayOffset, String language) {
        try {
            SimpleDateFormat dateTime;

            Calendar calendar = Calendar.getInstance();
            Date date;

            if (language.equalsIgnoreCase("tr")) {
                Locale locale = new Locale("tr", "TR");
                dateTime = new SimpleDateFormat("dd.MM.yyyy", locale);
            } else {
                Locale locale = new Locale("en", "US");
                dateTime = new SimpleDateFormat("yyyy-MM-dd", locale);
            }

            // A non-zero dayOffset shifts today by that many days
            if (dayOffset == 0)
                date = new Date();
            else {
                calendar.setTime(new Date());
                // Adding to DAY_OF_MONTH carries into month and year, so an offset past the end of
                // a month lands in the next month.
                calendar.add(Calendar.DAY_OF_MONTH, dayOffset);

                date = calendar.getTime();
            }

            return dateTime.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Posts one check for 60,000 milliseconds later. If the progress dialog is still showing then,
     * a non-cancellable alert appears whose only button cancels the request and dismisses the
     * progress dialog. If the dialog was already dismissed, nothing happens. The posted check is
     * never removed, so it runs even after a response arrives.
     */
    public void showTimeoutAlert(final Context context, final ProgressDialog progressDialog, final StringRequest request) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (progressDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setCancelable(false);
                    builder.setTitle("Uyarı !!");
                    builder.setMessage(context.getResources().getString(R.string.msjDialogSunucuTimeOut));

                    builder.setPositiveButton("Kapat", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            try {
                                // The request is cancelled before the progress dialog is dismissed,
                                // so an exception from it skips the dismiss.
                                if (request != null)
                                    request.cancel();

                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
                }
            }
        }, 60 * 1000);
    }

    /**
     * A null or empty message becomes "", and any exception from the calls below is printed and
     * swallowed, so this never throws to the caller. Only a duration equal to Toast.LENGTH_LONG
     * adds a step; null or any other value skips it.
     */
    public void showToast(Context context, String message, Integer duration) {
        if (TextUtils.isEmpty(message))
            message = "";

        try {
            com.a.a.c.a(context, null);
            com.a.a.c.a(com.a.a.d.CUSTOM, context.getResources().getColor(R.color.colorAccent));
            com.a.a.c.a(message);
            if (duration != null && duration == Toast.LENGTH_LONG)
                com.a.a.c.a(com.a.a.b.LONG);
            com.a.a.c.a(true);
            com.a.a.c.a(com.a.a.a.CENTER);
            com.a.a.c.a();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a full-screen dialog with a transparent background that only the close button can
     * dismiss. icon accepts "onay", "uyari" (also "uyarı") or "bilgi"; any other value gets the
     * default icon, and a null icon throws in the switch.
     */
    public void showAlertDialog(Context context, String baslik, String message, String icon) {
        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_alert_mesaj);

        ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivAlDiaIcon);
        ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.btnAlDiaKapat);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvAlDiaBaslik);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvAlDiaMesaj);

        // Fullscreen flag plus a transparent background and MATCH_PARENT size make the
        // dialog_alert_mesaj layout fill the whole window with no frame of its own.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setCancelable(false);
        dialog.show();

        // The icon and texts are set after show(), so a null icon throws here while the dialog is
        // already on screen with empty texts.
        int iconResource;
        switch (icon) {
            case "onay":
                iconResource = R.mipmap.icon_512px_renkli_surat_mutlu;
                break;
            case "uyari":
            case "uyarı":
                iconResource = R.mipmap.icon_128px_renkli_uyari;
                break;
            case "bilgi":
                iconResource = R.mipmap.icon_128px_renkli_bilgi;
                break;
            default:
                iconResource = R.mipmap.icon_128px_renkli_fikir;
                break;
        }

        ivIcon.setImageResource(iconResource);
        tvTitle.setText(baslik);
        tvMessage.setText(message);

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * A delay of 0 disables the view with no re-enable; any other value re-enables it after that
     * many milliseconds, e.g. 1500 gives 1.5 seconds.
     */
    public void disableViewTemporarily(final View view, int delay) {
        try {
            if (delay == 0)
                view.setEnabled(false);
            else {
                view.setEnabled(false);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, delay);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike disableViewTemporarily, a delay of 0 still re-enables the button, as soon as the
     * queued runnable runs.
     */
    public void disableButtonTemporarily(final Button button, int delay) {
        try {
            button.setEnabled(false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    button.setEnabled(true);
                }
            }, delay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * time is in seconds and is multiplied to milliseconds, e.g. 30 becomes 30000; values above
     * 2147483 overflow int. The runnable is never removed, so cancel is called even if the request
     * has already finished.
     */
    public void cancelAfter(final StringRequest request, final int time) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (request != null)
                    request.cancel();
            }
        }, time * 1000);
    }

    /**
     * True while the active network is connected or still connecting; no active network or no
     * ConnectivityManager gives false. It does not test whether any server answers; isUrlReachable
     * does that.
     */
    public boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnectedOrConnecting());
        } else
            return false;
    }

    /**
     * An address whose first five characters are https is tried as given, then again with those
     * five replaced by http; any other address is tried once over the http path. A url shorter
     * than five characters throws from substring. Each try blocks on the network, so calling this
     * from the main thread freezes the UI until the connections finish.
     */
    public boolean isUrlReachable(String url) {
        String http = "", https = "";

        // An https address is tried first, then again over plain http
        if (url.substring(0, 5).equalsIgnoreCase("https")) {
            https = url;
            http = "http" + url.substring(5);
        } else
            http = url;

        // An empty https string means the address did not start with https and only the http path
        // applies.
        if (https.equalsIgnoreCase("")) {
            if (isHttpReachable(http))
                return true;
        } else {
            if (isHttpsReachable(https))
                return true;
            else if (isHttpReachable(http))
                return true;
        }

        return false;
    }

    /**
     * Starts from RINGER_MODE_SILENT, so any caught failure reports silent. If assertions are off,
     * a null AudioManager reaches getRingerMode, and the resulting NullPointerException is caught
     * here.
     */
    public int getRingerMode(final Context context) {
        int mode = AudioManager.RINGER_MODE_SILENT;

        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            assert audioManager != null;
            mode = audioManager.getRingerMode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mode;
    }

    /**
     * Built and shown in one chain; it cannot be cancelled, so only the btnKapat button closes it.
     */
    public void showWarningDialog(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(false);

        builder.setIcon(context.getResources().getDrawable(R.mipmap.ic_logo_512px_round));
        builder.setTitle(context.getResources().getString(R.string.uyrUyari));
        builder.setMessage(message);

        builder.setNegativeButton(context.getResources().getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).show();
    }
}
