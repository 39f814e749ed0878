/*
 * Replacement for the toast library's style type that DialogUtil.showToast uses under its
 * obfuscated name com.a.a.d (no registry serves the library). CUSTOM: the caller gives the
 * background colour.
 */
package com.a.a;

public enum d {
    CUSTOM
}
