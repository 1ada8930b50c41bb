/*
 * Runs an onboarding video in which playback stops at set points so the user can speak into the
 * microphone, while subtitles appear with recognized words colored green. The activity only relays
 * events: taps and video callbacks go to the interactor, and the interactor drives the screen back
 * through the display methods. A main-looper handler reports the video position to the interactor
 * every 40 ms while the video plays. onCreate binds the views first, then runs the configurator,
 * then calls initialize. That order matters because initialize and every listener use the
 * interactor field, which configure sets.
 */
package com.alralia.alralia.modules.onboarding.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.alralia.alralia.R;
import com.alralia.alralia.components.ArcProgress;
import com.alralia.alralia.components.LocalizedActivity;
import com.alralia.alralia.extensions.ViewExtKt;
import com.alralia.alralia.modules.onboarding.OnboardingConfigurator;
import com.alralia.alralia.modules.onboarding.interactor.OnboardingInteractorInput;
import com.alralia.alralia.modules.onboarding.router.OnboardingRouterInput;
import com.alralia.alralia.modules.practice.model.PracticeState;
import com.alralia.alralia.modules.practice.services.SubtitlesService;
import com.alralia.alralia.networking.model.practice.WordIndex;
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsResult;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class OnboardingActivity extends LocalizedActivity implements OnboardingActivityInput,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    private final String TAG = "OnboardingActivity";

    private OnboardingInteractorInput interactor;
    private OnboardingRouterInput router;

    private VideoView videoView;
    private ProgressBar progressBar;
    private ArcProgress arcProgress;
    private LottieAnimationView micAnimation;
    private TextView subtitle;
    private ImageButton closeButton;
    private LinearLayout loader;
    private ImageButton mic;
    private ImageView fire;
    private TextView watchingReviewLabel;
    private MediaPlayer mediaPlayer;
    /**
     * configureView replaces this handler with one bound to the main looper before any progress
     * update is posted.
     */
    private Handler progressUpdateHandler = new Handler();
    private Runnable progressUpdateRunnable;
    // interval in milliseconds for updating the video progress
    private final int progressUpdateInterval = 40;
    private CardView micAnimationContainer;
    private View pressToSpeakWizard;
    private LottieAnimationView pressToSpeakWizardAnimation;
    private ViewGroup recognitionProgressContainer;
    private ImageButton rewindForward;
    private MediaPlayer congratulateSound;
    private AlertDialog alertDialog;

    /*
      The subtitle text currently shown; recognized words are highlighted within it
     */
    private String lastText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        configureView();
        OnboardingConfigurator.INSTANCE.configure(this);

        // The runnable posts itself again every 40 ms, so it runs until removeCallbacks is called
        // in pause, onCompletion or stop.
        progressUpdateRunnable = () -> {
            interactor.setVideoProgress(videoView.getCurrentPosition(), videoView.getDuration());
            progressUpdateHandler.postDelayed(progressUpdateRunnable, progressUpdateInterval);
        };

        interactor.initialize();
    }

    /**
     * Each field is set only while it is still null, so a second call cannot replace an interactor
     * or router that is already set; a null argument leaves the field open for a later call.
     */
    public void configure(OnboardingInteractorInput interactor, OnboardingRouterInput router) {
        if (this.interactor == null) {
            this.interactor = interactor;
        }

        if (this.router == null) {
            this.router = router;
        }
    }

    private void configureView() {
        // A main-looper handler keeps the polling runnable on the UI thread, where the VideoView
        // position is read.
        progressUpdateHandler = new Handler( Looper.getMainLooper() );
        videoView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.progress_horizontal);
        rewindForward = findViewById(R.id.rewindForward);
        rewindForward.setOnClickListener(v -> interactor.requestRewindForward());
        recognitionProgressContainer = findViewById(R.id.recognitionProgressContainer);
        arcProgress = findViewById(R.id.arcProgress);
        micAnimation = findViewById(R.id.micAnimation);
        subtitle = findViewById(R.id.subtitle);
        closeButton = findViewById(R.id.closeButton);
        loader = findViewById(R.id.loader);
        mic = findViewById(R.id.mic);
        watchingReviewLabel = findViewById(R.id.watchingReviewLabel);
        micAnimationContainer = findViewById(R.id.micAnimationContainer);
        pressToSpeakWizard = findViewById(R.id.pressToSpeakWizard);
        pressToSpeakWizardAnimation = findViewById(R.id.pressToSpeakWizardAnimation);

        TextView pressToSpeakWizardText = findViewById(R.id.pressToSpeakWizardText);
        // The prefix is formatted into the wizard_practice_press_and_speak string resource.
        String prefix = "Let’s go!";
        pressToSpeakWizardText.setText(getResources().getString(R.string.wizard_practice_press_and_speak, prefix));

        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);

        mic.setOnClickListener(v -> {
            ViewExtKt.performHapticFeedback(mic);
            interactor.requestRecognition();
        });
        // A tap only asks the interactor to play or pause; the video changes when the interactor
        // answers through displayCurrentState.
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                interactor.requestPause();
            } else {
                interactor.requestPlay();
            }
        });
        closeButton.setOnClickListener(v -> interactor.requestClose());

        micAnimation.setAnimation("DancingDots.json");
        micAnimation.setRepeatMode(ValueAnimator.RESTART);
        micAnimation.setRepeatCount(ValueAnimator.INFINITE);
        micAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) { }

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) { }

            // The clip is swapped only at a loop boundary, so a change made through
            // displaySpeakAnimation shows once the current loop ends: Amplitude while speaking,
            // DancingDots otherwise.
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (speakAnimate) {
                    micAnimation.setAnimation("Amplitude.json");
                } else {
                    micAnimation.setAnimation("DancingDots.json");
                }
                micAnimation.playAnimation();
            }
        });
        micAnimation.playAnimation();

        fire = findViewById(R.id.fire);
        Glide.with(this).asGif().load(R.drawable.fire_animation).into(fire);
    }

    /**
     * The guard keeps the runnable from being posted twice, which would double the rate of
     * progress updates.
     */
    private void play() {
        if (videoView.isPlaying()) {
            return;
        }

        videoView.start();
        progressUpdateHandler.post(progressUpdateRunnable);
    }

    /**
     * The guard keeps removeCallbacks paired with a real pause.
     */
    private void pause() {
        if (!videoView.isPlaying()) {
            return;
        }

        videoView.pause();
        progressUpdateHandler.removeCallbacks(progressUpdateRunnable); // Stop the progress update task
    }

    /**
     * The back key is swallowed, so the close button, through interactor.requestClose, is the way
     * out.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * congratulateSound is set to null after release, so a later congratulate call would create a
     * fresh player.
     */
    @Override
    protected void onDestroy() {
        if (congratulateSound != null) {
            congratulateSound.release();
            congratulateSound = null;
        }
        super.onDestroy();
    }

    /**
     * Returning false leaves the error to VideoView's default handling.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Playback is halted and polling stopped before the interactor is told that the video ended;
     * the loader is shown afterwards.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.pause();
        progressUpdateHandler.removeCallbacks(progressUpdateRunnable);
        interactor.setVideoCompleted();
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Scales the view so the video fills it on both axes, cropping the overflow. Example: a
     * 1920x1080 video gives 1.778, and a 1080x1920 view gives 0.5625, so scale is 3.16 and X is
     * stretched 3.16 times. A 1080x1920 video in a 1080x1080 view gives scale 0.5625, so Y is
     * stretched by 1/0.5625 = 1.78.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
        float screenProportion = (float) videoView.getWidth() / (float) videoView.getHeight();
        float scale = videoProportion / screenProportion;

        if (scale >= 1f) {
            videoView.setScaleX(scale);
        } else {
            videoView.setScaleY(1 / scale);
        }

        // The stored player is what seekVideoTo, mute and unMute use, so mute and unMute need
        // onPrepared to have run first.
        this.mediaPlayer = mediaPlayer;
        interactor.requestPlay();
        loader.setVisibility(View.GONE);

        // Every seek made through the player reports completion to the interactor.
        mediaPlayer.setOnSeekCompleteListener(mp -> interactor.notifySeekingCompleted());

        rewindForward.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void displayVideo(int resource) {
        // Builds an android.resource URI from the package name and the raw resource id.
        String path = "android.resource://" + getPackageName() + "/" + resource;
        videoView.setVideoURI(Uri.parse(path));
    }

    @Override
    public void displayVideo(Uri uri) {
        videoView.setVideoURI(uri);
    }

    @Override
    public void displayCurrentProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * The fire animation is shown, and it is hidden again when the sound finishes.
     */
    @Override
    public void congratulate() {
        this.fire.setVisibility(View.VISIBLE);

        ViewExtKt.performHapticFeedback(fire);

        // The sound player is created once and reused on each later call.
        if (congratulateSound == null) {
            congratulateSound = MediaPlayer.create(this, R.raw.fire_sound);
        }

        congratulateSound.start();
        congratulateSound.setOnCompletionListener(mp -> fire.setVisibility(View.GONE));
    }

    @Override
    public void hideRewindForwardButton() {
        rewindForward.setVisibility(View.INVISIBLE);
    }

    @Override
    public void displayFirstLaunchScreen() {
        router.openFirstLaunchScreen();
    }

    /**
     * If the microphone is already granted, the dialog is skipped and playback is requested at
     * once.
     */
    @Override
    public void displayPermissionsRequest() {
        int checkPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (checkPermissionResult == PackageManager.PERMISSION_GRANTED) {
            interactor.requestPlay();

            return;
        }

        // Request code 1 is the only code that onRequestPermissionsResult acts on.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
    }

    /**
     * Showing the tooltip raises the recognition container and the subtitle to elevation 10, so
     * they draw above the wizard overlay. The arrow animation starts 200 ms later; on hide, the
     * elevations are reset after the same delay.
     */
    @Override
    public void displayPressToSpeakTooltip(boolean show) {
        if (show) {
            ViewExtKt.visible(this.pressToSpeakWizard);
            pressToSpeakWizardAnimation.setAnimation("PressButtonArrow.json");
            recognitionProgressContainer.setElevation(10f);
            subtitle.setElevation(10f);
            this.pressToSpeakWizard.postDelayed(() -> pressToSpeakWizardAnimation.playAnimation(), 200);
        } else {
            ViewExtKt.gone(this.pressToSpeakWizard);
            this.pressToSpeakWizard.postDelayed(() -> {
                recognitionProgressContainer.setElevation(0);
                subtitle.setElevation(0);
            }, 200);
        }
    }

    /**
     * Copies a raw resource to review-onboard.mp4 in the external cache, overwriting any earlier
     * copy, and returns its path, or an empty string on any failure.
     */
    public String getVideoFilePath(int resourceId) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        String path = "";
        try {
            // getExternalCacheDir returns null when external storage is unavailable; the resulting
            // exception is caught and turns the result into an empty string.
            path = getExternalCacheDir().getAbsolutePath() + "/review-onboard.mp4";
            inputStream = getResources().openRawResource(resourceId);
            fileOutputStream = new FileOutputStream(path);
            byte[] buff = new byte[1024];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = inputStream.read(buff)) > 0) {
                fileOutputStream.write(buff, 0, read);
            }
        } catch (Exception e) {
            // an incomplete copy is not usable
            path = "";
        } finally {
            // Both streams are closed whether or not the copy succeeded; errors while closing are
            // ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) { }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) { }
            }
        }
        return path;
    }

    @Override
    public void displaySubtitles(SubtitlesService.Subtitles subtitles) {
        // A new subtitle replaces lastText and drops any earlier highlights, so later recognition
        // results are placed within this text.
        lastText = subtitles.original;
        subtitle.setText(subtitles.original);

        if (subtitles.original.isEmpty()) {
            subtitle.setVisibility(View.GONE);
        } else {
            if (subtitles.isInteractive) {
                subtitle.setBackgroundResource(R.drawable.subtitles_background_white);
                subtitle.setTextColor(Color.parseColor("#121212"));
            } else {
                subtitle.setBackgroundResource(R.drawable.subtitles_background_black);
                subtitle.setTextColor(Color.WHITE);
            }
            subtitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PLAYING and RECOGNITION both play the video; WAITING_FOR_RECOGNITION and PAUSED pause it.
     * The mic button shows only while waiting, and the arc and mic animation only during
     * recognition. A state without a case changes nothing.
     */
    @Override
    public void displayCurrentState(PracticeState state) {
        switch (state) {
            case PLAYING:
                arcProgress.setVisibility(View.GONE);
                micAnimationContainer.setVisibility(View.GONE);
                mic.setVisibility(View.GONE);
                play();
                break;
            case WAITING_FOR_RECOGNITION:
                arcProgress.setVisibility(View.GONE);
                micAnimationContainer.setVisibility(View.GONE);
                mic.setVisibility(View.VISIBLE);
                pause();
                break;
            case RECOGNITION:
                arcProgress.setVisibility(View.VISIBLE);
                micAnimationContainer.setVisibility(View.VISIBLE);
                mic.setVisibility(View.GONE);
                play();
                break;
            case PAUSED:
                arcProgress.setVisibility(View.GONE);
                micAnimationContainer.setVisibility(View.GONE);
                mic.setVisibility(View.GONE);
                pause();
                break;
        }
    }

    @Override
    public void displaySegmentProgress(float progress) {
        arcProgress.setProgress(progress);
    }

    /**
     * Exceptions from either seek are ignored, so a failed seek leaves the position unchanged.
     */
    @Override
    public void seekVideoTo(int value) {
        try {
            // Once the video is prepared, MediaPlayer.seekTo with SEEK_CLOSEST lands on the
            // nearest frame rather than a sync frame.
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(value, MediaPlayer.SEEK_CLOSEST);

                return;
            }

            // Before onPrepared stores the player, the seek goes through VideoView instead.
            videoView.seekTo(value);
        } catch (Exception ignored) { }
    }

    @Override
    public void displayRecognitionPhrase(List<WordIndex> wordIndices) {
        /*
        Colors the recognized words of lastText green.
        Indices beyond the end of lastText would crash setSpan, so the update is skipped then.
         */
        SpannableString highlightedText = new SpannableString(lastText);

        for (WordIndex wordIndex: wordIndices) {
            // If recognized words exceed the current text, return
            if (wordIndex.getEnd() > lastText.length()) {
                return;
            }

            // A new span object is needed for each word, because setting the same span object
            // again only moves it to the new range.
            ForegroundColorSpan colorizer = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.m_green));
            highlightedText.setSpan(colorizer, wordIndex.getStart(), wordIndex.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // If we get here, we can safely update subtitles
        subtitle.setText(highlightedText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Read by the mic animation's repeat listener, so it takes effect at the next loop.
     */
    private boolean speakAnimate = false;
    @Override
    public void displaySpeakAnimation(boolean started) {
        speakAnimate = started;
    }

    /**
     * Both volumes are set on the player stored by onPrepared; 0f silences and 1f restores full
     * volume.
     */
    @Override
    public void mute() {
        mediaPlayer.setVolume(0f, 0f);
    }

    @Override
    public void unMute() {
        mediaPlayer.setVolume(1f, 1f);
    }

    /**
     * Disables closing and halts video and polling without changing the state views, so calling
     * displayCurrentState with PLAYING would start the video again.
     */
    @Override
    public void stop() {
        closeButton.setEnabled(false);

        videoView.pause();
        progressUpdateHandler.removeCallbacks(progressUpdateRunnable);
    }

    @Override
    public void toggleWatchingReviewLabel(boolean show) {
        if (show) {
            watchingReviewLabel.setVisibility(View.VISIBLE);
        } else {
            watchingReviewLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a full-screen dialog whose only button closes the screen through the interactor.
     */
    @Override
    public void displayLowSDKVersion() {
        Rect displayRectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FullscreenDialogBlack);
        ViewGroup container = findViewById(android.R.id.content);
        View view = LayoutInflater.from(videoView.getContext())
                .inflate(R.layout.increase_version_dialog, container, false);

        // The minimum size is taken from the window's visible display frame, so the dialog covers
        // the visible area.
        view.setMinimumWidth((int)(displayRectangle.width() * 1f));
        view.setMinimumHeight((int)(displayRectangle.height() * 1f));

        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();

        // The dialog reference is cleared after dismiss.
        view.findViewById(R.id.ok).setOnClickListener((v) -> {
            interactor.requestClose();

            alertDialog.dismiss();
            alertDialog = null;
        });
    }

    /**
     * Acts only on request code 1. Empty results, which mean the request was cancelled, count as a
     * denial, as does any permission not granted; each denial is tracked and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code are left to the superclass call above.
        if (requestCode != 1) { return; }

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0) {
            interactor.trackMicrophonePermissionsResult(PermissionsResult.DENIED);
            interactor.requestClose();

            return;
        }
        // grantResults and permissions must have the same length
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // permission is denied
                interactor.trackMicrophonePermissionsResult(PermissionsResult.DENIED);
                interactor.requestClose();

                return;
            }
        }

        // permission is granted
        interactor.trackMicrophonePermissionsResult(PermissionsResult.GRANTED);
        // Reached only when every entry is granted; playback resumes through the interactor.
        interactor.requestPlay();
    }
}
