/*
 * Pairs two strings, readable only within this package because neither field has an accessor.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

public class TextPair {

    String first;
    String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }




}
