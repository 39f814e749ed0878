/*
 * Shows the member's contest list and sends a tapped contest to its game screen. initialize picks
 * the test or live URLs from stored preferences, then closes the host when no reference code is
 * stored or the server is unreachable; otherwise it wires the views and loadSessionData reads the
 * session values. loadContests posts those values with Volley, turns the JSON reply into Contest
 * and ContestMessage lists, shows either the list or an empty view, and opens a dialog for any
 * messages. The contests list, filled by the response listener, is what itemClickListener indexes.
 * A tap clears the stored active-contest keys, stores the chosen contest and starts the activity
 * for its type.
 */
package com.lorrirex.yarisma.bilginlerdiyari.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.ContestAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.MessageAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnItemClickListener;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Contest;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.ContestMessage;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfYarismaAltTur;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfYarismaGecis;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfYarismaKategori;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfYarismaOdul;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.resimli.sayfa.SyfYarismaResimliAnasayfa;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.tahmin.sayfa.SyfYarismaTahminAnasayfa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Context is the host this fragment is attached to, and every preference read, dialog and
 * screen start in this class uses it.
 */
@SuppressLint("ValidFragment")
public class ContestListFragment extends Fragment {

    private LinearLayout emptyView;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder alertBuilder;
    private StringRequest contestRequest;
    private RecyclerView contestList;
    private ContestAdapter contestAdapter;
    private MessageAdapter messageAdapter;
    /**
     * baseUrl prefixes each contest image path and mobileUrl prefixes the list request. The other
     * strings are read in initialize and loadSessionData and sent as the POST fields in getParams.
     */
    private String baseUrl, mobileUrl, refCode, ipAddress, token, appVersion, memberId, memberLevel;
    private DialogUtil dialogHelper = new DialogUtil();
    private PreferenceHelper settings = new PreferenceHelper();
    private Context context;
    private ResponseHandler navigationCallback;
    /**
     * The response listener fills this list, and the adapter and itemClickListener both read it.
     * It is cleared before each load so that a repeated load does not append the same contests
     * twice.
     */
    private ArrayList<Contest> contests = new ArrayList<>();
    private ArrayList<ContestMessage> messages = new ArrayList<>();
    OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // The position comes from the adapter, and the adapter is built on this same list, so
            // it indexes the contest shown in the tapped row.
            Contest contest = contests.get(position);
            String contestNo = contest.getContestNo();
            String contestName = contest.getContestName();
            String contestTypeNo = contest.getTypeNo();

            Log.w("BilginlerDiyarı", "onRecyclerViewItemClick: Yarışma seç -> " + contestTypeNo + " - " + contestNo + " - " + contestName);

            // A tap goes ahead only with a non-empty name and a contest number above zero; for
            // example "12" passes while "0" reaches the warning below. The && keeps
            // Integer.valueOf from running on an empty name, and a non-numeric number makes it
            // throw NumberFormatException.
            if (!TextUtils.isEmpty(contestName) && Integer.valueOf(contestNo) > 0) {
                // The host activity must implement ResponseHandler, or this cast throws
                // ClassCastException before any preference is touched.
                ResponseHandler responseHandler = ((ResponseHandler) getActivity());

                // Every active-contest and active-question key is removed first, so values a
                // previous contest stored cannot carry into this one. The writes below then set
                // only the keys this contest defines.
                settings.remove(context, getString(R.string.shAktifSoruJokerYariYariya));
                settings.remove(context, getString(R.string.shAktifSoruJokerSure));
                settings.remove(context, getString(R.string.shAktifSoruJokerPas));
                settings.remove(context, getString(R.string.shAktifSoruToplamPuan));
                settings.remove(context, getString(R.string.shAktifSoruSure));
                settings.remove(context, getString(R.string.shAktifSoruPuan));
                settings.remove(context, getString(R.string.shAktifSoruNo));
                settings.remove(context, getString(R.string.shAktifSoruYarismaNo));
                settings.remove(context, getString(R.string.shAktifYarismaKatNo));
                settings.remove(context, getString(R.string.shAktifYarismaKatVar));
                settings.remove(context, getString(R.string.shAktifYarismaTurNo));
                settings.remove(context, getString(R.string.shAktifYarismaNo));
                settings.remove(context, getString(R.string.shAktifYarismaAdi));
                settings.remove(context, getString(R.string.shAktifYarismaAltNo));
                settings.remove(context, getString(R.string.shAktifYarismaAltVar));
                settings.remove(context, getString(R.string.shAktifYarismaMeydanTur));
                settings.remove(context, getString(R.string.shAktifYarismaResimSkor));
                settings.remove(context, getString(R.string.shAktifYarismaTahminSkor));
                // The question's contest number is reset as an int, while the contest's own values
                // below are stored as strings taken straight from the Contest.
                settings.setInt(context, context.getResources().getString(R.string.shAktifSoruYarismaNo), 0);
                settings.setString(context, context.getResources().getString(R.string.shAktifYarismaNo), contestNo);
                settings.setString(context, context.getResources().getString(R.string.shAktifYarismaAdi), contestName);
                settings.setString(context, context.getResources().getString(R.string.shAktifYarismaTurNo), contest.getTypeNo());
                settings.setString(context, context.getResources().getString(R.string.shAktifYarismaAltVar), contest.getSubTypeFlag());
                settings.setString(context, context.getResources().getString(R.string.shAktifYarismaKatVar), contest.getCategoryFlag());

                // The switch needs a non-null type string; "1" to "6" except "4" open a screen, and
                // "4" or any other value only shows the not-found alert.
                switch (contestTypeNo) {
                    // For type "1", a sub-type flag of exactly "1" opens the sub-type screen and
                    // any other value opens the category screen. The flag must be non-null for
                    // equals to run.
                    case "1":
                        if (contest.getSubTypeFlag().equals("1"))
                            context.startActivity(new Intent(context, SyfYarismaAltTur.class));
                        else
                            context.startActivity(new Intent(context, SyfYarismaKategori.class));
                        assert responseHandler != null;
                        // "cikis" goes to the host only after a screen is started. The warning
                        // branches skip this call, so the list stays on screen for them.
                        responseHandler.onResponse("cikis", null);
                        break;
                    // Type "2" makes the same sub-type check but falls back to SyfYarismaGecis
                    // instead of the category screen.
                    case "2":
                        if (contest.getSubTypeFlag().equals("1"))
                            context.startActivity(new Intent(context, SyfYarismaAltTur.class));
                        else
                            context.startActivity(new Intent(context, SyfYarismaGecis.class));
                        assert responseHandler != null;
                        responseHandler.onResponse("cikis", null);
                        break;

                    // Types "3", "5" and "6" each open one fixed screen without checking any flag.
                    case "3":
                        context.startActivity(new Intent(context, SyfYarismaOdul.class));
                        assert responseHandler != null;
                        responseHandler.onResponse("cikis", null);
                        break;

                    case "4":
                        // Type 4 shows only the not-found warning, like an unknown type; it has
                        // no screen of its own.
                        dialogHelper.showAlertDialog(context, "Uyarı !", getString(R.string.msjYarismaBulunamadi), "uyari");
                        break;
                    case "5":
                        context.startActivity(new Intent(context, SyfYarismaResimliAnasayfa.class));
                        assert responseHandler != null;
                        responseHandler.onResponse("cikis", null);
                        break;
                    case "6":
                        context.startActivity(new Intent(context, SyfYarismaTahminAnasayfa.class));
                        assert responseHandler != null;
                        responseHandler.onResponse("cikis", null);
                        break;
                    default:
                        dialogHelper.showAlertDialog(context, "Uyarı !", getString(R.string.msjYarismaBulunamadi), "uyari");
                        break;
                }
            } else {
                // An empty name or a non-positive number changes no preference and shows only a
                // generic warning.
                dialogHelper.showWarningDialog(context, getString(R.string.msjHataOlustu2));
            }
        }
    };

    /**
     * The Context handed in here serves until onAttach replaces it with the attached host.
     */
    @SuppressLint("ValidFragment")
    public ContestListFragment(Context context) {
        this.context = context;
    }

    /**
     * The framework uses this empty constructor when it recreates the fragment, and then context
     * comes only from onAttach.
     */
    public ContestListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Storing the attached context here means a fragment built with either constructor ends up
        // holding its current host.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_anasayfa_yarismalar, container, false);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        // initialize keeps the host as navigationCallback so that the early-exit paths below can
        // send "kapat" to it.
        navigationCallback = (ResponseHandler) getActivity();

        // The ayrUygDrm string resource picks the URL pair: "test" reads the test keys, and any
        // other value reads the live keys.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = settings.getString(context, getString(R.string.shUrlTest));
            mobileUrl = settings.getString(context, getString(R.string.shUrlTestMobil));
        } else {
            baseUrl = settings.getString(context, getString(R.string.shUrl));
            mobileUrl = settings.getString(context, getString(R.string.shUrlMobil));
        }

        Log.w("BilginlerDiyarı", "onCreate: Anasayfa fragment yarisma");

        refCode = settings.getString(context, getString(R.string.shRefKod));
        // With no stored reference code, no view is wired and no request is made; the host only
        // receives "kapat".
        if (TextUtils.isEmpty(refCode)) {
            navigationCallback.onResponse("kapat", null);
        } else {

            // initViews must run before loadSessionData, because loadSessionData hides the views
            // that initViews looks up.
            if (dialogHelper.isUrlReachable(baseUrl)) {
                initViews(view);
                loadSessionData(view);
            } else {

                // The alert cannot be cancelled, so its single button is the only way out, and
                // that button also sends "kapat" to the host.
                alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle(getString(R.string.btnUyari));
                alertBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
                alertBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        navigationCallback.onResponse("kapat", null);
                    }
                }).show();
            }
        }
    }

    /**
     * Initializing views on the screen
     */
    private void initViews(View view) {
        contestList = (RecyclerView) view.findViewById(R.id.rvFrgAnaYarismalarList);
        contestList.setLayoutManager(new LinearLayoutManager(context));
        // The RecyclerView is told that its own size does not change with the adapter contents.
        contestList.setHasFixedSize(true);
        emptyView = (LinearLayout) view.findViewById(R.id.llyFrgAnaYarismalarUyari);
    }

    /**
     * Reads the stored session values of the member and loads the contest list
     *
     * @param view -> fragment view
     */
    private void loadSessionData(View view) {
        // Both the list and the empty view stay hidden while the request runs, and the reply
        // decides which one becomes visible.
        contestList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // The version is fixed here and sent as the "ver" field.
        appVersion = "2.0";

        // The session values are read again on every load, so each request carries whatever is
        // stored at that moment.
        token = settings.getString(context, getString(R.string.shChzToken));
        ipAddress = settings.getString(context, getString(R.string.shIpAdres));
        memberId = settings.getString(context, getString(R.string.shAktifUyeNo));
        memberLevel = settings.getString(context, getString(R.string.shAktifUyeSeviyeNo));

        loadContests();
    }

    private void loadContests() {

        if (contests != null && contests.size() > 0) contests.clear();
        if (messages != null && messages.size() > 0) messages.clear();

        // The progress dialog is shown before the request is queued, and both the success and the
        // error listener dismiss it.
        progressDialog = dialogHelper.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        progressDialog.show();

        // The endpoint is mobileUrl followed by the method name from a string resource, joined by
        // plain concatenation.
        String queryUrl = mobileUrl + getString(R.string.mtdYarismaListesi);

        contestRequest = new StringRequest(Request.Method.POST, queryUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The outer try catches a reply that is not a JSON object at all, and
                            // the inner try catches missing or mistyped keys.
                            JSONObject contestsObj = new JSONObject(response);
                            try {
                                // Only an "stt" of 1 counts as success; any other value shows the
                                // server's "msj" text and leaves both lists empty.
                                if (contestsObj.getInt("stt") == 1) {
                                    JSONArray contestsArr = contestsObj.getJSONArray("data");
                                    // Each field is read with getString, so a missing key throws
                                    // JSONException into the inner catch. Rows read before that
                                    // stay in contests, but the display steps below are skipped.
                                    for (int i = 0; i < contestsArr.length(); i++) {
                                        String contestNo = contestsArr.getJSONObject(i).getString("yarid");
                                        String contestTypeNo = contestsArr.getJSONObject(i).getString("yarturid");
                                        String subCatVar = contestsArr.getJSONObject(i).getString("yarAltVar");
                                        String catVar = contestsArr.getJSONObject(i).getString("yarKatVar");
                                        String contestName = contestsArr.getJSONObject(i).getString("yarAdi");
                                        String description = contestsArr.getJSONObject(i).getString("yarAciklama");
                                        String imageUrl = contestsArr.getJSONObject(i).getString("yarResim");
                                        String likeCount = contestsArr.getJSONObject(i).getString("yarBegenen");
                                        String notLikeCount = contestsArr.getJSONObject(i).getString("yarBegenmeyen");
                                        String participantCount = contestsArr.getJSONObject(i).getString("yarKatilan");
                                        // The image path is joined to baseUrl by plain
                                        // concatenation, so any separator must already be in one
                                        // of the two parts.
                                        String fullImageUrl = baseUrl + imageUrl;

                                        contests.add(new Contest(contestNo, contestTypeNo, subCatVar, catVar, contestName, description, fullImageUrl, likeCount, notLikeCount, participantCount));
                                    }

                                    // Messages are read only on success and only when "datamsj" is
                                    // 1; otherwise the messages list stays empty and no dialog
                                    // opens.
                                    if (contestsObj.getInt("datamsj") == 1) {
                                        JSONArray contestMessagesArr = contestsObj.getJSONArray("mesaj");

                                        for (int h = 0; h < contestMessagesArr.length(); h++) {
                                            String title = contestMessagesArr.getJSONObject(h).getString("yarmsjBaslik");
                                            String message = contestMessagesArr.getJSONObject(h).getString("yarmsjMesaj");
                                            String dateTime = contestMessagesArr.getJSONObject(h).getString("yarmsjBasZaman");

                                            messages.add(new ContestMessage(title, message, dateTime));
                                        }
                                    }
                                } else {
                                    // On a failed status the lists stay empty, so the empty view
                                    // is shown below under the server's warning.
                                    String warningMessage = contestsObj.getString("msj");
                                    dialogHelper.showWarningDialog(context, warningMessage);
                                }

                                if (contests != null && contests.size() > 0) {
                                    // A new adapter is built on each load and given
                                    // itemClickListener, so taps resolve against the freshly
                                    // filled contests list.
                                    contestAdapter = new ContestAdapter(context, contests, itemClickListener);
                                    contestList.setAdapter(contestAdapter);
                                    contestList.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    contestList.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                                // The messages dialog opens on top of the list whenever at least
                                // one message was parsed.
                                if (messages != null && messages.size() > 0) {

                                    try {
                                        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
                                        dialog.setContentView(R.layout.dialog_yarisma_mesaj);

                                        RecyclerView messageList = (RecyclerView) dialog.findViewById(R.id.rvYarismaMesajList);
                                        ImageView imageViewButton = (ImageView) dialog.findViewById(R.id.ivYarismaMesajKapat);
                                        messageList.setHasFixedSize(true);
                                        messageList.setLayoutManager(new LinearLayoutManager(context));
                                        messageAdapter = new MessageAdapter(context, messages);
                                        messageList.setAdapter(messageAdapter);

                                        // A transparent window background with MATCH_PARENT size
                                        // lets the dialog layout fill the screen itself.
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.setCancelable(true);
                                        dialog.show();

                                        // The close icon dismisses the dialog, and touching
                                        // outside or pressing back also closes it because it is
                                        // cancelable.
                                        imageViewButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This dismiss runs after both catch blocks, so the progress dialog closes
                        // even when the reply fails to parse.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error only a toast appears, and the list and the
                        // empty view both stay hidden.
                        dialogHelper.showToast(context, context.getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body and form-encodes these six
                // fields, so the values come from whatever loadSessionData and initialize last
                // stored.
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", refCode);
                params.put("ver", appVersion);
                params.put("uno", memberId);
                params.put("sev", memberLevel);

                return params;
            }
        };

        // The timeout helper receives the progress dialog and the request before the request is
        // queued.
        dialogHelper.showTimeoutAlert(context, progressDialog, contestRequest);
        // The request goes through the shared RequestManager queue, and Volley delivers both
        // listeners on the main thread, where they can safely touch the views.
        RequestManager.getInstance(context).addToRequestQueue(contestRequest);
    }
}
