/*
 * Shows the upcoming question's order number, point value, category and "subcategory / detail"
 * label before the question itself appears. onCreateView inflates the layout, binds the four text
 * views and the host activity as a ResponseHandler, then starts loadNextQuestion. That method
 * waits until setup has supplied a Context and set dataReady, then reads the active question id
 * and points from preferences and fetches the question's records from the database. The first
 * record fills the views, while lookup failures and the forward button are reported to the host as
 * named events through logEvent.
 */
package com.lorrirex.yarisma.bilginlerdiyari.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;
import com.lorrirex.yarisma.bilginlerdiyari.helper.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class NextQuestionFragment extends Fragment {

    /**
     * Set only by setup(); sounds, preferences, the database and resource lookups all depend on
     * it, so none of them can run before setup.
     */
    private Context context;
    private ResponseHandler listener;
    private TextView numberView;
    private TextView pointsView;
    private TextView categoryView;
    private TextView typeView;
    private PreferenceHelper preferences = new PreferenceHelper();
    private SoundPlayer soundPlayer = new SoundPlayer();
    private ArrayList<Record> questions = new ArrayList<Record>();
    private CompetitionDatabaseHelper database = null;
    /**
     * One-shot flag: setup() sets it and loadNextQuestion clears it on entry, so a single setup
     * call lets exactly one load proceed.
     */
    private boolean dataReady = false;

    /**
     * Waits for setup(): it re-posts every 200 ms without limit, and each setup()
     * call allows one load. The sound plays before the lookup, even if the lookup then fails.
     */
    private void loadNextQuestion(final View view) {
        if (dataReady) {
            dataReady = false;
            soundPlayer.playNextQuestionSound(context);

            int id = preferences.getInt(context, getString(R.string.shAktifSoruNo));
            int points = preferences.getInt(context, getString(R.string.shAktifSoruPuan));

            // Either value being positive is enough; e.g. id 0 with points 10 still queries the
            // database with "0".
            if (id > 0 || points > 0) {
                database = new CompetitionDatabaseHelper(context);

                if (questions.size() > 0) {
                    questions.clear();
                }
                // The list field is replaced by the database result; the clear above only empties
                // the previous list object.
                questions = database.getDetailById(id + "");

                if (questions.size() > 0) {
                    String questionNumber = questions.get(0).getOrder();
                    String category = questions.get(0).getCategoryName();
                    // Builds a label such as "History / Dates" from the first record's subcategory
                    // and detail names.
                    String type = questions.get(0).getSubCategoryName() + " / " + questions.get(0).getDetailName();
                    String soruPuan = points + "";

                    numberView.setText(context.getResources().getString(R.string.txtNoluSoru, questionNumber));
                    pointsView.setText(context.getResources().getString(R.string.txtSoruPuanDegerinde, soruPuan));

                    categoryView.setText(category);
                    typeView.setText(type);
                } else {
                    // On both failure paths the host gets "bilinmeyen" and the text views keep
                    // whatever the layout set.
                    logEvent("bilinmeyen", null);
                    Log.w("BilginlerDiyarı", "frgsorsirakontroller: hata -> sorular listesi alınamadı");
                }
            } else {
                logEvent("bilinmeyen", null);
                Log.w("BilginlerDiyarı", "frgsorsirakontroller: hata -> soru no ve puanı alınamadı");
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNextQuestion(view);
                }
            }, 200);
        }
    }

    /**
     * Forwards an event name and optional extras to the host; any exception, including one from a
     * null listener or from the host's handler, is caught and printed so the UI callback does not
     * crash.
     */
    private void logEvent(String function, HashMap<String, String> extras) {
        try {
            listener.onResponse(function, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        // The host activity must implement ResponseHandler, otherwise this cast throws
        // ClassCastException.
        listener = (ResponseHandler)getActivity();
        //instantiate controls
        numberView = (TextView) view.findViewById(R.id.tvFrgSoruSiradakiSoruNo);
        pointsView = (TextView) view.findViewById(R.id.tvFrgSoruSiradakiSoruPuan);
        categoryView = (TextView) view.findViewById(R.id.tvFrgSoruSiradakiSoruKategori);
        typeView = (TextView) view.findViewById(R.id.tvFrgSoruSiradakiSoruTuru);
        Button forwardButton = (Button) view.findViewById(R.id.btnFrgSoruSiradakiDevam);

        //add button listeners
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playClickSound(context);
                // The forward button only notifies the host with "soruyuGoster"; moving to the
                // question screen is left to the host.
                logEvent("soruyuGoster", null);
            }
        });
    }

    /**
     * May run before or after onCreateView, because loadNextQuestion keeps polling until this flag
     * is set.
     */
    public void setup(Context context) {
        this.context = context;
        this.dataReady = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_soru_siradaki, container, false);

        // Views must be bound first because loadNextQuestion writes into them.
        bindViews(view);
        loadNextQuestion(view);

        return view;
    }
}
