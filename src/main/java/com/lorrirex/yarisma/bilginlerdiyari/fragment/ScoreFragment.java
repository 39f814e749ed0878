/*
 * Shows the result screen of a finished contest. It loads score records from a local database by
 * an id kept in preferences, shows the points with a happy or sad image and sound, and offers
 * like, dislike, share, invite, comment and store-rating actions. onCreateView inflates the
 * layout, bindViews wires every button and takes the host activity as a ResponseHandler, then
 * showResult polls every 200 ms until attach has set the context. The listeners and showResult
 * share the results list and the attached flag. When no record is found, the host only receives
 * the event "bilinmeyen".
 */
package com.lorrirex.yarisma.bilginlerdiyari.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class ScoreFragment extends Fragment {
	
    /**
     * Set only by attach. The listeners and showResult use it without a null check and rely on the
     * attached flag instead.
     */
    private  Context              context;
    
    /**
     * Used to disable a clicked view for 1000 ms and to show the repeat-vote toast.
     */
    private  DialogUtil           clickGuard        = new DialogUtil();
    private  PreferenceHelper     preferences       = new PreferenceHelper();
    private  SoundPlayer          effectPlayer      = new SoundPlayer();
    private  ServerRequester      feedbackSender    = new ServerRequester();
    /**
     * Cast from the activity in bindViews, so an activity that does not implement ResponseHandler
     * throws ClassCastException there.
     */
    private  ResponseHandler      host;
    
    /**
     * Starts empty, so the like, dislike and share listeners return early until showResult has
     * replaced it with the database records.
     */
    private ArrayList<QuestionData> results         = new ArrayList<>();	

    private ImageView               resultImage;
    private TextView                congratsText;
    private TextView                scoreText;
    private Button                  dislikeButton;
    private Button                  likeButton;
    private Button                  shareButton;
    private Button                  inviteButton;
    private Button                  commentButton;
    private Button                  rateButton;
    
    /**
     * A new helper is created on each successful showResult call.
     */
    private CompetitionDatabaseHelper  resultStore 	= null;
    
    private int                     score;
    private boolean                 attached 		= false;
    /**
     * Shared by both vote buttons. Once either one has sent, both only show the toast for the rest
     * of this fragment instance, whatever the request's outcome.
     */
    private boolean                 alreadyReported = false;
    
    /**
     * Sets the context before the flag, so any code that sees attached as true also has a context.
     */
    public void attach(Context context) {
    	this.context = context;
    	this.attached = true;
    }
    
    private void bindViews(View view) {
        // Read before the views are wired, so trackEvent can reach the host from the first
        // showResult call.
        host = (ResponseHandler) getActivity();
        
        resultImage      = (ImageView) view.findViewById(R.id.ivFrgRsmSoruSkorResim);
        congratsText     = (TextView) view.findViewById(R.id.tvFrgRsmSoruSkorTebrik);
        scoreText        = (TextView) view.findViewById(R.id.tvFrgRsmSoruSkorPuan);
        dislikeButton    = (Button) view.findViewById(R.id.btnFrgRsmSoruSkorDislike);
        likeButton       = (Button) view.findViewById(R.id.btnFrgRsmSoruSkorLike);
        shareButton      = (Button) view.findViewById(R.id.btnFrgRsmSoruSkorSkorGonder);
        inviteButton     = (Button) view.findViewById(R.id.btnFrgRsmSoruSkorDavetEt);
        commentButton    = (Button) view.findViewById(R.id.btnFrgRsmSoruSkorDusunce);
        rateButton       = (Button) view.findViewById(R.id.btnFrgRsmSoruSkorYorumYap);    	
        
        dislikeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The sound and the repeat check come only after this guard, so a click before the
				// records load has no effect at all.
				if(!attached || results.size()==0) return;
				effectPlayer.playClickSound(context);
				
				if(alreadyReported) {
					clickGuard.showToast(context, "Az önce bildirimde bulundunuz.", Toast.LENGTH_SHORT);
					return;
				}
	            
	            // Only this button is disabled. The like button stays usable, but alreadyReported
	            // blocks it after this send.
	            clickGuard.disableViewTemporarily(dislikeButton, 1000);
		        
		        // The member and contest numbers of the first score record identify what the vote is about.
		        // These calls read results.get(0); the check above returned when there is none.
		        String memberNo  = results.get(0).getMemberNo();
		    	String contestNo = results.get(0).getCompetitionNo();
		    	
		    	// The vote value is sent as text: "0" here for a dislike, "1" in the like
		    	// listener.
		    	String like = "0";
		    	
		    	// When the build-state string equals "test", the base URL is read from the
		    	// preference named by the test key, otherwise from the live key. The same method
		    	// path is appended in both cases.
		    	String actionUrl=(context.getResources().getString(R.string.ayrUygDrm).equals("test"))?
                        preferences.getString(context,context.getResources().getString(R.string.shUrlTestMobil))
                       +context.getResources().getString(R.string.mtdYarismaBegeniKaydet):
                        preferences.getString(context,context.getResources().getString(R.string.shUrlMobil))
                       +context.getResources().getString(R.string.mtdYarismaBegeniKaydet);
	        
		    	feedbackSender.sendLike(context, actionUrl, memberNo, contestNo, like);
		    	
		    	// Set right after the send call returns, without waiting for the server's answer.
		    	alreadyReported = true;
			}
		});
  
        
        // Mirrors the dislike listener, differing only in the vote value and the button it
        // disables.
        likeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(!attached || results.size()==0) return;
				effectPlayer.playClickSound(context);
				
				if(alreadyReported) {
					clickGuard.showToast(context, "Az önce bildirimde bulundunuz.", Toast.LENGTH_SHORT);
					return;
				}
	            
	            clickGuard.disableViewTemporarily(likeButton, 1000);
		        
		        String memberNo  = results.get(0).getMemberNo();
		    	String contestNo = results.get(0).getCompetitionNo();
		    	
		    	String like = "1";
		    	
		    	String actionUrl=(context.getResources().getString(R.string.ayrUygDrm).equals("test"))?
                        preferences.getString(context,context.getResources().getString(R.string.shUrlTestMobil))
                       +context.getResources().getString(R.string.mtdYarismaBegeniKaydet):
                        preferences.getString(context,context.getResources().getString(R.string.shUrlMobil))
                       +context.getResources().getString(R.string.mtdYarismaBegeniKaydet);
	        
		    	feedbackSender.sendLike(context, actionUrl, memberNo, contestNo, like);
		    	
		    	alreadyReported = true;
			}
		});
        
        
        
        shareButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Unlike the vote buttons, sharing is not limited to once, and the button is
				// disabled before the sound plays.
				if(!attached || results.size()==0) return;
	            
	            clickGuard.disableViewTemporarily(shareButton, 1000);
				effectPlayer.playClickSound(context);
	            
	            // For a first record with 12 answered questions and points "40", the text is
	            // header, then a line naming 12 questions and 40 points, then the store link.
	            String  header  = context.getResources().getString(R.string.app_name) + "\n" 
	        					+ context.getResources().getString(R.string.slogan) + "\n\n";
	            
	            // The first record's answered count fills in the question total and its total points the points.
	            String  mainBody   = "Kelime Tahmin Bilgi Yarışmasında toplam "+results.get(0).getAnsweredQuestions()+" soru çözerek "+results.get(0).getTotalPoints()+" puan aldım. :)\n\n";
	            String  footer     = "Seni de bekliyorum.\n" + context.getResources().getString(R.string.ayrUygUrlStore);
	            
	            Intent intent = new Intent(Intent.ACTION_SEND);
	            intent.setType("text/plain");
	            intent.putExtra(Intent.EXTRA_SUBJECT, "Kelime Tahmin Bilgi Yarışması Skorum");
	            intent.putExtra(Intent.EXTRA_TEXT, header + mainBody + footer);
	            // The chooser lets the user pick the app that receives the plain-text message.
	            startActivity(Intent.createChooser(intent, "Paylaş"));
			}
		});
        
        
        
        inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Inviting needs no score record, only an attached context.
				if(!attached) return;
	            
	            clickGuard.disableViewTemporarily(inviteButton, 1000);
				effectPlayer.playClickSound(context);
	            
	            String  header   = context.getResources().getString(R.string.app_name) + "\n" 
        					     + context.getResources().getString(R.string.slogan) + "\n\n";
	            
	            String  mainBody = "Bilgi dolu ve çok eğlenceli. Kelime Tahmin Bilgi Yarışmasına seni de bekliyorum.\n\n";
	            
	            String  footer = context.getResources().getString(R.string.ayrUygUrlStore);
	            
	            Intent intent = new Intent(Intent.ACTION_SEND);
	            intent.setType("text/plain");
	            intent.putExtra(Intent.EXTRA_SUBJECT, "Kelime Tahmin Bilgi Yarışması Daveti");
	            intent.putExtra(Intent.EXTRA_TEXT, header + mainBody + footer);
	            startActivity(Intent.createChooser(intent, "Davet Et"));
			}
		});
        
        
        
        commentButton.setOnClickListener(new View.OnClickListener() {
			 @Override public void onClick(View v) {
					if(!attached) return;
		             
		            clickGuard.disableViewTemporarily(commentButton, 1000);
		            effectPlayer.playClickSound(context);
		            
		            showCommentDialog();
			 }
		});
        
        
        
        rateButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(!attached) return;
	            
	            clickGuard.disableViewTemporarily(rateButton, 1000);
				effectPlayer.playClickSound(context);
	            
	    		// Opens the store URL from resources with whatever app handles ACTION_VIEW for it.
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.ayrUygUrlStore)));
	    		startActivity(intent);
			}
		});
        
    }
    
    private void showCommentDialog() {

        // A new dialog is built on each click of the comment button.
        final Dialog dialog = new Dialog(context,R.style.AppTheme_dialogSlideAnim);
        dialog.setContentView(R.layout.dialog_yarisma_sonuc_yorum);

        final EditText etYorum        =(EditText)dialog.findViewById(R.id.etDiaYarSncYrmYorum);
        final Button   btnGonder      =(Button)  dialog.findViewById(R.id.btnDiaYarSonucYrmGonder);
        final ImageButton btnKapat    =(ImageButton) dialog.findViewById(R.id.btnDiaYarSonucYrmKapat);
        
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        
        
        // A transparent background and full-screen layout let the dialog layout's own drawing fill
        // the window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Back presses and outside touches do not close it, so the close button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.show();


        btnKapat.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               if(dialog.isShowing()) dialog.dismiss();
            }
        });

        btnGonder.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Only this short disable limits repeated sends, so the same text can go out again
                // after one second.
                clickGuard.disableViewTemporarily(btnGonder,1000);

                // No nickname is collected, so an empty string is always sent.
                String nick="";
                String feedback=etYorum.getText().toString();

                // Feedback needs at least 3 characters, which already rules out the empty string.
                // Shorter input, or any input while no score record was found, is dropped
                // silently, and the dialog stays open after a send.
                if(!feedback.equals("") && feedback.length()>=3 && results.size()>0){
                    // The first record's member number and contest number go out as uno and yar.
                    String memberNo =results.get(0).getMemberNo();
                    String contestNo=results.get(0).getCompetitionNo();

                	// Uses the same test or live URL choice as the vote buttons, but with the
                	// comment-saving method path.
                	String actionUrl=(context.getResources().getString(R.string.ayrUygDrm).equals("test"))?
                              preferences.getString(context,context.getResources().getString(R.string.shUrlTestMobil))
                             +context.getResources().getString(R.string.mtdYarismaYorumKaydet):
                              preferences.getString(context,context.getResources().getString(R.string.shUrlMobil))
                             +context.getResources().getString(R.string.mtdYarismaYorumKaydet);
                    
                    feedbackSender.sendComment(context, actionUrl, memberNo, contestNo, nick, feedback);
                }
            }
        });
    }
	
    private void showResult(final View view) {
    	
    	// Retry until attach() has supplied the context
    	if(!attached) {
    		// A new Handler is made on each retry, bound to the calling thread's looper. There is
    		// no retry limit: the loop ends only when attached becomes true.
    		final Handler handler = new Handler();
    		final int delay = 200;
    		handler.postDelayed(new Runnable() {public void run() { showResult(view); }}, delay);
    		return;
    	}
    	
		// The list is replaced below anyway. Clearing first only matters to holders of
		// the old list.
		if(results.size()>0) results.clear();
		resultStore = new CompetitionDatabaseHelper(context);     
		
		// The preference holds the id of the active contest's score, which selects the records to
		// load.
		int    scoreId = preferences.getInt(context,context.getResources().getString(R.string.shAktifYarismaTahminSkor));
		
		results = resultStore.getScoreRecords(scoreId);
   	  	
		if(results.size()>0){
    	  
		  // The total points must be integer text, or parseInt throws NumberFormatException. The share
		  // text reads the same field as the points.
		  score = Integer.parseInt(results.get(0).getTotalPoints());
			
    	  // The parsed score goes back into the message resource as text.
    	  scoreText.setText(context.getResources().getString(R.string.msjToplamPuanAldin, score + ""));
    	  
    	  // Any positive score counts as a win. A score of "0", or a negative one, shows the sad
    	  // image and plays the losing sound.
    	  if(score>0){
    		  resultImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_512px_renkli_surat_mutlu));
    		  congratsText.setText(context.getResources().getString(R.string.uyrTebrikler));
    		  effectPlayer.playWinSound(context);
    	  }
    	  else{
    		  resultImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_512px_renkli_surat_uzgun));
    		  congratsText.setText(context.getResources().getString(R.string.uyrUzgunum));
    		  effectPlayer.playLoseSound(context);
    	  }
    	  		
      } else {
		  // The views are left as inflated, and only the host is told.
		  trackEvent("bilinmeyen", null);
      } 
    }
    
    /**
     * Any exception thrown by the host, including a null host, is printed and swallowed, so the
     * result screen keeps running.
     */
    private void trackEvent(String event, HashMap<String, String> params) {
        try {
        	host.onResponse(event, params);
        } catch(Exception err) {
            err.printStackTrace();
        }
    }
    
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment manager adds the returned view to the
	    // container.
	    View view = inflater.inflate(R.layout.fragment_resimli_soru_skor, container, false);
	    
	    // Must run before showResult, which writes to the bound views and calls the host through
	    // trackEvent.
	    bindViews(view);
	    showResult(view);
	    
		return view;
	}
}
