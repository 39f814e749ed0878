/*
 * Posts the stored ref code to an endpoint named by a string resource and logs the msj text of the
 * reply. start reads the test or live URL pair from preferences and returns when no ref code is
 * stored. It calls sendNotificationCheck only when the URL held in serverUrl is reachable;
 * sendNotificationCheck then builds the POST and queues it on the shared Volley queue.
 */
package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrirex.yarisma.bilginlerdiyari.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationChecker {

    private DialogUtil networkChecker = new DialogUtil();
    private PreferenceHelper preferences = new PreferenceHelper();

    /**
     * Named the other way round from the ranking fragments: serverUrl holds the shUrl value used
     * for the reachability check, and baseUrl holds the mobile URL used as the request prefix.
     */
    private String baseUrl,serverUrl;
    private String refCode;

    private StringRequest notificationRequest;

    Context context;

    public NotificationChecker(Context context) {
        this.context = context;
    }

    private void sendNotificationCheck(){

        String url = baseUrl + context.getResources().getString(R.string.mtdUyeUygulamaKontrol);

        notificationRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);

                    try {
                        // A missing stt key throws here, so the log line below runs only when both
                        // stt and msj are present.
                        json.getInt("stt");
                        String message = json.getString("msj");

                        Log.w("Bilginler Diyarı", "bildirimKontrol : " + message);

                    }catch (JSONException e){ e.printStackTrace(); }

                }catch (JSONException e){ e.printStackTrace(); }

            }
        }, new Response.ErrorListener() {
            // A failed request produces no toast, log or retry.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Only the ref code is posted; it is non-empty because start returns before
                // sending otherwise.
                Map<String, String> map = new HashMap<>();
                map.put("ref", refCode);
                return map;
            }
        };

        RequestManager.getInstance(context).addToRequestQueue(notificationRequest);

    }

    /**
     * Nothing is sent until this is called, since the constructor only stores the context; each
     * call rereads the preferences and may post a new request.
     */
    public void start(){
        if (context.getResources().getString(R.string.ayrUygDrm).equals("test")) {
            serverUrl = preferences.getString(context, context.getResources().getString(R.string.shUrlTest));
            baseUrl = preferences.getString(context, context.getResources().getString(R.string.shUrlTestMobil));
        } else {
            serverUrl = preferences.getString(context, context.getResources().getString(R.string.shUrl));
            baseUrl = preferences.getString(context, context.getResources().getString(R.string.shUrlMobil));
        }

        refCode = preferences.getString(context, context.getResources().getString(R.string.shRefKod));
        if (TextUtils.isEmpty(refCode)) {return;}

        if (networkChecker.isUrlReachable(serverUrl)) {
            sendNotificationCheck();
        }
    }

}
