/*
 * Runs the app's start screen. In onCreate it starts a lookup of the device's IP address and waits
 * 4 seconds, then checks for a network, for a test page under the app server URL and for the three
 * network permissions. If all pass, it requests a Firebase instance token and posts to the server
 * for link and ad settings. The saved settings and the IP address are stored through
 * PreferenceHelper before SyfUyeSecim is opened and this activity finishes. Both requests go
 * through the shared RequestManager queue, and their callbacks meet only in the ipAddress and
 * loaded fields. Each failure shows a dialog that closes the activity or starts it again.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyfGiris extends AppCompatActivity {

    /**
     * request holds the settings POST and ipRequest holds the IP lookup; each call of the matching
     * method replaces the field with a new request.
     */
    private StringRequest request,ipRequest;
    /**
     * The initializer runs when the activity is constructed, so this always refers to the
     * activity; the anonymous listeners use it because this inside them would be the listener.
     */
    private Context context = this;
    private ProgressDialog progressDialog;

    private PreferenceHelper prefs = new PreferenceHelper();
    private DialogUtil dialogHelper = new DialogUtil();

    private TextView copyrightView;
    private TextView versionView;

    private AlertDialog.Builder permissionDialog;
    private AlertDialog.Builder serverDialog;
    private AlertDialog.Builder internetDialog;

    /**
     * Starts as "", becomes the literal "ip bulunamadı." as soon as fetchIpAddress runs, and is
     * replaced by the lookup's "query" field on success; loadSettings treats both "" and that
     * literal as no address yet.
     */
    private String ipAddress = "";
    /**
     * Set to true only when all four URLs were non-empty and were saved; no code in this class
     * sets it back to false, and onRestart reads it to decide whether to reload.
     */
    private boolean loaded;

    /**
     * The token is saved whenever the task succeeds, independently of the settings. loadSettings
     * is called right away, not from the listener, so the settings request does not wait for the
     * token. Because the listener is tied to this activity, it is not called once the activity has
     * stopped.
     */
    private void fetchToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                String token = instanceIdResult.getToken();
                prefs.setString(context, getResources().getString(R.string.shChzToken), token);
                 Log.w("BilginlerDiyari", "Tkn kaydedildi");
            }
        });

        loadSettings();
    }



    /**
     * Shows a progress dialog, posts the app's id and ref, and handles the response in the
     * listeners below, which also dismiss the dialog. The returned value is the loaded field as it
     * stands when the request is queued, before any response has arrived; the caller in this class
     * ignores it.
     */
    private boolean loadSettings() {
        progressDialog = dialogHelper.createProgressDialog(context,getString(R.string.msjBilgiGetiriliyor));
        progressDialog.show();


        // The endpoint is the mobile base URL resource with the method resource appended directly,
        // so any separator must already be in one of the two strings.
        String url = getString(R.string.ayrUygUrlSncMbl) + getString(R.string.mtdBilgi);

        request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            try {

                                // Only stt == 1 counts as success; any other value shows the
                                // server's own msj text. If stt or msj is missing, getInt or
                                // getString throws and the inner catch shows the generic message.
                                if (jsonObject.getInt("stt") == 1) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONObject jLink = data.getJSONObject("link");
                                    JSONObject jReklam = data.getJSONObject("reklam");

                                    // getString throws when a key is absent. An empty value passes
                                    // here and is caught by the emptiness check below instead.
                                    String url = jLink.getString("url");
                                    String urlM = jLink.getString("urlMobil");
                                    String urlTest = jLink.getString("urlTest");
                                    String urlTestM = jLink.getString("urlTestMobil");

                                    // The ad codes are read before the URL check. If any ad array
                                    // is empty or any key is missing, a JSONException is thrown
                                    // here, nothing is saved, and the not-received message is
                                    // shown.
                                    String RBan = jReklam.getJSONArray("banner").getJSONObject(0).getString("kod");
                                    String RUyBan = jReklam.getJSONArray("banner").getJSONObject(0).getString("uyKod");

                                    String RGec = jReklam.getJSONArray("gecis").getJSONObject(0).getString("kod");

                                    String ROdu = jReklam.getJSONArray("odul").getJSONObject(0).getString("kod");
                                    String ROduP = jReklam.getJSONArray("odul").getJSONObject(0).getString("puan");

                                    // All four URLs must be non-empty. If any is empty, none of
                                    // the values is saved, not even the ad codes, loaded keeps its
                                    // earlier value, and the server-closed message is shown.
                                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(urlM) && !TextUtils.isEmpty(urlTest) && !TextUtils.isEmpty(urlTestM)) {
                                        prefs.setString(context, getString(R.string.shUrl), url);
                                        prefs.setString(context, getString(R.string.shUrlMobil), urlM);
                                        prefs.setString(context, getString(R.string.shUrlTest), urlTest);
                                        prefs.setString(context, getString(R.string.shUrlTestMobil), urlTestM);

                                        prefs.setString(context, getString(R.string.shRBan), RBan);

                                        prefs.setString(context, getString(R.string.shRGec), RGec);

                                        prefs.setString(context, getString(R.string.shROdu), ROdu);
                                        prefs.setString(context, getString(R.string.shROduP), ROduP);
                                        // The banner's uyKod is stored under the shRKod key, so
                                        // readers of the member banner code must use that key.
                                        prefs.setString(context, getString(R.string.shRKod), RUyBan);
                                        loaded = true;

                                        Log.w("BilginlerDiyari", "url kaydedildi : " + url);

                                        // If the lookup from onCreate has already returned an
                                        // address, it is saved and the next screen opens at once.
                                        if (!ipAddress.equals("ip bulunamadı.") && !ipAddress.equals("")) {
                                            prefs.setString(context, getString(R.string.shIpAdres), ipAddress);
                                            startActivity(new Intent(context, SyfUyeSecim.class));
                                            finish();
                                        } else {
                                            // fetchIpAddress resets ipAddress to the not-found
                                            // literal before it queues the lookup, so the delayed
                                            // task saves whatever the field holds 6 seconds later.
                                            // For example, if the lookup answers after 2 seconds,
                                            // the real address is saved; if it errors or is still
                                            // pending, the literal is saved.
                                            fetchIpAddress();
                                            Log.w("BilginlerDiyarı", "onResponse: Ip Bilgi alınamadı. Tekrar Alınıyor... ");

                                            // Give the repeated IP lookup time to finish before moving on
                                            Handler handler =new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    prefs.setString(context, getString(R.string.shIpAdres), ipAddress);
                                                    startActivity(new Intent(context, SyfUyeSecim.class));
                                                    finish();

                                                }
                                            }, 6000);
                                        }
                                        // In the delayed branch this logs the not-found literal,
                                        // because the new lookup has not answered yet.
                                        Log.w("BilginlerDiyarı", "onResponse: Ip Bilgi -> " + ipAddress);

                                    } else {
                                        dialogHelper.showAlertDialog(context, getString(R.string.uyrUyari), getString(R.string.msjSunucuKapali), "uyari");

                                    }
                                } else {
                                    String msj = jsonObject.getString("msj");
                                    dialogHelper.showAlertDialog(context, getString(R.string.uyrUyari), msj, "uyari");

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialogHelper.showAlertDialog(context, getString(R.string.uyrUyari), getString(R.string.msjBilgiAlinamadi), "uyari");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogHelper.showAlertDialog(context, getString(R.string.uyrUyari), getString(R.string.msjBilgiAlinamadi), "uyari");
                        }
                        // Runs after success and after both JSON failures, so the progress dialog
                        // is dismissed whichever branch was taken.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network or HTTP error shows only a toast and does not retry. loaded
                        // stays false, so returning to the activity through onRestart loads the
                        // settings again.
                        dialogHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Sent as form fields of the POST body: a fixed "Mobil" type plus the app id and
                // ref from string resources.
                Map<String, String> params = new HashMap<>();
                params.put("tur", "Mobil");
                params.put("id", getString(R.string.ayrUygID));
                params.put("ref", getString(R.string.ayrUygRef));
                return params;
            }
        };
        dialogHelper.showTimeoutAlert(context,progressDialog, request);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return loaded;
    }

    /**
     * Finishing and then starting the activity's own intent creates a new instance, which runs
     * onCreate again with the IP lookup, the 4-second delay and every check.
     */
    private void restartActivity() {
        finish();
        startActivity(getIntent());
    }

    /**
     * Returns true only when INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE are all granted;
     * the list of missing permissions is built, but only whether it is empty is used.
     */
    private boolean hasNetworkPermissions() {
        int selectedPermissionInternetPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int selectedPermissionAccessNetworkStateResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int selectedPermissionAccessWifiStateResult = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_WIFI_STATE);

        List<String> missingPermissions = new ArrayList<>();

        if (selectedPermissionInternetPermissionResult != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.INTERNET);
        }

        if (selectedPermissionAccessNetworkStateResult != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (selectedPermissionAccessWifiStateResult != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (!missingPermissions.isEmpty()) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs the same three checks and asks only for the permissions that are missing, with request
     * code 1905. It returns true whether or not a request was made, and it does not wait for the
     * user's answer.
     */
    private boolean requestNetworkPermissions() {
        int selectedPermissionInternetPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int selectedPermissionAccessNetworkStateResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int selectedPermissionAccessWifiStateResult = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_WIFI_STATE);

        List<String> missingPermissions = new ArrayList<>();

        if (selectedPermissionInternetPermissionResult != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.INTERNET);
        }

        if (selectedPermissionAccessNetworkStateResult != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (selectedPermissionAccessWifiStateResult != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    1905);
        }
        return true;
    }

    /**
     * Setting the not-found literal first means a pending or failed lookup reads as missing in
     * loadSettings. The request is a POST with a single placeholder field, and its callbacks only
     * ever write ipAddress.
     */
    private void fetchIpAddress() {
         ipAddress = "ip bulunamadı.";
        ipRequest = new StringRequest(Request.Method.POST, "http://www.ip-api.com/json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            try {

                                // The address is taken only when the response has a non-empty "as"
                                // field. If "as" or "query" is missing, the exception leaves the
                                // not-found literal in place.
                                if (jsonObject.getString("as").length() > 0) {

                                    ipAddress = jsonObject.getString("query");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Puts the not-found literal back on error, matching the value set before
                        // the request was queued.
                        ipAddress = "ip bulunamadı.";
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("a", "a");
                return params;
            }
        };

        RequestManager.getInstance(context).addToRequestQueue(ipRequest);

    }

    /**
     * Only calls the default handler. The dialogs below call it right after finish(), which has
     * already started closing the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // Window features must be requested before setContentView, so these two calls have to
         // stay above it.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_syf_giris);

        Log.w("BilginlerDiyarı","onCreate: Giriş");


        // Started before the delay so the lookup has the 4 seconds plus the settings round trip to
        // finish before loadSettings reads ipAddress.
        fetchIpAddress();


         copyrightView =   findViewById(R.id.tvGrsCopy);
         versionView = findViewById(R.id.tvGrsVersiyon);

        String copyright = "Copyright © 2019 " + getString(R.string.designer);

         versionView.setText(" v2.0");

        copyrightView.setText(copyright);



        // The checks run on the main thread after 4 seconds, which keeps the start screen visible
        // for at least that long even on a fast connection.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogHelper.isNetworkAvailable(context)) {

                    // Reachability is tested against a fixed page under the non-mobile base URL,
                    // not against the settings endpoint that loadSettings uses.
                    String konum = getString(R.string.ayrUygUrlSnc) + "test/baglanti.html";

                    if (dialogHelper.isUrlReachable(konum)) {

                        if (hasNetworkPermissions()) {

                            // fetchToken also starts loadSettings, so the settings are loaded only
                            // on this path, after all three checks have passed.
                            fetchToken();
                        } else {

                            // The dialog cannot be dismissed by tapping outside it. Close finishes
                            // the activity, and OK asks for the missing permissions and then
                            // restarts.
                            permissionDialog = new AlertDialog.Builder(context);
                            permissionDialog.setCancelable(false).setIcon(R.mipmap.ic_logo_512px_round);
                            permissionDialog.setTitle(getString(R.string.uyrUyari));
                            permissionDialog.setMessage(getResources().getString(R.string.msjIzinYok));
                            permissionDialog
                                    .setNegativeButton(getString(R.string.btnKapat),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                    finish();
                                                    onBackPressed();
                                                }
                                            })
                                    .setPositiveButton(getString(R.string.btnTamam),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    requestNetworkPermissions();
                                                    dialog.dismiss();
                                                    // The restart happens right after the permission
                                                    // request is shown, so the new instance checks the
                                                    // permissions again and shows this dialog again if
                                                    // they are still missing.
                                                    restartActivity();
                                                }
                                            }).show();
                        }
                    } else {

                        // When the test page cannot be reached, the only button closes the
                        // activity; there is no retry from this dialog.
                        serverDialog = new AlertDialog.Builder(context);
                        serverDialog.setCancelable(false);
                        serverDialog.setTitle(getString(R.string.btnUyari));
                        serverDialog.setMessage(getResources().getString(R.string.msjSunucuKapali));
                        serverDialog
                                .setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                        onBackPressed();
                                    }
                                }).show();
                    }
                } else {

                    // Without a network, OK restarts the activity to run every check again, and
                    // Close finishes it.
                    internetDialog = new AlertDialog.Builder(context);
                    internetDialog.setCancelable(false);
                    internetDialog.setTitle(getString(R.string.btnUyari));
                    internetDialog.setMessage(getResources().getString(R.string.msjInternetYok));
                    internetDialog
                            .setNegativeButton(getResources().getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    finish();
                                    onBackPressed();
                                }
                            })
                            .setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    restartActivity();
                                }
                            }).show();
                }
            }
        }, 4000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
         // Coming back to this activity requests the token again, which also reloads the settings,
         // only after a settings load has ended without saving them. While the start delay or a
         // load is still pending, that one goes on.
         if (progressDialog != null && !progressDialog.isShowing() && !loaded)
             fetchToken();
    }
}
