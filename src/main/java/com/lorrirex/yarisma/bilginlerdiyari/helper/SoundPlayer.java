/*
 * Each public method stands for one event and passes a raw resource to play. play checks the
 * ringer, creates a prepared MediaPlayer, starts it and frees it on completion. Some events share
 * a resource: finish and lose sound alike, as do win and correct answer.
 */
package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lorrirex.yarisma.bilginlerdiyari.R;

/**
 * Plays the app's short sounds for the question fragments. Like the activities, a sound plays only
 * in normal ringer mode. Each call gets its own player, which is released when the sound ends.
 */
public class SoundPlayer {

    /**
     * The class holds no state, so every instance behaves the same and one can be shared.
     */
    public SoundPlayer() {

    }

    public void playClickSound(Context context) {
        play(context, R.raw.ses_buton);
    }

    public void playNextQuestionSound(Context context) {
        play(context, R.raw.ses_ust_seviye);
    }

    public void playFinish(Context context) {
        play(context, R.raw.ses_yarisma_bitti);
    }

    public void playWinSound(Context context) {
        play(context, R.raw.ses_alkis);
    }

    public void playLoseSound(Context context) {
        play(context, R.raw.ses_yarisma_bitti);
    }

    public void playLetterSound(Context context) {
        play(context, R.raw.ses_bip);
    }

    public void playQuestionStartSound(Context context) {
        play(context, R.raw.ses_basla);
    }

    public void playCorrectAnswerSound(Context context) {
        play(context, R.raw.ses_alkis);
    }

    public void playWrongAnswerSound(Context context) {
        play(context, R.raw.ses_yanlis);
    }

    private void play(Context context, int sound) {
        // Silent and vibrate modes both differ from RINGER_MODE_NORMAL, so neither plays anything.
        if (new DialogUtil().getRingerMode(context) != AudioManager.RINGER_MODE_NORMAL) return;

        // create returns a prepared player, so start can follow directly.
        MediaPlayer player = MediaPlayer.create(context, sound);
        // create answers null when the sound cannot be played.
        if (player == null) return;

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        // No reference is kept, so the sound cannot be stopped early, and two quick calls overlap.
        player.start();
    }
}
