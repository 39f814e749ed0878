/*
 * Shows the player's result for the picture competition and offers actions around it. After the
 * host supplies a Context through setContext, loadScore reads the active score record from the
 * local database, shows its total points and picks a happy or sad image and sound. The first
 * record loaded there is shared state: like, dislike, score sharing and comment sending read its
 * fields and do nothing while no record has been found. Like and dislike go through
 * ServerRequester, at most once in total per fragment instance, guarded by reported. Sharing,
 * inviting and opening the store page use Android intents, and events for the host go through the
 * ResponseHandler cast from the activity.
 */
package com.lorrirex.yarisma.bilginlerdiyari.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;
import com.lorrirex.yarisma.bilginlerdiyari.helper.PreferenceHelper;
import com.lorrirex.yarisma.bilginlerdiyari.helper.QuestionData;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ResponseHandler;
import com.lorrirex.yarisma.bilginlerdiyari.helper.ServerRequester;
import com.lorrirex.yarisma.bilginlerdiyari.helper.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionScoreFragment extends Fragment {

    /* Declare */
    private DialogUtil uiHelper = new DialogUtil();
    private PreferenceHelper settings = new PreferenceHelper();
    private SoundPlayer sound = new SoundPlayer();
    private ResponseHandler responseHandler;
    private ServerRequester remoteService = new ServerRequester();
    private CompetitionDatabaseHelper database = null;
    /**
     * loadScore replaces this list with the records for the active picture-competition score id.
     * The click handlers and the comment dialog read only element 0.
     */
    private ArrayList<QuestionData> records = new ArrayList<>();
    /**
     * Set only by setContext. Before that, clicks are ignored and loadScore keeps rescheduling
     * itself.
     */
    private boolean ready = false;
    /**
     * Becomes true after the first like or dislike is sent and is never reset, so later presses of
     * either button only show a toast.
     */
    private boolean reported = false;

    /* Controls */
    private TextView scoreText, congratsText;
    private ImageView scoreImage;
    private Button dislikeButton, likeButton, scoreSendButton, inviteButton, suggestionButton, commentButton;

    /* Globals */
    private Context context;
    /**
     * Holds the first score record's total points as parsed in loadScore; the happy or sad choice
     * is made from it.
     */
    private int score;

    public void setContext(Context value){
        this.context = value;
        ready = true;
    }

    /**
     * Opens a full-screen dialog for free-text feedback and posts the text through
     * ServerRequester.sendComment.
     */
    private void showCommentDialog()
    {
        /* Show dialog */
        final Dialog dialog = new Dialog(context, R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_yarisma_sonuc_yorum);
        final EditText etComment = (EditText)dialog.findViewById(R.id.etDiaYarSncYrmYorum);
        final Button btnSend = (Button)dialog.findViewById(R.id.btnDiaYarSonucYrmGonder);
        final ImageButton btnClose = (ImageButton)dialog.findViewById(R.id.btnDiaYarSonucYrmKapat);
        // Hides the status bar, makes the window background transparent and stretches the window
        // to full size, so only the layout's own background shows.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog is not cancelable, so back presses and touches outside it are ignored and
        // only the close button dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        /* Button close click */
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        /* Button send click */
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* Disable click button */
                uiHelper.disableViewTemporarily(btnSend, 1000);

                // Sending neither dismisses the dialog nor clears the field; the dialog stays open
                // until the close button is pressed.
                String comment = etComment.getText().toString();

                // Text shorter than 3 characters, empty included, is dropped without sending or
                // any message to the user, and so is any text while no score record was found.
                if (comment.equals(""))
                {
                    return;
                }
                else if (comment.length()<3 || records.size() == 0)
                {
                    return;
                }
                else {
                    final String actionUrl, memberNo, contestNo;

                    // The check above ensures `loadScore` found at least one score record for the
                    // active competition.
                    memberNo = records.get(0).getMemberNo();
                    contestNo = records.get(0).getCompetitionNo();

                    // When the ayrUygDrm resource equals test, the test mobile base URL is taken
                    // from preferences. The comment-save path is appended in either mode.
                    if (context.getResources().getString(R.string.ayrUygDrm).equals("test"))
                        actionUrl = settings.getString(context, context.getResources().getString(R.string.shUrlTestMobil)) + context.getResources().getString(R.string.mtdYarismaYorumKaydet);
                    else
                        actionUrl = settings.getString(context, context.getResources().getString(R.string.shUrlMobil)) + context.getResources().getString(R.string.mtdYarismaYorumKaydet);

                    remoteService.sendComment(context, actionUrl, memberNo, contestNo, "", comment);
                }
            }
        });
    }

    /**
     * Once a Context is available, loads the active score record, shows its total and picks happy
     * or sad feedback. If no record exists, it sends bilinmeyen to the host instead.
     */
    private void loadScore(final View view){
        if (ready==false) {
            // Retries every 200 ms, with no limit, until setContext sets ready.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadScore(view);
                }
            }, 200);
            return;
        }

        if (records.size() > 0)
            records.clear();

        database = new CompetitionDatabaseHelper(context);
        // This always uses the picture-competition score key, whatever the host activity is.
        final int id = settings.getInt(context, context.getResources().getString(R.string.shAktifYarismaResimSkor));

        /* Get score values from database */
        records = database.getScoreRecords(id);

        if(records.size() > 0) {
            // The first record's total points are held as text. `parseInt` throws
            // `NumberFormatException` if it is not a whole number.
            score = Integer.parseInt(records.get(0).getTotalPoints());
            // The number is turned into text and formatted into the msjToplamPuanAldin string
            // resource.
            scoreText.setText(context.getResources().getString(R.string.msjToplamPuanAldin, "" + score));

            // For example, total points "12" give score 12, the happy image, the congratulation
            // text and the win sound. "0" or a negative value gives the sad image, the sorry text
            // and the lose sound.
            if (score > 0) {
                scoreImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_512px_renkli_surat_mutlu));
                congratsText.setText(context.getResources().getString(R.string.uyrTebrikler));
                sound.playWinSound(context);
            } else {
                scoreImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_512px_renkli_surat_uzgun));
                congratsText.setText(context.getResources().getString(R.string.uyrUzgunum));
                sound.playLoseSound(context);
            }
        }
        else{
            // With no record, the like, dislike and share buttons stay inert because each of them
            // checks records.size() first.
            trackEvent("bilinmeyen", null);
        }
    }

    /**
     * Any exception thrown here, including a NullPointerException before bindViews has run, is
     * printed and not rethrown.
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
        // during onCreateView.
        responseHandler = (ResponseHandler) getActivity();

        /* Reference to views */
        scoreImage = (ImageView)view.findViewById(R.id.ivFrgRsmSoruSkorResim);
        congratsText = (TextView)view.findViewById(R.id.tvFrgRsmSoruSkorTebrik);
        scoreText = (TextView)view.findViewById(R.id.tvFrgRsmSoruSkorPuan);
        dislikeButton = (Button)view.findViewById(R.id.btnFrgRsmSoruSkorDislike);
        likeButton = (Button)view.findViewById(R.id.btnFrgRsmSoruSkorLike);
        scoreSendButton = (Button)view.findViewById(R.id.btnFrgRsmSoruSkorSkorGonder);
        inviteButton =(Button)view.findViewById(R.id.btnFrgRsmSoruSkorDavetEt);
        suggestionButton = (Button)view.findViewById(R.id.btnFrgRsmSoruSkorDusunce);
        commentButton = (Button)view.findViewById(R.id.btnFrgRsmSoruSkorYorumYap);

        /* Button dislike question click */
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /* Exit method, if not ready or no score record was found */
                if (ready==false || records.size() == 0)
                    return;

                sound.playClickSound(context);

                // Like and dislike share the reported flag, so one vote of either kind blocks both
                // buttons for the rest of this fragment's life.
                if (reported == true) {
                    uiHelper.showToast(context, "Az önce bildirimde bulundunuz.", Toast.LENGTH_SHORT);
                } else {

                    /* Disable click button */
                    uiHelper.disableViewTemporarily(dislikeButton, 1000);
                    final String actionUrl, memberNo, contestNo;
                    // 0 marks a dislike; the like handler sends 1 through the same request.
                    final String likeValue = "0";

                    memberNo = records.get(0).getMemberNo();
                    contestNo = records.get(0).getCompetitionNo();

                    if (context.getResources().getString(R.string.ayrUygDrm).equals("test"))
                        actionUrl = settings.getString(context, context.getResources().getString(R.string.shUrlTestMobil)) + context.getResources().getString(R.string.mtdYarismaBegeniKaydet);
                    else
                        actionUrl = settings.getString(context, context.getResources().getString(R.string.shUrlMobil)) + context.getResources().getString(R.string.mtdYarismaBegeniKaydet);

                    remoteService.sendLike(context, actionUrl, memberNo, contestNo, likeValue);

                    // The flag is set as soon as sendLike returns, without looking at the server's
                    // answer.
                    reported = true;
                }
            }
        });

        /* Button like question click */
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* Exit method, if not ready or no score record was found */
                if (ready==false || records.size() == 0)
                    return;

                sound.playClickSound(context);

                if (reported == true) {
                    uiHelper.showToast(context, "Az önce bildirimde bulundunuz.", Toast.LENGTH_SHORT);
                } else {

                    /* Disable click button */
                    uiHelper.disableViewTemporarily(likeButton, 1000);
                    final String actionUrl, memberNo, contestNo;
                    // This handler differs from the dislike handler only in this value.
                    final String likeValue = "1";

                    memberNo = records.get(0).getMemberNo();
                    contestNo = records.get(0).getCompetitionNo();

                    if (context.getResources().getString(R.string.ayrUygDrm).equals("test"))
                        actionUrl = settings.getString(context, context.getResources().getString(R.string.shUrlTestMobil)) + context.getResources().getString(R.string.mtdYarismaBegeniKaydet);
                    else
                        actionUrl = settings.getString(context, context.getResources().getString(R.string.shUrlMobil)) + context.getResources().getString(R.string.mtdYarismaBegeniKaydet);

                    remoteService.sendLike(context, actionUrl, memberNo, contestNo, likeValue);

                    reported = true;
                }
            }
        });

        /* Button send score click */
        scoreSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* Exit method, if not ready or no score record was found */
                if (ready==false || records.size() == 0)
                    return;

                /* Disable click button */
                uiHelper.disableViewTemporarily(scoreSendButton, 1000);

                sound.playClickSound(context);
                // The share text uses option D of the first record as the number of questions
                // solved and option B as the score.
                String slogan = context.getResources().getString(R.string.app_name) + "\n" + context.getResources().getString(R.string.slogan) + "\n\n";
                // The answered-question count and the total points are inserted as returned,
                // without parsing, into a fixed Turkish sentence.
                String message =
                                    "Resimli Bilgi Yarışmasında toplam " +
                                        records.get(0).getAnsweredQuestions() + " soru çözerek " +
                                        records.get(0).getTotalPoints() + " puan aldım. :)" +
                                        "\n\n";
                String endMessage = "Seni de bekliyorum.\n" + context.getResources().getString(R.string.ayrUygUrlStore);

                String full = slogan + message + endMessage;
                // ACTION_SEND with text/plain, shown through a chooser, lets the user pick any app
                // that accepts shared text. The subject line is fixed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Resimli Bilgi Yarışması Skorum");
                sendIntent.putExtra(Intent.EXTRA_TEXT, full);
                startActivity(Intent.createChooser(sendIntent, "Paylaş"));
            }
        });

        /* Button invite click */
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* Exit method, if not ready */
                if (ready==false)
                    return;

                /* Disable click button */
                uiHelper.disableViewTemporarily(inviteButton, 1000);

                sound.playClickSound(context);
                // Inviting needs no score record, so it works even when loadScore found none.
                String slogan = context.getResources().getString(R.string.app_name) + "\n" + context.getResources().getString(R.string.slogan) + "\n\n";
                String message = "Bilgi dolu ve çok eğlenceli. Resimli Bilgi Yarışmasına seni de bekliyorum.\n\n";
                String endMessage = context.getResources().getString(R.string.ayrUygUrlStore);

                String full = slogan + message + endMessage;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Resimli Bilgi Yarışması Daveti");
                sendIntent.putExtra(Intent.EXTRA_TEXT, full);
                startActivity(Intent.createChooser(sendIntent, "Davet Et"));
            }
        });

        /* Button suggestion click */
        suggestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /* Exit method, if not ready */
                if (ready==false)
                    return;

                /* Disable click button */
                uiHelper.disableViewTemporarily(suggestionButton, 1000);

                // The feedback dialog is built anew on each press. It checks records when Send is
                // pressed, not when it opens.
                sound.playClickSound(context);

                /* Show dialog */
                showCommentDialog();
            }
        });

        /* Button comment click */
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Exit method, if not ready */
                if (ready==false)
                    return;

                /* Disable click button */
                uiHelper.disableViewTemporarily(commentButton, 1000);

                sound.playClickSound(context);
                // Opens the store URL from ayrUygUrlStore in whatever app handles ACTION_VIEW for
                // it. If no app can, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.ayrUygUrlStore)));
                startActivity(intent);
            }
        });
    }

    /**
     * bindViews must run before loadScore, because loadScore writes to the image and text views
     * that bindViews looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* Inflate the fragment_resimli_soru_skor layout */
        View rootView = inflater.inflate(R.layout.fragment_resimli_soru_skor, container, false);

        /* Load views first */
        bindViews(rootView);

        /* Load score data */
        loadScore(rootView);

        return rootView;
    }
}
