/*
 * An Android activity where a member either deletes their membership or edits their general info,
 * password and location on a remote server. onCreate picks test or live server URLs and checks for
 * a referral code and a reachable server. It then binds the views and hands off to
 * readIntentAndInit, which reads the member number and name and starts loading the region, city,
 * town and question lists. It also prepares an interstitial ad and asks whether to delete the
 * membership. Answering no loads the member's record and wires the spinners, whose listeners write
 * the selected* fields that the request params read later. Each update button validates its inputs
 * in btnClickUyeGuncelle and posts one request. Leaving through back shows the ad if it loaded,
 * then opens the member selection screen.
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
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.City;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.TextPair;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Town;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyfUyeDuzenle extends AppCompatActivity {

    /**
     * Spinners for gender, the secret question and the region, city and town cascade. The gender
     * listener stores the text of the chosen item, while the others map a position to an id in a
     * parallel list.
     */
    private Spinner genderSpinner, questionSpinner,
            regionSpinner, citySpinner, townSpinner;

    /**
     * A new adapter is built whenever its backing name list is refilled, rather than notifying the
     * old one. Setting a new adapter also resets that spinner's selection.
     */
    private ArrayAdapter<String> questionAdapter,
            regionAdapter, cityAdapter, townAdapter;

    /**
     * Inputs for general info (name, email, age) and for the password change (current, new, repeat
     * and secret answer). Their text is read only when the matching button is pressed.
     */
    private TextInputEditText nameInput, emailInput,
            ageInput, passwordInput, newPasswordInput,
            newPasswordRepeatInput, answerInput;

    /**
     * Kept so each click branch can hand its own button to disableButtonTemporarily before
     * validating.
     */
    private Button avatarButton, generalButton,
            passwordButton, locationButton;

    /**
     * Filled by Picasso from the avatar URL in the fetched member record.
     */
    private ImageView avatarImage;

    /**
     * Created in readIntentAndInit only when all four required values are present. Otherwise it
     * stays null, which showAdOrGoBack checks before using it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Each server call's request is stored here after it is built, then passed to DialogUtil and
     * to the shared request queue.
     */
    private StringRequest deleteRequest,
            memberInfoRequest, otherInfoRequest, generalUpdateRequest,
            passwordUpdateRequest, locationUpdateRequest;
    /**
     * Reused by the failure alerts in onCreate and readIntentAndInit; each use makes a new builder
     * first.
     */
    private AlertDialog.Builder alertBuilder;
    /**
     * One progress dialog per server call except loadLocationData, which runs without one. Each is
     * shown before its request is queued and dismissed by both its response and error listener.
     */
    private ProgressDialog deleteDialog,
            fetchDialog, generalDialog, passwordDialog,
            locationDialog;

    /**
     * baseUrl, mobileBaseUrl, adPassCode and referralCode are set in onCreate; token and ipAddress
     * are set in readIntentAndInit. Every request's getParams reads these fields when the body is
     * built.
     */
    private String ipAddress, baseUrl, mobileBaseUrl,
            referralCode, adPassCode, token;

    /**
     * The activity itself, so anonymous listeners can pass a Context without naming the outer
     * class.
     */
    private Context context = this;
    private DialogUtil dialogHelper = new DialogUtil();
    /**
     * Reads saved strings keyed by resource-string names.
     */
    private PreferenceHelper preferences = new PreferenceHelper();

    /**
     * Overwritten from the intent extras "uyeAdi" and "uyeNo". getStringExtra yields null when an
     * extra is absent, and TextUtils.isEmpty in readIntentAndInit rejects that.
     */
    private String memberName = "", memberNo = "";
    /**
     * Ids last chosen in the question, region, city and town spinners, where "0" means the
     * placeholder or nothing. The buttons check them and the requests send them. selectedGender
     * holds the gender item's text and starts as "Bay".
     */
    private String selectedQuestion = "0", selectedRegion = "0",
            selectedCity = "0", selectedTown = "0",
            selectedGender = "Bay";

    /**
     * Every region received, as id/name pairs; regionNames holds the same names behind a leading
     * placeholder.
     */
    private ArrayList<TextPair> regions = new ArrayList<>();
    /**
     * Cities of every region. The region listener filters them by getRegionId into cityNames and
     * cityIds.
     */
    private ArrayList<City> cities = new ArrayList<>();
    /**
     * Towns of every city. The city listener filters them by getCityId into townNames and townIds.
     */
    private ArrayList<Town> towns = new ArrayList<>();
    /**
     * Name lists back the spinner adapters, and each id list is kept parallel to its name list.
     * After a filter or load runs, index 0 is the "0" placeholder and spinner position k maps to
     * id k.
     */
    private ArrayList<String> questionIds = new ArrayList<>(),
            questionTexts = new ArrayList<>(),
            regionNames = new ArrayList<>(),
            cityNames = new ArrayList<>(),
            cityIds = new ArrayList<>(),
            townNames = new ArrayList<>(),
            townIds = new ArrayList<>();


    /**
     * Must run before anything touches these fields. onCreate calls it only when the server is
     * reachable, just before readIntentAndInit, which depends on the bound views.
     */
    private void bindViews() {
        genderSpinner = (Spinner) findViewById(R.id.spnUyeGncCins);
        questionSpinner = (Spinner) findViewById(R.id.spnUyeGncSoru);
        regionSpinner = (Spinner) findViewById(R.id.spnUyeGncBolge);
        citySpinner = (Spinner) findViewById(R.id.spnUyeGncSehir);
        townSpinner = (Spinner) findViewById(R.id.spnUyeGncilce);

        nameInput = (TextInputEditText) findViewById(R.id.etUyeGncAdi);
        emailInput = (TextInputEditText) findViewById(R.id.etUyeGncPosta);
        ageInput = (TextInputEditText) findViewById(R.id.etUyeGncYas);
        passwordInput = (TextInputEditText) findViewById(R.id.etUyeGncSifre);
        newPasswordInput = (TextInputEditText) findViewById(R.id.etUyeGncYeniSifre);
        newPasswordRepeatInput = (TextInputEditText) findViewById(R.id.etUyeGncYeniSifreTekrar);
        answerInput = (TextInputEditText) findViewById(R.id.etUyeGncCevap);

        avatarButton = (Button) findViewById(R.id.btnUyeGncAvatar);
        generalButton = (Button) findViewById(R.id.btnUyeGncGenel);
        passwordButton = (Button) findViewById(R.id.btnUyeGncSifre);
        locationButton = (Button) findViewById(R.id.btnUyeGncKonum);

        avatarImage = (ImageView) findViewById(R.id.ivUyeGncAvatar);
    }

    /**
     * Gathers the member and session values and starts the screen only if all four are present;
     * otherwise it blocks with an alert.
     */
    private void readIntentAndInit() {
        // intent verileri
        Intent data = getIntent();
        // Both extras are later sent as "uno" and "adi", and the avatar URL is built from them.
        memberName = data.getStringExtra("uyeAdi");
        memberNo = data.getStringExtra("uyeNo");

        token = preferences.getString(context,
                getString(R.string.shChzToken));
        ipAddress = preferences.getString( context,
                getString(R.string.shIpAdres));

        // All four are needed because every request sends ip and tkn, and the member calls also
        // send uno and adi. If any is empty or null, the else branch shows an alert and nothing is
        // loaded.
        if (!TextUtils.isEmpty(memberName) && !TextUtils.isEmpty(memberNo) &&
                !TextUtils.isEmpty(token) && !TextUtils.isEmpty(ipAddress)) {
            // The list request is queued before the delete dialog appears, so the spinners can be
            // ready by the time the user declines.
            loadLocationData();


            // An exception while creating, configuring or loading the ad is printed and ignored,
            // so the screen still opens without one. In that case showAdOrGoBack falls through to
            // the selection screen.
            try {
                interstitialAd = new InterstitialAd(context);
                // Set the ad unit ID
                interstitialAd.setAdUnitId(adPassCode);
                loadInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The member's record and the spinner listeners load only after this dialog is
            // answered with no.
            showDeleteDialog();
        } else {

            // The alert cannot be cancelled, so the user must pick close, which opens the
            // selection screen and finishes, or retry, which relaunches with the same intent.
            alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(getString(R.string.btnUyari));
            alertBuilder.setMessage(getResources().getString(R.string.msjHataOlustu));
            alertBuilder.setNegativeButton(getString(R.string.btnKapat),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(context, SyfUyeSecim.class));
                            finish();
                        }
                    }).setPositiveButton(getString(R.string.btnTekrarDene),
                    new DialogInterface.OnClickListener() {
                        @Override  public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            restartActivity();
                        }
                    }).show();
        }
    }

    /**
     * Last step of the cascade. It rebuilds no list and only records the chosen town id for the
     * location update.
     */
    private void setupTownListener() {
        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For an ArrayAdapter the item id equals the position, so this indexes townIds
                // directly.
                final int position = (int) adapterView.getItemIdAtPosition(i);
                // Index 0 is the "0" placeholder, so choosing it, or a new city rebuilding the
                // list, sets selectedTown back to "0".
                if (position > 0 && townIds.size() > 0) {
                    // Example: with townNames ["Seçiniz ...", A, B] and townIds ["0", "41", "42"],
                    // picking B at position 2 stores "42". The size check keeps an empty townIds
                    // from being indexed while the spinner still shows only the loading text.
                    selectedTown = "" + townIds.get(position);
                    Log.w("bd", "onItemSelected: ilce " + selectedTown);
                } else {
                    selectedTown = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedTown = "0";
            }
        });
    }
    /**
     * Middle step of the cascade. Picking a real city records its id and refills the town spinner
     * with that city's towns.
     */
    private void setupCityListener() {
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index into cityIds, which is kept parallel to cityNames. Index 0 is the
                // placeholder; choosing it, or a new region rebuilding the list, sets selectedCity
                // back to "0".
                final int position = (int) adapterView.getItemIdAtPosition(i);
                if (position > 0 && cityIds.size() > 0) {
                    // cityIds holds the server's CityID, so the town filter below compares real
                    // ids, unlike the region step.
                    selectedCity = "" + cityIds.get(position);
                    Log.w("bd", "onItemSelected: sehir " + selectedCity);

                    // If no towns have arrived yet, the town spinner keeps its current items.
                    // Otherwise the list restarts with the "0" placeholder, then every town whose
                    // getCityId equals selectedCity, in the order received.
                    if (towns != null && towns.size() > 0) {
                        townNames.clear();
                        townIds.clear();
                        townNames.add("Seçiniz ...");
                        townIds.add("0");
                        for (int j = 0; j < towns.size(); j++) {
                            if (towns.get(j).getCityId().equals(selectedCity)) {
                                townNames.add(towns.get(j).getName());
                                townIds.add(towns.get(j).getId());
                            }
                        }
                        if (townNames.size() > 0) {
                            // Replacing the adapter drops any town picked under the previous city.
                            townAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_dropdown_item, townNames);
                            townSpinner.setAdapter(townAdapter);
                        }
                    }
                } else {
                    selectedCity = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedCity = "0";
            }
        });
    }
    /**
     * Maps the chosen question position to its id through the parallel questionIds list.
     */
    private void setupQuestionListener() {
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 maps to the "0" placeholder id, which the password button rejects.
                selectedQuestion = "" + questionIds.get((int)adapterView.getItemIdAtPosition(i));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Here the value becomes "1", not "0", so the password check accepts it.
                selectedQuestion = "1";
            }
        });
    }
    /**
     * First step of the cascade. Picking a real region refills the city spinner with that region's
     * cities.
     */
    private void setupRegionListener() {
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final int position = (int) adapterView.getItemIdAtPosition(i);
                // Position 0 is the "select" placeholder. Picking it sets selectedRegion back to
                // "0" and leaves the city list as it was.
                if (position > 0) {
                    // The stored value is the spinner position, not an id from regions. Example:
                    // if the regions arrived in the order A, B, C, picking B (position 2) stores
                    // "2". The filter below then keeps cities whose getRegionId is "2", and
                    // updateLocation sends "2" as "bol".
                    selectedRegion = "" + position;
                    Log.w("bd", "onItemSelected: bolge " + selectedRegion);

                    // If no cities have arrived yet, the city spinner keeps its loading item.
                    // Otherwise the list restarts with the placeholder, then the matching cities
                    // in the order received.
                    if (cities != null && cities.size() > 0) {
                        cityNames.clear();
                        cityIds.clear();
                        cityNames.add("Seçiniz ...");
                        cityIds.add("0");
                        for (int j = 0; j < cities.size(); j++) {
                            if (cities.get(j).getRegionId().equals(selectedRegion)) {
                                cityNames.add(cities.get(j).getName());
                                cityIds.add(cities.get(j).getId());
                            }
                        }
                        if (cityNames.size() > 0) {
                            cityAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_dropdown_item, cityNames);
                            citySpinner.setAdapter(cityAdapter);
                        }
                    }
                } else {
                    selectedRegion = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedRegion = "0";
            }
        });
    }


    /**
     * Fetches the member's record by number and name and fills the edit fields from the first
     * element of "data".
     */
    private void fetchMemberInfo(final String memberNo, final String memberName) {

        fetchDialog = dialogHelper.createProgressDialog(context,
                getString(R.string.msjBilgiGetiriliyor));
        fetchDialog.show();

        String URL = mobileBaseUrl + getString(R.string.mtdUyeKayitGetir);

        memberInfoRequest = new StringRequest(StringRequest.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            try {
                                int stt = jsonObject.getInt("stt");

                                if (stt == 1) {
                                    // Every getString runs before any field is set, so one missing
                                    // key throws JSONException, is caught below, and leaves every
                                    // field unchanged.
                                    JSONArray dataList = jsonObject.getJSONArray("data");
                                    String uAdi = dataList.getJSONObject(0).getString("uAdi");
                                    String uCns = dataList.getJSONObject(0).getString("uCns");
                                    String uYas = dataList.getJSONObject(0).getString("uYas");
                                    String uRsm = dataList.getJSONObject(0).getString("uRsm");
                                    String uSor = dataList.getJSONObject(0).getString("uSor");
                                    String uPst = dataList.getJSONObject(0).getString("uPst");
                                    String uCvp = dataList.getJSONObject(0).getString("uCvp");

                                    // Picasso loads the image asynchronously and shows the
                                    // not-found image if the URL fails.
                                    Picasso.with(context)
                                            .load(uRsm)
                                            .error(R.mipmap.img_image_not_found)
                                            .into(avatarImage);

                                    nameInput.setText(uAdi);
                                    emailInput.setText(uPst);
                                    ageInput.setText(uYas);
                                    answerInput.setText(uCvp);
                                    // Any value other than exactly "Bay" selects item 1. If the
                                    // question list has not arrived yet, indexOf returns -1 and
                                    // the following line falls back to item 0.
                                    if (uCns.equals("Bay"))
                                        genderSpinner.setSelection(0);
                                    else
                                        genderSpinner.setSelection(1);

                                    // The member's own question is found by its id; questionIds runs
                                    // parallel to the spinner items.
                                    questionSpinner.setSelection(Math.max(0, questionIds.indexOf(uSor)));
                                } else {
                                    // A status other than 1 shows the server's own message as a
                                    // warning and leaves the fields empty.
                                    String msj = jsonObject.getString("msj");

                                    dialogHelper.showAlertDialog(context,
                                            getString(R.string.uyrUyari), msj, "uyari");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Dismissed after both try blocks, so a malformed response still closes
                        // the progress dialog.
                        fetchDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogHelper.showToast(context,
                        getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);

                fetchDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body; memberNo and memberName here
                // are the method's parameters, not the fields.
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referralCode);
                params.put("uno", memberNo);
                params.put("adi", memberName);
                return params;
            }
        };
        // DialogUtil gets the dialog and the request before the request is queued; every call in
        // this class follows this order.
        dialogHelper.showTimeoutAlert(context, fetchDialog, memberInfoRequest);
        RequestManager.getInstance(context).addToRequestQueue(memberInfoRequest);
    }

    /**
     * Posts the current and new password, the chosen question and its answer; the callers have
     * already trimmed and validated them.
     */
    private void updatePassword(final String oldPass, final String newPass, final String answer) {
        passwordDialog = dialogHelper.createProgressDialog(context,
                getString(R.string.msjBilgiGuncelleniyor));
        passwordDialog.show();

        String URL =  mobileBaseUrl + getString(R.string.mtdUyeKayitGuncelleSifreBilgi);

        passwordUpdateRequest = new StringRequest(StringRequest.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            try {
                                int stt = jsonObject.getInt("stt");
                                String msj;

                                // Both outcomes show the server's msj: a congratulation title for
                                // stt 1, a warning title otherwise.
                                if (stt == 1) {
                                    msj = jsonObject.getString("msj");
                                    dialogHelper.showAlertDialog(context,
                                            getString(R.string.uyrTebrikler), msj, "onay");
                                } else {
                                    msj = jsonObject.getString("msj");

                                    dialogHelper.showAlertDialog(context,
                                            getString(R.string.uyrUyari), msj, "uyari");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs on every parsed or unparsed response, so the dialog never stays
                        // open after a reply.
                        passwordDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogHelper.showToast(context,
                        getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);

                passwordDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referralCode);
                params.put("uno", memberNo);
                params.put("sfr", oldPass);
                params.put("ysi", newPass);
                // selectedQuestion is read when the body is built, so the question sent is the one
                // selected at that moment.
                params.put("sor", selectedQuestion);
                params.put("cvp", answer);
                return params;
            }
        };
        dialogHelper.showTimeoutAlert(context, passwordDialog, passwordUpdateRequest);
        RequestManager.getInstance(context).addToRequestQueue(passwordUpdateRequest);
    }

    /**
     * Asks the server to delete the member; on success it leaves the screen.
     */
    private void deleteMember(final String memberNo, final String memberName) {
        deleteDialog = dialogHelper.createProgressDialog(context,
                getString(R.string.msjBilgiGuncelleniyor));
        deleteDialog.show();

        String URL = mobileBaseUrl + getString(R.string.mtdUyeSil);

        deleteRequest = new StringRequest(StringRequest.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            try {
                                int stt = jsonObject.getInt("stt");
                                String msj;

                                // On success a toast shows msj and onBackPressed routes through
                                // showAdOrGoBack. That opens the selection screen now, or once the
                                // ad is closed.
                                if (stt == 1) {
                                    msj = jsonObject.getString("msj");

                                    dialogHelper.showToast(context, msj, Toast.LENGTH_SHORT);
                                    onBackPressed();
                                } else {
                                    msj = jsonObject.getString("msj");

                                    dialogHelper.showAlertDialog(context,
                                            getString(R.string.uyrUyari), msj, "uyari");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Still runs after onBackPressed, so the progress dialog is closed even as
                        // the activity finishes.
                        deleteDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogHelper.showToast(context,
                        getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);

                deleteDialog.dismiss();
            }
        }) {
            // Sends the same identity fields as fetchMemberInfo.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referralCode);
                params.put("uno", memberNo);
                params.put("adi", memberName);
                return params;
            }
        };
        dialogHelper.showTimeoutAlert(context, deleteDialog, deleteRequest);
        RequestManager.getInstance(context).addToRequestQueue(deleteRequest);
    }

    /**
     * Posts name, email and age as given by the caller, plus the current gender text.
     */
    private void updateGeneralInfo(final String name, final String email, final String age) {
        generalDialog = dialogHelper.createProgressDialog(context,
                getString(R.string.msjBilgiGuncelleniyor));
        generalDialog.show();

        String URL = mobileBaseUrl + getString(R.string.mtdUyeKayitGuncelleGenelBilgi);

        generalUpdateRequest = new StringRequest(StringRequest.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            try {
                                int stt = jsonObject.getInt("stt");
                                String msj;

                                // stt 1 shows a congratulation with msj; any other status shows
                                // msj as a warning.
                                if (stt == 1) {
                                    msj = jsonObject.getString("msj");
                                    dialogHelper.showAlertDialog(context,
                                            getString(R.string.uyrTebrikler), msj, "onay");
                                } else {
                                    msj = jsonObject.getString("msj");

                                    dialogHelper.showAlertDialog(context,
                                            getString(R.string.uyrUyari), msj, "uyari");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        generalDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialogHelper.showToast(context,
                        getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                generalDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referralCode);
                params.put("uno", memberNo);
                params.put("adi", name);
                params.put("pst", email);
                params.put("yas", age);
                // Sends the gender item's display text as "cns"; it is "Bay" until the gender
                // listener fires.
                params.put("cns", selectedGender);
                return params;
            }
        };
        dialogHelper.showTimeoutAlert(context, generalDialog, generalUpdateRequest);
        RequestManager.getInstance(context).addToRequestQueue(generalUpdateRequest);
    }

    /**
     * Runs once, from the no button of the delete dialog. It gives the city and town spinners a
     * loading item and then installs every spinner listener.
     */
    private void setupSpinners() {
        final String loading = getString(R.string.txtYukleniyor);


        // Until a region is picked, these lists hold only the loading text and cityIds and townIds
        // stay empty. The city and town listeners check for that.
        cityNames.add(loading);
        townNames.add(loading);
        cityAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, cityNames);
        citySpinner.setAdapter(cityAdapter);
        townAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, townNames);
        townSpinner.setAdapter(townAdapter);


        // Installing the listeners after the adapters lets the first selection callback reach
        // them.
        setupQuestionListener();
        setupRegionListener();
        setupCityListener();
        setupTownListener();


        // Stores the chosen item's text; only if no item is selected does it fall back to "Bay".
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedGender = "" + adapterView.getItemAtPosition(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedGender = "Bay";
            }
        });
    }

    /**
     * Asks whether to delete the membership before any editing. The dialog fills the window, has a
     * transparent background and cannot be cancelled, so only its two buttons close it.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);

        ImageView icon = (ImageView) dialog.findViewById(R.id.ivAlDiaBCIcon);
        TextView title = (TextView) dialog.findViewById(R.id.tvAlDiaBCBaslik);
        TextView msg = (TextView) dialog.findViewById(R.id.tvAlDiaBCMesaj);
        final Button yesButton = (Button) dialog.findViewById(R.id.btnAlDiaBCEvet);
        final Button noButton = (Button) dialog.findViewById(R.id.btnAlDiaBCHayir);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);

        // The views were looked up before show, so they can be filled in after it.
        dialog.show();

        icon.setImageResource(R.mipmap.icon_128px_renkli_uyari);
        title.setText(getString(R.string.uyrUyari));
        msg.setText(getString(R.string.msjUyeSil));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes hides the dialog and sends the delete request; the record is never fetched
                // on this path.
                dialogHelper.disableButtonTemporarily(yesButton, 1000);
                if (dialog.isShowing())
                    dialog.dismiss();
                deleteMember(memberNo, memberName);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.disableButtonTemporarily(noButton, 1000);
                if (dialog.isShowing())
                    dialog.dismiss();
                // No is the only path to editing. It fetches the member's record and then wires
                // the spinners.
                fetchMemberInfo(memberNo, memberName);
                setupSpinners();
            }
        });
    }


    /**
     * Posts the chosen region, city and town; btnClickUyeGuncelle has already rejected any "0".
     */
    private void updateLocation() {
        locationDialog = dialogHelper.createProgressDialog(context,
                getString(R.string.msjBilgiGuncelleniyor));
        locationDialog.show();

        String URL = mobileBaseUrl + getString(R.string.mtdUyeKayitGuncelleKonumBilgi);

        locationUpdateRequest = new StringRequest(StringRequest.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            try {
                                int stt = jsonObject.getInt("stt");
                                String msj;

                                // stt 1 shows a congratulation with msj; any other status shows
                                // msj as a warning.
                                if (stt == 1) {
                                    msj = jsonObject.getString("msj");
                                    dialogHelper.showAlertDialog(context,
                                            getString(R.string.uyrTebrikler), msj, "onay");
                                } else {
                                    msj = jsonObject.getString("msj");

                                    dialogHelper.showAlertDialog(context,
                                            getString(R.string.uyrUyari), msj, "uyari");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Closes the progress dialog whether or not the reply parsed.
                        locationDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialogHelper.showToast(context,
                        getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                locationDialog.dismiss();
            }
        }) {
            // The region, city and town ids come from the fields when this map is built. The
            // location button sends them only when none of them is "0".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ip", ipAddress);
                params.put("tkn", token);
                params.put("ref", referralCode);
                params.put("uno", memberNo);
                params.put("bol", selectedRegion);
                params.put("shr", selectedCity);
                params.put("ilc", selectedTown);
                return params;
            }
        };
        dialogHelper.showTimeoutAlert(context, locationDialog, locationUpdateRequest);
        RequestManager.getInstance(context).addToRequestQueue(locationUpdateRequest);
    }

    /**
     * Loads regions, cities, towns and secret questions in one response. There is no progress
     * dialog, and on a network error only a toast appears, so the spinners keep their loading or
     * empty items.
     */
    private void loadLocationData() {

        final String URL = mobileBaseUrl + getString(R.string.mtdUyeKayitDigerBilgi);


        otherInfoRequest = new StringRequest(StringRequest.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            try {
                                int stt = jsonObject.getInt("stt");
                                // Only stt 1 replaces the lists; any other status shows the server
                                // message and leaves them as they were.
                                if (stt == 1) {
                                    // temizleme işlemleri
                                    if (regions != null && regions.size() > 0) {
                                        regions.clear();
                                        regions.add(new TextPair("0",
                                                getString(R.string.txtSeciniz)));
                                    }
                                    if (towns != null && towns.size() > 0) {
                                        towns.clear();
                                        towns.add(new Town("0", "0",
                                                getString(R.string.txtSeciniz)));
                                    }
                                    if (cities != null && cities.size() > 0) {
                                        cities.clear();
                                        cities.add(new City("0", "0",
                                                getString(R.string.txtSeciniz)));
                                    }
                                    if (regionNames != null && regionNames.size() > 0) {
                                        regionNames.clear();
                                    }
                                    // regionNames always restarts with the placeholder, so region
                                    // spinner position 0 is the placeholder and position k is the
                                    // k-th region received.
                                    regionNames.add(getString(R.string.txtSeciniz));


                                    JSONArray dataList = jsonObject.getJSONArray("data");
                                    // Each element of "data" carries its own region, city, town
                                    // and question arrays, and all of them are appended to the
                                    // same lists.
                                    for (int i = 0; i < dataList.length(); i++) {

                                        JSONArray bolge = dataList.getJSONObject(i).getJSONArray("bolge");
                                        for (int j = 0; j < bolge.length(); j++) {
                                            String bolgeId = bolge.getJSONObject(j).getString("BolgeID");
                                            String bolgeAdi = bolge.getJSONObject(j).getString("BolgeAdi");
                                            regions.add(new TextPair(bolgeId, bolgeAdi));
                                            regionNames.add(bolgeAdi);
                                        }


                                        JSONArray sehir = dataList.getJSONObject(i).getJSONArray("sehir");
                                        for (int j = 0; j < sehir.length(); j++) {
                                            String id = sehir.getJSONObject(j).getString("CityID");
                                            String bolgeId = sehir.getJSONObject(j).getString("BolgeID");
                                            String adi = sehir.getJSONObject(j).getString("CityName");
                                            cities.add(new City(id, bolgeId, adi));
                                        }


                                        JSONArray ilce = dataList.getJSONObject(i).getJSONArray("ilce");
                                        for (int j = 0; j < ilce.length(); j++) {
                                            String id = ilce.getJSONObject(j).getString("TownID");
                                            String sehirId = ilce.getJSONObject(j).getString("CityID");
                                            String adi = ilce.getJSONObject(j).getString("TownName");
                                            towns.add(new Town(id, sehirId, adi));
                                        }


                                        // A "0" placeholder pair is added for each element of
                                        // "data", and the question lists are not cleared here.
                                        // With one element, questionIds becomes ["0", id1, id2,
                                        // ...], parallel to questionTexts.
                                        questionIds.add("0");
                                        questionTexts.add("Seçiniz...");
                                        JSONArray soru = dataList.getJSONObject(i).getJSONArray("soru");
                                        for (int j = 0; j < soru.length(); j++) {
                                            String uysid = soru.getJSONObject(j).getString("uysid");
                                            String uysSoru = soru.getJSONObject(j).getString("uysSoru");
                                            questionIds.add(uysid);
                                            questionTexts.add(uysSoru);
                                        }
                                    }


                                    // The adapters are set only after every array parses, so a
                                    // JSONException part-way through leaves the question and
                                    // region spinners without new items.
                                    questionAdapter = new ArrayAdapter<>(context,
                                            android.R.layout.simple_spinner_dropdown_item, questionTexts);
                                    questionSpinner.setAdapter(questionAdapter);

                                    regionAdapter = new ArrayAdapter<>(context,
                                            android.R.layout.simple_spinner_dropdown_item, regionNames);
                                    regionSpinner.setAdapter(regionAdapter);

                                } else {
                                    String msj = jsonObject.getString("msj");

                                    dialogHelper.showAlertDialog(context,
                                            getString(R.string.uyrUyari), msj, "uyari");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogHelper.showToast(context,
                        getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only session values are sent, so the lists do not depend on which member is
                // being edited.
                params.put("ip", ipAddress);
                params.put("tkn", token);
                return params;
            }
        };
        // DialogUtil receives this request and the value 50 before it is queued; no dialog is
        // involved in this call.
        dialogHelper.cancelAfter(otherInfoRequest, 50);
        RequestManager.getInstance(context).addToRequestQueue(otherInfoRequest);
    }


    /**
     * Finishing and restarting with the same intent creates a fresh instance that re-reads the
     * extras and preferences.
     */
    private void restartActivity() {
        finish();
        startActivity(getIntent());
    }

    /**
     * Calls super.onBackPressed rather than this class's override, which would call showAdOrGoBack
     * again and could show the ad a second time.
     */
    private void openSelectionScreen() {
        startActivity(new Intent(context, SyfUyeSecim.class));
        super.onBackPressed();
        finish();
    }


    /**
     * Test mode registers the test-device code with the ad request; otherwise a plain request is
     * sent.
     */
    public void loadInterstitialAd() {
        if (getString(R.string.ayrUygDrm).equals("test"))
            interstitialAd.loadAd(new AdRequest.Builder()
                    .addTestDevice(getString(R.string.reklamChzKodu))
                    .build());
        else
            interstitialAd.loadAd(new AdRequest.Builder().build());

        // Closing the ad is what moves the user on to the selection screen.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openSelectionScreen();
            }
        });
    }

    /**
     * Leaves the screen. If the ad has loaded it is shown and its close listener navigates;
     * otherwise navigation happens at once.
     */
    public void showAdOrGoBack() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
        else
            openSelectionScreen();
    }



    // onclick etkinlikleri
    public void btnClickUyeGuncelle(View view) {
        // Each branch first passes its button to disableButtonTemporarily, then validates its
        // inputs. A failed check shows a toast naming the field, focuses it and returns before any
        // request.
        switch (view.getId()) {
            case R.id.btnUyeGncAvatar:
                dialogHelper.disableButtonTemporarily(avatarButton, 2000);
                // Opens the avatar page in a browser at baseUrl + path +
                // "<memberNo>/<memberName>/<referralCode>", with the name inserted into the path
                // as is.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(baseUrl + getString(R.string.mtdAvatarGuncelle) +
                                memberNo + "/" + memberName + "/" + referralCode)));
                break;

            case R.id.btnUyeGncGenel:
                dialogHelper.disableButtonTemporarily(generalButton, 2000);
                // The name and email are lower-cased and trimmed before checking and sending, the
                // email whatever the device's language. The age is sent untrimmed.
                String name = nameInput.getText().toString().toLowerCase().trim();
                String email = emailInput.getText().toString().toLowerCase(Locale.ENGLISH).trim();
                String age = ageInput.getText().toString();
                // The checks run in order (name, email, age, gender), and the first empty one
                // stops the update. Whitespace-only name or email counts as empty because both are
                // trimmed first.
                if (TextUtils.isEmpty(name)) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtAdiRumuz)), Toast.LENGTH_SHORT);
                    nameInput.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(email)) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtEPosta)), Toast.LENGTH_SHORT);
                    emailInput.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(age)) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtYas)), Toast.LENGTH_SHORT);
                    ageInput.requestFocus();
                    return;
                }
                // selectedGender starts as "Bay", so this trips only if the chosen item's text is
                // empty.
                if (TextUtils.isEmpty(selectedGender)) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtCinsiyet)), Toast.LENGTH_SHORT);
                    genderSpinner.requestFocus();
                    genderSpinner.performClick();
                    return;
                }

                updateGeneralInfo(name, email, age);
                break;


            case R.id.btnUyeGncKonum:
                dialogHelper.disableButtonTemporarily(locationButton, 2000);
                // "0" is the placeholder id of each list, so it counts as nothing chosen.
                if (TextUtils.isEmpty(selectedRegion) || selectedRegion.equals("0")) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtBolge)), Toast.LENGTH_SHORT);
                    regionSpinner.requestFocus();
                    regionSpinner.performClick();
                    return;
                }
                if (TextUtils.isEmpty(selectedCity) || selectedCity.equals("0")) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtSehir)), Toast.LENGTH_SHORT);
                    citySpinner.requestFocus();
                    citySpinner.performClick();
                    return;
                }
                if (TextUtils.isEmpty(selectedTown) || selectedTown.equals("0")) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtIlce)), Toast.LENGTH_SHORT);
                    townSpinner.requestFocus();
                    townSpinner.performClick();
                    return;
                }

                // updateLocation reads the same fields again when Volley builds the body.
                updateLocation();
                break;


            case R.id.btnUyeGncSifre:
                dialogHelper.disableButtonTemporarily(passwordButton, 2000);
                // Passwords are trimmed but keep their case. The answer is lower-cased with the
                // device's default locale and trimmed.
                String oldPassword = passwordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                String newPasswordRepeat = newPasswordRepeatInput.getText().toString().trim();
                String answer = answerInput.getText().toString().toLowerCase().trim();

                // The emptiness checks run before the comparison, so the mismatch toast appears
                // only when all four fields are filled.
                if (TextUtils.isEmpty(oldPassword)) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtSifre)), Toast.LENGTH_SHORT);
                    passwordInput.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtSifreYeni)), Toast.LENGTH_SHORT);
                    newPasswordInput.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(newPasswordRepeat)) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtSifreYeniTekrar)), Toast.LENGTH_SHORT);
                    newPasswordRepeatInput.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(answer)) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtGizliCevap)), Toast.LENGTH_SHORT);
                    answerInput.requestFocus();
                    return;
                }
                // Compared after trimming. Example: "abc1" and "abc2" show the mismatch toast and
                // focus the new-password field; "abc1 " and "abc1" pass.
                if (!newPassword.equals(newPasswordRepeat)) {
                    dialogHelper.showToast(context, getString(R.string.uyrParolaAyniDegil),
                            Toast.LENGTH_SHORT);
                    newPasswordInput.requestFocus();
                    return;
                }
                // The question is checked last, so an empty or mismatched password is reported
                // before a missing question.
                if (TextUtils.isEmpty(selectedQuestion) || selectedQuestion.equals("0")) {
                    dialogHelper.showToast(context, getString(R.string.msjAlanBosHatali,
                            getString(R.string.txtGizliSoru)), Toast.LENGTH_SHORT);
                    questionSpinner.requestFocus();
                    questionSpinner.performClick();
                    return;
                }

                updatePassword(oldPassword, newPassword, answer);
                break;
        }
    }


    // temel metotlar
    @Override
    public void onBackPressed() {
        // Every back press, including the one after a successful delete, goes through the ad
        // before the selection screen.
        showAdOrGoBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_uye_duzenle);

        // The resource flag selects test or live URLs. In test mode the ad unit comes from
        // resources; otherwise it comes from preferences.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            baseUrl = preferences.getString( context,
                    getString(R.string.shUrlTest));
            mobileBaseUrl = preferences.getString( context,
                    getString(R.string.shUrlTestMobil));
            adPassCode = getString(R.string.reklamGecisKodu);
        } else {
            baseUrl = preferences.getString( context,
                    getString(R.string.shUrl));
            mobileBaseUrl = preferences.getString( context,
                    getString(R.string.shUrlMobil));
            adPassCode = preferences.getString( context,
                    getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Üye Düzenle");

        referralCode = preferences.getString( context,
                getString(R.string.shRefKod));
        // Without a referral code the user is sent to the login screen, and no views are bound.
        if (TextUtils.isEmpty(referralCode)) {
            startActivity(new Intent(context, SyfUyeGiris.class));
            finish();
        } else {
            // Views are bound and loading starts only if the base URL is reachable. Otherwise a
            // blocking alert lets the user just close the screen.
            if (dialogHelper.isUrlReachable(baseUrl)) {
                bindViews();
                readIntentAndInit();
            } else {
                alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle(getString(R.string.btnUyari));
                alertBuilder.setMessage(getResources().getString(R.string.msjSunucuKapali));

                alertBuilder.setPositiveButton(getString(R.string.btnTamam),
                        new DialogInterface.OnClickListener() {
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
