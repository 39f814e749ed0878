/*
 * Shows the end-of-questions screen: once the host supplies a Context through setContext, it plays
 * the finish sound and shows a toast. Its three buttons either forward an event name to the host
 * activity or ask the server whether new questions exist. The host activity is cast to
 * ResponseHandler in bindViews, and trackEvent passes every event through it, so the host decides
 * what each event name does. The ready flag is set only by setContext and gates everything that
 * needs the Context: the finish message retries every 200 ms until it is set, and button clicks
 * before then are ignored.
 */
package com.lorrirex.yarisma.bilginlerdiyari.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Profile;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.QuestionData;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ServerRequester;
import com.lorrirex.yarisma.bilginlerdiyari.helper.SoundPlayer;
import com.lorrirex.yarisma.bilginlerdiyari.yarisma.tahmin.sayfa.SyfYarismaTahminSoru;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionFinishedFragment extends Fragment {

    /* Declare */
    private DialogUtil uiHelper = new DialogUtil();
    /**
     * Stored values are read by key, and each key is itself a string resource, so every lookup
     * below first resolves the resource name and then reads the stored value.
     */
    private PreferenceHelper settings = new PreferenceHelper();
    private SoundPlayer sound = new SoundPlayer();
    private ResponseHandler responseHandler;
    private ServerRequester remoteService = new ServerRequester();
    private CompetitionDatabaseHelper database = null;
    /**
     * Both lists are refilled from the database on each new-question check, and only their first
     * elements are read.
     */
    private ArrayList<Profile> competitions = new ArrayList<>();
    private ArrayList<QuestionData> records = new ArrayList<>();
    /**
     * Stays false until setContext runs. While it is false, every click handler returns at once
     * and showFinishMessage keeps rescheduling itself.
     */
    private boolean ready = false;

    /* Globals */
    private Context context;

    /**
     * The host must call this to supply the Context used for sounds, toasts, resources and the
     * database. It is the only place that sets ready.
     */
    public void setContext(Context value){
        this.context = value;
        ready = true;
    }

    private void showFinishMessage(final View view){
        /* Exit method, if not ready */
        if (ready==false) {
            // Re-posts itself 200 ms later on the calling thread's looper, with no limit on
            // retries. For example, if setContext arrives 450 ms after onCreateView, the checks at
            // 0, 200 and 400 ms fail and the message shows at about 600 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFinishMessage(view);
                }
            }, 200);
            return;
        }

        sound.playFinish(context);
        uiHelper.showToast(context, context.getResources().getString(R.string.msjSoruBitti), Toast.LENGTH_SHORT);
    }

    /**
     * Any exception thrown here, including a NullPointerException if responseHandler has not been
     * set, is printed and not rethrown, so it never reaches the click handler.
     */
    private void trackEvent(String eventTitle, HashMap<String, String> mapData)
    {
        /* Forward event to the host activity */
        try {
            responseHandler.onResponse(eventTitle, mapData);
        }
        catch (Exception exc) { exc.printStackTrace(); }
    }

    private void bindViews(View view){
        // The host activity must implement ResponseHandler, or this cast throws ClassCastException
        // while the view is being created.
        responseHandler = (ResponseHandler) getActivity();

        Button btnSoruBittiTekrarDene = (Button)view.findViewById(R.id.btnFrgSoruBittiHata);
        Button btnSoruBittiYeniSoruKontrol =(Button)view.findViewById(R.id.btnFrgSoruBittiKontrol);
        Button btnSoruBittiYenidenOyna = (Button)view.findViewById(R.id.btnFrgSoruBitti);

        btnSoruBittiTekrarDene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /* Exit method, if not ready */
                if (ready==false)
                    return;

                /* Disable click button */
                uiHelper.disableViewTemporarily(btnSoruBittiTekrarDene, 1000);

                sound.playClickSound(context);
                uiHelper.showToast(context, context.getResources().getString(R.string.msjBilgiKontrolEdiliyor), Toast.LENGTH_SHORT);

                // Two events go to the host in this fixed order. Each is sent through trackEvent
                // on its own, so a failure handling the first does not stop the second.
                trackEvent("siradakiniGoster", null);

                trackEvent("analizGoster", null);
            }
        });
        btnSoruBittiYeniSoruKontrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /* Exit method, if not ready */
                if (ready==false)
                    return;

                /* Disable click button */
                uiHelper.disableViewTemporarily(btnSoruBittiYeniSoruKontrol, 1000);

                sound.playClickSound(context);

                // A new database helper is created on every click of this button.
                database = new CompetitionDatabaseHelper(context);

                if (competitions.size() > 0)
                    competitions.clear();

                if (records.size() > 0)
                    records.clear();

                // The score key depends on the host: a SyfYarismaTahminSoru host uses the
                // guess-competition score key, and any other host uses the picture-competition
                // one.
                final int scoreId = settings.getInt(context, getString(getActivity() instanceof SyfYarismaTahminSoru ? R.string.shAktifYarismaTahminSkor : R.string.shAktifYarismaResimSkor));
                final int competitionNo = settings.getInt(context, getString(R.string.shAktifSoruYarismaNo));

                /* Get current competition values from database */
                competitions = database.getCompetitions(competitionNo);
                records = database.getScoreRecords(scoreId);

                // All four conditions must hold, or the click falls through to the bilinmeyen
                // event. For example, scoreId 5 with competitionNo 0 skips the server call.
                if (scoreId > 0 && competitionNo > 0 && competitions.size() > 0 && records.size() > 0) {
                    final String siteUrl, checkUrl;

                    // The ayrUygDrm resource equal to test selects the test base URLs stored in
                    // preferences. The new-question check path appended is the same in both modes,
                    // and siteUrl is the bare stored site base.
                    if (context.getResources().getString(R.string.ayrUygDrm).equals("test")) {
                        siteUrl = settings.getString(context, context.getResources().getString(R.string.shUrlTest));
                        checkUrl = settings.getString(context, context.getResources().getString(R.string.shUrlTestMobil)) + context.getResources().getString(R.string.mtdYarismaResimliTahminYeniSoruKontrol);
                    } else {
                        siteUrl = settings.getString(context, context.getResources().getString(R.string.shUrl));
                        checkUrl = settings.getString(context, context.getResources().getString(R.string.shUrlMobil)) + context.getResources().getString(R.string.mtdYarismaResimliTahminYeniSoruKontrol);
                    }

                    // Only the first competition row and the first score record feed the request.
                    String contestNo = competitions.get(0).getCompetitionNo();
                    String startTime = competitions.get(0).getStartTime();
                    String activeQuestion = records.get(0).getActiveQuestion();
                    String memberNo = records.get(0).getMemberNo();
                    String memberLevel = records.get(0).getMemberLevel();
                    String contestType = records.get(0).getCompetitionType();

                    remoteService.syncContestQuestions(context, siteUrl, checkUrl, memberNo, memberLevel, scoreId, competitionNo, contestNo, contestType, startTime, activeQuestion);
                    // Returning here means the bilinmeyen event is sent only when the data checks
                    // fail.
                    return;
                }

                trackEvent("bilinmeyen", null);
            }
        });

        btnSoruBittiYenidenOyna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /* Exit method, if not ready */
                if (ready==false)
                    return;

                /* Disable click button */
                uiHelper.disableViewTemporarily(btnSoruBittiYenidenOyna, 1000);

                sound.playClickSound(context);

                // Only an event is sent; the host decides what replaying does.
                trackEvent("yeniden_oyna", null);
            }
        });
    }

    /**
     * bindViews runs first so the host handler and the button listeners are in place before the
     * finish message starts waiting for a Context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* Inflate the fragment_soru_bitti layout */
        View rootView = inflater.inflate(R.layout.fragment_soru_bitti, container, false);

        /* Load views first */
        bindViews(rootView);

        /* Show finish message */
        showFinishMessage(rootView);

        return rootView;
    }
}
