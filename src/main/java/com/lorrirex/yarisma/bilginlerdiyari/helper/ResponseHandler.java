package com.lorrirex.yarisma.bilginlerdiyari.helper;

import java.util.HashMap;

/**
 * Callback for a raw server response together with a map of string values.
 */
public interface ResponseHandler {
    void onResponse(String response, HashMap<String, String> data);
}
