/*
 * Replacement for the toast library's duration type that DialogUtil.showToast uses under its
 * obfuscated name com.a.a.b (no registry serves the library). Only the constant the app uses.
 */
package com.a.a;

import android.widget.Toast;

public enum b {
    LONG(Toast.LENGTH_LONG);

    final int length;

    b(int length) {
        this.length = length;
    }
}
