/*
 * Replacement for the toast library's position type that DialogUtil.showToast uses under its
 * obfuscated name com.a.a.a (no registry serves the library). Only the constant the app uses.
 */
package com.a.a;

import android.view.Gravity;

public enum a {
    CENTER(Gravity.CENTER);

    final int gravity;

    a(int gravity) {
        this.gravity = gravity;
    }
}
