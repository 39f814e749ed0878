/*
 * Fetches the prize ranking from the server and lists each returned row. onCreateView inflates its
 * layout and calls init. init chooses the test or live URLs from a string resource, sends "kapat"
 * to the host and returns when no ref code is stored, and otherwise checks that the base URL is
 * reachable. If it is, the list is prepared, the user fields are loaded from preferences and a
 * POST is queued, whose callbacks fill contests, attach a PrizeRankAdapter and close the progress
 * dialog. If it is not, a non-cancelable alert sends "kapat" to the host.
 */
package com.lorrirex.yarisma.bilginlerdiyari.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.PrizeRankAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.ContestItem;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the prize ranking list; the Context is the host it is attached to and is used for
 * dialogs, preferences and the adapter.
 */
@SuppressLint("ValidFragment")
public class PrizeRankingFragment extends Fragment {

    /**
     * Provides the progress, warning, toast and timeout dialogs and the reachability check used by
     * init.
     */
    private DialogUtil dialogHelper = new DialogUtil();
    /**
     * Reads URLs, ref code and user fields from preferences; a missing key yields an empty string
     * rather than null.
     */
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Assigned in init from getActivity(), so a host that does not implement ResponseHandler makes
     * the cast throw ClassCastException.
     */
    private ResponseHandler hostActivity;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Replaced on every loadRanking call and closed by whichever callback Volley invokes.
     */
    private ProgressDialog progressDialog;
    private StringRequest rankingRequest;

    /**
     * Holds the rows of the latest response; emptied before each request and passed to a newly
     * built adapter.
     */
    private ArrayList<ContestItem> contests = new ArrayList<>();
    /**
     * Null until setupRecyclerView runs, which requires a stored ref code and a reachable base
     * URL.
     */
    private RecyclerView recyclerView;
    /**
     * Given by the one-argument constructor or by onAttach, which overwrites it with the attaching
     * context before onCreateView.
     */
    private Context context;

    /**
     * serverUrl prefixes the prize ranking endpoint; baseUrl serves only the reachability check in
     * init.
     */
    private String baseUrl, serverUrl, refCode;
    /**
     * Loaded by loadUserData and posted by getParams; each is an empty string when its preference
     * is unset.
     */
    private String token,ip,userNo,userLevel;
    private PrizeRankAdapter adapter;

    @SuppressLint("ValidFragment")
    public PrizeRankingFragment(Context context) {
        this.context = context;
    }

    /**
     * Needed when the framework recreates the fragment; context is then first assigned in
     * onAttach.
     */
    public PrizeRankingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    //#################################################### Custom Methods for Request Send & Response Get & UI Edit
    private void loadRanking() {
        // Removes rows from a previous load so that calling this again does not duplicate them.
        if (contests != null && contests.size() > 0) {
            contests.clear();
        }

        // Displayed before the request is queued; every callback path ends by dismissing it.
        progressDialog = dialogHelper.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        progressDialog.show();

        // The prize endpoint path is a string resource appended to the chosen mobile server URL.
        String url = serverUrl + getString(R.string.mtdYarismaBasariSiraOdullu);

        rankingRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON object throws here and is caught by the outer
                    // handler, after which the dismiss still runs.
                    JSONObject json = new JSONObject(response);

                    try {
                        // Success is stt equal to 1 only; any other value shows msj as a warning,
                        // and the cleared list is then hidden.
                        if (json.getInt("stt") == 1) {

                            JSONArray array = json.getJSONArray("data");

                            // Every element must carry all fourteen keys; a missing key throws
                            // JSONException, abandoning the loop and the list update while earlier
                            // rows stay in contests.
                            for (int i=0; i<array.length(); i++)
                            {
                                String basTur = array.getJSONObject(i).getString("basTur");
                                String bolAdi = array.getJSONObject(i).getString("bolAdi");
                                String yar1Adi = array.getJSONObject(i).getString("yar1Adi");
                                String yar1Sehir = array.getJSONObject(i).getString("yar1Sehir");
                                String yar1Ilce = array.getJSONObject(i).getString("yar1Ilce");
                                String yar1Resim = array.getJSONObject(i).getString("yar1Resim");
                                String yar2Adi = array.getJSONObject(i).getString("yar2Adi");
                                String yar2Sehir = array.getJSONObject(i).getString("yar2Sehir");
                                String yar2Ilce = array.getJSONObject(i).getString("yar2Ilce");
                                String yar2Resim = array.getJSONObject(i).getString("yar2Resim");
                                String yar3Adi = array.getJSONObject(i).getString("yar3Adi");
                                String yar3Sehir = array.getJSONObject(i).getString("yar3Sehir");
                                String yar3Ilce = array.getJSONObject(i).getString("yar3Ilce");
                                String yar3Resim = array.getJSONObject(i).getString("yar3Resim");

                                // The ContestItem arguments are basTur, bolAdi, then the Adi,
                                // Sehir, Ilce and Resim values for yar1, yar2 and yar3 in that
                                // order.
                                contests.add(new ContestItem(basTur, bolAdi, yar1Adi, yar1Sehir, yar1Ilce, yar1Resim, yar2Adi, yar2Sehir, yar2Ilce, yar2Resim, yar3Adi, yar3Sehir, yar3Ilce, yar3Resim));
                            }

                        } else {
                            String message = json.getString("msj");
                            dialogHelper.showWarningDialog(context, message);
                        }

                        // Each successful response gets a new adapter; an empty result, for
                        // example stt 0 or an empty data array, sets the list to GONE.
                        if (contests != null && contests.size() > 0) {
                            adapter = new PrizeRankAdapter(context, contests);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) { e.printStackTrace(); }

                // Placed after both try blocks, so it runs even when a JSONException was caught.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any Volley failure, for instance no connection or a timeout, shows a short toast
                // and closes the progress dialog.
                dialogHelper.showToast(context, context.getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the POST body, so the fields' values at send
                // time are sent; all five keys are always included.
                Map<String, String> map = new HashMap<>();
                map.put("ip", ip);
                map.put("tkn", token);
                map.put("ref", refCode);
                map.put("uno", userNo);
                map.put("sev", userLevel);
                return map;
            }
        };
        dialogHelper.showTimeoutAlert(context, progressDialog, rankingRequest);
        // Added to the one shared Volley queue; the response or error callback later runs on the
        // main thread.
        RequestManager.getInstance(context).addToRequestQueue(rankingRequest);
    }
    //##################################################################################################### END REGION

    //#################################################### Initializer Methods
    private void init(View view) {
        // The host activity is only available once the fragment is attached
        hostActivity = (ResponseHandler) getActivity();

        // A string resource sets the build mode: "test" picks the test URL pair, and any other
        // value picks the live pair.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = preferences.getString(context, getString(R.string.shUrlTest));
            serverUrl = preferences.getString(context, getString(R.string.shUrlTestMobil));
        } else {
            baseUrl = preferences.getString(context, getString(R.string.shUrl));
            serverUrl = preferences.getString(context, getString(R.string.shUrlMobil));
        }

        Log.w("BilginlerDiyarı", "onCreate: Anasayfa fragment ödüllü");

        // With no stored ref code the host is sent "kapat" and init returns before any list setup
        // or request, so recyclerView remains null.
        refCode = preferences.getString(context, getString(R.string.shRefKod));
        if (TextUtils.isEmpty(refCode)) {
            hostActivity.onResponse("kapat", null);
            return;
        }

        // setupRecyclerView has to come before loadUserData, since loadUserData sends the request
        // whose callback uses recyclerView.
        if (dialogHelper.isUrlReachable(baseUrl)) {
            setupRecyclerView(view);
            loadUserData(view);
        } else {
            // Back presses and outside taps do not close this alert; its single button dismisses
            // it and sends "kapat" to the host.
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(getString(R.string.btnUyari));
            dialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
            dialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hostActivity.onResponse("kapat", null);
                }
            }).show();
        }
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvFrgOdulBasList);
        // A vertical LinearLayoutManager, the default orientation, shows one prize ranking row per
        // line.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that adapter changes never resize the RecyclerView itself, which lets it skip
        // some layout passes.
        recyclerView.setHasFixedSize(true);
    }

    private void loadUserData(View view) {
        // These four values are reread for every load, so updated preferences reach the next
        // request.
        token = preferences.getString(context, getString(R.string.shChzToken));
        ip = preferences.getString(context, getString(R.string.shIpAdres));
        userNo = preferences.getString(context, getString(R.string.shAktifUyeNo));
        userLevel = preferences.getString(context, getString(R.string.shAktifUyeSeviyeNo));

        loadRanking();
    }

    //############################################################# Control Life Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain rvFrgOdulBasList for setupRecyclerView to find.
        View view = inflater.inflate(R.layout.fragment_anasayfa_odullu, container, false);
        // init runs before the view is returned, so the dialogs and the network request begin
        // while the view is being created.
        init(view);
        return view;
    }
    //######################################################################################### END REGION


}
