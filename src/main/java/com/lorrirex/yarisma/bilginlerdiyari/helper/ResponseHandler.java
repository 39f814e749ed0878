package com.lorrirex.yarisma.bilginlerdiyari.helper;

import java.util.HashMap;

/**
 * Callback from a fragment to its host activity: an event name (e.g. "kapat", "cikis") with optional string values.
 */
public interface ResponseHandler {
    void onResponse(String event, HashMap<String, String> data);
}
