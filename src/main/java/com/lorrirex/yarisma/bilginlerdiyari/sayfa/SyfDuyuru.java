/*
 * Shows the member's announcements in a list fetched from the server. onCreate picks the test or
 * live addresses from preferences and sends members with no stored referral code to login. It then
 * checks the server before calling initRecyclerView and loadSettings, which reads the auth values
 * and starts fetchAnnouncements. The POST response fills the shared announcements list and sets
 * showAd. onBackPressed later uses showAd to choose between SyfReklam and SyfAnasayfa, and a
 * failed status from the server triggers that same back navigation.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.AnnouncementAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Announcement;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyfDuyuru extends AppCompatActivity {



    private Context context=this;
    private DialogUtil utils=new DialogUtil();
    private PreferenceHelper prefs= new PreferenceHelper();
    private RecyclerView recyclerView;
    private AnnouncementAdapter adapter;
    private ProgressDialog progressDialog;
    private StringRequest request;
    private String serverUrl;
    private String baseUrl;

    //auth dtaları
    private String token;
    private String memberNo;
    private String referralCode;
    private String ipAddress;
    /**
     * The empty defaults are replaced in loadSettings, and getParams reads these fields only when
     * Volley builds the request body, after they are set.
     */
    private String appName="";
    private String appVersion="";

    private ArrayList<Announcement> announcements=new ArrayList<>();
    /**
     * Stays false until a parsed response carries rek, so a back press before any reply goes to
     * SyfAnasayfa.
     */
    private boolean showAd=false;

    /**
     * Must run before fetchAnnouncements, because the response callback either sets the adapter on
     * recyclerView or hides it.
     */
    private void initRecyclerView() {

        recyclerView = findViewById(R.id.rvDuyuruList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
    }

    /**
     * referralCode is loaded earlier in onCreate, so all six POST values are set by the time the
     * request starts.
     */
    private void loadSettings(){

        token=prefs.getString(context,getString(R.string.shChzToken));
        ipAddress=prefs.getString(context,getString(R.string.shIpAdres));
        memberNo=prefs.getString(context,getString(R.string.shAktifUyeNo));
        appName=getString(R.string.app_name);
        appVersion="2.0";
        fetchAnnouncements();
    }


    private void fetchAnnouncements() {

        progressDialog=utils.createProgressDialog(context,getString(R.string.msjBilgiGetiriliyor));
        progressDialog.show();

        String url = baseUrl + getString(R.string.mtdUyeDuyuru);
        // Clearing first keeps a repeated fetch from appending duplicates to the list the adapter
        // shows.
        if (announcements!=null && announcements.size()>0) announcements.clear();

        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObject = new JSONObject(response);

                    try {
                        String serverMsg;
                        int sts = jObject.getInt("stt");
                        // showAd is set before the status check, so the back navigation on a
                        // failed status already uses the server's rek value. A missing rek or stt
                        // throws here, and the list is skipped.
                        showAd=jObject.getBoolean("rek");

                        if (sts == 1) {

                            JSONArray msgArray = jObject.getJSONArray("data");

                            String baslik="";
                            String baslangic="";
                            String aciklama="";

                            // Each data element becomes one Announcement, so three elements give
                            // three rows. A missing key in any element throws, which leaves the
                            // earlier items in the list with no adapter set.
                            for (int i = 0; i < msgArray.length(); i++) {

                                baslik=msgArray.getJSONObject(i).getString("duyBaslik");
                                baslangic=msgArray.getJSONObject(i).getString("DuyZamanBasla");
                                aciklama=msgArray.getJSONObject(i).getString("duyAciklama");
                                announcements.add(new Announcement(baslik,baslangic,aciklama));
                            }
                            // An empty data array leaves the list empty and hides the RecyclerView
                            // instead of attaching an adapter with no rows.
                            if (announcements!=null && announcements.size()>0){
                                adapter = new AnnouncementAdapter(context, announcements);
                                recyclerView.setAdapter(adapter);

                            }else{
                                recyclerView.setVisibility(View.GONE);
                            }

                        }else{

                            // Any status other than 1 shows the server's msj text and leaves the
                            // screen through onBackPressed.
                            serverMsg = jObject.getString("msj");
                            utils.showToast(context,serverMsg, Toast.LENGTH_SHORT);

                            onBackPressed();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }






                // This runs after both catch blocks, so the dialog closes even when the reply is
                // not valid JSON.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server error the user stays on this screen with an empty list,
                // and no navigation happens.
                utils.showToast(context,getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("ip",ipAddress);
                params.put("tkn",token);
                params.put("ref",referralCode);
                params.put("uyg",appName);
                params.put("ver",appVersion);
                params.put("uno",memberNo);

                return params;
            }
        };

        utils.showTimeoutAlert(context,progressDialog,request);
        RequestManager.getInstance(context).addToRequestQueue(request);

    }



    @Override
    public void onBackPressed() {

        Intent intent;

        // The new screen is started before this one finishes, which puts SyfReklam or SyfAnasayfa
        // in its place.
        if (showAd){ //reklam açılacaksa
            intent = new Intent(context, SyfReklam.class);
        }
        else{
            intent = new Intent(context, SyfAnasayfa.class);
        }

        startActivity(intent);

        super.onBackPressed();
        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_duyuru);

        // The same ayrUygDrm value selects the test or live preference keys for both addresses.
        // serverUrl is used only for the reachability check, while baseUrl prefixes the request
        // path.
        if (getString(R.string.ayrUygDrm).equals("test"))
            serverUrl= prefs.getString(context,getString(R.string.shUrlTest));
        else
            serverUrl=prefs.getString(context,getString(R.string.shUrl));


        if (getString(R.string.ayrUygDrm).equals("test"))
            baseUrl=prefs.getString(context,getString(R.string.shUrlTestMobil));
        else
            baseUrl=prefs.getString(context,getString(R.string.shUrlMobil));

        Log.w("BilginlerDiyarı", "onCreate: Duyuru" );

        referralCode = prefs.getString(context,getString(R.string.shRefKod));

        // TextUtils.isEmpty is true for both null and "", so a member with no stored referral code
        // is sent to login and this screen closes.
        if (TextUtils.isEmpty(referralCode)){
            Intent intent = new Intent(this, SyfUyeGiris.class);
            startActivity(intent);
            finish();
        }else {

            // Only a reachable server sets up the list and starts loading. Otherwise a
            // non-cancelable dialog closes the screen when its button is pressed.
            if (utils.isUrlReachable(serverUrl)) {

                initRecyclerView();
                loadSettings();


            }else{

                dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(getString(R.string.btnUyari));
                dialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali))
                        .setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                               dialog.dismiss();
                                finish();

                            }
                        }).show();
            }
        }






    }



    /**
     * Assigned only in the unreachable-server branch of onCreate.
     */
    private AlertDialog.Builder dialogBuilder;
}
