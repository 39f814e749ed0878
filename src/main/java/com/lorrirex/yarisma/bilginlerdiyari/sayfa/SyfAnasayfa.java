/*
 * Runs the main screen of the app. It loads settings and stored joker counts, gives a starting set
 * of jokers on first use, and shows one of five tab fragments chosen from a bottom menu. Jokers
 * ("yari", "pas", "sure") can be topped up through a payment screen or a rewarded-ad screen.
 * Results come back through onActivityResult, keyed by the request codes set in the constructor,
 * and may end in a server POST. Leaving the screen goes through showAdOrLeave, which shows an
 * interstitial ad first when one is loaded and then always opens SyfUyeSecim.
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
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.JokerManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.RequestManager;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.ContestListFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.GeneralRankingFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.PrizeRankingFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.SpecialHomeFragment;
import com.lorrirex.yarisma.bilginlerdiyari.fragment.TournamentHomeFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also implements ResponseHandler so that other components can ask it to exit or go
 * back by passing a tag to onResponse.
 */
public class SyfAnasayfa extends AppCompatActivity implements ResponseHandler {

    /**
     * Set to the activity itself in the constructor, so every helper call and dialog built here
     * uses this activity as its Context.
     */
    private Context context;
    private DialogUtil uiHelper;
    private PreferenceHelper preferences;
    private AlertDialog.Builder errorDialog, serverClosedDialog;
    private ProgressDialog progressDialog;
    private JokerManager jokerManager;
    private InterstitialAd interstitialAd;
    /**
     * url, mobileUrl and adPassCode are filled in onCreate, in test or live form. token, ipAddress
     * and userNo are read in initialize. currentTab holds the tag of the fragment that is showing
     * now.
     */
    private String ipAddress, url, mobileUrl, refCode, token, currentTab, adPassCode, userNo;
    private StringRequest request;
    /**
     * The request codes 100 to 108 are all different, so onActivityResult can tell which child
     * screen returned. yariHak, pasHak and sureHak cache the joker counts that startYarismaCheck
     * tests.
     */
    private int requestBuyHak, requestReserveOne, requestAdYari, requestAdPas, requestReserveTwo,
            requestAdSure, yariHak, pasHak, sureHak, extraHak, requestPayYari, requestPayPas,
            requestPaySure;
    /**
     * Both flags mirror stored preferences and are reloaded in initialize, so the constructor
     * values only last until then.
     */
    private boolean jokerFirstRecord, helpShown;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LinearLayout contentLayout;
    private BottomNavigationView bottomMenu;
    /**
     * Maps each bottom-menu item id to one of the five fragment tags that showFragment
     * understands.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            String tab;
            switch (item.getItemId()) {
                case R.id.btnBotMenuAnasayfaYarisma:
                    tab = "yarisma";
                    break;
                case R.id.btnBotMenuAnasayfaTurnuva:
                    tab = "turnuva";
                    break;
                case R.id.btnBotMenuAnasayfaOdullu:
                    tab = "odullu";
                    break;
                case R.id.btnBotMenuAnasayfaGenel:
                    tab = "genel";
                    break;
                case R.id.btnBotMenuAnasayfaOzel:
                    tab = "ozel";
                    break;
                default:
                    // Returning false for an unknown item tells BottomNavigationView not to mark
                    // that item as selected.
                    return false;
            }
            // Returning true after the switch lets the menu highlight the tapped item.
            showFragment(tab);
            return true;
        }
    };

    /**
     * The constructor runs before onCreate, so resources and preferences can't be read yet. Only
     * plain defaults are set here; the real values are loaded later.
     */
    public SyfAnasayfa() {
        context = this;
        uiHelper = new DialogUtil();
        preferences = new PreferenceHelper();
        currentTab = "";
        requestBuyHak = 100;
        requestReserveOne = 101;
        requestAdYari = 102;
        requestAdPas = 103;
        requestReserveTwo = 104;
        requestAdSure = 105;
        yariHak = 0;
        pasHak = 0;
        sureHak = 0;
        extraHak = 0;
        requestPayYari = 106;
        requestPayPas = 107;
        requestPaySure = 108;
        jokerFirstRecord = false;
        helpShown = false;
    }

    /**
     * Must run after setContentView in onCreate, or findViewById would find no views.
     */
    private void bindViews() {
        bottomMenu = findViewById(R.id.botMenuAnasayfa);
        contentLayout = findViewById(R.id.llyAnasayfaContent);
        bottomMenu.setOnNavigationItemSelectedListener(navListener);
    }

    /**
     * Called from onCreate only when the server URL is reachable. It prepares the joker counts and
     * the login data, then either stops with an error dialog or moves on to the help dialog, the
     * tab check and the interstitial.
     */
    private void initialize() {
        jokerManager = new JokerManager(context);

        token = preferences.getString(context, getString(R.string.shChzToken));
        ipAddress = preferences.getString(context, getString(R.string.shIpAdres));
        userNo = preferences.getString(context, getString(R.string.shAktifUyeNo));
        helpShown = preferences.getBoolean(context, getString(R.string.shUyrDiaMenuYardim));
        jokerFirstRecord = preferences.getBoolean(context, getString(R.string.shUyrDiaJokerHakİlkKayit));
        // On the first run the stored flag is false, so 3 of each joker type are added once. The
        // flag is then saved as true so later launches don't add them again.
        if (!jokerFirstRecord) {
            jokerManager.addJokers("yari", 3);
            jokerManager.addJokers("pas", 3);
            jokerManager.addJokers("sure", 3);
            preferences.setBoolean(context, getString(R.string.shUyrDiaJokerHakİlkKayit), true);
        }
        // These cached counts decide in startYarismaCheck whether the "no jokers" dialog appears.
        yariHak = jokerManager.getJokerCount("yari");
        pasHak = jokerManager.getJokerCount("pas");
        sureHak = jokerManager.getJokerCount("sure");

        // Without a token or an IP address the screen cannot work. Close calls onBackPressed,
        // which goes to showAdOrLeave. On this path interstitialAd is never created, so it opens
        // SyfUyeSecim directly. Retry restarts the activity.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ipAddress)) {
            errorDialog = new AlertDialog.Builder(context);
            errorDialog.setCancelable(false);
            errorDialog.setTitle(getString(R.string.btnUyari));
            errorDialog.setMessage(getResources().getString(R.string.msjHataOlustu));
            errorDialog.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBackPressed();
                }
            }).setPositiveButton(getString(R.string.btnTekrarDene), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    restartActivity();
                }
            }).show();
        } else {
            // When the user has already ticked the help checkbox, the help dialog is skipped and
            // the tab check runs at once.
            if (helpShown) {
                startYarismaCheck();
            } else {
                final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
                dialog.setContentView(R.layout.dialog_alert_menu_yardim);

                final ImageButton btnDialogClose = dialog.findViewById(R.id.btnAlDiaOnKapat3);
                CheckBox checkHelpDialog = dialog.findViewById(R.id.cbAlDiaOnOnay3);

                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setCancelable(false);
                dialog.show();

                btnDialogClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks uiHelper to disable the button for 1000 ms, so a second quick tap
                        // can't trigger the action twice.
                        uiHelper.disableViewTemporarily(btnDialogClose, 1000);
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // The first tab is chosen only after the help dialog closes, so the two
                        // dialogs never stack.
                        startYarismaCheck();
                    }
                });

                // Ticking the box saves true and sets helpShown. Unticking saves false, but
                // helpShown stays as it was for the rest of this session.
                checkHelpDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            preferences.setBoolean(context, getString(R.string.shUyrDiaMenuYardim), true);
                            helpShown = true;
                        } else
                            preferences.setBoolean(context, getString(R.string.shUyrDiaMenuYardim), false);
                    }
                });
            }

            // Any exception from setting up the ad is only printed, so the screen stays usable. If
            // the constructor throws, interstitialAd stays null and showAdOrLeave goes straight to
            // SyfUyeSecim.
            try {
                interstitialAd = new InterstitialAd(context);
                // adPassCode was set in onCreate, from a resource in test mode or from preferences
                // otherwise.
                interstitialAd.setAdUnitId(adPassCode);
                loadInterstitial();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes the fragment stored under the given tag. Each tag is cast to its own fragment class,
     * so a tag must always be paired with the same class that showFragment adds under it.
     */
    private void removeFragment(String tab) {
        try {
            // Before any tab has been shown currentTab holds no tag, so nothing is looked up. This
            // also means a null fragmentManager is never touched on the first call.
            if (!TextUtils.isEmpty(tab)) {
                switch (tab) {
                    case "genel":
                        GeneralRankingFragment generalRankingFragment = (GeneralRankingFragment) fragmentManager.findFragmentByTag(tab);
                        // A transaction is started even when no fragment is found, but it is
                        // committed only when there is one to remove.
                        fragmentTransaction = fragmentManager.beginTransaction();
                        if (generalRankingFragment != null) {
                            fragmentTransaction.remove(generalRankingFragment);
                            fragmentTransaction.commit();
                        }
                        break;
                    case "ozel":
                        SpecialHomeFragment specialHomeFragment = (SpecialHomeFragment) fragmentManager.findFragmentByTag(tab);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        if (specialHomeFragment != null) {
                            fragmentTransaction.remove(specialHomeFragment);
                            fragmentTransaction.commit();
                        }
                        break;
                    case "turnuva":
                        TournamentHomeFragment tournamentHomeFragment = (TournamentHomeFragment) fragmentManager.findFragmentByTag(tab);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        if (tournamentHomeFragment != null) {
                            fragmentTransaction.remove(tournamentHomeFragment);
                            fragmentTransaction.commit();
                        }
                        break;
                    case "odullu":
                        PrizeRankingFragment prizeRankingFragment = (PrizeRankingFragment) fragmentManager.findFragmentByTag(tab);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        if (prizeRankingFragment != null) {
                            fragmentTransaction.remove(prizeRankingFragment);
                            fragmentTransaction.commit();
                        }
                        break;
                    case "yarisma":
                        ContestListFragment contestListFragment = (ContestListFragment) fragmentManager.findFragmentByTag(tab);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        if (contestListFragment != null) {
                            fragmentTransaction.remove(contestListFragment);
                            fragmentTransaction.commit();
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the fragment for the given tag in llyAnasayfaContent after removing the current one.
     * The nav listener, the joker dialog and the payment and ad results all call it, often with
     * "ozel" so that the new joker counts are shown again.
     */
    private void showFragment(String tab) {
        try {
            // The old fragment is removed in its own transaction before the new one is built, so
            // at most one tab fragment is kept under a tag.
            removeFragment(currentTab);
            // The fragment manager is stored here, so removeFragment can use the field on later
            // calls.
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            switch (tab) {
                case "yarisma":
                    ContestListFragment contestListFragment = new ContestListFragment(context);
                    // If the container is empty the fragment is added; if not, it replaces what is
                    // there. The tag is set either way so removeFragment can find it later.
                    if (fragmentManager.findFragmentById(R.id.llyAnasayfaContent) == null)
                        fragmentTransaction.add(R.id.llyAnasayfaContent, contestListFragment, "yarisma");
                    else
                        fragmentTransaction.replace(R.id.llyAnasayfaContent, contestListFragment, "yarisma");
                    fragmentTransaction.commit();
                    // currentTab changes only after a commit, so a thrown exception leaves it
                    // pointing at the previous tab.
                    currentTab = "yarisma";
                    break;
                case "turnuva":
                    TournamentHomeFragment tournamentHomeFragment = new TournamentHomeFragment(context);
                    if (fragmentManager.findFragmentById(R.id.llyAnasayfaContent) == null)
                        fragmentTransaction.add(R.id.llyAnasayfaContent, tournamentHomeFragment, "turnuva");
                    else
                        fragmentTransaction.replace(R.id.llyAnasayfaContent, tournamentHomeFragment, "turnuva");
                    fragmentTransaction.commit();
                    currentTab = "turnuva";
                    break;
                case "odullu":
                    PrizeRankingFragment prizeRankingFragment = new PrizeRankingFragment(context);
                    if (fragmentManager.findFragmentById(R.id.llyAnasayfaContent) == null)
                        fragmentTransaction.add(R.id.llyAnasayfaContent, prizeRankingFragment, "odullu");
                    else
                        fragmentTransaction.replace(R.id.llyAnasayfaContent, prizeRankingFragment, "odullu");
                    fragmentTransaction.commit();
                    currentTab = "odullu";
                    break;
                case "genel":
                    GeneralRankingFragment generalRankingFragment = new GeneralRankingFragment(context);
                    if (fragmentManager.findFragmentById(R.id.llyAnasayfaContent) == null)
                        fragmentTransaction.add(R.id.llyAnasayfaContent, generalRankingFragment, "genel");
                    else
                        fragmentTransaction.replace(R.id.llyAnasayfaContent, generalRankingFragment, "genel");
                    fragmentTransaction.commit();
                    currentTab = "genel";
                    break;
                case "ozel":
                    SpecialHomeFragment specialHomeFragment = new SpecialHomeFragment(context);
                    if (fragmentManager.findFragmentById(R.id.llyAnasayfaContent) == null)
                        fragmentTransaction.add(R.id.llyAnasayfaContent, specialHomeFragment, "ozel");
                    else
                        fragmentTransaction.replace(R.id.llyAnasayfaContent, specialHomeFragment, "ozel");
                    fragmentTransaction.commit();
                    currentTab = "ozel";
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the "yarisma" tab only when all three counts are non-zero. For example, yariHak=2,
     * pasHak=0 and sureHak=3 fail the test and bring up the dialog instead.
     */
    private void startYarismaCheck() {
        if (yariHak != 0 && pasHak != 0 && sureHak != 0)
            showFragment("yarisma");
        else {
            final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
            dialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);

            ImageView dialogIcon = dialog.findViewById(R.id.ivAlDiaBCIcon);
            TextView dialogTitle = dialog.findViewById(R.id.tvAlDiaBCBaslik);
            TextView dialogText = dialog.findViewById(R.id.tvAlDiaBCMesaj);
            final Button btnDialogYes = dialog.findViewById(R.id.btnAlDiaBCEvet);
            final Button btnDialogNo = dialog.findViewById(R.id.btnAlDiaBCHayir);

            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setCancelable(false);
            dialog.show();

            dialogIcon.setImageResource(R.mipmap.icon_128px_renkli_bilgi);
            dialogTitle.setText(getString(R.string.uyrBilgiMesaji));
            dialogText.setText(getString(R.string.msjJokerHakkiBulunmuyor));

            btnDialogYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiHelper.disableViewTemporarily(btnDialogYes, 1000);
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // Yes clicks the "ozel" menu item in code, with its sound turned off. The nav
                    // listener then runs showFragment("ozel") just as a real tap would.
                    View view = bottomMenu.findViewById(R.id.btnBotMenuAnasayfaOzel);
                    view.setSoundEffectsEnabled(false);
                    view.performClick();
                    view.setActivated(true);
                }
            });

            btnDialogNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiHelper.disableViewTemporarily(btnDialogNo, 1000);
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // No still opens the "yarisma" tab, so the user can go on without jokers.
                    showFragment("yarisma");
                }
            });
        }
    }

    /**
     * Sends a POST to the server with the count the payment screen returned and its payment token.
     * A progress dialog stays up until a response, an error or the timeout helper ends it.
     */
    private void addHakRequest(final int jokerCount, final String odemeToken) {
        progressDialog = uiHelper.createProgressDialog(context, getString(R.string.msjBilgiKaydediliyor));
        progressDialog.show();

        // The endpoint is mobileUrl, chosen in onCreate for test or live mode, followed by a
        // method path from the resources.
        String destUrl = mobileUrl + getString(R.string.mtdYarismaGirisHakkiEkle);

        request = new StringRequest(Request.Method.POST, destUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    try {
                        // A "stt" value of 1 means success: the message is shown as a toast and
                        // the "ozel" tab is reloaded. Any other value shows "msj" in a warning
                        // dialog. A missing key throws a JSONException that is only printed.
                        if (object.getInt("stt") == 1) {
                            String msj = object.getString("msj");
                            uiHelper.showToast(context, msj, Toast.LENGTH_SHORT);
                            showFragment("ozel");
                        } else {
                            String msj = object.getString("msj");
                            uiHelper.showAlertDialog(context, getString(R.string.uyrUyari), msj, "uyari");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both JSON blocks, so the progress dialog closes even when the
                // response can't be parsed.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show only a toast, and no counts are changed.
                uiHelper.showToast(context, getString(R.string.msjSunucuBaglantiYok), Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("ip", ipAddress);
                hashMap.put("tkn", token);
                hashMap.put("ref", refCode);
                hashMap.put("uno", userNo);
                hashMap.put("hak", String.valueOf(jokerCount));
                hashMap.put("tok", odemeToken);
                return hashMap;
            }
        };

        // The timeout helper is given the progress dialog and the request before the request is
        // queued, so it can watch that same request.
        uiHelper.showTimeoutAlert(context, progressDialog, request);
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Public and takes a View, so it can act as a click handler. It sends each joker tile to the
     * pay-or-ad dialog, and the "hak" tile to the payment screen.
     */
    public void btnClickFrgAnaOzel(View view) {
        String jokerTur;
        switch (view.getId()) {
            case R.id.llyFrgAnaOzelJokerYY:
                jokerTur = "yari";
                showJokerDialog(jokerTur);
                break;
            case R.id.llyFrgAnaOzelJokerPas:
                jokerTur = "pas";
                showJokerDialog(jokerTur);
                break;
            case R.id.llyFrgAnaOzelJokerSure:
                jokerTur = "sure";
                showJokerDialog(jokerTur);
                break;
            case R.id.llyFrgAnaOzelHak:
                Intent hakIntent = new Intent(context, SyfOdemeYap.class);
                hakIntent.putExtra("tur", "hak");
                // The result comes back as requestBuyHak, and onActivityResult then sends it to
                // the server through addHakRequest.
                startActivityForResult(hakIntent, requestBuyHak);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the user whether to pay for a joker or watch an ad. Yes means pay and No means watch an
     * ad, and both go to openJokerAction with the same joker type.
     */
    private void showJokerDialog(final String jokerTur) {
        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_alert_mesaj_butonlu_cift);

        ImageView dialogIcon = dialog.findViewById(R.id.ivAlDiaBCIcon);
        final Button btnDialogYes = dialog.findViewById(R.id.btnAlDiaBCEvet);
        final Button btnDialogNo = dialog.findViewById(R.id.btnAlDiaBCHayir);
        TextView dialogTitle = dialog.findViewById(R.id.tvAlDiaBCBaslik);
        TextView dialogMesaj = dialog.findViewById(R.id.tvAlDiaBCMesaj);

        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.show();

        // The shared two-button layout is reused, so the button labels are replaced here to mean
        // pay and watch an ad.
        btnDialogYes.setText(getString(R.string.btnOdemeYap));
        btnDialogNo.setText(getString(R.string.btnReklamIzle));
        dialogIcon.setImageResource(R.mipmap.icon_128px_renkli_bilgi);
        dialogTitle.setText(getString(R.string.uyrBilgiMesaji));
        dialogMesaj.setText(getString(R.string.msjJokerDialogOdemeReklam));
        dialogMesaj.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        btnDialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                openJokerAction(jokerTur, true);
            }
        });
        btnDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                openJokerAction(jokerTur, false);
            }
        });
    }

    // Opens the payment page or the rewarded ad page for the chosen joker type
    private void openJokerAction(String jokerTur, boolean payToUse) {
        // Each joker type has its own pair of request codes, one for paying and one for the ad, so
        // onActivityResult knows which count to raise. An unknown type starts nothing.
        switch (jokerTur) {
            case "yari":
                Intent jokerAdIntent;
                if (payToUse) {
                    jokerAdIntent = new Intent(context, SyfOdemeYap.class);
                    jokerAdIntent.putExtra("tur", "joker");
                    startActivityForResult(jokerAdIntent, requestPayYari);
                } else {
                    jokerAdIntent = new Intent(context, SyfReklamGoster.class);
                    startActivityForResult(jokerAdIntent, requestAdYari);
                }
                break;
            case "pas":
                if (payToUse) {
                    jokerAdIntent = new Intent(context, SyfOdemeYap.class);
                    jokerAdIntent.putExtra("tur", "joker");
                    startActivityForResult(jokerAdIntent, requestPayPas);
                } else {
                    jokerAdIntent = new Intent(context, SyfReklamGoster.class);
                    startActivityForResult(jokerAdIntent, requestAdPas);
                }
                break;
            case "sure":
                if (payToUse) {
                    jokerAdIntent = new Intent(context, SyfOdemeYap.class);
                    jokerAdIntent.putExtra("tur", "joker");
                    startActivityForResult(jokerAdIntent, requestPaySure);
                } else {
                    jokerAdIntent = new Intent(context, SyfReklamGoster.class);
                    startActivityForResult(jokerAdIntent, requestAdSure);
                }
                break;
        }
    }

    /**
     * Back never closes the activity directly. It always goes through showAdOrLeave, and only
     * exitActivity calls the superclass version.
     */
    @Override
    public void onBackPressed() {
        showAdOrLeave();
    }

    /**
     * finish() takes this screen off the back stack, so leaving through member selection doesn't
     * return here.
     */
    private void goToUyeSecim() {
        startActivity(new Intent(context, SyfUyeSecim.class));
        finish();
    }

    /**
     * Calls the superclass onBackPressed so that the overridden ad-first flow is skipped.
     */
    private void exitActivity() {
        super.onBackPressed();
        finish();
    }

    /**
     * When the ayrUygDrm resource equals "test", the request is marked for a test device. The
     * listener sends the user to member selection once the ad is closed, so a shown ad always ends
     * in leaving this screen.
     */
    public void loadInterstitial() {
        if (getString(R.string.ayrUygDrm).equals("test"))
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.reklamChzKodu)).build());
        else
            interstitialAd.loadAd(new AdRequest.Builder().build());
        // Once the interstitial is closed, continue to member selection
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                goToUyeSecim();
            }
        });
    }

    /**
     * If the ad is loaded it is shown, and its close listener then does the leaving. In every
     * other case the user goes to member selection at once.
     */
    public void showAdOrLeave() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else
                goToUyeSecim();
        } else
            goToUyeSecim();
    }

    /**
     * Every known request code finishes in one of three ways: it applies the result, it returns
     * silently, or it falls through to the final failure toast. Unknown codes return without a
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        boolean isOK = false;
        int jokerAdet;
        String jokerTur, odemeTok;
        // A buy result needs "odeme_sonucu" equal to 1 and a positive "hak_adet". For example, 1
        // and 5 send 5 to the server. A missing extra reads as -1, which fails both checks.
        if (requestCode == requestBuyHak) {
            if (resultCode == RESULT_OK) {
                assert returnIntent != null;
                isOK = returnIntent.getIntExtra("odeme_sonucu", -1) == 1;
                jokerAdet = returnIntent.getIntExtra("hak_adet", -1);
                if (isOK && jokerAdet > 0) {
                    odemeTok = returnIntent.getStringExtra("token");
                    addHakRequest(jokerAdet, odemeTok);
                }
                // After RESULT_OK this always returns, so a declined payment shows no failure
                // toast. Only a cancelled screen falls through to the toast.
                return;
            }
        } else if (requestCode == requestAdYari) {
            if (resultCode == RESULT_OK) {
                assert returnIntent != null;
                // An ad counts only when "reklam_sonucu" is 1. Otherwise isOK stays false, and the
                // toast at the end is shown.
                isOK = returnIntent.getIntExtra("reklam_sonucu", -1) == 1;
                if (isOK) {
                    // The cached count takes the value that addJokers returns, and the "ozel" tab
                    // is rebuilt so it shows the new count.
                    yariHak = jokerManager.addJokers("yari", 1);
                    uiHelper.showToast(context, getString(R.string.msjBilgiGuncelleniyor), Toast.LENGTH_SHORT);
                    showFragment("ozel");
                }
            }
        } else if (requestCode == requestAdPas) {
            if (resultCode == RESULT_OK) {
                assert returnIntent != null;
                isOK = returnIntent.getIntExtra("reklam_sonucu", -1) == 1;
                if (isOK) {
                    pasHak = jokerManager.addJokers("pas", 1);
                    uiHelper.showToast(context, getString(R.string.msjBilgiGuncelleniyor), Toast.LENGTH_SHORT);
                    showFragment("ozel");
                }
            }
        } else if (requestCode == requestAdSure) {
            if (resultCode == RESULT_OK) {
                assert returnIntent != null;
                isOK = returnIntent.getIntExtra("reklam_sonucu", -1) == 1;
                if (isOK) {
                    sureHak = jokerManager.addJokers("sure", 1);
                    uiHelper.showToast(context, getString(R.string.msjBilgiGuncelleniyor), Toast.LENGTH_SHORT);
                    showFragment("ozel");
                }
            }
        } else if (requestCode == requestPayYari) {
            if (resultCode == RESULT_OK) {
                assert returnIntent != null;
                // Same checks as the buy branch. The paid count is added to local storage only,
                // and no server request is sent.
                isOK = returnIntent.getIntExtra("odeme_sonucu", -1) == 1;
                jokerAdet = returnIntent.getIntExtra("hak_adet", -1);
                if (isOK && jokerAdet > 0) {
                    jokerTur = "yari";
                    jokerManager.addJokers(jokerTur, jokerAdet);
                    uiHelper.showToast(context, getString(R.string.msjBilgiGuncelleniyor), Toast.LENGTH_SHORT);
                    showFragment("ozel");
                }
                return;
            }
        } else if (requestCode == requestPayPas) {
            if (resultCode == RESULT_OK) {
                assert returnIntent != null;
                isOK = returnIntent.getIntExtra("odeme_sonucu", -1) == 1;
                jokerAdet = returnIntent.getIntExtra("hak_adet", -1);
                if (isOK && jokerAdet > 0) {
                    jokerTur = "pas";
                    jokerManager.addJokers(jokerTur, jokerAdet);
                    uiHelper.showToast(context, getString(R.string.msjBilgiGuncelleniyor), Toast.LENGTH_SHORT);
                    showFragment("ozel");
                }
                return;
            }
        } else if (requestCode == requestPaySure) {
            if (resultCode == RESULT_OK) {
                assert returnIntent != null;
                isOK = returnIntent.getIntExtra("odeme_sonucu", -1) == 1;
                jokerAdet = returnIntent.getIntExtra("hak_adet", -1);
                if (isOK && jokerAdet > 0) {
                    jokerTur = "sure";
                    jokerManager.addJokers(jokerTur, jokerAdet);
                    uiHelper.showToast(context, getString(R.string.msjBilgiGuncelleniyor), Toast.LENGTH_SHORT);
                    showFragment("ozel");
                }
                return;
            }
        } else
            return;
        // Reached when a known code came back without RESULT_OK, or when an ad result was not 1.
        if (!isOK)
            uiHelper.showToast(context, getString(R.string.msjHataBilinmeyen), Toast.LENGTH_SHORT);
    }

    /**
     * Finishing and then starting the same Intent rebuilds the screen, so onCreate runs again and
     * rereads all stored settings.
     */
    private void restartActivity() {
        finish();
        startActivity(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_syf_anasayfa);

        // Test mode reads the test URLs and the ad code from resources. Live mode reads them from
        // stored preferences.
        if (getString(R.string.ayrUygDrm).equals("test")) {
            url = preferences.getString(context, getString(R.string.shUrlTest));
            mobileUrl = preferences.getString(context, getString(R.string.shUrlTestMobil));
            adPassCode = getString(R.string.reklamGecisKodu);
        } else {
            url = preferences.getString(context, getString(R.string.shUrl));
            mobileUrl = preferences.getString(context, getString(R.string.shUrlMobil));
            adPassCode = preferences.getString(context, getString(R.string.shRGec));
        }

        Log.w("BilginlerDiyarı", "onCreate: Anasayfa");
        refCode = preferences.getString(context, getString(R.string.shRefKod));

        // With no stored reference code, the user is sent to member selection and this screen
        // closes before any views are bound.
        if (TextUtils.isEmpty(refCode)) {
            startActivity(new Intent(context, SyfUyeSecim.class));
            finish();
        } else {
            // Views are bound and data loaded only when the server URL is reachable. Otherwise the
            // only way out is an OK button that closes the activity.
            if (uiHelper.isUrlReachable(url)) {
                bindViews();
                initialize();
            } else {
                serverClosedDialog = new AlertDialog.Builder(context);
                serverClosedDialog.setCancelable(false);
                serverClosedDialog.setTitle(getString(R.string.btnUyari));
                serverClosedDialog.setMessage(getResources().getString(R.string.msjSunucuKapali));
                serverClosedDialog.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        }
    }

    /**
     * "cikis" closes the screen directly, without the ad. "kapat" goes through onBackPressed and
     * so through showAdOrLeave. Other tags are ignored.
     */
    @Override
    public void onResponse(String tag, HashMap<String, String> data) {
        switch (tag) {
            case "cikis":
                exitActivity();
                break;
            case "kapat":
                onBackPressed();
                break;
        }
    }
}
