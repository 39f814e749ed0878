/*
 * Lists the competition categories for the active contest and lets the user pick one. onCreate
 * chooses the test or live server URLs, then requires a stored reference code and a reachable base
 * URL before it binds views and calls checkSettings. checkSettings reads the stored token, IP and
 * active-contest values and calls loadCategories only when all of them are present. loadCategories
 * posts those values with Volley, fills the shared categories list from the reply and hands that
 * list to CategoryAdapter, whose clicks come back to onItemClick as an index into the same list.
 * The chosen id is saved to preferences before SyfYarismaGecis opens; failures reload the activity
 * or redirect to SyfUyeSecim or SyfAnasayfa.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.CategoryAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Category;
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
 * Registered as the adapter's click listener in loadCategories, so onItemClick receives positions
 * from the list built there.
 */
public class SyfYarismaKategori extends AppCompatActivity implements OnItemClickListener {

    private RecyclerView categoryList;
    private LinearLayout warningLayout;
    private AlertDialog.Builder memberErrorDialog;
    private AlertDialog.Builder contestErrorDialog;
    private AlertDialog.Builder serverClosedDialog;

    private CategoryAdapter categoryAdapter;

    private ProgressDialog progressDialog;
    private StringRequest categoryRequest;

    /**
     * onCreate and checkSettings fill these from preferences; getParams reads them only when
     * Volley builds the request body, so they must be set before loadCategories queues the
     * request.
     */
    private String refCode, ipAddress, token, contestNo, contestTypeNo, contestName;

    private Context context = this;
    private DialogUtil helper = new DialogUtil();
    private PreferenceHelper prefs = new PreferenceHelper();
    /**
     * loadCategories fills this list and onItemClick indexes it; the adapter receives this same
     * instance, so adapter positions match list indexes.
     */
    private ArrayList<Category> categories = new ArrayList<>();

    /**
     * onCreate sets both: mobileUrl prefixes the request method path, and baseUrl prefixes each
     * category icon path and is the address given to the reachability check.
     */
    private String mobileUrl, baseUrl;

    /**
     * Sayfa elementleri tanımlanarak, görünüme ilgili bileşenler yapılandırılır.
     */
    private void bindViews() {
        // Must run before checkSettings, which changes the visibility of both views and would hit
        // null fields otherwise.
        warningLayout = (LinearLayout) findViewById(R.id.llyYrsKatUyari);
        categoryList = (RecyclerView) findViewById(R.id.rvYarismaKategoriList);
        categoryList.setLayoutManager(new LinearLayoutManager(context));
        categoryList.setHasFixedSize(true);
    }

    /**
     * Kaydedilen değerler kontrol edilir.
     * Eğer eksik değer var ise uyarı gösterilir.
     * Aksi taktirde, veri çekme işlemlerine devam ederiz.
     */
    private void checkSettings() {
        // Both views start hidden; only a successful reply makes one of them visible, and they
        // stay hidden on a rejection, a parse failure or a network error.
        warningLayout.setVisibility(View.GONE);
        categoryList.setVisibility(View.GONE);

        // Each value is looked up under the key held in the named string resource;
        // TextUtils.isEmpty treats null and "" alike, so an absent preference fails the checks
        // below.
        token = prefs.getString(context, this.getString(R.string.shChzToken));
        ipAddress = prefs.getString(context, this.getString(R.string.shIpAdres));
        contestNo = prefs.getString(context, this.getString(R.string.shAktifYarismaNo));
        contestName = prefs.getString(context, this.getString(R.string.shAktifYarismaAdi));
        contestTypeNo = prefs.getString(context, this.getString(R.string.shAktifYarismaTurNo));

        // Missing member credentials are checked before contest data; the user either goes to
        // SyfUyeSecim or retries through reloadActivity, and the dialog cannot be cancelled any
        // other way.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ipAddress)) {
            memberErrorDialog = new AlertDialog.Builder(context);
            memberErrorDialog.setCancelable(false);
            memberErrorDialog.setTitle(this.getString(R.string.btnUyari));
            memberErrorDialog.setMessage(getResources().getString(R.string.msjHataOlustu));
            memberErrorDialog.setNegativeButton(this.getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(context, SyfUyeSecim.class));
                    finish();
                }
            }).setPositiveButton(this.getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    reloadActivity();
                }
            }).show();
        } else {
            // Aktif olan yarışma bilgileri kontrol edilir.
            if (TextUtils.isEmpty(contestNo) || TextUtils.isEmpty(contestName) || TextUtils.isEmpty(contestTypeNo)) {
                // All three contest values must be non-empty; here closing goes to SyfAnasayfa
                // instead of SyfUyeSecim, while retry restarts the activity as before.
                contestErrorDialog = new AlertDialog.Builder(context);
                contestErrorDialog.setCancelable(false);
                contestErrorDialog.setTitle(this.getString(R.string.btnUyari));
                contestErrorDialog.setMessage(getResources().getString(R.string.msjHataOlustu));
                contestErrorDialog.setNegativeButton(this.getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(context, SyfAnasayfa.class));
                        finish();
                    }
                }).setPositiveButton(this.getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reloadActivity();
                    }
                }).show();
            } else {
                // Yarışma kategorileri yükleme methoduna gönderilir.
                loadCategories();
            }
        }
    }

    /**
     * Web servise istek atılır ve kategoriler sunucudan çekilir.
     */
    private void loadCategories() {
        // Clearing first keeps a repeated load from appending duplicate entries to the list the
        // adapter holds.
        if (categories != null && categories.size() > 0) {
            categories.clear();
        }
        // Both the success listener and the error listener dismiss this dialog, whatever the
        // parsing outcome.
        progressDialog = helper.createProgressDialog(context, this.getString(R.string.msjBilgiGetiriliyor));
        progressDialog.show();

        // The method path from the resource is appended directly to mobileUrl, with no separator
        // added.
        String url = mobileUrl + getString(R.string.mtdYarismaKategori);

        categoryRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            try {
                                int success = result.getInt("stt");
                                // Only an "stt" value of 1 leads to parsing "data"; any other
                                // value shows the server's "msj" text in an alert and leaves both
                                // views hidden.
                                if (success == 1) {
                                    JSONArray array = result.getJSONArray("data");
                                    // Every entry must carry katid, katAdi, katSoruSayisi and
                                    // katIcon. One missing key throws, the rest of the array is
                                    // skipped, no adapter is set and a toast tells the user.
                                    for (int i = 0; i < array.length(); i++) {
                                        String categoryId = array.getJSONObject(i).getString("katid");
                                        String categoryName = array.getJSONObject(i).getString("katAdi");
                                        String questionCount = array.getJSONObject(i).getString("katSoruSayisi");
                                        String categoryIcon = array.getJSONObject(i).getString("katIcon");
                                        // The icon path is appended to baseUrl as it is, so a
                                        // "katIcon" of "img/a.png" becomes baseUrl immediately
                                        // followed by "img/a.png".
                                        categories.add(
                                                new Category(
                                                        categoryId, categoryName, questionCount, baseUrl + categoryIcon));
                                    }
                                    // A successful reply with an empty "data" array takes the else
                                    // branch and shows warningLayout instead of the list.
                                    if (categories != null && categories.size() > 0) {
                                        categoryAdapter = new CategoryAdapter(context, categories);
                                        // context is this activity, which implements
                                        // OnItemClickListener, so the cast holds.
                                        categoryAdapter.setClickListener((OnItemClickListener) context);
                                        categoryList.setVisibility(View.VISIBLE);
                                        warningLayout.setVisibility(View.GONE);
                                        categoryList.setAdapter(categoryAdapter);
                                        // The notice opens each time the list is filled, over the
                                        // list.
                                        showMixedCategoryNotice();
                                    } else {
                                        categoryList.setVisibility(View.GONE);
                                        warningLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // On a rejection "msj" must be present; without it the inner
                                    // catch shows the toast instead.
                                    String message = result.getString("msj");
                                    helper.showAlertDialog(context, getString(R.string.uyrUyari), message, "uyari");
                                }
                            } catch (JSONException e) {
                                // The inner catch handles missing keys in a parsed reply, and the
                                // outer catch handles a body that is not a JSON object at all;
                                // both show the same toast.
                                e.printStackTrace();
                                helper.showToast(context, getString(R.string.msjBilgiAlinamadi), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            helper.showToast(context, getString(R.string.msjBilgiAlinamadi), Toast.LENGTH_SHORT);
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and errors reported by Volley end up here; the list and warning
                // stay hidden.
                helper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Five form fields: refCode comes from onCreate and the others from checkSettings.
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", refCode);
                params.put("yno", contestNo);
                params.put("ytn", contestTypeNo);
                return params;
            }
        };
        // The timeout helper receives the same progress dialog and request before the request is
        // queued.
        helper.showTimeoutAlert(context, progressDialog, categoryRequest);
        RequestManager.getInstance(context).addToRequestQueue(categoryRequest);
    }

    /**
     * Yarışma kategorilerinde bilgi uyarı alert dialog'u
     */
    private void showMixedCategoryNotice() {
        // A full-screen, non-cancelable dialog; its transparent window background lets only the
        // layout's own content show.
        final Dialog dialog = new Dialog(this.context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);

        ImageView icon = (ImageView) dialog.findViewById(R.id.ivAlDiaBCIcon);
        TextView title = (TextView) dialog.findViewById(R.id.tvAlDiaBCBaslik);
        TextView message = (TextView) dialog.findViewById(R.id.tvAlDiaBCMesaj);
        Button ok = (Button) dialog.findViewById(R.id.btnAlDiaBCEvet);
        Button cancel = (Button) dialog.findViewById(R.id.btnAlDiaBCHayir);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setCancelable(false);
        dialog.show();

        icon.setImageResource(R.mipmap.icon_128px_renkli_bilgi);
        title.setText(getString(R.string.uyrBilgiMesaji));
        message.setText(getString(R.string.msjYarismaKategoriKarisik));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Confirming opens SyfYarismaGecis and finishes this screen without storing a
                // category number in this method. Cancelling only closes the dialog, so the user
                // can pick from the list.
                startActivity(new Intent(context, SyfYarismaGecis.class));
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Aktif activity yeniden yürütülür.
     */
    private void reloadActivity() {
        // Restarts the screen with its original intent, so onCreate runs again and every check,
        // including the reachability test, repeats.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onItemClick(View view, int position) {
        helper.disableViewTemporarily(view, 1000);
        String categoryId = categories.get(position).getId();
        // The id must parse as an int. For "7", the value is stored under shAktifYarismaKatNo and
        // read back, and SyfYarismaGecis opens only if the read-back value is also above zero. An
        // id of "0" or below shows a toast and reloads the screen.
        if (Integer.valueOf(categoryId) > 0) {
            prefs.setString(context, this.getString(R.string.shAktifYarismaKatNo), categoryId);
            String categoryNo = prefs.getString(context, this.getString(R.string.shAktifYarismaKatNo));

            if (Integer.valueOf(categoryNo) > 0) {
                startActivity(new Intent(context, SyfYarismaGecis.class));
                finish();
            } else {
                helper.showToast(context, this.getString(R.string.msjBilgiAlinamadi), Toast.LENGTH_SHORT);
                reloadActivity();
            }
        } else {
            helper.showToast(context, this.getString(R.string.msjBilgiAlinamadi), Toast.LENGTH_SHORT);
            reloadActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Starts SyfAnasayfa before the default back handling and finish close this activity.
        startActivity(new Intent(context, SyfAnasayfa.class));
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_syf_yarisma_kategori);
        // The ayrUygDrm resource picks the server: exactly "test" selects the test URL pair, and
        // any other value selects the live pair.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = this.prefs.getString(context, this.getString(R.string.shUrlTest));
            mobileUrl = this.prefs.getString(context, this.getString(R.string.shUrlTestMobil));
        } else {
            baseUrl = this.prefs.getString(context, this.getString(R.string.shUrl));
            mobileUrl = this.prefs.getString(context, this.getString(R.string.shUrlMobil));
        }

        Log.w("BilginlerDiyarı", "onCreate: Yarışma Kategori");

        refCode = prefs.getString(context, this.getString(R.string.shRefKod));

        // Without a reference code no views are bound and no request is made; the user is sent to
        // SyfUyeSecim.
        if (TextUtils.isEmpty(refCode)) {
            startActivity(new Intent(context, SyfUyeSecim.class));
            finish();
        } else {
            // Views are bound only when baseUrl is reachable; otherwise the only way out is the OK
            // button, which finishes the activity.
            if (helper.isUrlReachable(baseUrl)) {
                bindViews();
                checkSettings();
            } else {
                serverClosedDialog = new AlertDialog.Builder(context);
                serverClosedDialog.setCancelable(false);
                serverClosedDialog.setTitle(this.getString(R.string.btnUyari));
                serverClosedDialog.setMessage(getResources().getString(R.string.msjSunucuKapali));
                serverClosedDialog.setPositiveButton(this.getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        }
    }
}
