package com.alralia.alralia.modules.chatpractice.activity

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.view.PreviewView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.chatpractice.components.ChatAnswerComponent
import com.alralia.alralia.modules.chatpractice.components.RoundMediaPlayer
import com.alralia.alralia.modules.chatpractice.interactor.ChatPracticeInteractorInput
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.router.ChatPracticeRouterInput
import com.alralia.alralia.modules.chatpractice.services.CameraService

class ChatPracticeActivity : LocalizedActivity(), ChatPracticeActivityInput {
    lateinit var interactor: ChatPracticeInteractorInput

    private lateinit var router: ChatPracticeRouterInput

    private var congratulateSound: MediaPlayer? = null

    lateinit var chatAnswerComponent: ChatAnswerComponent

    private lateinit var cameraPreviewContainer: View
    private lateinit var cameraPreviewViewFinder: PreviewView

    /**
     * Service components
     */
    private var cameraService: CameraService? = null

    /* Buttons Module */
    private lateinit var replayUserAudioButton: ImageView

    /* Top panel buttons Module */
    private lateinit var playAudioButton: View
    private lateinit var playAudioAnimation: LottieAnimationView
    private lateinit var playSlowAudioButton: View
    private lateinit var playSlowAudioAnimation: LottieAnimationView
    private lateinit var favoritesButton: ImageButton
    private lateinit var translateButton: ImageButton

    private lateinit var userVoiceAndCameraResultPreview: RoundMediaPlayer
    private lateinit var continueView: View
    private lateinit var startOverButton: Button
    private lateinit var continueButton: Button
    private lateinit var fire: ImageView

    private lateinit var readingChatRewardResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var freeSpeakingRewardResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var guidedSpeakingRewardResultLauncher: ActivityResultLauncher<Intent>

    override fun displayReplayUserAudioButtonState(isPlaying: Boolean) {
        // Stop icon while the user's recording plays, replay icon otherwise.
        replayUserAudioButton.setImageResource(
            if (isPlaying) R.drawable.ic_stop_round_bg
            else R.drawable.ic_record_voice_over_round_bg
        )
    }

    //region VIDEO METHODS

    override fun displayCameraView() {
        cameraPreviewContainer.visibility = VISIBLE
        cameraPreviewViewFinder.visibility = VISIBLE
        // If the camera service is null, nothing is recorded and neither callback fires. The first
        // callback signals readiness; the second hands the recorded video and cover image paths to
        // the interactor.
        cameraService?.startRecording(
            { displayCameraIsReady() },
            { videoPath, imagePath -> interactor.userVideoRecorded(videoPath, imagePath) },
        )
    }

    override fun displayCameraIsReady() {
        chatAnswerComponent.cameraIsReady()
    }

    override fun displayCameraSessionCompleted() {
        cameraService?.stopRecording()
    }

    override fun displayUserVideoPreview(videoPath: String, imagePath: String) {
        chatAnswerComponent.recordingIsReadyToSend()
        userVoiceAndCameraResultPreview.apply {
            setCoverImage(imagePath)
            setMediaItem(videoPath, RoundMediaPlayer.MediaType.VIDEO)
            showPauseOverlay()
            visibility = VISIBLE
        }
        cameraPreviewViewFinder.visibility = GONE
        // When the preview finishes playing, the pause overlay is restored and the phrase buttons
        // are re-enabled through the interactor.
        userVoiceAndCameraResultPreview.setOnCompleteListener {
            userVoiceAndCameraResultPreview.showPauseOverlay()
            interactor.requestPhraseButtonsState(true)
        }
    }

    //endregion VIDEO METHODS

    //region CONTINUE CHAT METHODS

    override fun displayStartOverView() {
        startOverButton.visibility = VISIBLE
        // One button serves both "continue" and "try again"; its text and click listener are
        // replaced on each call, so the last display call decides what a tap does.
        continueButton.setText(R.string.common_continue)
        continueButton.setOnClickListener { interactor.requestContinueChat() }
        updateBottomPanelViewVisibility(view = continueView, visible = true, withAnimation = true)
    }

    override fun displayContinueChat() {
        updateBottomPanelViewVisibility(view = continueView, visible = false, withAnimation = true)
        displayUserInputControlsView()
    }

    override fun displayTryAgainView() {
        // Start over is hidden here because this button's action already restarts.
        startOverButton.visibility = GONE
        continueButton.setText(R.string.common_try_again)
        continueButton.setOnClickListener { interactor.startOverClicked() }
        updateBottomPanelViewVisibility(view = continueView, visible = true, withAnimation = true)
    }

    //endregion CONTINUE CHAT METHODS

    //region BOTTOM PANELS METHODS
    override fun displayReadingChatRewardScreen(
        quality: Int,
        chatId: Int,
        challengeId: Int?,
        showGuidedSpeakingButton: Boolean,
    ) {
        // The reward screen's result comes back through the launcher registered for this flow.
        router.openReadingChatRewardScreen(
            readingChatRewardResultLauncher,
            quality,
            chatId,
            challengeId,
            showGuidedSpeakingButton
        )
    }

    override fun displayFreeSpeakingRewardScreen(
        score: Int,
        goals: List<ChatGoalItem>,
        wordsSpoken: Int,
        nativeness: Int,
        level: String,
        available: Boolean,
    ) {
        router.openFreeSpeakingRewardScreen(
            freeSpeakingRewardResultLauncher,
            score,
            goals,
            wordsSpoken,
            nativeness,
            level,
            available,
        )
    }

    override fun displayGuidedSpeakingRewardScreen(
        score: Int,
        phrasesCount: Int,
        correctMeaning: Int,
        correctGrammar: Int,
    ) {
        router.openGuidedSpeakingRewardScreen(
            guidedSpeakingRewardResultLauncher,
            score,
            phrasesCount,
            correctMeaning,
            correctGrammar
        )
    }

    override fun displayCongratulation() {
        if (congratulateSound == null) {
            // The player is created on the first congratulation only and reused afterwards, so
            // repeated calls replay one sound instead of allocating a new player each time.
            congratulateSound = MediaPlayer.create(this, R.raw.fire_sound)
        }

        // Reset GIF frame
        val drawable = fire.drawable
        if (drawable is GifDrawable) {
            drawable.stop()
            drawable.startFromFirstFrame()
        }

        congratulateSound!!.start()
        fire.performHapticFeedback()
        // The visibility change is posted, so it is applied on a later pass of the main queue
        // rather than within this call.
        fire.post {
            fire.visibility = VISIBLE
        }

        // The fire stays visible exactly as long as the sound plays; it is hidden when playback
        // completes, not on a timer.
        congratulateSound!!.setOnCompletionListener {
            fire.visibility = GONE
        }
    }

    override fun displayNativeAudioAnimationPlay(slowMode: Boolean) {
        if (slowMode) {
            playSlowAudioAnimation.playAnimation()
        } else {
            playAudioAnimation.playAnimation()
        }
    }

    override fun displayNativeAudioAnimationStop() {
        // Both animations are reset whichever one was playing, so callers need not track slow
        // mode; progress 0 rewinds to the first frame instead of leaving it paused midway.
        playAudioAnimation.pauseAnimation()
        playAudioAnimation.progress = 0f

        playSlowAudioAnimation.pauseAnimation()
        playSlowAudioAnimation.progress = 0f
    }

    override fun displayPhraseButtonsState(enabled: Boolean) {
        // Enabled controls are drawn at half opacity and disabled ones at a quarter; all four
        // buttons always share one state.
        playAudioButton.isEnabled = enabled
        playAudioButton.alpha = if (enabled) 0.5f else 0.25f

        playSlowAudioButton.isEnabled = enabled
        playSlowAudioButton.alpha = if (enabled) 0.5f else 0.25f

        favoritesButton.isEnabled = enabled
        favoritesButton.alpha = if (enabled) 0.5f else 0.25f

        translateButton.isEnabled = enabled
        translateButton.alpha = if (enabled) 0.5f else 0.25f
    }

    //endregion BOTTOM PANELS METHODS
}
