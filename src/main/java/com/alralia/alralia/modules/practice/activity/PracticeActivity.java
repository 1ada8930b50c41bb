/*
 * Runs the practice screen: it plays an episode video in a VideoView, shows the current subtitle
 * and its translation, recolors or blurs words inside that subtitle, plays separate audio tracks
 * with a waveform, and opens close, settings, permission and tooltip dialogs. The activity acts as
 * the view of an interactor. User taps go to interactor request methods, the interactor calls back
 * into the display methods here, and the router opens other screens. The MediaPlayer captured in
 * onPrepared, the playback rate, lastText and the destroyed flag are shared by the playback
 * helpers, the 40 ms progress loop and the span builders. The interactor and router must be
 * supplied through configure before any listener or callback fires, because they are used without
 * null checks.
 */
package com.alralia.alralia.modules.practice.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BlurMaskFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.alralia.alralia.R;
import com.alralia.alralia.components.ArcProgress;
import com.alralia.alralia.components.LocalizedActivity;
import com.alralia.alralia.components.ModalTextTooltip;
import com.alralia.alralia.components.ModeChooserComponent;
import com.alralia.alralia.components.PracticeCounterComponent;
import com.alralia.alralia.components.WordClickableTextView;
import com.alralia.alralia.extensions.ViewExtKt;
import com.alralia.alralia.helpers.UIHelper;
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource;
import com.alralia.alralia.modules.practice.PracticeConfiguration;
import com.alralia.alralia.modules.practice.interactor.PracticeInteractorInput;
import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.modules.practice.model.PracticeState;
import com.alralia.alralia.modules.practice.router.PracticeRouterInput;
import com.alralia.alralia.modules.practice.services.AudioService;
import com.alralia.alralia.modules.practice.services.AudioServiceInput;
import com.alralia.alralia.modules.practice.services.SubtitlesService;
import com.alralia.alralia.modules.practice.services.TitleState;
import com.alralia.alralia.modules.practice.services.UIService;
import com.alralia.alralia.modules.practice.services.UIServiceInput;
import com.alralia.alralia.networking.model.practice.WordIndex;
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsResult;
import com.skydoves.balloon.BalloonAlign;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import rm.com.audiowave.AudioWaveView;
import rm.com.audiowave.OnProgressListener;

/**
 * Besides the view interface, the activity registers itself as the VideoView's prepared, error,
 * completion and info listener (see setPlayerListeners), so video lifecycle events arrive in the
 * overridden MediaPlayer callbacks below.
 */
public class PracticeActivity extends LocalizedActivity implements PracticeActivityInput, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    /**
     * Public intent extra keys shared with code that starts or reads results from this screen;
     * inside this class only EPISODE_QUALITY_EXTRA is written, into the result intent built by
     * displayActivityResult.
     */
    public static final String ACTIVITY_SOURCE_EXTRA = "ACTIVITY_SOURCE_EXTRA";
    public static final String USE_READ_AND_SPEAK_MODE_EXTRA = "USE_READ_AND_SPEAK_MODE_EXTRA";
    public static final String NON_PAUSE_MODE_EXTRA = "NON_PAUSE_MODE_EXTRA";
    public static final String IMPROVE_EPISODES_PRONUNCIATION_EXTRA = "IMPROVE_EPISODES_PRONUNCIATION_EXTRA";

    public static final String EPISODE_ID_EXTRA = "EPISODE_ID_EXTRA";
    public static final String EPISODE_QUALITY_EXTRA = "EPISODE_QUALITY_EXTRA";
    public static final String UNIT_ID_EXTRA = "UNIT_ID_EXTRA";

    /**
     * Log tag, used by displayHiddenWords to dump the hidden word indexes.
     */
    private final String TAG = PracticeActivity.class.getSimpleName();

    /**
     * Assigned once through configure; every click listener and callback below dereferences it
     * directly.
     */
    private PracticeInteractorInput interactor;

    /**
     * Stays null until the VideoView reports onPrepared; volume, speed and seek calls go through
     * it, and play() silently does nothing while it is null because the resulting exception is
     * swallowed.
     */
    private MediaPlayer mediaPlayer;
    private VideoView videoView;
    /**
     * Replaced in configureView by a handler bound to the main looper, so work posted from the
     * background threads in play and setPlayerRate runs on the UI thread.
     */
    private Handler progressUpdateHandler = new Handler();
    /**
     * Self-reposting poll that reports the video position to the interactor; built in
     * configureVideo, started by play and removed by pause.
     */
    private Runnable progressUpdateRunnable;
    private ImageButton micButton;
    private WordClickableTextView subtitleView;
    private TextView translationView;
    private LottieAnimationView playAudioButton;
    private View subtitleContainer;
    private LottieAnimationView micAnimation;
    private TextView pressToSpeakWizardText;
    private LottieAnimationView pressToSpeakWizardAnimation;
    private View pressToSpeakWizard;
    private LottieAnimationView subtitlesSettingsWizardAnimation;
    private TextView subtitlesSettingsWizardText;
    /**
     * Delay in milliseconds between progress polls, which gives about 25 position reports per
     * second while the video plays.
     */
    private final int progressUpdateInterval = 40;
    private ImageButton rewindButton;
    private ImageButton rewindForward;
    private ImageButton speedButton;
    private AudioWaveView audioWaveIndicator;
    private LinearLayout audioWaveContainer;
    private ImageButton audioWaveButton;
    private LottieAnimationView audioWavePlayAnimation;
    private ImageButton settingButton;
    private ImageButton closeButton;
    private AudioServiceInput audioService;
    private ArcProgress arcProgress;
    /**
     * Plain text of the current original subtitle; every span builder (hidden-word blur, aligned
     * text, recognition colors) starts again from this string and checks word indexes against its
     * length.
     */
    private String lastText = "";
    /**
     * Playback speed that play applies on the next start; setPlayerRate updates it even when the
     * player cannot take the change right away.
     */
    private float rate = 1f;
    private CardView micAnimationContainer;
    private LinearLayout recognitionProgressContainer;
    /**
     * Read at each repeat of the mic animation to choose between the amplitude and the
     * dancing-dots asset.
     */
    private boolean speakAnimate = false;
    private AlertDialog closeAlertDialog;
    private AlertDialog settingAlertDialog;
    /**
     * Set by destroy and cleared in onResume; while it is true, the progress runnable unschedules
     * itself instead of reposting.
     */
    private boolean destroyed = false;
    private ProgressBar linearProgressBar;
    /**
     * Infinite pulsing animator for hidden words; stopBlurAnimation cancels it before any other
     * text rendering.
     */
    private ValueAnimator blurAnimator;
    /**
     * Set at the end of onPrepared; the counter callbacks start playback only after this,
     * otherwise onPrepared starts it because the counter is already gone.
     */
    private boolean readyToPlay = false;
    private PracticeRouterInput router;
    private TextToSpeech textToSpeech = null;
    private ModeChooserComponent modeChooser;
    private ImageButton modeChooserButton;
    private PracticeCounterComponent counter;
    private ConstraintLayout tooFastWizard;
    private ImageButton wizardClose;
    private ImageButton wizardSpeed;
    private ImageView fire;
    private MediaPlayer congratulateSound;
    private TextView modeLabel;
    private View playButton;

    /**
     * Registered as a field initializer so registration happens before the activity is created,
     * which the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> rewardResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        Intent data = result.getData();
                        // Only an OK result with TRY_AGAIN_EXTRA set to true repeats the episode;
                        // an OK result without that flag, a missing intent or any other result
                        // code all return to the episode info.
                        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                            boolean tryAgain = data.getBooleanExtra("TRY_AGAIN_EXTRA", false);

                            if (tryAgain) {
                                interactor.requestRepeat();
                            } else {
                                interactor.backToEpisodeInfo();
                            }
                        }  else {
                            interactor.backToEpisodeInfo();
                        }
                    });

    /**
     * Set whenever the favorites screen returns, whatever its result. onPrepared reads it once,
     * clears it and lets the interactor decide what to do instead of autoplaying.
     */
    private boolean favoritesJustClosed = false;
    private final ActivityResultLauncher<Intent> favoritesResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        favoritesJustClosed = true;
                    });

    private ImageView favoritesButton;

    /**
     * configureView only registers listeners that use the interactor when they fire, so it can run
     * before PracticeConfiguration wires in the interactor and router.
     */
    @Override
    protected void onCreate(android.os.Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.activity_practice);
        // Keeps the display awake for the whole practice session while this activity's window is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        configureView();
        PracticeConfiguration.INSTANCE.configure(this);
    }

    private void configureView() {
        progressUpdateHandler = new Handler(Looper.getMainLooper());
        // The init listener runs asynchronously and may arrive after onDestroy has cleared the
        // field, so it checks for null before selecting US English; an ERROR status leaves the
        // engine's default language.
        textToSpeech = new TextToSpeech(this, i -> {
            if (i != TextToSpeech.ERROR && textToSpeech != null) {
                textToSpeech.setLanguage(Locale.US);
            }
        });

        linearProgressBar = findViewById(R.id.progress_horizontal);
        videoView = findViewById(R.id.videoView);
        micButton = findViewById(R.id.mic);
        subtitleContainer = findViewById(R.id.subtitleContainer);
        favoritesButton = findViewById(R.id.favoritesButton);
        favoritesButton.setOnClickListener(v -> interactor.requestAddToFavorites());
        subtitleView = findViewById(R.id.subtitle);
        // The listener is a Kotlin function type, so the Java lambda must return Unit.INSTANCE;
        // the clicked word is forwarded and its position is ignored.
        subtitleView.setWordClickListener((word, pos) -> {
            interactor.onWordClicked(word);
            return kotlin.Unit.INSTANCE;
        });
        translationView = findViewById(R.id.subtitleTranslation);
        playAudioButton = findViewById(R.id.audioPlay);
        recognitionProgressContainer = findViewById(R.id.recognitionProgressContainer);
        arcProgress = findViewById(R.id.arcProgress);
        micAnimation = findViewById(R.id.micAnimation);
        pressToSpeakWizard = findViewById(R.id.pressToSpeakWizard);
        pressToSpeakWizardAnimation = findViewById(R.id.pressToSpeakWizardAnimation);
        pressToSpeakWizardText = findViewById(R.id.pressToSpeakWizardText);
        subtitlesSettingsWizardAnimation = findViewById(R.id.subtitlesSettingsWizardAnimation);
        subtitlesSettingsWizardText = findViewById(R.id.subtitlesSettingsWizardText);
        rewindButton = findViewById(R.id.rewind);
        rewindForward = findViewById(R.id.rewindForward);
        speedButton = findViewById(R.id.speed);
        audioWaveIndicator = findViewById(R.id.audioWaveIndicator);
        audioWaveContainer = findViewById(R.id.audioWaveContainer);
        audioWaveButton = findViewById(R.id.audioWaveButton);
        settingButton = findViewById(R.id.settingButton);
        closeButton = findViewById(R.id.closeButton);
        audioWavePlayAnimation = findViewById(R.id.audioWavePlayAnimation);
        micAnimationContainer = findViewById(R.id.micAnimationContainer);
        modeLabel = findViewById(R.id.modeLabel);
        counter = findViewById(R.id.counter);
        modeChooser = findViewById(R.id.modeChooser);
        playButton = findViewById(R.id.playButton);
        modeChooserButton = findViewById(R.id.modeChooserButton);

        // Opening the mode chooser pauses playback first; the chooser's close callback in
        // setModeButtonsListeners asks the interactor to resume.
        modeChooserButton.setOnClickListener(v -> {
            interactor.requestPause();
            modeChooser.setVisibility(View.VISIBLE);
            interactor.notifyModeSettingOpened();
        });

        // The looping play-button animation is the visible control whenever no audio track is
        // playing; playAudio and pauseAudio swap it with audioWaveButton.
        audioWavePlayAnimation.setAnimation("playbutton.json");
        audioWavePlayAnimation.setRepeatMode(LottieDrawable.RESTART);
        audioWavePlayAnimation.setRepeatCount(LottieDrawable.INFINITE);
        audioWavePlayAnimation.playAnimation();

        // Receives the views whose visibility depends on mode and practice state, so setMode,
        // setState and setSubtitlesState calls below only pass enums and let this service update
        // the views.
        uiService = new UIService(
                micButton,
                subtitleContainer,
                subtitleView,
                favoritesButton,
                playAudioButton,
                audioWaveContainer,
                audioWaveButton,
                translationView,
                recognitionProgressContainer,
                arcProgress,
                micAnimationContainer,
                rewindForward,
                modeLabel,
                playButton
        );

        // configureVideo must build progressUpdateRunnable before play can post it; the listeners
        // are attached here, before displayVideo hands the VideoView a URI.
        setPlayerListeners();
        configureVideo();
        setModeButtonsListeners();

        // Starts the endless pulse on the mic button that animationScaleUp and animationScaleDown
        // keep alive.
        animationScaleUp();

        micAnimation.setAnimation("DancingDots.json");
        micAnimation.setRepeatMode(LottieDrawable.RESTART);
        micAnimation.setRepeatCount(LottieDrawable.INFINITE);
        // Only the repeat callback matters: at each loop boundary it reloads the asset chosen by
        // speakAnimate and restarts, so displaySpeakAnimation takes effect on the next cycle and
        // not mid-loop.
        micAnimation.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (speakAnimate) {
                    micAnimation.setAnimation("Amplitude.json");
                } else {
                    micAnimation.setAnimation("DancingDots.json");
                }
                micAnimation.playAnimation();
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

        });
        micAnimation.playAnimation();

        pressToSpeakWizardText.setText(getResources().getString(
                R.string.wizard_practice_press_and_speak,
                "Hey!"));
        // The listener receives the wizard text view so it can react to the settings-arrow
        // animation started by displaySubtitlesSettingsWizard.
        subtitlesSettingsWizardAnimation.addAnimatorListener(new WizardAnimationListener(subtitlesSettingsWizardText));

        audioWaveIndicator.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgressChanged(float progress, boolean b) {

            }

            @Override
            public void onStartTracking(float progress) {

            }

            // Seeking happens only when the user releases the waveform, using the released
            // position as a percent of the track; intermediate drag positions are ignored.
            @Override
            public void onStopTracking(float progress) {
                audioService.seekToPercent(progress);
            }
        });

        // This button can only start audio; pausing is done through the waveform button or its
        // play animation below.
        playAudioButton.setOnClickListener(v -> {
            if (this.audioService != null && !this.audioService.isPlaying()) {
                interactor.requestPlayAudio();
            }
        });

        // Both waveform controls toggle the same way, asking the interactor to pause or play
        // depending on whether the audio service is playing; with no service they do nothing.
        audioWavePlayAnimation.setOnClickListener(v -> {
            if (this.audioService != null) {
                if (this.audioService.isPlaying()) {
                    interactor.requestPauseAudio();
                } else {
                    interactor.requestPlayAudio();
                }
            }
        });

        audioWaveButton.setOnClickListener(v -> {
            if (this.audioService != null) {
                if (this.audioService.isPlaying()) {
                    interactor.requestPauseAudio();
                } else {
                    interactor.requestPlayAudio();
                }
            }
        });

        // A tap on the video toggles playback through the interactor instead of calling play or
        // pause directly, so the interactor stays the source of the practice state.
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                interactor.requestPause();
            } else {
                interactor.requestPlay();
            }
        });


        // Any playing audio track is paused before recognition is requested, after a haptic pulse
        // on the mic button.
        micButton.setOnClickListener(view -> {
            if (audioService != null && audioService.isPlaying()) {
                interactor.requestPauseAudio();
            }
            ViewExtKt.performHapticFeedback(micButton);
            interactor.requestRecognition();
        });
        rewindButton.setOnClickListener(view -> interactor.requestRewindBackward());
        rewindForward.setOnClickListener(view -> interactor.requestRewindForward());
        speedButton.setOnClickListener(view -> interactor.requestUpdateSpeed());
        settingButton.setOnClickListener(view -> interactor.requestToggleSettingMenu());
        closeButton.setOnClickListener(view -> interactor.requestToggleCloseMenu());
        subtitleView.setShadowLayer(20, 0, 0, 0);

        tooFastWizard = findViewById(R.id.tooFastWizard);
        wizardClose = findViewById(R.id.wizardClose);
        wizardClose.setOnClickListener(view -> interactor.requestWizardClose());
        wizardSpeed = findViewById(R.id.wizardSpeed);
        wizardSpeed.setOnClickListener(view -> interactor.requestWizardSlowSpeed());
        fire = findViewById(R.id.fire);

        // The fire GIF is loaded once here but stays hidden until congratulate shows it.
        Glide.with(this)
                .asGif()
                .load(R.drawable.fire_animation)
                .into(fire);
    }

    /**
     * QUEUE_FLUSH drops any utterance still queued, and a fresh random id is used per call; after
     * onDestroy has cleared the engine the call is a no-op.
     */
    @Override
    public void textToSpeech(String text) {
        if (textToSpeech != null) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString());
        }
    }

    /**
     * The flag is applied only as the subtitle view's enabled state.
     */
    @Override
    public void setTextToSpeechEnabled(@NonNull Boolean enabled) {
        subtitleView.setEnabled(enabled);
    }

    /**
     * Restores the idle audio controls (play animation visible, wave button gone) before stopping
     * the service; without an audio service nothing changes.
     */
    private void destroyAudio() {
        if (this.audioService == null) return;
        this.audioWaveButton.setVisibility(View.GONE);
        this.audioWavePlayAnimation.setVisibility(View.VISIBLE);
        this.audioService.stop();
    }

    private void setPlayerListeners() {
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);
    }

    /**
     * While destroyed is false the runnable reposts itself every progressUpdateInterval ms and
     * reports the position only while the video is actually playing, so a paused video keeps the
     * loop alive without reporting.
     */
    private void configureVideo() {
        progressUpdateRunnable = () -> {
            if (destroyed) {
                progressUpdateHandler.removeCallbacks(progressUpdateRunnable);
                return;
            }
            if (videoView.isPlaying()) {
                interactor.setVideoProgress(videoView.getCurrentPosition());
            }
            progressUpdateHandler.postDelayed(progressUpdateRunnable, progressUpdateInterval);
        };
    }

    /**
     * Nothing happens when the video is already playing. The parameters are read on a worker
     * thread, then applied on the main handler, and only after that is the progress loop started,
     * so polling begins together with playback.
     */
    private void play() {
        if (videoView.isPlaying()) return;
        // Applying playback params with a non-zero speed also starts playback.
        new Thread(() -> {
            try {
                android.media.PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(rate);
                progressUpdateHandler.post(() -> {
                    try {
                        mediaPlayer.setPlaybackParams(params);
                    } catch (Exception ignored) {
                    }
                    progressUpdateHandler.post(progressUpdateRunnable);
                });
            } catch (Exception ignored) {
            }

        }).start();
    }

    /**
     * The progress loop is unscheduled even when the video was not playing, so calling pause
     * always leaves no pending poll.
     */
    private void pause() {
        if (!videoView.isPlaying()) {
            progressUpdateHandler.removeCallbacks(progressUpdateRunnable);
            return;
        }
        videoView.pause();
        progressUpdateHandler.removeCallbacks(progressUpdateRunnable);
    }

    /**
     * Mode changes from the chooser update the button icon and forward the PracticeMode to the
     * interactor. Closing the chooser resumes playback, matching the pause done when it was
     * opened.
     */
    private void setModeButtonsListeners() {
        modeChooser.setCallback(new ModeChooserComponent.Callback() {
            @Override
            public void onCloseRequested() {
                modeChooser.setVisibility(View.GONE);

                interactor.requestPlay();
            }

            @Override
            public void onCurrentModeChanged(int mode) {
                switch (PracticeMode.getItem(mode)) {
                    case READ_SPEAK:
                        modeChooserButton.setImageResource(R.drawable.ic_read_speak);
                        break;
                    case LISTEN_SPEAK:
                        modeChooserButton.setImageResource(R.drawable.ic_listen_speak);
                        break;
                    case HIDDEN_WORDS:
                        modeChooserButton.setImageResource(R.drawable.ic_hidden_words);
                        break;
                }

                interactor.setPracticeMode(PracticeMode.getItem(mode));
            }

            @Override
            public void onShuffleModeChanged(boolean isShuffle) {
                // Only enabling shuffle changes the icon; turning it off leaves the shuffle icon
                // until a mode change or displayMode sets another one.
                if (isShuffle) {
                    modeChooserButton.setImageResource(R.drawable.ic_shuffle_dialog);
                }

                interactor.toggleShuffleMode();
            }
        });
    }

    /**
     * Shrinks the mic button to 84% over one second, then hands over to animationScaleDown;
     * together they form a two-second pulse.
     */
    private void animationScaleUp() {
        micButton.animate()
                .scaleX(0.84f)
                .scaleY(0.84f)
                .setDuration(1000)
                .withEndAction(this::animationScaleDown);
    }

    private void animationScaleDown() {
        micButton.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(1000)
                .withEndAction(() -> {
                    // The pulse continues only while the mic button is visible; once it is hidden
                    // at the end of a cycle the loop stops, and nothing in this class restarts it.
                    if (micButton.getVisibility() == View.VISIBLE) {
                        animationScaleUp();
                    }
                });
    }

    /**
     * The first non-null assignment wins: later calls never replace an interactor or router that
     * is already set.
     */
    public void configure(
            @NonNull PracticeInteractorInput interactor,
            @NonNull PracticeRouterInput router
    ) {
        if (this.interactor == null) {
            this.interactor = interactor;
        }

        if (this.router == null) {
            this.router = router;
        }
    }

    /**
     * Built in configureView from the activity's views; the display methods delegate mode, state
     * and subtitle visibility to it.
     */
    private UIServiceInput uiService;

    /**
     * The rate is stored first so play applies it later. A live change is applied only while the
     * player is playing, because applying playback parameters with a non-zero speed also starts
     * playback. For example, choosing slow speed while paused only sets rate to 0.75, and the next
     * play starts at 0.75x.
     */
    private void setPlayerRate(final float speed) {
        rate = speed;
        if (mediaPlayer == null) return;
        try {
            if (mediaPlayer.isPlaying()) {
                new Thread(() -> {
                    try {
                        android.media.PlaybackParams params = mediaPlayer.getPlaybackParams();
                        params.setSpeed(speed);
                        progressUpdateHandler.post(() -> {
                            try {
                                mediaPlayer.setPlaybackParams(params);
                            } catch (Exception ignored) {
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }).start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Resetting the text to its plain string removes every span, including blur, aligned and
     * recognition colors.
     */
    private void stopBlurAnimation() {
        if (blurAnimator != null) {
            blurAnimator.cancel();
        }
        subtitleView.setText(subtitleView.getText().toString());
    }

    /**
     * The blur radius goes from 0 to 15 and back in one-second halves, speeding up on the way out,
     * and repeats forever until stopBlurAnimation cancels it.
     */
    private void setHiddenWords(@NonNull List<WordIndex> indexes) {
        stopBlurAnimation();
        blurAnimator = ValueAnimator.ofFloat(0f, 15f);
        blurAnimator.setInterpolator(new AccelerateInterpolator());
        blurAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blurAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blurAnimator.setDuration(1000);

        blurAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();

            // BlurMaskFilter needs a positive radius, so at 0 the subtitle is shown plain instead
            // of building a filter.
            if (value <= 0) {
                subtitleView.setText(subtitleView.getText().toString());
            } else {
                BlurMaskFilter blurFilter = new BlurMaskFilter(value, BlurMaskFilter.Blur.NORMAL);
                // Each frame rebuilds the spans from lastText, so the hidden words always get the
                // current radius.
                Spannable spannableBlur = new SpannableString(lastText);

                for (WordIndex index : indexes) {
                    if (index.getEnd() > lastText.length()) {
                        return;
                    }

                    spannableBlur.setSpan(new MaskFilterSpan(blurFilter), index.getStart(), index.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableBlur.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.m_subtitles_black_blur)), index.getStart(), index.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                subtitleView.setText(spannableBlur, TextView.BufferType.SPANNABLE);
            }
        });

        blurAnimator.start();
    }

    /**
     * The dialog's minimum size is the window's visible display frame, so the close menu covers
     * the whole visible area. Both dismiss controls send a toggle request to the interactor
     * instead of dismissing directly.
     */
    private void showCloseDialog() {
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FullscreenDialogBlack);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(videoView.getContext()).inflate(R.layout.menu_close_dialog, viewGroup, false);
        dialogView.setMinimumWidth(displayRectangle.width());
        dialogView.setMinimumHeight(displayRectangle.height());
        View dismiss = dialogView.findViewById(R.id.dismissCloseMenuButton);
        View buttonDismiss = dialogView.findViewById(R.id.buttonDismiss);

        dismiss.setOnClickListener(v -> interactor.requestToggleCloseMenu());
        buttonDismiss.setOnClickListener(v -> interactor.requestToggleCloseMenu());

        dialogView.findViewById(R.id.leavingEpisode).setOnClickListener(v -> interactor.requestLeavingEpisode());

        builder.setView(dialogView);
        closeAlertDialog = builder.create();

        // If the activity window is no longer valid, show throws BadTokenException; it is
        // swallowed and the dialog is not shown.
        try {
            closeAlertDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Setting the minimum height of 175 here is in pixels, not dp. The dialog reflects the current
     * subtitle and translation flags, and each switch change is forwarded to the interactor.
     */
    private void showSettingDialog(boolean translationsEnabled, boolean subtitlesEnabled, boolean showTranslationsSetting) {
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SettingAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(videoView.getContext()).inflate(R.layout.menu_episode_setting, viewGroup, false);
        dialogView.setMinimumWidth(displayRectangle.width());
        dialogView.setMinimumHeight(175);

        SwitchCompat parentPhrases = dialogView.findViewById(R.id.switchParentPhrases);
        SwitchCompat translations = dialogView.findViewById(R.id.switchTranslations);

        // The initial checked states are set before the listeners are attached, so filling in the
        // switches does not send spurious switch events to the interactor.
        parentPhrases.setChecked(subtitlesEnabled);
        translations.setChecked(translationsEnabled);

        parentPhrases.setOnCheckedChangeListener((buttonView, isChecked) -> interactor.switchPhrases(isChecked));
        translations.setOnCheckedChangeListener((buttonView, isChecked) -> interactor.switchTranslations(isChecked));

        if (!showTranslationsSetting) {
            dialogView.findViewById(R.id.translationContainer).setVisibility(View.GONE);
        }

        LinearLayout submitIssue = dialogView.findViewById(R.id.issueContainer);
        submitIssue.setOnClickListener(v -> interactor.reportIssue());

        builder.setView(dialogView);
        settingAlertDialog = builder.create();

        try {
            settingAlertDialog.show();

            // Gravity and size are applied after show, once the dialog window exists, to dock it
            // full width at the bottom of the screen.
            settingAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
            settingAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * The dialog cannot be cancelled, and both buttons leave the episode; the positive one first
     * opens this app's system settings page so the permission can be granted there.
     */
    private void showPermissionsAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
        builder.setMessage(getResources().getString(R.string.screen_onboarding_permissions_alert_message))
                .setTitle(R.string.screen_onboarding_permissions_alert_title_android)
                .setCancelable(false)
                .setPositiveButton(R.string.screen_setting_title,
                        (dialog, id) -> {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            interactor.requestLeavingEpisode();
                        })
                .setNegativeButton(R.string.common_cancel,
                        (dialog, id) -> interactor.requestLeavingEpisode());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * pause stops the progress loop before the interactor tears down its services and marks the
     * video completed.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        pause();
        interactor.destroyServices();
        interactor.setVideoCompleted();
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // The view is stretched along one axis so the video fills it without letterboxing. A 16:9
        // video (1.78) in a 4:3 view (1.33) gives scale 1.33, so scaleX becomes 1.33; in a view
        // with ratio 2.22 the scale is 0.8, so scaleY becomes 1.25.
        float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
        float screenProportion = (float) videoView.getWidth() / (float) videoView.getHeight();
        float scale = videoProportion / screenProportion;
        if (scale >= 1) videoView.setScaleX(scale);
        else videoView.setScaleY(1 / scale);

        this.mediaPlayer = mediaPlayer;
        // Seek completion is reported to the interactor, which pairs with seekVideoTo.
        mediaPlayer.setOnSeekCompleteListener(v -> {
            interactor.notifySeekingCompleted();
        });

        // Autoplay happens only when the start counter is gone; while the counter is visible, its
        // skip and completion callbacks start playback instead.
        if (counter.getVisibility() == View.GONE) {
            if (favoritesJustClosed) {
                favoritesJustClosed = false;

                interactor.favoritesClosed();
            } else {
                play();
            }
        }

        // Set after the autoplay decision, so a counter finishing later still sees a prepared
        // video and can call play.
        readyToPlay = true;
    }


    /**
     * A path that cannot be parsed or set is ignored, leaving the video unchanged.
     */
    @Override
    public void displayVideo(@NonNull String path) {
        try {
            Uri video = Uri.parse(path);
            videoView.setVideoURI(video);
        } catch (Exception e) {
        }
    }

    @Override
    public void displayFirstEpisodeLocalVideo() {
        try {
            // Builds an android.resource URI to a raw video bundled with the app, used instead of
            // a remote path.
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.remember_yesterday_16mb);
            videoView.setVideoURI(video);
        } catch (Exception e) {
        }
    }

    @Override
    public void displayCurrentProgress(int progress) {
        linearProgressBar.setProgress(progress);
    }

    /**
     * Unlike displayModeLabel, this also syncs the chooser's selection and the chooser button icon
     * with the given mode.
     */
    @Override
    public void displayMode(@NonNull PracticeMode mode) {
        uiService.setMode(mode);

        modeChooser.setMode(mode.getModeIndex());

        switch (mode) {
            case READ_SPEAK:
                modeChooserButton.setImageResource(R.drawable.ic_read_speak);
                break;
            case LISTEN_SPEAK:
                modeChooserButton.setImageResource(R.drawable.ic_listen_speak);
                break;
            case HIDDEN_WORDS:
                modeChooserButton.setImageResource(R.drawable.ic_hidden_words);
                break;
            default:
                break;
        }
    }

    @Override
    public void displayModeLabel(@NonNull PracticeMode mode) {
        uiService.setMode(mode);
    }

    /**
     * Any running blur is cancelled and lastText is refreshed before the new text is set, so later
     * span methods work on this subtitle.
     */
    @Override
    public void displaySubtitles(@NonNull SubtitlesService.Subtitles subtitles) {
        stopBlurAnimation();
        lastText = subtitles.original;
        subtitleView.setText(subtitles.original);
        translationView.setText(subtitles.translation);

        // Non-empty interactive text gives USER, non-empty non-interactive text gives PARENT, and
        // empty text gives HIDDEN; the translation is USER whenever it is non-empty and HIDDEN
        // otherwise.
        TitleState phraseTitleState = TitleState.HIDDEN;
        if (!subtitles.original.isEmpty() && subtitles.isInteractive) {
            phraseTitleState = TitleState.USER;
        } else if (!subtitles.original.isEmpty()) {
            phraseTitleState = TitleState.PARENT;
        }

        TitleState translationTitleState = TitleState.HIDDEN;
        if (!subtitles.translation.isEmpty()) {
            translationTitleState = TitleState.USER;
        }

        uiService.setSubtitlesState(phraseTitleState, translationTitleState);
    }

    @Override
    public void congratulate() {
        fire.setVisibility(View.VISIBLE);
        ViewExtKt.performHapticFeedback(fire);

        // The fire sound player is created once and reused on later calls; it is released in
        // onDestroy. The GIF is hidden again when the sound finishes.
        if (congratulateSound == null) {
            congratulateSound = MediaPlayer.create(this, R.raw.fire_sound);
        }
        congratulateSound.start();
        congratulateSound.setOnCompletionListener(v -> fire.setVisibility(View.GONE));
    }

    @Override
    public void backToEpisodeInfo() {
        router.finishEpisode();
    }

    /**
     * The reward screen's result comes back through rewardResultLauncher, which either repeats the
     * episode or returns to the episode info.
     */
    @Override
    public void displayRewardActivity(int episodeId, String episodeName, int episodeQuality, boolean isOscarMode, boolean improveEpisodesPronunciation, int episodesCount, int completedEpisodesCount, String courseName, int pronunciationScore, int smoothnessScore, int intonationScore) {
        router.goToReward(rewardResultLauncher, episodeId, episodeName, episodeQuality, isOscarMode, improveEpisodesPronunciation, episodesCount, completedEpisodesCount, courseName, pronunciationScore, smoothnessScore, intonationScore);
    }

    /**
     * Skipping and finishing the countdown are handled the same way: the counter is hidden and
     * playback starts only if the video is already prepared.
     */
    @Override
    public void displayCounter(@NonNull String title, @NonNull String subtitle) {
        counter.start(title, subtitle, "android.resource://" + getPackageName() + "/" + R.raw.start_counter, new PracticeCounterComponent.Callback() {
            @Override
            public void onSkipClicked() {
                counter.setVisibility(View.GONE);

                if (readyToPlay) {
                    play();
                }
            }

            @Override
            public void onCloseClicked() {
                interactor.requestLeavingEpisode();
            }

            @Override
            public void onCompleted() {
                counter.setVisibility(View.GONE);

                if (readyToPlay) {
                    play();
                }
            }
        });
    }

    /**
     * recreate rebuilds the activity, so the episode starts over from onCreate with fresh views
     * and state.
     */
    @Override
    public void repeatEpisode() {
        recreate();
    }

    @Override
    public void displayTooFastWizard(boolean display) {
        tooFastWizard.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void displayIssueReportModal(int episodeId) {
        router.openIssueReportModal(episodeId);
    }

    /**
     * The wizard is placed at the larger of two right edges: the translation plus 12 dp or the
     * subtitle container plus 24 dp. The highlighted views are raised to elevation 10 while the
     * wizard shows. The arrow animation starts 200 ms later, and on hide the elevation reset waits
     * the same 200 ms.
     */
    @Override
    public void displayPressToSpeakWizard(boolean display) {
        if (display) {
            float x = Math.max(translationView.getX() + translationView.getWidth() + UIHelper.dip2px(this, 12),
                    subtitleContainer.getX() + subtitleContainer.getWidth() + UIHelper.dip2px(this, 24));
            pressToSpeakWizardText.setX(x);
            pressToSpeakWizardAnimation.setX(x);

            ViewExtKt.visible(pressToSpeakWizard);
            pressToSpeakWizardAnimation.setAnimation("PressButtonArrow.json");

            micButton.setElevation(10);
            translationView.setElevation(10);
            subtitleContainer.setElevation(10);
            playAudioButton.setElevation(10);

            pressToSpeakWizard.postDelayed(() -> pressToSpeakWizardAnimation.playAnimation(), 200);
        } else if (pressToSpeakWizard.getVisibility() == View.VISIBLE) {
            ViewExtKt.gone(pressToSpeakWizard);
            pressToSpeakWizard.postDelayed(() -> {
                micButton.setElevation(0);
                translationView.setElevation(0);
                subtitleContainer.setElevation(0);
                playAudioButton.setElevation(0);
            }, 200);
        }
    }

    @Override
    public void displaySubtitlesSettingsWizard() {
        subtitlesSettingsWizardAnimation.setAnimation("SettingsArrow.json");
        subtitlesSettingsWizardAnimation.playAnimation();
    }

    /**
     * The first alignedIndex characters of lastText get the label color and the rest keep the
     * default; for "Hello world" with alignedIndex 5, only "Hello" is recolored. An index larger
     * than the text length is ignored.
     */
    @Override
    public void displayAlignedText(int alignedIndex) {
        if (alignedIndex > lastText.length()) {
            return;
        }

        Spannable spannable = new SpannableString(lastText);
        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_label01)),
                0,
                alignedIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        subtitleView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * The favorites screen reports back through favoritesResultLauncher, which only raises
     * favoritesJustClosed for the next onPrepared.
     */
    @Override
    public void displayFavoritesScreen(int phraseId, @NonNull String phraseText, @NonNull String phraseTranslation, @NonNull FavoritesWordsAddedSource source, int episodeId, @NonNull String courseName) {
        router.openFavoritesScreen(favoritesResultLauncher, phraseId, phraseText, phraseTranslation, source, episodeId, courseName);
    }

    @Override
    public void displayFavoritesButton(boolean show) {
        favoritesButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * This only records the result for the caller; the activity itself is finished elsewhere,
     * through the router.
     */
    @Override
    public void displayActivityResult(int quality) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(PracticeActivity.EPISODE_QUALITY_EXTRA, quality);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * The tooltip is anchored above the mode chooser button with an oval highlight. Dismissing it
     * without choosing the setting resumes playback.
     */
    @Override
    public void displayPracticeModeTooltip() {
        new ModalTextTooltip(
                this,
                this,
                modeChooserButton,
                BalloonAlign.TOP,
                200,
                ModalTextTooltip.HighlightShape.OVAL,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.video_hint_training_setting)
                .setOnDismissListener(isSettingSelected -> {
                    if (!isSettingSelected) {
                        interactor.requestPlay();
                    }
                    return kotlin.Unit.INSTANCE;
                })
                .show();
    }

    @Override
    public void displayCurrentState(@NonNull PracticeState state, @NonNull PracticeMode mode) {
        // A state change always stops any playing audio track and resets the audio controls first.
        if (audioService != null) {
            destroyAudio();
        }

        // During recognition the video is turned down to 1% volume instead of muted, and other
        // states restore full volume. Before onPrepared the player is null, and that exception,
        // like an illegal-state one, is ignored.
        try {
            if (state == PracticeState.RECOGNITION && videoView.isEnabled()) {
                mediaPlayer.setVolume(0.01f, 0.01f);
            } else if (videoView.isEnabled()) {
                mediaPlayer.setVolume(1f, 1f);
            }
        } catch (IllegalStateException | NullPointerException ignored) {
        }

        // Only PAUSED and WAITING_FOR_RECOGNITION stop the video, and every other state makes sure
        // it plays, so each state maps to one playback status.
        boolean needPause = state == PracticeState.PAUSED || state == PracticeState.WAITING_FOR_RECOGNITION;
        if (videoView.isPlaying() && needPause) pause();
        if (!videoView.isPlaying() && !needPause) play();

        uiService.setState(state);
    }

    @Override
    public void displaySegmentProgress(float progress) {
        arcProgress.setProgress(progress);
    }

    /**
     * Once prepared, SEEK_CLOSEST seeks to the nearest frame, not just a key frame, and
     * notifySeekingCompleted follows through the listener set in onPrepared. Before that, the
     * VideoView's own seek is used.
     */
    @Override
    public void seekVideoTo(int timeMillis) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(timeMillis, MediaPlayer.SEEK_CLOSEST);
            } else {
                videoView.seekTo(timeMillis);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hidden words that are not yet found stay blurred at radius 15 and darkened, while found
     * words turn green. Matching uses WordIndex.contains, so a hidden word that also appears in
     * found is only colored.
     */
    @Override
    public void displayRecognitionPhrase(@NonNull List<WordIndex> found, @NonNull List<WordIndex> hiddenFound) {
        stopBlurAnimation();

        Spannable spannable = new SpannableString(lastText);
        BlurMaskFilter blurFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);

        for (WordIndex index : hiddenFound) {
            // A hidden index past the text end is skipped and the loop continues, but a found
            // index past the end (below) returns before setText, which leaves the plain text set
            // by stopBlurAnimation.
            if (index.getEnd() > lastText.length() || found.contains(index)) continue;

            spannable.setSpan(new MaskFilterSpan(blurFilter), index.getStart(), index.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.m_black_80)), index.getStart(), index.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        for (WordIndex index : found) {
            if (index.getEnd() > lastText.length()) {
                return;
            }

            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.m_green)), index.getStart(), index.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        subtitleView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void displaySpeakAnimation(boolean speakAnim) {
        this.speakAnimate = speakAnim;
    }

    /**
     * Maps the slow flag to 0.75x or 1x speed and the matching speed icon; see setPlayerRate for
     * when the new speed takes effect.
     */
    @Override
    public void displayRateState(boolean isSlow) {
        if (!isSlow) {
            speedButton.setImageResource(R.drawable.ic_1x);
            setPlayerRate(1f);
        } else {
            speedButton.setImageResource(R.drawable.ic_75x);
            setPlayerRate(0.75f);
        }
    }

    /**
     * After starting the track, the play animation is swapped for the wave button that pauses it;
     * with no audio service prepared, nothing happens.
     */
    @Override
    public void playAudio(int trackId) {
        if (this.audioService == null) return;

        this.audioService.play(trackId);

        audioWaveButton.setVisibility(View.VISIBLE);
        audioWavePlayAnimation.setVisibility(View.GONE);
    }

    @Override
    public void displayAudioWave(int trackId) {
        if (this.audioService == null) return;

        this.audioService.drawWave(this.audioWaveIndicator, trackId);
    }

    @Override
    public void pauseAudio() {
        if (this.audioService == null) return;

        this.audioService.pause();

        audioWaveButton.setVisibility(View.GONE);
        audioWavePlayAnimation.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayAudioProgress(int progress) {
        // The progress is clamped to 0..100 before it reaches the waveform, so 130 is drawn as 100
        // and -5 as 0.
        if (progress > 100) progress = 100;
        if (progress < 0) progress = 0;
        this.audioWaveIndicator.setProgress(progress);
    }

    @Override
    public void displayHiddenWords(@NonNull List<WordIndex> indexes) {
        Log.d(TAG, indexes.toString());
        setHiddenWords(indexes);
    }

    /**
     * Hiding the close menu also hides the start counter, but only when a close dialog was open; a
     * close request while the activity is not resumed is dropped, so no dialog is shown from the
     * background.
     */
    @Override
    public void displayCloseMenu(boolean display) {
        if (!display) {
            if (closeAlertDialog != null) {
                counter.setVisibility(View.GONE);

                closeAlertDialog.dismiss();
                closeAlertDialog = null;
            }
            return;
        }

        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            showCloseDialog();
        }
    }

    /**
     * As with the close menu, the settings dialog is only shown while the activity is at least
     * resumed; hiding dismisses it and clears the reference.
     */
    @Override
    public void displaySettingMenu(boolean show, boolean translationsEnabled, boolean subtitlesEnabled, boolean showTranslationsSetting) {
        if (!show) {
            if (settingAlertDialog != null) {
                settingAlertDialog.dismiss();
                settingAlertDialog = null;
            }
            return;
        }

        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            showSettingDialog(translationsEnabled, subtitlesEnabled, showTranslationsSetting);
        }
    }

    /**
     * The close dialog is dismissed and playback stopped before the router finishes the episode.
     */
    @Override
    public void leaveEpisode() {
        displayCloseMenu(false);
        pause();
        router.finishEpisode();
    }

    @Override
    public void displayModesSetting(boolean isOn) {
        if (isOn) {
            modeChooserButton.setVisibility(View.VISIBLE);
            modeLabel.setVisibility(View.VISIBLE);
        } else {
            modeChooserButton.setVisibility(View.GONE);
            modeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Setting destroyed makes the progress runnable stop at its next run, in case a poll is still
     * pending; onResume clears the flag again.
     */
    @Override
    public void destroy() {
        pause();
        destroyAudio();
        destroyed = true;
    }

    /**
     * Each call builds a new audio service for the given track map; its completion pauses audio
     * through the interactor and rewinds the waveform to zero, and its progress ticks are
     * forwarded to the interactor.
     */
    @Override
    public void prepareAudioTracks(@NonNull Map<Integer, String> audioTracks) {
        this.audioService = new AudioService(audioTracks, playAudioButton, new AudioServiceInput.Callback() {
            @Override
            public void onCompleted() {
                interactor.requestPauseAudio();
                audioWaveIndicator.setProgress(0f);
            }

            @Override
            public void onProgress(int currentPosition, int totalDuration) {
                interactor.setProgressAudio(currentPosition, totalDuration);
            }
        });
    }

    @Override
    public void displayShuffleMode(boolean isOn) {
        // As in the chooser callback, the button icon changes only when shuffle is on.
        modeChooser.setShuffle(isOn);

        if (isOn) {
            modeChooserButton.setImageResource(R.drawable.ic_shuffle_dialog);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The infinite blur animator is cancelled so it does not keep redrawing while the screen
        // is paused; the text falls back to plain.
        stopBlurAnimation();

        interactor.setActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();

        interactor.setActivityResume();
        destroyed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        interactor.setActivityStop();
    }

    /**
     * Returning false means the error is not handled here and is left to the VideoView's default
     * handling.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Releases what this activity owns: the speech engine (stopped before shutdown), both dialogs
     * and the congratulation sound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        if (closeAlertDialog != null) {
            closeAlertDialog.dismiss();
            closeAlertDialog = null;
        }

        if (settingAlertDialog != null) {
            settingAlertDialog.dismiss();
            settingAlertDialog = null;
        }

        if (congratulateSound != null) {
            congratulateSound.release();
            congratulateSound = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled. Each permission in the result is tracked separately, and
        // a granted one tells the interactor while a denied one shows the settings dialog, so a
        // denied permission leads to leaving the episode.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        interactor.trackMicrophonePermissionsResult(PermissionsResult.GRANTED);
                        this.interactor.setPermissionGranted();
                    } else {
                        interactor.trackMicrophonePermissionsResult(PermissionsResult.DENIED);
                        showPermissionsAlertDialog();
                    }
                }
                break;
            default:
                break;
        }
    }
}
