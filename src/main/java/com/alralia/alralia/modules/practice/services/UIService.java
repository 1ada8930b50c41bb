/*
 * Sets the visibility, enabled state, text and images of the practice screen's controls from four
 * inputs: the practice state, the practice mode, the non-pause flag and the title and translation
 * states. Each setter stores its value and, only if it changed, runs applyModifiers, which
 * recomputes every control from the stored fields. The constructor applies the defaults once:
 * PLAYING, READ_SPEAK and both titles HIDDEN.
 */
package com.alralia.alralia.modules.practice.services;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.alralia.alralia.R;
import com.alralia.alralia.components.ArcProgress;
import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.modules.practice.model.PracticeState;

public class UIService implements UIServiceInput {

    private final int shuffleWidth = 0;
    private final int ANIMATION_DURATION = 300;

    private TitleState titleState = TitleState.HIDDEN;
    private TitleState translationState = TitleState.HIDDEN;

    private PracticeMode currentPracticeMode = PracticeMode.READ_SPEAK;
    private PracticeState currentPracticeState = PracticeState.PLAYING;
    private boolean nonePauseMode = false;

    private final View subtitleContainer;
    private final TextView subtitle;
    private final TextView subtitleTranslation;
    private final ImageView favoritesButton;
    private final LottieAnimationView audioPlayInSubtitle;
    private final LinearLayout audioWaveContainer;
    private final ImageButton audioWaveButton;
    private final ImageButton mic;
    private final LinearLayout recognitionProgressContainer;
    private final ArcProgress arcProgress;
    private final CardView micAnimationContainer;
    private final ImageButton rewindForward;
    private final TextView modeLabel;
    private final View playButton;

    public UIService(ImageButton mic,
                     View subtitleContainer,
                     TextView subtitle,
                     ImageView favoritesButton,
                     LottieAnimationView audioPlayInSubtitle,
                     LinearLayout audioWaveContainer,
                     ImageButton audioWaveButton,
                     TextView subtitleTranslation,
                     LinearLayout recognitionProgressContainer,
                     ArcProgress arcProgress,
                     CardView micAnimationContainer,
                     ImageButton rewindForward,
                     TextView modeLabel,
                     View playButton) {

        this.mic = mic;
        this.subtitleContainer = subtitleContainer;
        this.subtitle = subtitle;
        this.favoritesButton = favoritesButton;
        this.audioPlayInSubtitle = audioPlayInSubtitle;
        this.audioWaveContainer = audioWaveContainer;
        this.audioWaveButton = audioWaveButton;
        this.subtitleTranslation = subtitleTranslation;
        this.recognitionProgressContainer = recognitionProgressContainer;
        this.arcProgress = arcProgress;
        this.micAnimationContainer = micAnimationContainer;
        this.rewindForward = rewindForward;
        this.modeLabel = modeLabel;
        this.playButton = playButton;
        applyModifiers();
    }

    @Override
    public void setState(PracticeState practiceState) {
        // The early return skips a full recompute when the state is unchanged.
        if (currentPracticeState == practiceState) return;
        currentPracticeState = practiceState;
        applyModifiers();
    }

    @Override
    public void setMode(PracticeMode mode) {
        if (currentPracticeMode == mode) return;
        currentPracticeMode = mode;
        applyModifiers();
    }

    @Override
    public void setNonePauseMode(boolean value) {
        if (nonePauseMode == value) return;
        nonePauseMode = value;
        applyModifiers();
    }

    @Override
    public void setSubtitlesState(TitleState titleState, TitleState translationState) {
        if (this.titleState == titleState && this.translationState == translationState) return;
        this.titleState = titleState;
        this.translationState = translationState;
        applyModifiers();
    }

    private void applyModifiers() {
        updateMic();
        updateTitles();
        updateFavoritesButton();
        updateAudioPlayInTitle();
        updateAudioWaveContainer();
        updateRecognitionProgressView();
        setRewindForwardState();
        updateModeLabel();
        updatePlayButton();
    }

    private void updatePlayButton() {
        // The play button appears only in the PAUSED state.
        if (currentPracticeState == PracticeState.PAUSED) {
            playButton.setVisibility(View.VISIBLE);
        }
        else {
            playButton.setVisibility(View.GONE);
        }
    }

    private void updateModeLabel() {
        // Line breaks are stripped from the mode's string resource before it becomes the label
        // text.
        if (!nonePauseMode) {
            String modeText =  modeLabel.getContext()
                    .getResources()
                    .getString(currentPracticeMode.getStringResource())
                    .replaceAll("\n", "");
            modeLabel.setText(modeText);
        }
        else {
            modeLabel.setVisibility(View.GONE);
        }
    }

    private void updateRecognitionProgressView() {
        if (currentPracticeState == PracticeState.RECOGNITION) {
            recognitionProgressContainer.setVisibility(View.VISIBLE);
            micAnimationContainer.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps these views' layout space, so the neighbouring
            // views do not shift when recognition starts or ends.
            recognitionProgressContainer.setVisibility(View.INVISIBLE);
            micAnimationContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void updateAudioWaveContainer() {
        // This is the same listen-and-wait condition under which updateTitles hides the subtitle
        // container, so the wave appears while the subtitle text is hidden.
        if (currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION && currentPracticeMode == PracticeMode.LISTEN_SPEAK) {
            audioWaveContainer.setVisibility(View.VISIBLE);
        }
        else {
            audioWaveContainer.setVisibility(View.GONE);
        }
    }

    private void updateAudioPlayInTitle() {
        // The inline play animation and the subtitle text are enabled only while waiting for
        // recognition, outside LISTEN_SPEAK and outside non-pause mode.
        if (currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION && !nonePauseMode && currentPracticeMode != PracticeMode.LISTEN_SPEAK) {
            audioPlayInSubtitle.setVisibility(View.VISIBLE);
            audioPlayInSubtitle.setEnabled(true);
            subtitle.setEnabled(true);
        }
        else {
            audioPlayInSubtitle.setVisibility(View.INVISIBLE);
            audioPlayInSubtitle.setEnabled(false);
            subtitle.setEnabled(false);
        }
    }

    private void updateTitles() {
        // The container is hidden when the title is HIDDEN or in the listen-and-wait case. USER
        // gets a white background with dark text, and PARENT gets a black background with gray
        // text.
        if (titleState == TitleState.HIDDEN || (currentPracticeMode == PracticeMode.LISTEN_SPEAK && currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION)) {
            subtitleContainer.setVisibility(View.GONE);
        }
        else {
            subtitleContainer.setVisibility(View.VISIBLE);
            if (titleState == TitleState.USER) {
                subtitleContainer.setBackgroundResource(R.drawable.subtitles_background_white);
                subtitle.setTextColor(Color.parseColor("#121212"));
            }
            else {
                subtitleContainer.setBackgroundResource(R.drawable.subtitles_background_black);
                subtitle.setTextColor(Color.parseColor("#808080"));
            }
        }

        if (translationState == TitleState.HIDDEN) {
            subtitleTranslation.setVisibility(View.GONE);
        }
        else {
            subtitleTranslation.setVisibility(View.VISIBLE);
        }
    }

    private void updateMic() {
        // The mic is shown and enabled only while waiting for recognition.
        if (currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION) {
            mic.setVisibility(View.VISIBLE);
            mic.setEnabled(true);
        }
        else {
            mic.setVisibility(View.GONE);
            mic.setEnabled(false);
        }
    }

    private void updateFavoritesButton() {
        // For the USER title, the button is enabled with a black icon only while waiting for
        // recognition, and disabled with a gray icon otherwise. For PARENT or HIDDEN titles it is
        // always enabled with a white icon.
        if (titleState == TitleState.USER) {
            if (currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION) {
                favoritesButton.setImageResource(R.drawable.ic_favorites_add_practice_black_24);
                favoritesButton.setEnabled(true);
            }
            else {
                favoritesButton.setImageResource(R.drawable.ic_favorites_add_practice_gray_24);
                favoritesButton.setEnabled(false);
            }
        }
        else {
            favoritesButton.setImageResource(R.drawable.ic_favorites_add_practice_white_24);
            favoritesButton.setEnabled(true);
        }
    }

    private void setRewindForwardState() {
        // Rewind-forward is disabled during recognition and while waiting for it, and enabled in
        // every other state.
        if (currentPracticeState == PracticeState.RECOGNITION || currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION) {
            rewindForward.setEnabled(false);
        }
        else {
            rewindForward.setEnabled(true);
        }
    }
}
