/*
 * Shows the signed-in member's personal summary: profile, location, balance, rights, contest
 * count, success figures, knowledge level, four rank values and the three joker counts.
 * onCreateView inflates the layout and calls setupViews, which picks the test or live server
 * addresses and closes the host when there is no reference code. If the server is reachable it
 * binds the views and reads the stored credentials and joker counts, and only then starts the
 * analysis request. The request's callbacks later fill the same view fields on the main thread.
 */
package com.lorrirex.yarisma.bilginlerdiyari.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every preference read, dialog and request goes through the Context of the host it is attached
 * to. The lint check is suppressed because of the constructor that takes a Context.
 */
@SuppressLint("ValidFragment")
public class SpecialHomeFragment extends Fragment {

    private DialogUtil dialogHelper = new DialogUtil();
    private TextView averageScoreView, successRateView;
    /**
     * Bound in bindViews and written only by the analysis response, so they stay null if the
     * server check fails and no request is sent.
     */
    private TextView countryRankView, regionRankView, cityRankView, districtRankView, knowledgeLevelView, contestCountView;
    private PreferenceHelper preferences = new PreferenceHelper();
    private StringRequest request;
    private String serverUrl, mobileUrl, refCode, userNo, level, token, ipAddress;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;
    private Context context;
    /**
     * Read from preferences in readPreferences and raised to zero if negative before being
     * displayed.
     */
    private int halfJokerCount, timeJokerCount, passJokerCount;
    private TextView nameView, locationView, successView, contestsView, prizeView, passJokerView, timeJokerView, halfJokerView, rightsView;
    private ImageView avatarView;
    private ConstraintLayout rightsLayout, halfJokerLayout, timeJokerLayout, passJokerLayout;
    private ResponseHandler listener;

    @SuppressLint("ValidFragment")
    public SpecialHomeFragment(Context context) {
        this.context = context;
    }

    public SpecialHomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any Context given to the constructor, so after attachment the host's Context is
        // always the one in use.
        this.context = context;
    }

    /**
     * Shows a progress dialog, then POSTs the member's credentials to the analysis endpoint and
     * writes every returned field into the bound views. It must run after bindViews, because both
     * callbacks touch the view fields, and after readPreferences, because getParams reads token,
     * ipAddress, userNo and level.
     */
    private void loadAnalysis() {
        progressDialog = dialogHelper.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        progressDialog.show();

        // The endpoint path from resources is appended directly to the stored mobile base address,
        // so any separating slash must already be in one of the two strings.
        String newUrl = mobileUrl + getString(R.string.mtdYarismaUyeAnaliz);

        request = new StringRequest(Request.Method.POST, newUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        // A status of 1 means success; any other value shows the server's "msj"
                        // text in a warning dialog instead of touching the views.
                        int status = jsonObject.getInt("stt");
                        if (status == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Every element writes to the same single set of views, so with more
                            // than one element only the last one stays visible; an empty array
                            // leaves the views unchanged.
                            for (int i=0; i<jsonArray.length();i++) {
                                String adi = jsonArray.getJSONObject(i).getString("uAdi");
                                String resim = jsonArray.getJSONObject(i).getString("uRsm");

                                String sehir = jsonArray.getJSONObject(i).getString("uShr");
                                String ilce = jsonArray.getJSONObject(i).getString("uIlc");
                                String par = jsonArray.getJSONObject(i).getString("uPar");
                                String hak = jsonArray.getJSONObject(i).getString("uHak");
                                String ysay = jsonArray.getJSONObject(i).getString("uYarSay");
                                String opua = jsonArray.getJSONObject(i).getString("uOrtPua");
                                String bsor = jsonArray.getJSONObject(i).getString("uBasOrn");
                                String bdrc = jsonArray.getJSONObject(i).getString("uBilDrc");
                                String sira = jsonArray.getJSONObject(i).getString("uGnlSir");
                                String bsir = jsonArray.getJSONObject(i).getString("uBolSir");
                                String ssir = jsonArray.getJSONObject(i).getString("uShrSir");
                                String isir = jsonArray.getJSONObject(i).getString("uİlcSir");

                                // Picasso fetches the image asynchronously, so the avatar may
                                // appear after the text fields are already set.
                                Picasso.with(context).load(resim).into(avatarView);
                                nameView.setText(adi);

                                // For example, uIlc "A" and uShr "B" display as "A / B".
                                String location = ilce + " / " + sehir;

                                locationView.setText(location);
                                // The amount is shown with a space and the currency text resource;
                                // for example, uPar "150" becomes "150 " followed by that text.
                                String rep = par + " " + context.getString(R.string.txtTL);
                                prizeView.setText(rep);
                                rightsView.setText(hak);
                                contestsView.setText(ysay);
                                successView.setText(bsor);
                                knowledgeLevelView.setText(bdrc);
                                averageScoreView.setText(opua);

                                countryRankView.setText(sira);
                                regionRankView.setText(bsir);
                                cityRankView.setText(ssir);
                                districtRankView.setText(isir);

                                // uBasOrn and uYarSay are each shown in two views: successView and
                                // successRateView, and contestsView and contestCountView.
                                successRateView.setText(bsor);
                                contestCountView.setText(ysay);
                            }
                        }
                        else {
                            String message = jsonObject.getString("msj");
                            dialogHelper.showWarningDialog(context, message);
                        }
                    }
                    catch (JSONException ex) {
                        // A missing key or a wrong type stops the loop at that point, so views
                        // filled by earlier elements keep their new values.
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after success, after a status message and after either JSON failure, so
                // the progress dialog does not stay on screen for a malformed reply.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only show a short toast; the views keep whatever text
                // they had.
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

        // Registered before the request is queued so that the timeout handling covers it from the
        // moment it is sent.
        dialogHelper.showTimeoutAlert(context, progressDialog, request);
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private void setupViews(View rootView) {
        // The "test" mode string resource selects the test base and mobile URLs; any other value
        // uses the live ones.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            serverUrl = preferences.getString(context, getString(R.string.shUrlTest));
            mobileUrl = preferences.getString(context, getString(R.string.shUrlTestMobil));
        }

        else {
            serverUrl = preferences.getString(context, getString(R.string.shUrl));
            mobileUrl = preferences.getString(context, getString(R.string.shUrlMobil));
        }

        Log.w("BilginlerDiyarı", "onCreate: Anasayfa fragment özel");

        refCode = preferences.getString(context, getString(R.string.shRefKod));
        if (TextUtils.isEmpty(refCode)) {
            // no reference code: ask the host activity to close
            listener = (ResponseHandler) getActivity();
            listener.onResponse("kapat", null);
        }

        else {
            // Reached only when a reference code is stored; an unreachable server shows a blocking
            // dialog instead of loading data.
            if (dialogHelper.isUrlReachable(serverUrl)) {
                // bindViews must come first: readPreferences writes the joker views at once and
                // then starts the request whose reply fills the rest.
                bindViews(rootView);
                readPreferences(rootView);
            }

            else {
                dialogBuilder = new AlertDialog.Builder(context);
                // The dialog cannot be dismissed with back or an outside touch, so the only way
                // out is the button, which closes the host through ResponseHandler.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(getString(R.string.btnUyari));
                dialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                dialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener = (ResponseHandler) getActivity();
                        listener.onResponse("kapat", null);
                    }
                }).show();
            }
        }
    }

    private void bindViews(View rootView) {
        rightsLayout = rootView.findViewById(R.id.llyFrgAnaOzelHak);
        halfJokerLayout = rootView.findViewById(R.id.llyFrgAnaOzelJokerYY);
        passJokerLayout = rootView.findViewById(R.id.llyFrgAnaOzelJokerPas);
        timeJokerLayout = rootView.findViewById(R.id.llyFrgAnaOzelJokerSure);
        averageScoreView = rootView.findViewById(R.id.tvFrgAnaOzelOrtPuan);
        successRateView = rootView.findViewById(R.id.tvFrgAnaOzelBsrOrani);
        countryRankView = rootView.findViewById(R.id.tvFrgAnaOzelSiraUlke);
        regionRankView = rootView.findViewById(R.id.tvFrgAnaOzelSiraBolge);
        cityRankView = rootView.findViewById(R.id.tvFrgAnaOzelSiraSehir);
        districtRankView = rootView.findViewById(R.id.tvFrgAnaOzelSiraIlce);
        knowledgeLevelView = rootView.findViewById(R.id.tvFrgAnaOzelBilDrc);
        contestCountView = rootView.findViewById(R.id.tvFrgAnaOzelYSayisi);

        locationView = rootView.findViewById(R.id.tvFrgAnaOzelKonum);
        nameView = rootView.findViewById(R.id.tvFrgAnaOzelAdi);
        successView = rootView.findViewById(R.id.tvFrgAnaOzelBasariOrani);
        contestsView = rootView.findViewById(R.id.tvFrgAnaOzelYarismaSayisi);
        prizeView = rootView.findViewById(R.id.tvFrgAnaOzelKasa);
        rightsView = rootView.findViewById(R.id.tvFrgAnaOzelHak);
        halfJokerView = rootView.findViewById(R.id.tvFrgAnaOzelJokerYY);
        passJokerView = rootView.findViewById(R.id.tvFrgAnaOzelJokerPas);
        timeJokerView = rootView.findViewById(R.id.tvFrgAnaOzelJokerSure);
        avatarView = rootView.findViewById(R.id.ivFrgAnaOzelAvatar);
    }

    private void readPreferences(View rootView) {
        token = preferences.getString(context, getString(R.string.shChzToken));
        ipAddress = preferences.getString(context, getString(R.string.shIpAdres));
        userNo = preferences.getString(context, getString(R.string.shAktifUyeNo));
        level = preferences.getString(context, getString(R.string.shAktifUyeSeviyeNo));
        passJokerCount = preferences.getInt(context, getString(R.string.shJokerPas));
        timeJokerCount = preferences.getInt(context, getString(R.string.shJokerSure));
        halfJokerCount = preferences.getInt(context, getString(R.string.shJokerYariYariya));

        // A stored negative count is shown as 0; for example, a saved -1 pass joker displays "0".
        if (passJokerCount < 0)
            passJokerCount = 0;

        if (halfJokerCount < 0)
            halfJokerCount = 0;

        if (timeJokerCount < 0)
            timeJokerCount = 0;

        // Concatenating with an empty string turns the int into text, which avoids the setText
        // overload that takes an int as a resource id.
        passJokerView.setText("" + passJokerCount);
        timeJokerView.setText("" + timeJokerCount);
        halfJokerView.setText("" + halfJokerCount);

        // Called last, so the request is sent only after all credentials and joker counts have
        // been read.
        loadAnalysis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_anasayfa_ozel, container, false);
        // Runs synchronously while the view is being created, so each new view repeats the
        // reachability check and, on success, sends a fresh analysis request.
        setupViews(rootView);

        return rootView;
    }
}
