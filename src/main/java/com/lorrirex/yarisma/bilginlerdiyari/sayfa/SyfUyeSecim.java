/*
 * Android screen that lists the members tied to a stored reference code, lets the user pick one,
 * and sends them on to the next screen. onCreate chooses the test or live URLs and ad key. It
 * sends the user to SyfUyeGiris when no reference code is stored and otherwise checks the base URL
 * before running initViews and then initSettings. initSettings clears the stored active member and
 * calls loadMembers, which POSTs to the server and fills the shared members list shown by the
 * adapter. A tap stores that member's fields and runs checkMember to pick the next screen, while a
 * long tap opens SyfUyeDuzenle. Both requests send the same token, IP, reference, app name and
 * version parameters.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.MemberAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Member;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnItemClickListener;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnItemLongClickListener;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyfUyeSecim extends AppCompatActivity implements OnItemClickListener, OnItemLongClickListener {
    /**
     * Holds the activity itself, so loadMembers can cast it to both listener interfaces when
     * wiring the adapter.
     */
    private Context context = this;
    private DialogUtil helper = new DialogUtil();
    private PreferenceHelper prefs = new PreferenceHelper();
    private String appName = "";
    private String appVersion = "";
    private String token, ipAddress;
    private String referenceCode, baseUrl, mobileUrl;
    private String appKey;
    /**
     * Read from preferences once in initSettings; the info dialog's checkbox writes the preference
     * but does not update this field.
     */
    private boolean infoDialogDismissed;
    /**
     * Adapter positions index straight into this list, so onItemClick and onItemLongClick depend
     * on it holding exactly what the adapter was given.
     */
    private ArrayList<Member> members = new ArrayList<>();
    private MemberAdapter adapter;
    private AlertDialog.Builder serverClosedDialog, exitDialog;
    private ProgressDialog checkDialog, loadingDialog;
    private StringRequest loginRequest, membersRequest;
    private RecyclerView membersList;
    private LinearLayout warningLayout;
    private Button addMemberButton;

    /**
     * Must run before initSettings, which hides warningLayout and membersList and attaches a
     * listener to addMemberButton; those fields are null until this method assigns them.
     */
    private void initViews() {
        addMemberButton = (Button) findViewById(R.id.btnUyeSecimUyeEkle);
        warningLayout = (LinearLayout) findViewById(R.id.llyUyeSecimUyari);
        membersList = (RecyclerView) findViewById(R.id.rvUyeSecimList);
        membersList.setLayoutManager(new LinearLayoutManager(context));
        membersList.setHasFixedSize(true);
    }

    /**
     * Sends the chosen member's number and name, with the common session parameters, to the
     * login-check endpoint and shows a progress dialog until the reply arrives.
     */
    private void checkMember(final String memberNo, final String memberName) {
        checkDialog = helper.createProgressDialog(context, getString(R.string.msjBilgiKontrolEdiliyor));
        checkDialog.show();

        final String address = mobileUrl + getString(R.string.mtdUyeGirisKontrol);
        loginRequest = new StringRequest(Request.Method.POST, address, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRoot = new JSONObject(response);

                    // The inner try catches a missing or mistyped key in a well-formed reply, and
                    // the outer one catches a body that is not JSON; in both cases the trace is
                    // only printed and the dialog is closed below.
                    try {
                        int state = jsonRoot.getInt("stt");
                        // On stt 1 the announcement flag wins over the ad flag: dyr true opens
                        // SyfDuyuru whatever rek says, dyr false with rek true opens SyfReklam,
                        // and both false opens SyfAnasayfa.
                        if (state == 1) {
                            boolean announcementResult = jsonRoot.getBoolean("dyr");
                            boolean adResult = jsonRoot.getBoolean("rek");

                            // The announcement and ad branches return early and skip the dismiss
                            // at the end, so this is their only place to close the dialog before
                            // the activity finishes.
                            if (checkDialog.isShowing()) {
                                checkDialog.dismiss();
                            }

                            if (announcementResult) {
                                Log.w(getString(R.string.app_name), "onResponse: duyuru sonuc -> " + announcementResult);
                                startActivity(new Intent(context, SyfDuyuru.class));
                                finish();
                                return;
                            }
                            if (adResult) {
                                Log.w(getString(R.string.app_name), "onResponse: reklam sonuc -> " + adResult);
                                startActivity(new Intent(context, SyfReklam.class));
                                finish();
                                return;
                            }
                            startActivity(new Intent(context, SyfAnasayfa.class));
                            finish();
                        } else {
                            // Any state other than 1 shows the server's msj text; the stored
                            // active-member values written in onItemClick are left in place.
                            String message = jsonRoot.getString("msj");
                            helper.showAlertDialog(
                                    context,
                                    getString(R.string.uyrUyari),
                                    message,
                                    "uyari"
                            );
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                // Reached on the main-page path, on the non-1 state and after a JSON error, so the
                // dialog is closed however parsing ended.
                checkDialog.dismiss();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only shows a toast and closes the dialog; the
                        // user stays on this screen and can tap again.
                        helper.showToast(
                                context,
                                getString(R.string.msjSunucuBaglantiYok),
                                Toast.LENGTH_SHORT
                        );

                        checkDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referenceCode);
                params.put("uyg", appName);
                params.put("ver", appVersion);

                params.put("uno", memberNo);
                params.put("adi", memberName);
                return params;
            }
        };

        // The helper receives the dialog and the request before the request is queued on the
        // shared RequestManager queue.
        helper.showTimeoutAlert(context, checkDialog, loginRequest);
        RequestManager.getInstance(context).addToRequestQueue(loginRequest);
    }

    private void initSettings() {
        // Uses the ad key chosen in onCreate, from a string resource in test mode or from
        // preferences otherwise.
        MobileAds.initialize(this, appKey);

        token = prefs.getString(context, getString(R.string.shChzToken));
        ipAddress = prefs.getString(context, getString(R.string.shIpAdres));
        infoDialogDismissed = prefs.getBoolean(context, getString(R.string.shUyrDiaUyeSecimDuzenle));
        appName = getString(R.string.app_name);
        // Sent as the ver parameter in both requests.
        appVersion = "2.0";

        // Both the list and the empty-list warning stay hidden until the loadMembers reply decides
        // which one to show.
        warningLayout.setVisibility(View.GONE);
        membersList.setVisibility(View.GONE);
        // The request runs asynchronously, so the active-member keys below are cleared before any
        // reply can be handled.
        loadMembers();

        // Clear the previously selected member
        prefs.setString(context, getString(R.string.shAktifUyeAdi), "");
        prefs.setString(context, getString(R.string.shAktifUyeBolgeNo), "");
        prefs.setString(context, getString(R.string.shAktifUyeIlceNo), "");
        prefs.setString(context, getString(R.string.shAktifUyeSehirNo), "");
        prefs.setString(context, getString(R.string.shAktifUyeNo), "");
        prefs.setString(context, getString(R.string.shAktifUyeResim), "");
        prefs.setString(context, getString(R.string.shAktifUyeSeviyeNo), "");

        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled for 1000 before this screen is replaced by the member
                // login screen.
                helper.disableViewTemporarily(addMemberButton, 1000);
                startActivity(new Intent(context, SyfUyeGiris.class));
                finish();
            }
        });
    }

    /**
     * Requests every member for the stored reference code, rebuilds members from the reply, and
     * shows either the list or the warning layout.
     */
    private void loadMembers() {
        loadingDialog = helper.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        loadingDialog.show();

        final String address = mobileUrl + getString(R.string.mtdUyeUyeGetirReferans);
        // Clearing first keeps repeated loads from adding the same members twice.
        if (members != null && members.size() > 0) {
            members.clear();
        }

        membersRequest = new StringRequest(Request.Method.POST, address, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRoot = new JSONObject(response);

                    try {
                        int state = jsonRoot.getInt("stt");
                        if (state == 1) {
                            JSONArray dataArray = jsonRoot.getJSONArray("data");
                            // Each entry must carry all fifteen keys; a missing one throws, skips
                            // the rest of the loop and the adapter setup, and leaves both views
                            // hidden with only the entries read so far in members.
                            for (int index = 0; index < dataArray.length(); index++) {
                                String uno = dataArray.getJSONObject(index).getString("uNo");
                                String ubno = dataArray.getJSONObject(index).getString("uBolNo");
                                String usno = dataArray.getJSONObject(index).getString("uSehNo");
                                String uino = dataArray.getJSONObject(index).getString("uIlcNo");
                                String uadi = dataArray.getJSONObject(index).getString("uAdi");
                                String uyas = dataArray.getJSONObject(index).getString("uYas");
                                String ucns = dataArray.getJSONObject(index).getString("uCins");
                                String ursm = dataArray.getJSONObject(index).getString("uRsm");
                                String udrm = dataArray.getJSONObject(index).getString("uDrm");
                                String usa = dataArray.getJSONObject(index).getString("uSehAdi");
                                String uia = dataArray.getJSONObject(index).getString("uIlcAdi");
                                String uys = dataArray.getJSONObject(index).getString("uYarSay");
                                String upn = dataArray.getJSONObject(index).getString("uPuan");
                                String ugn = dataArray.getJSONObject(index).getString("uGrpNo");
                                String uga = dataArray.getJSONObject(index).getString("uGrpAdi");

                                // The constructor takes the fields in a different order than they
                                // are read, so a new field must be placed by the Member signature,
                                // not by the read order.
                                members.add(new Member(uno, uadi, uyas, ucns, ursm, ubno, usno, usa, uino, uia, udrm, uys, upn, ugn, uga));
                            }

                            if (members != null && members.size() > 0) {
                                // A new adapter is made on each successful load and given the
                                // members list itself, which the click handlers read by position.
                                adapter = new MemberAdapter(context, members);
                                membersList.setAdapter(adapter);
                                membersList.setVisibility(View.VISIBLE);
                                warningLayout.setVisibility(View.GONE);

                                // The casts succeed because context is this activity, which
                                // implements both listener interfaces.
                                adapter.setOnItemClickListener((OnItemClickListener) context);
                                adapter.setOnItemLongClickListener((OnItemLongClickListener) context);

                                // The hint dialog appears only when at least one member is listed
                                // and the user has not ticked its checkbox on an earlier visit.
                                if (!infoDialogDismissed)
                                    showInfoDialog();
                            } else {
                                // An empty data array shows the warning layout in place of the
                                // list.
                                membersList.setVisibility(View.GONE);
                                warningLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String message = jsonRoot.getString("msj");
                            helper.showAlertDialog(
                                    context,
                                    getString(R.string.uyrUyari),
                                    message,
                                    "uyari"
                            );

                            // On a non-1 state both views stay hidden, leaving only the server
                            // message.
                            membersList.setVisibility(View.GONE);
                            warningLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                loadingDialog.dismiss();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        helper.showToast(
                                context,
                                getString(R.string.msjSunucuBaglantiYok),
                                Toast.LENGTH_SHORT
                        );

                        loadingDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referenceCode);
                params.put("uyg", appName);
                params.put("ver", appVersion);
                return params;
            }
        };

        helper.showTimeoutAlert(context, loadingDialog, membersRequest);
        RequestManager.getInstance(context).addToRequestQueue(membersRequest);
    }

    /**
     * Shows a full-screen hint that members can be long-pressed; setCancelable(false) means only
     * the close button removes it.
     */
    private void showInfoDialog() {
        final Dialog infoDialog = new Dialog(
                context,
                R.style.AppTheme_dialogSlideAnim
        );
        infoDialog.setContentView(R.layout.dialog_alert_mesaj_onayli);

        ImageView iconImageView = (ImageView) infoDialog.findViewById(R.id.ivAlDiaOnIcon);
        ImageButton closeImageButton = (ImageButton) infoDialog.findViewById(R.id.btnAlDiaOnKapat);
        TextView titleTextView = (TextView) infoDialog.findViewById(R.id.tvAlDiaOnBaslik);
        TextView messageTextView = (TextView) infoDialog.findViewById(R.id.tvAlDiaOnMesaj);
        CheckBox dontShowAgainCheckBox = (CheckBox) infoDialog.findViewById(R.id.cbAlDiaOnOnay);

        // The transparent background and MATCH_PARENT layout let the custom layout draw the whole
        // visible dialog.
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );
        infoDialog.setCancelable(false);
        infoDialog.show();

        iconImageView.setImageResource(R.mipmap.icon_128px_renkli_bilgi);
        titleTextView.setText(getString(R.string.uyrBilgiMesaji));
        messageTextView.setText(getString(R.string.msjKayitlaraUzunTikla));

        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoDialog.isShowing()) {
                    infoDialog.dismiss();
                }
            }
        });

        dontShowAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only ticking writes true; unticking does not reset the preference, so once set
                // the hint never returns.
                if (isChecked) {
                    prefs.setBoolean(context, getString(R.string.shUyrDiaUyeSecimDuzenle), true);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped row is disabled for 1000 through the helper before anything else runs.
        helper.disableViewTemporarily(view, 1000);
        Member item = members.get(position);

        // A member whose status is "0" gets a waiting-for-approval alert, and nothing is stored or
        // sent.
        if (item.getStatus().equals("0")) {
            helper.showAlertDialog(
                    context,
                    getString(R.string.uyrUyari),
                    getString(R.string.msjUyeOnayBekliyor),
                    "uyari"
            );
        } else {
            // Stores the picked member under the active-member keys cleared in initSettings,
            // before the check request is sent.
            prefs.setString(context, getString(R.string.shAktifUyeAdi), item.getName());
            prefs.setString(context, getString(R.string.shAktifUyeBolgeNo), item.getRegionNo());
            prefs.setString(context, getString(R.string.shAktifUyeIlceNo), item.getDistrictNo());
            prefs.setString(context, getString(R.string.shAktifUyeSehirNo), item.getCityNo());
            prefs.setString(context, getString(R.string.shAktifUyeNo), item.getNo());
            prefs.setString(context, getString(R.string.shAktifUyeResim), item.getImage());
            prefs.setString(context, getString(R.string.shAktifUyeSeviyeNo), item.getLevelNo());

            // The next screen is chosen only after the server confirms in checkMember.
            checkMember(item.getNo(), item.getName());
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Opens SyfUyeDuzenle with the member's number and name in the extras "uyeNo" and
        // "uyeAdi"; finishing here means this screen is rebuilt, and the list fetched again, when
        // it is opened later.
        Member item = members.get(position);
        Intent intent = new Intent(context, SyfUyeDuzenle.class);
        intent.putExtra("uyeNo", item.getNo());
        intent.putExtra("uyeAdi", item.getName());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A new non-cancelable confirmation is built on each back press, so the activity closes
        // only through the Yes button.
        exitDialog = new AlertDialog.Builder(context);
        exitDialog
                .setCancelable(false)
                .setIcon(R.mipmap.ic_logo_512px_round);
        exitDialog.setTitle(getString(R.string.uyrUyari));
        exitDialog.setMessage(getResources().getString(R.string.msjUygulamaKapatilacak));
        exitDialog
                .setNegativeButton(
                        getResources().getString(R.string.btnHayir),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .setPositiveButton(
                        getString(R.string.btnEvet),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Calling the superclass handler from the positive button runs the
                                // default back action that this override otherwise blocks.
                                SyfUyeSecim.super.onBackPressed();

                                finish();
                            }
                        }
                );
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_uye_secim);

        // The string resource ayrUygDrm chooses the mode: "test" takes the test URLs from
        // preferences and the ad key from a resource, and any other value takes live URLs and the
        // ad key from preferences.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = prefs.getString(context, getString(R.string.shUrlTest));
            mobileUrl = prefs.getString(context, getString(R.string.shUrlTestMobil));
            appKey = getString(R.string.reklamUygulamaKodu);
        } else {
            baseUrl = prefs.getString(context, getString(R.string.shUrl));
            mobileUrl = prefs.getString(context, getString(R.string.shUrlMobil));
            appKey = prefs.getString(context, getString(R.string.shRKod));
        }

        Log.w("BilginlerDiyarı", "onCreate: Üye Seçim");

        referenceCode = prefs.getString(context, getString(R.string.shRefKod));
        // With no stored reference code, null or empty, the user goes to the member login screen,
        // and the return skips view setup and every request.
        if (TextUtils.isEmpty(referenceCode)) {
            startActivity(new Intent(context, SyfUyeGiris.class));
            finish();
            return;
        }

        // Views are set up and members loaded only when the helper reports the base URL reachable;
        // otherwise the layout stays unbound and the dialog's single button closes the activity.
        if (helper.isUrlReachable(baseUrl)) {
            initViews();
            initSettings();
        } else {
            serverClosedDialog = new AlertDialog.Builder(context);
            serverClosedDialog.setCancelable(false);
            serverClosedDialog.setTitle(getString(R.string.btnUyari));
            serverClosedDialog.setMessage(getResources().getString(R.string.msjSunucuKapali));
            serverClosedDialog
                    .setPositiveButton(
                            getString(R.string.btnTamam),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                    ).show();
        }
    }
}
