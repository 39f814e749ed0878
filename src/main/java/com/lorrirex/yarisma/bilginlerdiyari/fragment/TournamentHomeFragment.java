/*
 * Shows a ranking list built from the server's tournament success-order data. onCreateView
 * inflates the layout and calls setupViews, which chooses the test or live server and closes the
 * host when no reference code is stored. If the server is reachable it sets up the RecyclerView,
 * reads the stored credentials and then loads the ranking. The response turns each array element
 * into a ContestItem kept in the shared items list, and that list is handed to a new
 * TournamentRankAdapter whenever it is non-empty.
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.TournamentRankAdapter;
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

@SuppressLint("ValidFragment")
public class TournamentHomeFragment extends Fragment {

    private DialogUtil dialogHelper = new DialogUtil();
    private PreferenceHelper preferences = new PreferenceHelper();
    private StringRequest request;
    private String serverUrl, mobileUrl, refCode, userNo, level, token, ipAddress;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;
    private TournamentRankAdapter adapter;
    private Context context;
    private RecyclerView recyclerView;
    private ResponseHandler navigationListener;
    /**
     * Holds the rows from the latest response; it is cleared at the start of each load and passed
     * to the adapter.
     */
    private ArrayList<ContestItem> items = new ArrayList<>();

    @SuppressLint("ValidFragment")
    public TournamentHomeFragment(Context context) {
        this.context = context;
    }

    public TournamentHomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overrides the constructor's Context, so requests, dialogs and preference reads use the
        // attached host.
        this.context = context;
    }

    /**
     * Clears the previous rows, shows a progress dialog and POSTs the member's credentials to the
     * ranking endpoint. The reply rebuilds the list, and the RecyclerView is shown only when at
     * least one row was parsed.
     */
    private void loadTournamentRanking() {
        if (items != null) {
            // Clearing first keeps a repeated load from adding the new rows after the old ones.
            if (items.size() > 0)
                items.clear();
        }

        progressDialog = dialogHelper.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        progressDialog.show();

        // The ranking path resource is appended to the stored mobile base address with nothing in
        // between.
        String newUrl = mobileUrl + getString(R.string.mtdYarismaBasariSiraTurnuva);

        request = new StringRequest(Request.Method.POST, newUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        int status = jsonObject.getInt("stt");
                        // Only status 1 adds rows; otherwise the "msj" text is shown in a warning
                        // and the list, already cleared, stays empty.
                        if (status == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each element needs basTur, bolAdi and the three numbered groups
                            // yar1, yar2 and yar3, each with Adi, Sehir, Ilce and Resim keys; the
                            // fourteen strings go to ContestItem in that order.
                            for (int i=0; i<jsonArray.length();i++) {
                                String bastur = jsonArray.getJSONObject(i).getString("basTur");
                                String bolad = jsonArray.getJSONObject(i).getString("bolAdi");
                                String yarad1 = jsonArray.getJSONObject(i).getString("yar1Adi");
                                String yarshr1 = jsonArray.getJSONObject(i).getString("yar1Sehir");
                                String yarilc1 = jsonArray.getJSONObject(i).getString("yar1Ilce");
                                String yarres1 = jsonArray.getJSONObject(i).getString("yar1Resim");

                                String yarad2 = jsonArray.getJSONObject(i).getString("yar2Adi");
                                String yarshr2 = jsonArray.getJSONObject(i).getString("yar2Sehir");
                                String yarilc2 = jsonArray.getJSONObject(i).getString("yar2Ilce");
                                String yarres2 = jsonArray.getJSONObject(i).getString("yar2Resim");

                                String yarad3 = jsonArray.getJSONObject(i).getString("yar3Adi");
                                String yarshr3 = jsonArray.getJSONObject(i).getString("yar3Sehir");
                                String yarilc3 = jsonArray.getJSONObject(i).getString("yar3Ilce");
                                String yarres3 = jsonArray.getJSONObject(i).getString("yar3Resim");
                                // If a later element lacks a key, the JSONException jumps past the
                                // visibility step, so rows already added stay in items but no new
                                // adapter is set.
                                items.add(new ContestItem(bastur, bolad, yarad1, yarshr1, yarilc1, yarres1, yarad2, yarshr2, yarilc2, yarres2, yarad3, yarshr3, yarilc3, yarres3));
                            }
                        }
                        else {
                            String message = jsonObject.getString("msj");
                            dialogHelper.showWarningDialog(context, message);
                        }

                        if (items != null) {
                            // For example, two parsed elements give two items and a visible list;
                            // a non-1 status or an empty array gives zero items and hides the
                            // list.
                            if (items.size() > 0) {
                                // A new adapter is built on each successful load rather than
                                // notifying an existing one.
                                adapter = new TournamentRankAdapter(context, items);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                            else {
                                recyclerView.setVisibility(View.GONE);
                            }
                        }

                        else {
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every JSON outcome, so a malformed reply still clears the progress
                // dialog.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure items has already been cleared, but the adapter and
                // visibility are left as they were.
                dialogHelper.showToast(context, context.getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", refCode);
                params.put("uno", userNo);
                params.put("sev", level);

                return params;
            }
        };

        // The timeout alert is attached before queueing so it covers the whole request.
        dialogHelper.showTimeoutAlert(context, progressDialog, request);
        RequestManager.getInstance(context).addToRequestQueue(request);

    }

    private void setupViews(View rootView) {
        // The "test" mode string resource selects the test URLs; anything else selects the live
        // ones.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            serverUrl = preferences.getString(context, getString(R.string.shUrlTest));
            mobileUrl = preferences.getString(context, getString(R.string.shUrlTestMobil));
        }

        else {
            serverUrl = preferences.getString(context, getString(R.string.shUrl));
            mobileUrl = preferences.getString(context, getString(R.string.shUrlMobil));
        }

        Log.w("BilginlerDiyarı", "onCreate: Anasayfa fragment genel");

        refCode = preferences.getString(context, getString(R.string.shRefKod));
        if (TextUtils.isEmpty(refCode)) {
            // no reference code: ask the host activity to close
            navigationListener = (ResponseHandler) getActivity();
            navigationListener.onResponse("kapat", null);
        }

        else {
            // Only a reachable server leads to bindViews and loading; otherwise a dialog that
            // cannot be cancelled closes the host when its button is pressed.
            if (dialogHelper.isUrlReachable(serverUrl)) {
                // bindViews must run first because the response handler uses recyclerView.
                bindViews(rootView);
                readPreferences(rootView);
            }

            else {
                dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(getString(R.string.btnUyari));
                dialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                dialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        navigationListener = (ResponseHandler) getActivity();
                        navigationListener.onResponse("kapat", null);
                    }
                }).show();
            }
        }
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rvFrgTurBasList);
        // The LinearLayoutManager stacks the ranking rows in a single scrolling column.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the adapter's contents do not change the
        // RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
    }

    private void readPreferences(View rootView) {
        token = preferences.getString(context, getString(R.string.shChzToken));
        ipAddress = preferences.getString(context, getString(R.string.shIpAdres));
        userNo = preferences.getString(context, getString(R.string.shAktifUyeNo));
        level = preferences.getString(context, getString(R.string.shAktifUyeSeviyeNo));

        // Started after all four credential fields are set, since getParams sends them.
        loadTournamentRanking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_anasayfa_turnuva, container, false);
        // Each creation of the view repeats the server check and, on success, a full ranking
        // reload.
        setupViews(rootView);


        return rootView;
    }
}
