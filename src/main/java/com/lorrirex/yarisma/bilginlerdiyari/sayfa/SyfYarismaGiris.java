/*
 * Entry screen for the contest whose number is stored as an int preference. It lists that
 * contest's records from the local database and offers a button that continues to
 * SyfYarismaAnasayfa. onCreate calls initViews before setupContest, since setupContest uses the
 * button and the list. An info dialog appears on each entry until its checkbox stores a flag, and
 * Back asks for confirmation before removing the stored contest number and going home.
 */
package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.adapter.ContestEntryAdapter;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;

import java.util.ArrayList;

public class SyfYarismaGiris extends AppCompatActivity {
    private Context context = this;
    private DialogUtil uiHelper = new DialogUtil();
    private PreferenceHelper prefs = new PreferenceHelper();
    private CompetitionDatabaseHelper dbHelper;

    private AlertDialog.Builder exitDialog;
    private AlertDialog.Builder noContestDialog;
    private ContestEntryAdapter adapter;
    /**
     * Reassigned to the database result in setupContest, so the clear done just before only
     * affects the old list object.
     */
    private ArrayList<Record> questions = new ArrayList<>();

    private RecyclerView questionRecycler;
    private Button continueButton;
    private int contestNo;
    /**
     * Copy of the stored flag: false means the info checkbox has never been ticked.
     */
    private boolean infoShown;

    private void initViews() {
        continueButton = (Button) findViewById(R.id.btnYrsGrsDevam);
        questionRecycler = (RecyclerView) findViewById(R.id.rvYarismaGirisList);

        questionRecycler.setLayoutManager(new LinearLayoutManager(context));
        questionRecycler.setHasFixedSize(true);
        // Hidden until setupContest finds at least one record, so an empty contest shows no list.
        questionRecycler.setVisibility(View.GONE);
    }

    private void setupContest() {
        dbHelper = new CompetitionDatabaseHelper(context);

        // Only a positive number counts as an active contest; zero or less shows the error dialog.
        contestNo = prefs.getInt(context, getString(R.string.shAktifSoruYarismaNo));
        if(contestNo > 0) {
            infoShown = prefs.getBoolean(context, getString(R.string.shUyrDiaYarismaGirisBilgi));
            if(infoShown == false) {
                showInfoDialog(); // Uyarı dialoğu açılıyor.
            }

            if(questions != null && questions.size() > 0) {
                questions.clear();
            }

            // Records are fetched by contest number with an empty second argument. A null or empty
            // result leaves the list hidden, with no further notice.
            questions = dbHelper.getDetailsByCompetition(contestNo, "");
            if(questions != null && questions.size() > 0) {
                adapter = new ContestEntryAdapter(context, questions);

                questionRecycler.setVisibility(View.VISIBLE);
                questionRecycler.setAdapter(adapter);
            }
        } else {
            // Close goes to SyfAnasayfa, and Try again relaunches this screen so the preference is
            // read again.
            noContestDialog = new AlertDialog.Builder(context);

            noContestDialog.setCancelable(false);
            noContestDialog.setTitle(getString(R.string.btnUyari));
            noContestDialog.setMessage(getResources().getString(R.string.msjHataOlustu));

            noContestDialog.setNegativeButton(getString(R.string.btnKapat), new DialogInterface.OnClickListener() {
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
        }

        // Alttaki butonun işlevini tanımlıyoruz.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Butona basıldıktan sonra başka işlemler yapılmaması için gerekli kilitlemeyi yapıyoruz.
                uiHelper.disableViewTemporarily(continueButton, 1000);

                startActivity(new Intent(context, SyfYarismaAnasayfa.class));
                finish();
            }
        });

        // Shown every time setupContest runs, including the error case.
        uiHelper.showToast(context, getString(R.string.msjDesteginizIcinTesekkur), Toast.LENGTH_SHORT);
    }

    /**
     * Not cancelable, so only the close button dismisses it.
     */
    private void showInfoDialog() {
        // Create custom dialog object
        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        // Set the dialog layout
        dialog.setContentView(R.layout.dialog_alert_mesaj_onayli);

        ImageView ivAlertIcon = (ImageView) dialog.findViewById(R.id.ivAlDiaOnIcon);
        ImageButton btnAlertClose = (ImageButton) dialog.findViewById(R.id.btnAlDiaOnKapat);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvAlDiaOnBaslik);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvAlDiaOnMesaj);
        CheckBox cbCheckBox = (CheckBox) dialog.findViewById(R.id.cbAlDiaOnOnay);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.show();

        ivAlertIcon.setImageResource(R.mipmap.icon_128px_renkli_bilgi);
        tvTitle.setText(getString(R.string.uyrBilgiMesaji));
        tvMessage.setText(getString(R.string.msjYarismaGiris));

        btnAlertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()) dialog.dismiss();
            }
        });

        // Ticking the box stores true at once, even before the dialog closes. Unticking it
        // afterwards does not reset the flag.
        cbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    prefs.setBoolean(context, getString(R.string.shUyrDiaYarismaGirisBilgi), true);
                }
            }
        });
    }

    /**
     * Relaunching with the same intent re-runs onCreate, which reads the contest number again.
     */
    private void restartActivity() {
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onBackPressed() {
        exitDialog = new AlertDialog.Builder(context);

        exitDialog.setCancelable(false);
        exitDialog.setTitle(getString(R.string.btnUyari));
        exitDialog.setMessage(getResources().getString(R.string.msjYarismaCikisYapilacak));

        // The negative button, labelled with btnEvet, performs the exit: it removes the stored
        // contest number, opens SyfAnasayfa and finishes. The positive button, labelled with
        // btnHayir, only closes the dialog.
        exitDialog.setNegativeButton(getString(R.string.btnEvet), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                prefs.remove(context, getString(R.string.shAktifSoruYarismaNo));

                startActivity(new Intent(context, SyfAnasayfa.class));

                // The qualified super call runs the activity's inherited Back handling rather than
                // this override, which would only show the dialog again.
                SyfYarismaGiris.super.onBackPressed();
                finish();
            }
        }).setPositiveButton(getString(R.string.btnHayir), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_syf_yarisma_giris);

        initViews();
        setupContest();
    }
}
