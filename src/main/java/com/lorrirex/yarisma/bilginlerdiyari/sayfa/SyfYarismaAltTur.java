/*
 * Shows the sub-rounds of the contest stored as active in preferences and routes the user on to
 * the next contest screen. onCreate picks the URL pair, requires a stored reference code and a
 * reachable base URL, and then calls initViews before checkSettings, because both checkSettings
 * and the response handler toggle the list and warning views. checkSettings reads the token, IP
 * address and active contest values and calls loadSubRounds only when the needed ones are present.
 * loadSubRounds posts them to the server and fills the shared subRounds and messages lists. A
 * tapped row comes back through onItemClick, which indexes subRounds, rewrites the active contest
 * preferences and opens the category or transition screen.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.MessageAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.SubRoundAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.ContestMessage;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.SubRound;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnItemClickListener;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so the sub-round adapter can report row taps back to this
 * activity through onItemClick.
 */
public class SyfYarismaAltTur extends AppCompatActivity implements OnItemClickListener {
    /**
     * The activity itself is the Context for preferences, dialogs and intents. The response
     * handler casts it to OnItemClickListener, which works because this class implements that
     * interface.
     */
    private Context context = this;
    private DialogUtil uiHelper = new DialogUtil();
    private PreferenceHelper prefs = new PreferenceHelper();

    private AlertDialog.Builder noTokenDialog;
    private AlertDialog.Builder serverDialog;
    private AlertDialog.Builder settingsDialog;
    /**
     * A new one replaces this field on every loadSubRounds call. It is dismissed by both the
     * success and the error listener, and it is also handed to showTimeoutAlert together with the
     * request.
     */
    private ProgressDialog progressDialog;
    private StringRequest request;
    private SubRoundAdapter adapter;
    private MessageAdapter messageAdapter;
    /**
     * Filled by the response handler and shared with SubRoundAdapter. onItemClick reads it by
     * adapter position, so its order must match the rows on screen. It is cleared at the start of
     * each load so a second load would not append to old rows.
     */
    private ArrayList<SubRound> subRounds = new ArrayList<>();
    /**
     * Informational messages from the same response. When the list is non-empty, they are shown in
     * a popup after the sub-round list is updated.
     */
    private ArrayList<ContestMessage> messages = new ArrayList<>();

    private RecyclerView recyclerView;
    private LinearLayout uyariLayout;

    /**
     * baseUrl, subRoundUrl and refCode are set in onCreate, and the rest in checkSettings, with
     * apiVersion fixed at "2.0". getParams reads them when Volley builds the request body, so they
     * must be set before the request is queued.
     */
    private String refCode, apiVersion, baseUrl, subRoundUrl, token, ipAddress, contestNo, categoryVar, roundNo, contestName;

    /**
     * Must run before checkSettings, which hides both of these views as its first step.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rvYarismaAltTurList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        uyariLayout = (LinearLayout) findViewById(R.id.llyYarismaAltTurUyari);
    }

    private void checkSettings() {
        // Both views start hidden, so neither an empty list nor the warning shows until the
        // response decides which one to reveal.
        recyclerView.setVisibility(View.GONE);
        uyariLayout.setVisibility(View.GONE);

        apiVersion = "2.0";
        token = prefs.getString(context, getString(R.string.shChzToken));
        ipAddress = prefs.getString(context, getString(R.string.shIpAdres));
        contestNo = prefs.getString(context, getString(R.string.shAktifYarismaNo));
        contestName = prefs.getString(context, getString(R.string.shAktifYarismaAdi));
        roundNo = prefs.getString(context, getString(R.string.shAktifYarismaTurNo));
        categoryVar = prefs.getString(context, getString(R.string.shAktifYarismaKatVar));

        // Without a token or IP address no request is sent. Close sends the user to SyfUyeSecim,
        // and Try again relaunches this screen so the preferences are read again.
        if(TextUtils.isEmpty(token) || TextUtils.isEmpty(ipAddress)) {
            noTokenDialog = new AlertDialog.Builder(context);

            noTokenDialog.setCancelable(false);
            noTokenDialog.setTitle(getString(R.string.btnUyari));
            noTokenDialog.setMessage(getResources().getString(R.string.msjHataOlustu));

            noTokenDialog.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    startActivity(new Intent(context, SyfUyeSecim.class));
                    finish();
                }
            }).setPositiveButton(getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    restartActivity();
                }
            }).show();
        } else {
            // categoryVar is read above but not required here; only the contest number, name and
            // round number are checked. In this case Close returns to SyfAnasayfa instead of
            // SyfUyeSecim.
            if(TextUtils.isEmpty(contestNo) || TextUtils.isEmpty(contestName) || TextUtils.isEmpty(roundNo)) {
                settingsDialog = new AlertDialog.Builder(context);

                settingsDialog.setCancelable(false);
                settingsDialog.setTitle(getString(R.string.btnUyari));
                settingsDialog.setMessage(getResources().getString(R.string.msjHataOlustu));

                settingsDialog.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        startActivity(new Intent(context, SyfAnasayfa.class));
                        finish();
                    }
                }).setPositiveButton(getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        restartActivity();
                    }
                }).show();
            } else {
                loadSubRounds();
            }
        }
    }

    /**
     * Posts the stored credentials and the active contest to the sub-round endpoint. On reply it
     * rebuilds the list or shows the warning layout, then pops up any contest messages.
     */
    private void loadSubRounds() {
        if(subRounds != null && subRounds.size() > 0) {
            subRounds.clear();
        }

        if(messages != null && messages.size() > 0) {
            messages.clear();
        }

        progressDialog = uiHelper.createProgressDialog(context, getString(R.string.msjBilgiYukleniyor));
        progressDialog.show();

        // The endpoint is the mobile base URL chosen in onCreate with the method path from
        // resources appended.
        String requestUrl = subRoundUrl + getString(R.string.mtdYarismaAltTur);

        request = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>()  {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            try {
                                // A status of 1 means data is present. Any other value carries a
                                // server text in "msj" that is shown as a warning, and because the
                                // list stays empty, the warning layout appears below.
                                int responseStatusValue = json.getInt("stt");

                                if(responseStatusValue == 1) {
                                    JSONArray dataArray = json.getJSONArray("data");
                                    // Each element must have all ten keys, because getString
                                    // throws on a missing one. That exception jumps to the inner
                                    // JSONException catch and skips the view update below, so both
                                    // views stay hidden while the progress dialog is still
                                    // dismissed.
                                    for (int i=0; i<dataArray.length(); i++) {
                                        final String yarIdValue = dataArray.getJSONObject(i).getString("yarid");
                                        final String yarTurIdValue = dataArray.getJSONObject(i).getString("yarturid");
                                        final String yarAltVarValue = dataArray.getJSONObject(i).getString("yarAltVar");
                                        final String yarKatVarValue = dataArray.getJSONObject(i).getString("yarKatVar");
                                        final String yarAdiValue = dataArray.getJSONObject(i).getString("yarAdi");
                                        final String yarAciklamaValue = dataArray.getJSONObject(i).getString("yarAciklama");
                                        final String yarResimValue = dataArray.getJSONObject(i).getString("yarResim");
                                        final String yarBegenenValue = dataArray.getJSONObject(i).getString("yarBegenen");
                                        final String yarBegenmeyenValue = dataArray.getJSONObject(i).getString("yarBegenmeyen");
                                        final String yarKatilanValue = dataArray.getJSONObject(i).getString("yarKatilan");
                                        // No separator is added, so baseUrl must supply its own
                                        // trailing slash: "x/" + "r.png" gives "x/r.png", while
                                        // "x" + "r.png" gives "xr.png".
                                        final String subRoundIconUrl = baseUrl + yarResimValue;

                                        subRounds.add(new SubRound(yarIdValue, yarTurIdValue, yarAltVarValue, yarKatVarValue, yarAdiValue, yarAciklamaValue, subRoundIconUrl, yarBegenenValue, yarBegenmeyenValue, yarKatilanValue));
                                    }

                                    // datamsj is only a count: the mesaj array is read when the
                                    // count is above zero, and the loop then runs over the array's
                                    // own length rather than the count.
                                    int messageCountValue = json.getInt("datamsj");
                                    if (messageCountValue > 0) {
                                        JSONArray messageList = json.getJSONArray("mesaj");
                                        for (int i=0; i<messageList.length(); i++) {
                                            final String messageTitleValue = messageList.getJSONObject(i).getString("yarmsjBaslik");
                                            final String messageTextValue = messageList.getJSONObject(i).getString("yarmsjMesaj");
                                            final String messageTimeValue = messageList.getJSONObject(i).getString("yarmsjBasZaman");

                                            messages.add(new ContestMessage(messageTitleValue, messageTextValue, messageTimeValue));
                                        }
                                    }
                                } else {
                                    String responseMessageValue = json.getString("msj");

                                    uiHelper.showAlertDialog(context, getString(R.string.uyrUyari), responseMessageValue, "uyari");
                                }

                                if(subRounds != null && subRounds.size() > 0) { // Liste doluysa ekrana yansıtıyoruz.
                                    adapter = new SubRoundAdapter(context, subRounds);
                                    // The context field is this activity, so the cast succeeds and
                                    // row taps arrive in onItemClick.
                                    adapter.setOnItemClickListener((OnItemClickListener) context);
                                    recyclerView.setAdapter(adapter);

                                    recyclerView.setVisibility(View.VISIBLE);
                                    uyariLayout.setVisibility(View.GONE);
                                } else { // Liste boşsa uyarı mesajını gösteriyoruz.
                                    recyclerView.setVisibility(View.GONE);
                                    uyariLayout.setVisibility(View.VISIBLE);
                                }

                                // Any exception while building the message popup is caught here,
                                // so it cannot prevent the progress dialog from being dismissed
                                // below.
                                try {
                                    if(messages != null && messages.size() > 0) { // Bilgilendirme mesajları varsa ekrana yansıtıyoruz.
                                        // Create custom dialog object
                                        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
                                        // Set the dialog layout
                                        dialog.setContentView(R.layout.dialog_yarisma_mesaj);

                                        // This local list is the one inside the popup and shadows
                                        // the activity's recyclerView field for the rest of this
                                        // block.
                                        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rvYarismaMesajList);
                                        ImageView btnClose = (ImageView) dialog.findViewById(R.id.ivYarismaMesajKapat);

                                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                        recyclerView.setHasFixedSize(true);

                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                        // Both the close icon and a touch outside the popup
                                        // dismiss it.
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.setCancelable(true);
                                        dialog.show();

                                        messageAdapter = new MessageAdapter(context, messages);
                                        recyclerView.setAdapter(messageAdapter);

                                        btnClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached after every JSON outcome because all JSON errors are caught
                        // above, so a malformed reply still closes the spinner.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley failure only shows a short toast and closes the spinner. The
                        // list and warning views stay hidden and no retry is made.
                        uiHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);

                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", refCode);
                params.put("ver", apiVersion);
                params.put("yno", contestNo);
                params.put("ytn", roundNo);

                return params;
            }
        };

        // The timeout helper receives both the spinner and the request before the request is
        // queued.
        uiHelper.showTimeoutAlert(context, progressDialog, request);
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Finishing and then starting the same intent re-runs onCreate, so every preference and URL is
     * read again. This is how the Try again buttons retry.
     */
    private void restartActivity() {
        this.finish();
        startActivity(getIntent());
    }

    @Override
    public void onItemClick(View v, int position) {
        // Butona basıldıktan sonra başka işlemler yapılmaması için gerekli kilitlemeyi yapıyoruz.
        uiHelper.disableViewTemporarily(v, 1000);

        // position comes from SubRoundAdapter, which was built on subRounds, so it indexes the
        // same list.
        final SubRound currentItem = subRounds.get(position);

        final String yarId = currentItem.getId();
        final String yarIsim = currentItem.getName();

        // yarId must be numeric text, because Integer.valueOf throws NumberFormatException on
        // anything else. An id of 0 or less, or an empty name, falls to the info alert.
        if(!TextUtils.isEmpty(yarIsim) && (Integer.valueOf(yarId) > 0)) {
            // All eight active-contest keys are blanked first so values from an earlier contest,
            // such as the sub-round or category number, cannot carry over. Only four of them are
            // written back below.
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaNo), "");
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaAdi), "");
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaTurNo), "");
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaAltVar), "");
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaAltNo), "");
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaKatVar), "");
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaKatNo), "");
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaMeydanTur), "");

            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaNo), yarId);
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaAdi), yarIsim);
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaTurNo), currentItem.getTypeNo());
            prefs.setString(context, context.getResources().getString(R.string.shAktifYarismaKatVar), currentItem.getCategoryVar());

            // Types 1, 2 and 3 route the same way: categoryVar "1" opens SyfYarismaKategori, any
            // other value opens SyfYarismaGecis, and this screen finishes. For example, type "2"
            // with categoryVar "0" opens SyfYarismaGecis.
            if(currentItem.getTypeNo().equals("1")) {
                Intent intentAmateur;

                if(currentItem.getCategoryVar().equals("1")) {
                    intentAmateur = new Intent(context, SyfYarismaKategori.class);
                } else {
                    intentAmateur = new Intent(context, SyfYarismaGecis.class);
                }

                startActivity(intentAmateur);
                finish();
            } else if(currentItem.getTypeNo().equals("2")) {
                Intent intentSuper;

                if(currentItem.getCategoryVar().equals("1")) {
                    intentSuper = new Intent(context, SyfYarismaKategori.class);
                } else {
                    intentSuper = new Intent(context, SyfYarismaGecis.class);
                }

                startActivity(intentSuper);
                finish();
            } else if(currentItem.getTypeNo().equals("3")) {
                Intent intentMedal;

                if(currentItem.getCategoryVar().equals("1")) {
                    intentMedal = new Intent(context, SyfYarismaKategori.class);
                } else {
                    intentMedal = new Intent(context, SyfYarismaGecis.class);
                }

                startActivity(intentMedal);
                finish();
            } else if(currentItem.getTypeNo().equals("4")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setCancelable(false);
                builder.setTitle(context.getResources().getString(R.string.uyrUyari));
                builder.setMessage(context.getResources().getString(R.string.msjYarismaBulunamadi));

                builder.setPositiveButton(context.getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } else {
            // Preferences are left untouched on this path.
            uiHelper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjHataOlustu2), "bilgi");
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to SyfAnasayfa rather than to the previous screen, and the home screen
        // is started before this one finishes.
        Intent intent = new Intent(context, SyfAnasayfa.class);
        startActivity(intent);

        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_syf_yarisma_alt_tur);

        // The ayrUygDrm resource selects the URL pair: "test" reads the test keys, and any other
        // value reads the regular ones. baseUrl is used for image paths and the reachability
        // check, while subRoundUrl is the request base.
        if(getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = prefs.getString(context, getString(R.string.shUrlTest));
            subRoundUrl = prefs.getString(context, getString(R.string.shUrlTestMobil));
        } else {
            baseUrl = prefs.getString(context, getString(R.string.shUrl));
            subRoundUrl = prefs.getString(context, getString(R.string.shUrlMobil));
        }

        Log.w("BilginlerDiyarı", "onCreate: Yarışma Alt Türleri");

        refCode = prefs.getString(context, getString(R.string.shRefKod));
        // Without a reference code, the user is sent to SyfUyeSecim before any view is set up.
        if(TextUtils.isEmpty(refCode)) {
            startActivity(new Intent(context, SyfUyeSecim.class));

            finish();
        } else {
            // Views are initialized only when the base URL is reported reachable. Otherwise, OK on
            // the notice closes this screen without opening another.
            if(uiHelper.isUrlReachable(baseUrl)) {
                initViews();
                checkSettings();
            } else {
                serverDialog = new AlertDialog.Builder(context);

                serverDialog.setCancelable(false);
                serverDialog.setTitle(getString(R.string.btnUyari));
                serverDialog.setMessage(getResources().getString(R.string.msjSunucuKapali));

                serverDialog.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        }
    }

}
