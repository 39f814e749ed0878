/*
 * Runs the member sign-up screen: it loads regions, cities, towns and secret questions from the
 * server, checks the form, and posts the new member. onCreate picks test or live addresses and
 * checks that the server can be reached; then tanimla binds the views and degerAl reads the stored
 * session values, starts the data request and wires the listeners. The region and city listeners
 * filter the cached city and town lists into the name and id lists behind the next spinner, and
 * set the id fields that kayitGonder's getParams reads. On a successful sign-up, and on back or
 * close, the screen leaves through showInterstitialOrExit: it shows a loaded interstitial ad, or
 * else opens SyfUyeSecim directly.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.City;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.TextPair;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Town;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyfUyeKayit extends AppCompatActivity
{
    /**
     * The activity itself, used as the context for dialogs, toasts, preferences, adapters and the
     * request queue.
     */
    private Context context = this;

    private DialogUtil helper = new DialogUtil();
    private PreferenceHelper prefs = new PreferenceHelper();

    private TextInputEditText etAdi, etEPosta, etSifre, etSifreTekrar, etYas, etCevap;
    private Button btnKaydet;

    /**
     * Created anew on each kayitGonder call and kept here so that both the success and the error
     * listener can dismiss the same dialog.
     */
    private ProgressDialog pgdDialog;

    private StringRequest infoRequest, registerRequest;

    /**
     * serverUrl is used only for the reachability check in onCreate; mobileUrl is the base that
     * the method paths are appended to for both requests.
     */
    private String serverUrl, mobileUrl;

    /**
     * Stays null if degerAl never reaches its ad block or creating the ad throws;
     * showInterstitialOrExit checks for that.
     */
    private InterstitialAd adInterstitial;

    private AlertDialog.Builder dialogBuilder, errorDialog;

    /**
     * Ad unit id, taken from a resource in test mode and from preferences otherwise.
     */
    private String adPassCode;

    /**
     * Both start empty and are filled in degerAl before the session check; they are sent as "uyg"
     * and "ver".
     */
    private String appName = "";
    private String appVersion = "";
    /**
     * Read from preferences in degerAl. token and ipAddress must be non-empty for the form to be
     * enabled; refCode is not checked and is sent as it was read.
     */
    private String token, ipAddress, refCode;

    /**
     * Holds the selected entry's display text, not an id, and is sent as "cns".
     */
    private String gender = "Bay";
    /**
     * Each id starts at "0", the same value its spinner's onNothingSelected restores, as does the
     * prompt entry of the region, city and town spinners. The form is refused while any of them
     * is "0".
     */
    private String regionId = "0", cityId = "0", townId = "0", questionId = "0";

    private Spinner spnCinsiyet, spnGizliSoru, spnBolge, spnSehir, spnIlce;
    private ArrayAdapter<String> bolgeAdapter, sehirAdapter, ilceAdapter, gizliSoruAdapter;


    /**
     * Full lists as the server sent them. The city and town lists are only filtered here, never
     * shown directly.
     */
    private ArrayList<TextPair> bolgeler = new ArrayList<>();
    private ArrayList<City> sehirler = new ArrayList<>();
    private ArrayList<Town> ilceler = new ArrayList<>();

    /**
     * Parallel lists: index i of a name list and index i of its id list describe the same entry.
     * Each list is read by the spinner position its adapter reports.
     */
    private ArrayList<String> gizliSoruIds = new ArrayList<>(); // soru id values
    private ArrayList<String> gizliSorular = new ArrayList<>(); // soru description
    private ArrayList<String> bolgeName = new ArrayList<>(); // bolge isimleri spinner
    private ArrayList<String> sehirName = new ArrayList<>(); // sehir isimleri spinner
    private ArrayList<String> sehirId = new ArrayList<>(); // sehir values
    private ArrayList<String> ilceName = new ArrayList<>(); // ilce isimleri spinner
    private ArrayList<String> ilceId = new ArrayList<>(); // ilce values

    /**
     * The arguments are final so that the anonymous request can read them in getParams. gender and
     * the four ids are read from the fields when Volley builds the body, not when this method is
     * called.
     */
    private void kayitGonder(final String adiRumuz, final String gizliCevap, final String posta, final String sifre,
                             final String yas)
    {
        // A new dialog replaces any earlier one in the field.
        pgdDialog = helper.createProgressDialog(context, getString(R.string.msjBilgiKaydediliyor));

        pgdDialog.show();

        final String url = mobileUrl + getString(R.string.mtdUyeKayit);

        registerRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>()
            {
                @Override public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);

                        try
                        {
                            // "stt" equal to 1 means success; any other value shows the server's
                            // "msj" text in a warning dialog.
                            int status = jsonObject.getInt("stt");
                            if (status == 1)
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Each entry in "data" is handled on its own. An entry whose
                                // uyeRef has exactly 20 characters saves it and leaves the screen;
                                // any other entry shows the generic error dialog.
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    String uyeRef = jsonArray.getJSONObject(i).getString("uyeRef");
                                    if (!TextUtils.isEmpty(uyeRef) && uyeRef.length() == 20)
                                    {
                                        // Saved under the same key that degerAl reads as refCode,
                                        // so later requests send the new member's reference.
                                        prefs.setString(context, getString(R.string.shRefKod), uyeRef);

                                        helper.showToast(context, getString(R.string.msjIslemBasarili), Toast.LENGTH_SHORT);

                                        showInterstitialOrExit();
                                    }
                                    else
                                    {
                                        helper.showAlertDialog(context, getString(R.string.uyrBilgiMesaji), getString(R.string.msjHataOlustu), "bilgi");
                                    }
                                }

                            }
                            else
                            {
                                // getString throws if "msj" is missing; the inner catch handles
                                // that and control still reaches the dismiss below.
                                String hataMsj = jsonObject.getString("msj");

                                helper.showAlertDialog(context, getString(R.string.uyrUyari), hataMsj, "uyari");
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Both JSON catches sit inside this method before this line, so the progress
                    // dialog closes even when the reply is not valid JSON or lacks a key.
                    pgdDialog.dismiss();
                }
            }, new Response.ErrorListener()
        {
            @Override public void onErrorResponse(VolleyError error)
            {
                // Every Volley failure, whether no connection, timeout or HTTP error, gets the
                // same toast, and the form stays filled in for another try.
                helper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);

                pgdDialog.dismiss();
            }
        })
        {
            @Override protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                // Session and app fields come first, then the form values. questionId, regionId,
                // cityId and townId are the strings the spinner listeners last set.
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", refCode);
                params.put("uyg", appName);
                params.put("ver", appVersion);

                params.put("adi", adiRumuz);    //username
                params.put("pst", posta);       //email
                params.put("sfr", sifre);       //password
                params.put("yas",yas);          //age
                params.put("cns", gender);      //gender
                params.put("sor", questionId);    //question
                params.put("cvp", gizliCevap);    //answer
                params.put("bol", regionId);      //region
                params.put("shr", cityId);         //city
                params.put("ilc", townId);         //town

                return params;
            }
        };

        helper.showTimeoutAlert(context, pgdDialog, registerRequest);
        // Queued on the shared RequestManager queue; the response listeners run later on the main
        // thread.
        RequestManager.getInstance(context).addToRequestQueue(registerRequest);
    }

    /**
     * Must run after setContentView and before degerAl, which sets adapters and listeners on these
     * views.
     */
    private void tanimla()
    {
        // SPINNERS
        spnCinsiyet = (Spinner) findViewById(R.id.spnUyeKayitCins);
        spnGizliSoru = (Spinner) findViewById(R.id.spnUyeKayitSoru);
        spnBolge = (Spinner) findViewById(R.id.spnUyeKayitBolge);
        spnSehir = (Spinner) findViewById(R.id.spnUyeKayitSehir);
        spnIlce = (Spinner) findViewById(R.id.spnUyeKayitilce);

        // EDITTEXT
        etAdi = (TextInputEditText) findViewById(R.id.etUyeKayitAdi);
        etEPosta = (TextInputEditText) findViewById(R.id.etUyeKayitPosta);
        etYas = (TextInputEditText) findViewById(R.id.etUyeKayitYas);
        etSifre = (TextInputEditText) findViewById(R.id.etUyeKayitSifre);
        etSifreTekrar = (TextInputEditText) findViewById(R.id.etUyeKayitSifreTekrar);
        etCevap = (TextInputEditText) findViewById(R.id.etUyeKayitCevap);

        // BUTTONS
        btnKaydet = (Button) findViewById(R.id.btnUyeKayitKaydet);
    }

    /**
     * Seeds the spinners with placeholders, starts the data request, and then either enables the
     * form or, when the session values are missing, shows a close-or-retry dialog.
     */
    private void degerAl()
    {
        token = prefs.getString(context, getString(R.string.shChzToken));

        ipAddress = prefs.getString(context, getString(R.string.shIpAdres));

        refCode = prefs.getString(context, getString(R.string.shRefKod));

        String txtSeciniz = getString(R.string.txtSeciniz);
        String txtYukleniyor = getString(R.string.txtYukleniyor);

        // The region list gets the "select" prompt, while the city and town lists show a "loading"
        // text until a region or city is picked and rebuilds them.
        bolgeName.add(txtSeciniz);
        sehirName.add(txtYukleniyor);
        ilceName.add(txtYukleniyor);

        // Only the city and town spinners get adapters here; the region and question spinners stay
        // empty until the data reply arrives.
        sehirAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, sehirName);
        spnSehir.setAdapter(sehirAdapter);

        ilceAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, ilceName);
        spnIlce.setAdapter(ilceAdapter);

        // Queued before the session check, so the data request is sent even when token or
        // ipAddress is empty and the error dialog follows.
        soruCevap();

        appName = getString(R.string.app_name);

        // Fixed and non-empty, so only token, ipAddress or appName can fail the check below.
        appVersion = "2.0";

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(ipAddress) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appVersion))
        {
            // Listeners are attached before the data arrives; each adapter set later starts at
            // position 0, which sends its listener through the reset branch.
            spnGizliSoru();

            spnBolge();

            spnSehir();

            spnIlce();

            try
            {
                // Creation and loading are wrapped together, so a failure in either leaves the
                // screen usable and exits go straight to member selection.
                adInterstitial = new InterstitialAd(context);
                adInterstitial.setAdUnitId(adPassCode);

                loadInterstitial();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            spnCinsiyet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // Appending "" turns the selected item into its text.
                    gender = adapterView.getItemAtPosition(i) + "";
                }

                @Override public void onNothingSelected(AdapterView<?> adapterView)
                {
                    gender = "Bay";
                }
            });

            btnKaydet.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v)
                {
                    helper.disableButtonTemporarily(btnKaydet, 1000);

                    // Username, e-mail and secret answer are lowercased and trimmed, the e-mail
                    // whatever the device's language. The password is trimmed but keeps its case,
                    // and age is sent untouched.
                    String adiRumuz = etAdi.getText().toString().toLowerCase().trim();
                    String posta = etEPosta.getText().toString().toLowerCase(Locale.ENGLISH).trim();
                    String yas = etYas.getText().toString();
                    String sifre = etSifre.getText().toString().trim();
                    String sifreTekrar = etSifreTekrar.getText().toString().trim();
                    String gizliCevap = etCevap.getText().toString().toLowerCase().trim();

                    // The checks run in order and stop at the first failure, which shows one toast
                    // and moves focus there. For example, with both the name and the e-mail empty,
                    // only the name message appears.
                    if (TextUtils.isEmpty(adiRumuz))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtAdiRumuz)), Toast.LENGTH_SHORT);

                        etAdi.requestFocus();
                    }
                    else if (TextUtils.isEmpty(posta))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtEPosta)), Toast.LENGTH_SHORT);

                        etEPosta.requestFocus();
                    }
                    else if (TextUtils.isEmpty(yas))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtYas)), Toast.LENGTH_SHORT);

                        etYas.requestFocus();
                    }
                    else if (TextUtils.isEmpty(sifre))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtSifre)), Toast.LENGTH_SHORT);

                        etSifre.requestFocus();
                    }
                    else if (TextUtils.isEmpty(sifreTekrar))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtSifreTekrar)), Toast.LENGTH_SHORT);

                        etSifreTekrar.requestFocus();
                    }
                    else if (TextUtils.isEmpty(gizliCevap))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtGizliCevap)), Toast.LENGTH_SHORT);

                        etCevap.requestFocus();
                    }
                    else if (!sifre.equals(sifreTekrar))
                    {
                        helper.showToast(context, getString(R.string.uyrParolaAyniDegil), Toast.LENGTH_SHORT);

                        etSifre.requestFocus();
                    }
                    else if (TextUtils.isEmpty(gender))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtCinsiyet)), Toast.LENGTH_SHORT);

                        spnCinsiyet.requestFocus();
                        spnCinsiyet.performClick();
                    }
                    else if (TextUtils.isEmpty(questionId) || questionId.equals("0"))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtGizliSoru)), Toast.LENGTH_SHORT);

                        spnGizliSoru.requestFocus();
                        spnGizliSoru.performClick();
                    }
                    else if (TextUtils.isEmpty(regionId) || regionId.equals("0"))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtBolge)), Toast.LENGTH_SHORT);

                        spnBolge.requestFocus();
                        spnBolge.performClick();
                    }
                    else if (TextUtils.isEmpty(cityId) || cityId.equals("0"))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtSehir)), Toast.LENGTH_SHORT);

                        spnSehir.requestFocus();
                        spnSehir.performClick();
                    }
                    else if (TextUtils.isEmpty(townId) || townId.equals("0"))
                    {
                        helper.showToast(context, getString(R.string.msjAlanBosHatali, getString(R.string.txtIlce)), Toast.LENGTH_SHORT);

                        spnIlce.requestFocus();
                        spnIlce.performClick();
                    }
                    else
                    {
                        // Reached only when every text field is non-empty, the passwords match,
                        // and all four ids are set to something other than "0".
                        kayitGonder(adiRumuz, gizliCevap, posta, sifre, yas);
                    }

                }
            });
        }
        else
        {
            // Not cancelable, so the user must choose: close leaves through the ad or member
            // selection, and retry restarts this activity with its own intent.
            errorDialog = new AlertDialog.Builder(context);
            errorDialog.setCancelable(false);
            errorDialog.setTitle(getString(R.string.btnUyari));
            errorDialog.setMessage(getResources().getString(R.string.msjHataOlustu));
            errorDialog.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    showInterstitialOrExit();
                }
            }).setPositiveButton(getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    restartActivity();
                }
            }).show();
        }
    }

    /**
     * İlçe için spinner veri seçim sürecini kontrol eden metot.
     */
    private void spnIlce()
    {
        spnIlce.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // An ArrayAdapter's item id equals its position. Position 0 is the "Seçiniz ..."
                // entry, so it sets townId back to "0", also when a new city rebuilds the list.
                int itemId = (int) adapterView.getItemIdAtPosition(i);

                if (itemId > 0 && ilceId.size() > 0)
                {
                    // ilceId is built in step with ilceName, the list behind this spinner, so the
                    // position indexes the matching town id.
                    townId = "" + ilceId.get(itemId);

                    Log.w("bd", "onItemSelected: ilce " + townId);
                }
                else
                {
                    townId = "0";
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView)
            {
                townId = "0";
            }
        });
    }

    /**
     * Şehir için spinner veri seçim sürecini kontrol eden metot.
     */
    private void spnSehir()
    {
        spnSehir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Position 0 is the prompt and sets cityId back to "0", also when a new region
                // rebuilds the list. For example, if the region's cities are
                // A and B, sehirName is ["Seçiniz ...", A, B] and sehirId is ["0", idA, idB].
                // Picking B (position 2) sets cityId to idB.
                int secenek = (int) adapterView.getItemIdAtPosition(i);

                if (secenek > 0 && sehirId.size() > 0)
                {
                    cityId = "" + sehirId.get(secenek);

                    Log.w("bd", "onItemSelected: sehir " + cityId);

                    // A new city empties both town lists together, so they stay in step, and
                    // refills them with the prompt plus every town whose city id equals cityId as
                    // a string.
                    if (ilceler != null && ilceler.size() > 0)
                    {
                        ilceName.clear();
                        ilceId.clear();

                        ilceName.add("Seçiniz ...");
                        ilceId.add("0");

                        for (int j = 0; j < ilceler.size(); j++)
                        {
                            if (ilceler.get(j).getCityId().equals(cityId))
                            {
                                ilceName.add(ilceler.get(j).getName());
                                ilceId.add(ilceler.get(j).getId());
                            }

                        }

                        if (ilceName.size() > 0)
                        {
                            // A new adapter is set, not a change notification, so the town spinner
                            // returns to the prompt at position 0.
                            ilceAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, ilceName);
                            spnIlce.setAdapter(ilceAdapter);
                        }

                    }
                }
                else
                {
                    cityId = "0";
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView)
            {
                cityId = "0";
            }
        });
    }

    /**
     * Gizli Soru için spinner veri seçim sürecini kontrol eden metot.
     */
    private void spnGizliSoru()
    {
        spnGizliSoru.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // gizliSorular, the list behind this spinner, gets no prompt entry, so position 0
                // is the first question from the server and picks gizliSoruIds' first id.
                int soru = (int) adapterView.getItemIdAtPosition(i);

                //Seçilen soruyu getiriyoruz.
                questionId = "" + gizliSoruIds.get(soru);
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView)
            {
                questionId = "0";
            }
        });
    }

    /**
     * Bölge için spinner veri seçim sürecini kontrol eden metot.
     */
    private void spnBolge()
    {
        spnBolge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The region id is taken from the spinner position, not from BolgeID. With the
                // prompt at position 0, which sets regionId back to "0", the first region listed
                // gives regionId "1".
                int secenek = (int) adapterView.getItemIdAtPosition(i);

                if (secenek > 0)
                {
                    regionId = "" + secenek;

                    Log.w("bd", "onItemSelected: bolge " + regionId);

                    if (sehirler != null && sehirler.size() > 0)
                    {
                        sehirName.clear();
                        sehirId.clear();

                        sehirName.add("Seçiniz ...");
                        sehirId.add("0");

                        for (int j = 0; j < sehirler.size(); j++)
                        {
                            // Cities are matched by comparing their region id string with the
                            // position-based regionId. For example, picking the second listed
                            // region (position 2) keeps only cities whose BolgeID is "2".
                            if (sehirler.get(j).getRegionId().equals(regionId))
                            {
                                sehirName.add(sehirler.get(j).getName());
                                sehirId.add(sehirler.get(j).getId());
                            }

                        }

                        if (sehirName.size() > 0)
                        {
                            sehirAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, sehirName);

                            // Setting a new adapter moves the city spinner back to its prompt, and
                            // its listener then sets cityId to "0" until a city is picked again.
                            spnSehir.setAdapter(sehirAdapter);
                        }

                    }
                }
                else
                {
                    regionId = "0";
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView)
            {
                regionId = "0";
            }
        });
    }

    /**
     * Fetches the lookup data for the form. Each entry of "data" can carry "bolge", "sehir",
     * "ilce" and "soru" arrays, and the entries of every one are appended to the lists.
     */
    private void soruCevap()
    {
        final String url = mobileUrl + getString(R.string.mtdUyeKayitDigerBilgi);

        infoRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>()
            {
                @Override public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);

                        try
                        {
                            int status = jsonObject.getInt("stt");
                            if (status == 1)
                            {
                                // Lists that already hold items are emptied and get a prompt
                                // object with id "0". Lists that start empty stay without one.
                                // These prompt objects never reach a spinner, because the filters
                                // run only for ids other than "0".
                                if (bolgeler != null && bolgeler.size() > 0)
                                {
                                    bolgeler.clear();

                                    bolgeler.add(new TextPair("0", getString(R.string.txtSeciniz)));
                                }

                                if (ilceler != null && ilceler.size() > 0)
                                {
                                    ilceler.clear();

                                    ilceler.add(new Town("0", "0", getString(R.string.txtSeciniz)));
                                }

                                if (sehirler != null && sehirler.size() > 0)
                                {
                                    sehirler.clear();

                                    sehirler.add(new City("0", "0", getString(R.string.txtSeciniz)));
                                }

                                // Replaces the prompt that degerAl added, so the region list ends
                                // with a single prompt followed by the regions in reply order.
                                if (bolgeName != null && bolgeName.size() > 0)
                                {
                                    bolgeName.clear();
                                }

                                String txtSeciniz = getString(R.string.txtSeciniz);

                                bolgeName.add(txtSeciniz);

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONArray regionArray = jsonArray.getJSONObject(i).getJSONArray("bolge");

                                    for (int j = 0; j < regionArray.length(); j++)
                                    {
                                        // These locals hide the fields of the same name; the
                                        // form's selected ids are not changed while parsing.
                                        String regionId = regionArray.getJSONObject(j).getString("BolgeID");

                                        String regionName = regionArray.getJSONObject(j).getString("BolgeAdi");

                                        bolgeler.add(new TextPair(regionId, regionName));

                                        bolgeName.add(regionName);
                                    }

                                    JSONArray cityArray = jsonArray.getJSONObject(i).getJSONArray("sehir");

                                    for (int j = 0; j < cityArray.length(); j++)
                                    {
                                        String cityId = cityArray.getJSONObject(j).getString("CityID");

                                        // This is the value spnBolge compares with the
                                        // position-based regionId.
                                        String regionId = cityArray.getJSONObject(j).getString("BolgeID");

                                        String cityName = cityArray.getJSONObject(j).getString("CityName");

                                        sehirler.add(new City(cityId, regionId, cityName));
                                    }

                                    JSONArray townArray = jsonArray.getJSONObject(i).getJSONArray("ilce");

                                    for (int j = 0; j < townArray.length(); j++)
                                    {
                                        String townId = townArray.getJSONObject(j).getString("TownID");

                                        String cityId = townArray.getJSONObject(j).getString("CityID");

                                        String townName = townArray.getJSONObject(j).getString("TownName");

                                        // Towns keep their CityID, which the city listener
                                        // compares with the selected cityId.
                                        ilceler.add(new Town(townId, cityId, townName));
                                    }

                                    JSONArray questionArray = jsonArray.getJSONObject(i).getJSONArray("soru");

                                    for (int j = 0; j < questionArray.length(); j++)
                                    {
                                        String questionId = questionArray.getJSONObject(j).getString("uysid");

                                        String questionText = questionArray.getJSONObject(j).getString("uysSoru");

                                        // Ids and texts are added in pairs, which keeps the two
                                        // question lists parallel.
                                        gizliSoruIds.add(questionId);

                                        gizliSorular.add(questionText);
                                    }

                                }

                                // The question adapter starts at position 0, so the first question
                                // becomes the selected questionId without any user action.
                                gizliSoruAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, gizliSorular);
                                spnGizliSoru.setAdapter(gizliSoruAdapter);

                                bolgeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, bolgeName);
                                // Setting the region adapter starts it at the prompt, which runs
                                // the region listener and leaves regionId at "0".
                                spnBolge.setAdapter(bolgeAdapter);

                            }
                            else
                            {
                                String hataMsj = jsonObject.getString("msj");

                                // A reply with a non-success status shows its message; the
                                // spinners keep their placeholders.
                                helper.showAlertDialog(context, getString(R.string.uyrUyari), hataMsj, "uyari");

                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
        {
            @Override public void onErrorResponse(VolleyError error)
            {
                // On failure only a toast appears. The lists stay empty and the region and
                // question spinners stay without entries, so the form cannot pass validation.
                helper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
            }
        })
        {
            @Override protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                // Only the session values are sent for the lookup data.
                params.put("ip", ipAddress);
                params.put("tkn", token);

                return params;
            }
        };

        helper.cancelAfter(infoRequest, 50);
        RequestManager.getInstance(context).addToRequestQueue(infoRequest);
    }

    /**
     * Back does not close the screen directly; it goes through the same ad-or-member-selection
     * path as a successful sign-up.
     */
    @Override public void onBackPressed()
    {
        showInterstitialOrExit();
    }

    private void restartActivity()
    {
        // The same intent is reused, so the new instance starts with the same extras and runs the
        // full onCreate checks again.
        Intent intent = getIntent();

        finish();

        startActivity(intent);
    }

    /**
     * Starts SyfUyeSecim and closes this screen. super.onBackPressed is called so that the
     * overriding onBackPressed, which would lead back here, is skipped.
     */
    private void openMemberSelection()
    {
        Intent intent = new Intent(context, SyfUyeSecim.class);

        startActivity(intent);

        super.onBackPressed();

        finish();
    }

    /**
     * In test mode the device is registered as a test device first. Closing the ad opens member
     * selection, so a shown ad leaves the screen only once the user closes it.
     */
    public void loadInterstitial()
    {
        if (getString(R.string.ayrUygDrm).equals("test"))
        {
            adInterstitial.loadAd(new AdRequest.Builder()
                .addTestDevice(getString(R.string.reklamChzKodu))
                .build());
        }
        else
        {
            adInterstitial.loadAd(new AdRequest.Builder().build());
        }

        // The listener is set right after loadAd and before any show call, so every shown ad has
        // it.
        adInterstitial.setAdListener(new AdListener() {
            @Override public void onAdClosed()
            {
                openMemberSelection();
            }
        });
    }

    /**
     * An ad that is still loading or failed to load counts as not loaded, and the screen is left
     * at once without an ad.
     */
    public void showInterstitialOrExit()
    {
        if (adInterstitial != null && adInterstitial.isLoaded())
        {
            adInterstitial.show();
        }
        else
        {
            openMemberSelection();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_syf_uye_kayit);

        // The build mode is read from a string resource. Only the exact value "test" picks the
        // test addresses and the resource ad id.
        if (getString(R.string.ayrUygDrm).equals("test"))
        {
            serverUrl = prefs.getString(context, getString(R.string.shUrlTest));

            mobileUrl = prefs.getString(context, getString(R.string.shUrlTestMobil));

            adPassCode = getString(R.string.reklamGecisKodu);
        }
        else
        {
            serverUrl = prefs.getString(context, getString(R.string.shUrl));

            mobileUrl = prefs.getString(context, getString(R.string.shUrlMobil));

            adPassCode = prefs.getString(context, getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Üye Kayıt");

        // Views are bound and data is requested only when the helper reports the server as
        // reachable; otherwise no listeners are set.
        if (helper.isUrlReachable(serverUrl))
        {
            tanimla();

            degerAl();
        }
        else
        {
            // Not cancelable. OK only finishes this activity, without opening member selection or
            // showing an ad.
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(getString(R.string.btnUyari));
            dialogBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));
            dialogBuilder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    finish();

                }
            }).show();
        }
    }
}
