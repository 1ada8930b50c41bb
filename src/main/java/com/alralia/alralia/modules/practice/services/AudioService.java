/*
 * Plays downloaded practice audio and drives a title animation and progress callbacks. The
 * constructor starts one background download per URL, storing the bytes in a concurrent map keyed
 * by track id; play and drawWave return without effect until a track's bytes have arrived. A
 * single MediaPlayer is created on the first play and reused until stop releases it. While
 * playing, a main-looper handler reports position and duration every 40 ms. The Lottie view
 * switches between a static and a dynamic animation to match playback.
 */
package com.alralia.alralia.modules.practice.services;

import android.animation.Animator;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.alralia.alralia.networking.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import rm.com.audiowave.AudioWaveView;

public class AudioService implements AudioServiceInput {

    private final String TAG = "AudioService";
    private MediaPlayer mediaPlayer;
    private final LottieAnimationView playInTitle;

    private final Handler audioProgressUpdateHandler = new Handler(Looper.getMainLooper());
    private Runnable audioProgressUpdateRunnable;
    /**
     * A concurrent map, because download threads write to it while the main thread reads; a
     * missing key means the download has not finished or has failed.
     */
    private final Map<Integer, byte[]> tracks = new ConcurrentHashMap<>();
    private final Callback callback;

    public AudioService(Map<Integer, String> urls, LottieAnimationView playInTitle, Callback callback) {
        this.callback = callback;
        this.playInTitle = playInTitle;
        this.playInTitle.setAnimation("playback_static.json");
        this.playInTitle.setRepeatMode(LottieDrawable.RESTART);
        this.playInTitle.setRepeatCount(LottieDrawable.INFINITE);
        this.playInTitle.playAnimation();
        this.playInTitle.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            // On each loop of the title animation, if a player exists but is not playing (for
            // example after completion), the view goes back to the static animation, so the
            // dynamic one stops once playback ends.
            @Override
            public void onAnimationRepeat(Animator animator) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    playInTitle.setAnimation("playback_static.json");
                    playInTitle.playAnimation();
                }
            }
        });
        // The runnable reschedules itself every 40 ms, so it keeps running until pause or stop
        // removes it; while no player exists it reschedules without reporting anything.
        audioProgressUpdateRunnable = () -> {
            if (mediaPlayer != null) {
                callback.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            audioProgressUpdateHandler.postDelayed(audioProgressUpdateRunnable, 40);
        };

        // Tracks are downloaded in the background; a failed download leaves the track unavailable
        for (Integer key : urls.keySet()) {
            // There is one thread per URL and no ordering between them, so tracks can become
            // available in any order.
            new Thread(() -> {
                try {
                    byte[] data = FileDownloader.recoverFileFromUrl(urls.get(key));
                    tracks.put(key, data);
                }
                catch (Exception e) {
                }
            }).start();
        }
    }

    /**
     * The player is given a file path here, so the bytes are first written to a temp file that is
     * removed once the player has been prepared from it.
     */
    private void prepareAudio(byte[] data) {
        File outputFile = null;
        try {
            outputFile = File.createTempFile("segment", "mp3");
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                fos.write(data);
            }

            mediaPlayer = new MediaPlayer();
            // Rewinding on completion lets the next play call restart from the beginning on the
            // same prepared player.
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.seekTo(0);
                callback.onCompleted();
            });
            mediaPlayer.setDataSource(outputFile.getAbsolutePath());
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
            );
            // prepare() is synchronous and blocks the calling thread until the player is ready or
            // fails.
            mediaPlayer.prepare();
        } catch (IOException e) {
            // A player that failed to prepare is released and the field is cleared; play checks
            // for this.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } finally {
            if (outputFile != null) {
                outputFile.delete();
            }
        }
    }

    @Override
    public void play(int trackId) {
        byte[] data = tracks.get(trackId);

        if (data == null) {
            return;
        }

        // A player is prepared only when none exists; an existing one is reused whatever trackId
        // is passed, so stop must come first to play a different track.
        if (mediaPlayer == null) {
            prepareAudio(data);
        }

        // A null player here means prepareAudio failed.
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.start();
        playInTitle.setAnimation("playback_dynamic.json");
        playInTitle.playAnimation();
        audioProgressUpdateHandler.post(audioProgressUpdateRunnable);
    }

    @Override
    public void pause() {
        // Callbacks are removed before the null check, so the progress loop stops even when there
        // is no player.
        audioProgressUpdateHandler.removeCallbacks(audioProgressUpdateRunnable);

        if (mediaPlayer == null) {
            return;
        }

        playInTitle.pauseAnimation();
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        audioProgressUpdateHandler.removeCallbacks(audioProgressUpdateRunnable);

        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.stop();
        // After release the field is nulled, and the next play prepares a fresh player from the
        // track bytes.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        playInTitle.pauseAnimation();
        playInTitle.setAnimation("playback_static.json");
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void drawWave(AudioWaveView view, int trackId) {
        byte[] data = tracks.get(trackId);

        if (data == null) {
            return;
        }

        view.setRawData(data);
    }

    @Override
    public void seekToPercent(float progressValue) {
        if (mediaPlayer == null) {
            return;
        }
        // progressValue is a percentage. For a 20000 ms track at 25, (int)(20000 * 25f) = 500000,
        // and dividing by 100 seeks to 5000 ms.
        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * progressValue) / 100);
    }
}
