/*
 * Replacement for the toast library that DialogUtil.showToast calls under its obfuscated name
 * com.a.a.c (no registry serves the library). Written from that caller: the static setters keep
 * the settings of the next toast, and a() shows the message as an android.widget.Toast with the
 * given background colour, length and gravity.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class c {

    private static Context context;
    private static View view;
    private static d style;
    private static int color;
    private static String text = "";
    private static b length;
    private static boolean replace;
    private static a position;
    private static Toast current;

    /**
     * Starts a new toast for this context. view is the toast's own view; null gives a text view.
     */
    public static void a(Context context, View view) {
        c.context = context.getApplicationContext();
        c.view = view;
        style = null;
        text = "";
        length = null;
        replace = false;
        position = null;
    }

    public static void a(d style, int color) {
        c.style = style;
        c.color = color;
    }

    public static void a(String text) {
        c.text = text;
    }

    public static void a(b length) {
        c.length = length;
    }

    /**
     * true: a toast still showing from an earlier call is cancelled when this one is shown.
     */
    public static void a(boolean replace) {
        c.replace = replace;
    }

    public static void a(a position) {
        c.position = position;
    }

    public static void a() {
        float density = context.getResources().getDisplayMetrics().density;
        View toastView = view;

        if (toastView == null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * density);
            textView.setPadding(2 * padding, padding, 2 * padding, padding);
            toastView = textView;
        }

        if (style == d.CUSTOM) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(8 * density);
            toastView.setBackground(background);
        }

        if (replace && current != null)
            current.cancel();

        Toast toast = new Toast(context);
        toast.setView(toastView);
        toast.setDuration(length != null ? length.length : Toast.LENGTH_SHORT);
        if (position != null)
            toast.setGravity(position.gravity, 0, 0);
        toast.show();
        current = toast;
    }
}
