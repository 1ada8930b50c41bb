package com.alralia.alralia.modules.chatpractice.activity

import android.Manifest
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.alralia.alralia.R
import com.alralia.alralia.components.AmplitudeVisualizerView
import com.alralia.alralia.components.DashedCircularProgressView
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.PronunciationTranscriptionView
import com.alralia.alralia.extensions.getLayoutDirectionSign
import com.alralia.alralia.extensions.getScreenSize
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.Logger
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.components.ChatAnswerComponent
import com.alralia.alralia.modules.chatpractice.components.FreeSpeakingStartScreen
import com.alralia.alralia.modules.chatpractice.components.GoalsAchievedNotificationView
import com.alralia.alralia.modules.chatpractice.components.IntonationPlayer
import com.alralia.alralia.modules.chatpractice.components.RoundMediaPlayer
import com.alralia.alralia.modules.chatpractice.interactor.ChatPracticeInteractorInput
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode
import com.alralia.alralia.modules.chatpractice.services.CameraService
import java.util.Locale

class ChatPracticeActivity : LocalizedActivity(), ChatPracticeActivityInput {
    private lateinit var chatMessageAdapter: ChatMessageAdapter
    private lateinit var loader: LinearLayout
    private lateinit var progress: ProgressBar
    private lateinit var titleLabel: TextView
    private lateinit var freeSpeakingGoalsButton: View
    private lateinit var freeSpeakingGoalsGoalsTextView: TextView
    private lateinit var freeSpeakingGoalsProgressBar: DashedCircularProgressView
    private lateinit var freeSpeakingGoalsStarImage: ImageView
    private lateinit var chatRecyclerView: RecyclerView
    private lateinit var bottomPanelView: View
    private lateinit var partnerIsMessagingView: View
    private lateinit var partnerIsMessagingTextView: TextView
    private lateinit var partnerIsMessagingAnimation: LottieAnimationView
    private lateinit var continueView: View
    private lateinit var continueButton: Button
    private lateinit var userVoiceAndCameraContainer: View
    private lateinit var userInputControlsView: View
    private lateinit var sampleIntonationPlayer: IntonationPlayer
    private lateinit var userIntonationPlayer: IntonationPlayer
    private lateinit var phraseUIContainer: View
    private lateinit var userInputHintContainer: View
    private lateinit var userInputHintTextView: TextView
    private lateinit var freeAndGuidedSpeakingUIContainer: View
    private lateinit var freeAndGuidedSpeakingTextContainer: View
    private lateinit var guidedSpeakingTargetTextView: TextView
    private lateinit var guidedSpeakingTranslationView: TextView
    private lateinit var freeAndGuidedSpeakingTextView: TextView
    private lateinit var phraseLevelTextView: TextView
    private lateinit var meaningResultTextView: TextView
    private lateinit var meaningResultButton: View
    private lateinit var grammarResultTextView: TextView
    private lateinit var grammarResultButton: View
    private lateinit var nativenessResultTextView: TextView
    private lateinit var nativenessResultButton: View
    private lateinit var startOverButton: Button
    private lateinit var userVoiceAndCameraBackground: View
    private lateinit var userVoiceAndCameraResultPreview: RoundMediaPlayer
    private lateinit var cameraPreviewContainer: View
    private lateinit var cameraPreviewViewFinder: PreviewView
    private lateinit var cameraService: CameraService
    private lateinit var fire: ImageView
    private lateinit var freeSpeakingStartScreen: FreeSpeakingStartScreen
    private lateinit var goalsAchievedNotificationView: GoalsAchievedNotificationView
    private lateinit var showAudioOnlyButton: ImageButton
    private lateinit var translateButton: ImageButton
    private lateinit var favoritesButton: ImageButton
    private lateinit var replayUserAudioButton: ImageView
    private lateinit var guidedSpeakingHintButton: ImageButton
    private lateinit var freeSpeakingHintButton: View
    private lateinit var freeSpeakingHintAnimation: LottieAnimationView
    private lateinit var tryAgainTooltip: View

    internal lateinit var interactor: ChatPracticeInteractorInput
    internal lateinit var chatAnswerComponent: ChatAnswerComponent
    internal lateinit var transcriptionView: PronunciationTranscriptionView

    private var hintsTextToSpeech: TextToSpeech? = null

    private lateinit var userTextView: TextView
    private lateinit var userTranslationView: TextView
    private lateinit var playAudioButton: View
    private lateinit var playAudioAnimation: LottieAnimationView
    private lateinit var playSlowAudioButton: View
    private lateinit var playSlowAudioAnimation: LottieAnimationView

    /**
     * Binds every lateinit view field and wires its listeners, so it must run before anything
     * reads those fields; reading one earlier throws UninitializedPropertyAccessException. The
     * listeners read interactor only when they fire, so interactor just has to be set before the
     * first user interaction or adapter callback.
     */
    private fun configureView() {
        // The init callback arrives after the constructor returns and reads the field through a
        // safe call. Any status other than ERROR counts as success and switches the hint voice to
        // US English; on ERROR the engine's default language stays.
        hintsTextToSpeech = TextToSpeech(this, TextToSpeech.OnInitListener { status ->
            if (status != TextToSpeech.ERROR) {
                //if there is no error then set language
                hintsTextToSpeech?.language = Locale.US
            }
        }, "com.google.android.tts")
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.closeClicked()
        }
        findViewById<ImageButton>(R.id.issueButton).setOnClickListener {
            interactor.reportIssue()
        }
        loader = this.findViewById(R.id.loader)
        progress = this.findViewById(R.id.progress)
        titleLabel = this.findViewById(R.id.titleLabel)
        freeSpeakingGoalsButton = this.findViewById(R.id.freeSpeakingGoalsButton)
        freeSpeakingGoalsButton.setOnClickListener {
            interactor.requestGoalsDetails()
        }
        freeSpeakingGoalsGoalsTextView = this.findViewById(R.id.freeSpeakingGoalsTextView)
        freeSpeakingGoalsProgressBar = this.findViewById(R.id.freeSpeakingGoalsProgressBar)
        freeSpeakingGoalsStarImage = this.findViewById(R.id.freeSpeakingGoalsStarImage)
        // Play callbacks restore the bottom panel before asking the interactor to play. Pausing
        // chat audio stops every other recording except that message, then treats it as a video
        // click. The audio-only button is shown after play, user pause and playback completion,
        // and hidden after chat pause and autoplay completion.
        chatMessageAdapter = ChatMessageAdapter(this,
            onPlayChatAudio = { //onPlay
                setShowAudioOnlyButtonState(true)
                checkAndRestoreBottomPanel {
                    interactor.playNativeMessage(it)
                }
            },
            onPauseChatAudio = { //onPause
                interactor.requestStopPlayingAllRecordingsExcluding(it)
                onMessageVideoClicked(it)
                setShowAudioOnlyButtonState(false)
            },
            onItemPlaybackCompleted = { //onCompleted
                onVideoPause()
                interactor.notifyMessagePlaybackCompleted()
                setShowAudioOnlyButtonState(true)
            },
            onShowWatchVideoTooltip = ::showWatchVideoTooltip,
            onHideWatchVideoTooltip = ::removeWatchVideoTooltipsAndData,
            onPlayUserAudio = { //onPlayUser
                setShowAudioOnlyButtonState(true)
                checkAndRestoreBottomPanel {
                    interactor.playUserMessage(it)
                }
            },
            onPauseUserAudio = { //onPauseUser
                setShowAudioOnlyButtonState(true)
                checkAndRestoreBottomPanel {
                    interactor.requestStopPlayingAllRecordingsExcluding(it)
                }
            },
            onTranslationClicked = { interactor.onTranslationRequested(it) },
            onItemAutoplayCompleted = { //onAutoplay
                interactor.checkAutoplayItem()
                setShowAudioOnlyButtonState(false)
            },
            onBindLastItem = ::onBindLastItem,
            onWatchVideoClicked = {
                interactor.openWatchVideo(it)
            },
            onPlaybackSpeedChanged = {
                interactor.saveMessagePlaybackSpeed(it)
            },
            checkFreeSpeakingTooltips = {
                interactor.checkFreeSpeakingTooltips()
            }
        )
        chatRecyclerView = this.findViewById(R.id.chatRecyclerView)
        chatRecyclerView.adapter = chatMessageAdapter
        val animator = DefaultItemAnimator()
        // Inserted messages animate in over 300 ms. Other item animations keep the
        // DefaultItemAnimator defaults.
        animator.addDuration = 300
        chatRecyclerView.itemAnimator = animator
        // Any exception thrown during a layout pass is logged and swallowed, so that pass is
        // skipped instead of crashing the activity. Only the layout pass is covered; scrolling and
        // measuring are not wrapped.
        chatRecyclerView.layoutManager = object: LinearLayoutManager(this) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
                try {
                    super.onLayoutChildren(recycler, state)
                } catch (e: Exception) {
                    Logger.err(e)
                }
            }
        }

        bottomPanelView = this.findViewById(R.id.bottomPanelView)
        partnerIsMessagingView = this.findViewById(R.id.partnerIsMessagingView)
        partnerIsMessagingTextView = this.findViewById<TextView>(R.id.partnerIsMessagingTextView)
        partnerIsMessagingAnimation = this.findViewById<LottieAnimationView>(R.id.partnerIsMessagingAnimation)
        // The typing indicator loops forever from the moment the view is set up. Its visibility,
        // not this animation, controls whether the user sees it.
        partnerIsMessagingAnimation.setAnimation("Messaging.json")
        partnerIsMessagingAnimation.repeatMode = LottieDrawable.RESTART
        partnerIsMessagingAnimation.repeatCount = LottieDrawable.INFINITE
        partnerIsMessagingAnimation.playAnimation()

        userInputControlsView = this.findViewById(R.id.userInputControlsView)
        phraseUIContainer = this.findViewById(R.id.phraseUIContainer)
        userInputHintContainer = this.findViewById(R.id.userInputHintContainer)
        userInputHintTextView = this.findViewById(R.id.userInputHintTextView)
        freeAndGuidedSpeakingUIContainer = this.findViewById(R.id.freeAndGuidedSpeakingUIContainer)
        freeAndGuidedSpeakingTextContainer = this.findViewById(R.id.freeAndGuidedSpeakingTextContainer)
        guidedSpeakingTargetTextView = findViewById(R.id.guidedSpeakingTargetTextView)
        guidedSpeakingTranslationView = findViewById(R.id.guidedSpeakingTranslationView)
        freeAndGuidedSpeakingTextView = this.findViewById(R.id.freeAndGuidedSpeakingTextView)
        phraseLevelTextView = findViewById(R.id.phraseLevelTextView)
        //results
        meaningResultTextView = findViewById(R.id.meaningResultTextView)
        meaningResultButton = findViewById(R.id.meaningResultButton)
        grammarResultTextView = findViewById(R.id.grammarResultTextView)
        grammarResultButton = findViewById(R.id.grammarResultButton)
        nativenessResultTextView = findViewById(R.id.nativenessResultTextView)
        nativenessResultButton = findViewById(R.id.nativenessResultButton)
        // Each result button gets half of the screen width left after removing 35 + 1 dp. For
        // example, a 1080 px wide screen where 36 dp is 108 px gives (1080 - 108) / 2 = 486 px.
        // All three buttons share this width.
        val resultButtonWidth = (getScreenSize().width - UIHelper.dip2px(this, 35f + 1f)) / 2
        var layoutParams = meaningResultButton.layoutParams
        layoutParams.width = resultButtonWidth
        // Assigning layoutParams back, rather than only changing the width field, makes the view
        // request a new layout with the new width.
        meaningResultButton.layoutParams = layoutParams
        layoutParams = grammarResultButton.layoutParams
        layoutParams.width = resultButtonWidth
        grammarResultButton.layoutParams = layoutParams
        layoutParams = nativenessResultButton.layoutParams
        layoutParams.width = resultButtonWidth
        nativenessResultButton.layoutParams = layoutParams

        continueView = this.findViewById(R.id.continueView)
        continueButton = this.findViewById(R.id.continueButton)
        startOverButton = this.findViewById(R.id.startOverButton)
        startOverButton.setOnClickListener {
            interactor.startOverClicked()
        }
        // The playback animations are configured here but not started. They loop once something
        // elsewhere calls play on them.
        playAudioAnimation = this.findViewById<LottieAnimationView>(R.id.playAudioAnimation)
        playAudioAnimation.setAnimation("PlayBack_White.json")
        playAudioAnimation.repeatMode = LottieDrawable.RESTART
        playAudioAnimation.repeatCount = LottieDrawable.INFINITE
        playAudioButton = this.findViewById(R.id.playAudioButton)
        playAudioButton.setOnClickListener {
            playAudioButton.performHapticFeedback()
            interactor.toggleNativeAudio(false)
        }
        playSlowAudioAnimation = this.findViewById<LottieAnimationView>(R.id.playSlowAudioAnimation)
        playSlowAudioAnimation.setAnimation("SnailWhite.json")
        playSlowAudioAnimation.repeatMode = LottieDrawable.RESTART
        playSlowAudioAnimation.repeatCount = LottieDrawable.INFINITE
        playSlowAudioButton = this.findViewById(R.id.playSlowAudioButton)
        playSlowAudioButton.setOnClickListener {
            playSlowAudioButton.performHapticFeedback()
            interactor.toggleNativeAudio(true)
        }
        userTextView = this.findViewById(R.id.userTextView)
        userTranslationView = this.findViewById(R.id.userTranslationView)
        transcriptionView = this.findViewById(R.id.transcriptionView)
        translateButton = this.findViewById(R.id.translateButton)
        // While the button is held, the translation replaces the phrase. UP and CANCEL both
        // restore the phrase, so dragging a finger off the button does not leave the translation
        // showing. The interactor is only told on press. The view's own onTouchEvent result is
        // returned so pressed state and click handling still work.
        translateButton.setOnTouchListener { imageView, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                translateButton.performHapticFeedback()
                userTextView.visibility = View.GONE
                userTranslationView.visibility = View.VISIBLE
                interactor.onNextPhraseTranslationClicked()
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                translateButton.performHapticFeedback()
                userTextView.visibility = View.VISIBLE
                userTranslationView.visibility = View.GONE
            }
            imageView.onTouchEvent(motionEvent)
        }
        favoritesButton = this.findViewById(R.id.favoritesButton)
        favoritesButton.setOnClickListener {
            favoritesButton.performHapticFeedback()
            interactor.onUserAnswerFavoritesClicked()
        }
        sampleIntonationPlayer = this.findViewById(R.id.sampleIntonationPlayer)
        // Before a sample is played, intonation audio and all recordings are stopped, so two
        // sources never sound at once. The user player below does the same.
        sampleIntonationPlayer.onAudioPlay {
            sampleIntonationPlayer.performHapticFeedback()
            interactor.requestStopIntonationAudio()
            interactor.requestStopPlayingAllRecordings()
        }
        userIntonationPlayer = this.findViewById(R.id.userIntonationPlayer)
        userIntonationPlayer.onAudioPlay {
            userIntonationPlayer.performHapticFeedback()
            interactor.requestStopIntonationAudio()
            interactor.requestStopPlayingAllRecordings()
        }

        val amplitudeVisualizerView: AmplitudeVisualizerView = this.findViewById(R.id.amplitudeVisualizerView)
        chatAnswerComponent = this.findViewById(R.id.answerModeSelector)
        chatAnswerComponent.setAmplitudeVisualizerView(amplitudeVisualizerView)
        // VIDEO mode is saved only after camera permission is granted. If it is denied, no mode is
        // saved. Every other mode is saved straight away.
        chatAnswerComponent.onAnswerModeChanged {
            if (it == ChatUserAnswerMode.VIDEO) {
                checkPermission(Manifest.permission.CAMERA) { isGranted ->
                    if (isGranted) {
                        interactor.saveChatUserAnswerMode(it)
                    }
                }
            } else {
                interactor.saveChatUserAnswerMode(it)
            }
        }
        chatAnswerComponent.onStart { interactor.startUserAnswer() }
        chatAnswerComponent.onEnd { interactor.finishUserAnswer() }
        chatAnswerComponent.onSend { interactor.sendUserAnswer() }
        chatAnswerComponent.onCancel { interactor.cancelUserAnswer() }

        replayUserAudioButton = this.findViewById(R.id.replayUserAudioButton)
        replayUserAudioButton.setOnClickListener {
            replayUserAudioButton.performHapticFeedback()
            interactor.toggleUserAudio()
        }
        guidedSpeakingHintButton = findViewById(R.id.guidedSpeakingHintButton)
        // This is the reverse of the translate button. The translation shows by default and the
        // target text shows only while the button is held. CANCEL is handled for the same reason
        // as above.
        guidedSpeakingHintButton.setOnTouchListener { imageButton, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                guidedSpeakingHintButton.performHapticFeedback()
                guidedSpeakingTranslationView.visibility = View.GONE
                guidedSpeakingTargetTextView.visibility = View.VISIBLE
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                guidedSpeakingHintButton.performHapticFeedback()
                guidedSpeakingTranslationView.visibility = View.VISIBLE
                guidedSpeakingTargetTextView.visibility = View.GONE
            }
            imageButton.onTouchEvent(motionEvent)
        }

        freeSpeakingHintButton = findViewById(R.id.freeSpeakingHintButton)
        // Press and release are both forwarded to the interactor, which decides what the hint
        // shows. CANCEL counts as a release so the hint cannot stay stuck on.
        freeSpeakingHintButton.setOnTouchListener { imageView, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                freeSpeakingHintButton.performHapticFeedback()
                interactor.onFreeSpeakingHintButtonDown()
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                freeSpeakingHintButton.performHapticFeedback()
                interactor.onFreeSpeakingHintButtonUp()
            }
            imageView.onTouchEvent(motionEvent)
        }
        freeSpeakingHintAnimation = findViewById(R.id.freeSpeakingHintAnimation)
        tryAgainTooltip = findViewById(R.id.tryAgainTooltip)

        // Starts the tooltip half a screen width to the side, for example 540 px on a 1080 px wide
        // screen. The sign from getLayoutDirectionSign makes the shift follow the layout
        // direction.
        val toolTipOffset = getScreenSize().width / 2.0f
        tryAgainTooltip.translationX = toolTipOffset * resources.getLayoutDirectionSign()

        userVoiceAndCameraContainer = this.findViewById(R.id.userVoiceAndCameraContainer)
        userVoiceAndCameraBackground = this.findViewById(R.id.userVoiceAndCameraBackground)
        // Stretches the background to the full screen height regardless of its container.
        layoutParams = userVoiceAndCameraBackground.layoutParams
        layoutParams.height = getScreenSize().height
        userVoiceAndCameraBackground.layoutParams = layoutParams
        userVoiceAndCameraResultPreview = this.findViewById(R.id.userVoiceAndCameraResultPreview)
        // Playing the user's own preview stops every other recording. Pausing it is reported as a
        // finished playback, the same as a chat message completing.
        userVoiceAndCameraResultPreview.setOnPlayListener {
            interactor.requestStopPlayingAllRecordings()
            setShowAudioOnlyButtonState(false)
        }
        userVoiceAndCameraResultPreview.setOnPauseListener {
            interactor.notifyMessagePlaybackCompleted()
            setShowAudioOnlyButtonState(true)
        }
        cameraPreviewContainer = this.findViewById(R.id.cameraPreviewContainer)
        cameraPreviewViewFinder = this.findViewById(R.id.cameraPreviewViewFinder)
        // The camera service renders into the viewfinder bound just above, so that view must be
        // looked up first.
        cameraService = CameraService(this, cameraPreviewViewFinder)

        fire = this.findViewById(R.id.fire)
        // Glide ties the GIF load to this activity's lifecycle, so it stops when the activity is
        // destroyed.
        Glide.with(this).asGif().load(R.drawable.fire_animation).into(fire)

        freeSpeakingStartScreen = this.findViewById(R.id.freeSpeakingStartScreen)
        // Closing from the start screen calls interactor.close(), not closeClicked() as the top
        // close button does.
        freeSpeakingStartScreen.onCloseClick { interactor.close() }
        freeSpeakingStartScreen.onContinueClick { interactor.startFreeSpeakingFromStartScreen() }

        goalsAchievedNotificationView = this.findViewById(R.id.goalsAchievedNotificationView)

        showAudioOnlyButton = this.findViewById(R.id.showAudioOnlyButton)
        showAudioOnlyButton.setOnClickListener {
            showAudioOnlyButton.performHapticFeedback()
            interactor.requestShowAudioOnlyChange()
        }
    }
}
