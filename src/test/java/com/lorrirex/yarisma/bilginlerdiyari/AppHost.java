/*
 * Drives the app under Robolectric: boot starts ContestServer and grants permissions, launch
 * builds and resumes activities, and next and follow move to the activity a screen started. All
 * waiting goes through runUntil, which steps the main looper's clock in 50 ms slices. The text,
 * toast and dialog helpers read results once the looper has run. The static server field is set by
 * boot and cleared by shutdown, so the two go in pairs.
 */
package com.lorrirex.yarisma.bilginlerdiyari;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfGiris;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfUyeSecim;

import standin.ContestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part for the tests and the start command: it grants the permissions the manifest
 * declares, as the installer does, launches activities, follows the ones they start and runs the
 * main looper while the app's requests go to the stand-in contest server.
 */
public class AppHost {

    /**
     * Set by boot and cleared by shutdown, so it is null between runs.
     */
    public static ContestServer server;

    private static final PreferenceHelper PREFS = new PreferenceHelper();

    /** Starts a freshly seeded stand-in server and grants the app its normal permissions. */
    public static void boot() {
        server = ContestServer.start();
        grantPermissions();
    }

    /** Grants the manifest's normal permissions and lets the media framework play the app's sounds. */
    public static void grantPermissions() {
        // Every media source is described as 200 ms long with no preparation delay, so the app's
        // sound calls get a player that finishes after 200 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE);
    }

    public static void shutdown() {
        if (server != null) ContestServer.stop();
        server = null;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible before
        // returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the activity that the given one started last, or returns null when it started none. */
    public static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed at most once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the given activity starts another one, launches that one and
     * checks that it is of the expected type.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // peek leaves the intent in place for follow to take; 20000 ms of app time allows 401
        // checks, 50 ms apart.
        if (!runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 20000)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Activity next = follow(from);
        if (!expected.isInstance(next)) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next.getClass().getSimpleName());
        }
        return expected.cast(next);
    }

    /** Starts the server and the app at its launcher activity and goes on to the member list. */
    public static SyfUyeSecim startApp() {
        boot();
        // SyfGiris must start SyfUyeSecim within 20 s of app time, or next throws.
        return next(launch(SyfGiris.class), SyfUyeSecim.class);
    }

    /** Runs the main looper, letting its clock go on, until the condition holds or maxMillis of app time pass. */
    public static boolean runUntil(Callable<Boolean> condition, long maxMillis) {
        // For example, maxMillis 20000 gives t = 0, 50, …, 20000: 401 checks and at most 20050 ms
        // of looper time.
        for (long t = 0; t <= maxMillis; t += 50) {
            try {
                if (condition.call()) return true;
                // idleFor moves the looper's clock and runs whatever becomes due, so posted delays
                // and timeouts fire without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                // The 5 ms real pause gives other threads time to hand their results to the
                // looper; over 401 rounds that adds up to about 2 s of real time.
                Thread.sleep(5);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Runs the main looper for the given app time. */
    public static void run(long millis) {
        // The condition never holds, so the loop runs to the end: run(100) idles three 50 ms
        // slices, 150 ms in all.
        runUntil(() -> false, millis);
    }

    /** Stores a preference of the app under the key a string resource names. */
    public static void pref(int key, String value) {
        // The resource id is first turned into its text, and that text is the stored key.
        PREFS.setString(context(), context().getString(key), value);
    }

    /** Reads a preference of the app under the key a string resource names. */
    public static String pref(int key) {
        return PREFS.getString(context(), context().getString(key));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The row at a position of a recycler once the app has filled it, laid out on a 480-pixel-wide screen. */
    public static View row(RecyclerView list, int position) {
        // The adapter may be set or filled only later, so this waits up to 10000 ms of app time
        // until it holds more than position rows.
        if (!runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, 10000)) {
            throw new AssertionError("the list has no row " + position);
        }
        // Measuring and laying out here makes RecyclerView create holders at once; only rows
        // within the 4000-pixel height get one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Lets the app's 60-second timeout alert come up over a request to a server that never answers,
     * closes it, and waits past the 7.5 s after which the app gives up on such a server; returns the
     * latest toast.
     */
    public static String toastAfterClosingTheTimeoutAlert() throws InterruptedException {
        // Advancing the looper by 60 s brings the app's timeout alert due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This is a real-time wait, since idleFor does not advance work on other threads; 9000 ms
        // leaves 1.5 s beyond 7.5 s.
        Thread.sleep(9000);
        // Lets the looper run what those threads posted, such as the toast.
        run(100);
        return toast();
    }

    /** The text of the latest toast; the app's toasts (DialogUtil.showToast) are custom views. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // With no toast shown the result is empty; the cast expects the toast's view itself to be
        // a TextView.
        return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
    }

    /** Runs the action and returns the text of the app's message dialog (DialogUtil) that follows it. */
    public static String alertAfter(Runnable action) {
        // The scan starts at this count, so dialogs shown before the action are skipped.
        int shown = ShadowDialog.getShownDialogs().size();
        String[] text = {null};
        action.run();
        runUntil(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = shown; i < dialogs.size(); i++) {
                // Dialogs without the message view give null here and are passed over; when
                // several qualify, the last one's text wins.
                TextView message = dialogs.get(i).findViewById(R.id.tvAlDiaMesaj);
                if (message != null) text[0] = message.getText().toString();
            }
            return text[0] != null;
        }, 10000);
        return text[0];
    }

    /** Draws the activity's window into a PNG file (needs Robolectric's native graphics). */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // An activity that has not been laid out has width and height 0, so 480 by 800 is used
        // instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
