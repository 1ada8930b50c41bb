/*
 * Runs the chat practice screen as the view side of an interactor and router pair. onCreate lets
 * ChatPracticeConfigurator inject both collaborators, looks up and wires every view in
 * configureView, and then calls interactor.initialize. From then on the interactor pushes state
 * back through the display*, show* and hide* methods. User gestures go the other way, from
 * listeners into interactor calls, and navigation goes through the router, with reward screens
 * answering through activity-result launchers. Three bottom panels (typing indicator, input
 * controls, continue view) slide in and out by switching their constraints, and result chips share
 * three reusable balloons.
 */
package com.alralia.alralia.modules.chatpractice.activity

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alralia.alralia.R
import com.alralia.alralia.components.AmplitudeVisualizerView
import com.alralia.alralia.components.DashedCircularProgressView
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.ModalTextTooltip
import com.alralia.alralia.components.PronunciationTranscriptionView
import com.alralia.alralia.extensions.getLayoutDirectionSign
import com.alralia.alralia.extensions.screenSize
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.extensions.setLinkingResult
import com.alralia.alralia.extensions.setText
import com.alralia.alralia.helpers.Logger
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.ChatPracticeConfigurator
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.components.ChatAnswerComponent
import com.alralia.alralia.modules.chatpractice.components.FreeSpeakingStartScreen
import com.alralia.alralia.modules.chatpractice.components.GoalsAchievedNotificationView
import com.alralia.alralia.modules.chatpractice.components.IntonationPlayer
import com.alralia.alralia.modules.chatpractice.components.ResultHintBalloon
import com.alralia.alralia.modules.chatpractice.components.RoundMediaPlayer
import com.alralia.alralia.modules.chatpractice.interactor.ChatPracticeInteractorInput
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed
import com.alralia.alralia.modules.chatpractice.model.ChatPhraseContentType
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode
import com.alralia.alralia.modules.chatpractice.model.MessageViewState
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem
import com.alralia.alralia.modules.chatpractice.router.ChatPracticeRouterInput
import com.alralia.alralia.modules.chatpractice.services.CameraService
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.grammar.model.GrammarResult
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.permissionx.guolindev.request.PermissionBuilder
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAlign
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.launch

// Chat practice screen: shows and hides tooltips, updates the user's text and transcription,
// manages message playback, and releases speech and audio resources.
class ChatPracticeActivity : LocalizedActivity(), ChatPracticeActivityInput {
    /**
     * Names of the intent extras tied to this screen, kept as constants so callers and readers use
     * the same keys.
     */
    companion object {
        const val CHALLENGE_ID_EXTRA: String = "CHALLENGE_ID_EXTRA"
        const val CHAT_ID_EXTRA: String = "CHAT_ID_EXTRA"
        const val CHAT_DIFFICULTY_EXTRA: String = "CHAT_DIFFICULTY_EXTRA"
        const val IS_FREE_SPEAKING_EXTRA: String = "IS_FREE_SPEAKING_EXTRA"
        const val ACTIVITY_SOURCE_EXTRA: String = "ACTIVITY_SOURCE_EXTRA"
    }

    /**
     * Both collaborators are set only through configure; reading either before
     * ChatPracticeConfigurator.configure has run in onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var router: ChatPracticeRouterInput
    internal lateinit var interactor: ChatPracticeInteractorInput

    /**
     * Feeds the arc around the answer button during a recording. displayRecordingProgressStart
     * replaces it, and displayRecordingProgressStop cancels it and sets it back to null.
     */
    private var recordingProgressAnimator: ValueAnimator? = null

    private lateinit var loader: LinearLayout
    private lateinit var progress: ProgressBar
    private lateinit var titleLabel: TextView
    internal lateinit var transcriptionView: PronunciationTranscriptionView
    private lateinit var showAudioOnlyButton: ImageButton
    private lateinit var translateButton: ImageButton
    private lateinit var userInputControlsView: View
    private lateinit var userVoiceAndCameraContainer: View

    private lateinit var userVoiceAndCameraBackground: View
    private lateinit var meaningResultButton: View
    private lateinit var meaningResultTextView: TextView
    private lateinit var grammarResultButton: View
    private lateinit var grammarResultTextView: TextView
    private lateinit var nativenessResultButton: View
    private lateinit var nativenessResultTextView: TextView

    internal lateinit var chatAnswerComponent: ChatAnswerComponent

    private lateinit var phraseUIContainer: View
    private lateinit var phraseLevelTextView: TextView

    private lateinit var userInputHintContainer: View
    private lateinit var userInputHintTextView: TextView

    private lateinit var freeAndGuidedSpeakingUIContainer: View

    private lateinit var freeAndGuidedSpeakingTextContainer: View
    private lateinit var freeAndGuidedSpeakingTextView: TextView

    private lateinit var guidedSpeakingTargetTextView: TextView
    private lateinit var guidedSpeakingTranslationView: TextView
    private lateinit var guidedSpeakingHintButton: ImageButton

    private lateinit var playAudioButton: View
    private lateinit var replayUserAudioButton: ImageView
    private lateinit var playAudioAnimation: LottieAnimationView
    private lateinit var playSlowAudioButton: View
    private lateinit var playSlowAudioAnimation: LottieAnimationView

    private lateinit var userTextView: TextView
    private lateinit var userTranslationView: TextView

    private lateinit var chatRecyclerView: RecyclerView
    private lateinit var partnerIsMessagingView: View
    private lateinit var partnerIsMessagingTextView: TextView
    private lateinit var partnerIsMessagingAnimation: LottieAnimationView
    private lateinit var chatMessageAdapter: ChatMessageAdapter

    private lateinit var bottomPanelView: View

    private lateinit var cameraPreviewContainer: View
    private lateinit var cameraPreviewViewFinder: PreviewView
    /**
     * Service components
     */
    private var cameraService: CameraService? = null

    private lateinit var freeSpeakingGoalsButton: View
    private lateinit var freeSpeakingGoalsProgressBar: DashedCircularProgressView
    private lateinit var freeSpeakingGoalsStarImage: ImageView
    private lateinit var freeSpeakingGoalsGoalsTextView: TextView

    private lateinit var freeSpeakingHintButton: View

    private lateinit var favoritesButton: ImageButton

    private lateinit var continueButton: Button
    private lateinit var continueView: View
    private lateinit var startOverButton: Button

    private lateinit var freeSpeakingHintAnimation: LottieAnimationView

    /**
     * Each result chip has its own lazily built balloon, so showResultHint can compare them and
     * close the others. A balloon is built the first time anything touches it, including the
     * isShowing checks in the methods that clear results.
     */
    private val resultMeaningBalloon: Balloon by lazy { ResultHintBalloon.create(this, this) }
    private val resultGrammarBalloon: Balloon by lazy { ResultHintBalloon.create(this, this) }
    private val resultNativenessBalloon: Balloon by lazy { ResultHintBalloon.create(this, this) }

    /**
     * The partner engine voices chat messages and is handed to the adapter once it is ready. The
     * hints engine reads balloon text aloud. Both are nullable so onDestroy can shut them down and
     * drop them.
     */
    private var chatPartnerTextToSpeech: TextToSpeech? = null
    private var hintsTextToSpeech: TextToSpeech? = null

    private lateinit var tryAgainTooltip: View

    private lateinit var userVoiceAndCameraResultPreview: RoundMediaPlayer

    private lateinit var userIntonationPlayer: IntonationPlayer
    private lateinit var sampleIntonationPlayer: IntonationPlayer

    private lateinit var fire: ImageView

    /**
     * Built on the first displayCongratulation, reused by later calls, and released in onDestroy.
     */
    private var congratulateSound: MediaPlayer? = null

    private lateinit var freeSpeakingStartScreen: FreeSpeakingStartScreen

    /**
     * registerForActivityResult has to run before the activity reaches STARTED, so the launchers
     * are fields created at construction. The reading reward screen can send back a try-again flag
     * or a try-guided flag; the other two screens are read only for try-again.
     */
    private val readingChatRewardResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        processRewardActivityResult(it, "TRY_AGAIN_EXTRA", "TRY_GUIDED_EXTRA")
    }

    private val freeSpeakingRewardResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        processRewardActivityResult(it, "TRY_AGAIN_EXTRA")
    }
    private val guidedSpeakingRewardResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        processRewardActivityResult(it, "TRY_AGAIN_EXTRA")
    }

    private lateinit var goalsAchievedNotificationView: GoalsAchievedNotificationView

    /**
     * The order matters. The configurator must set interactor and router before configureView
     * wires listeners. initialize comes last because the interactor answers through display
     * methods that use the views configureView looked up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_practice)
        // Keeps the display awake for as long as this window is shown, so recording and listening
        // are not cut off by the screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        ChatPracticeConfigurator.configure(this)

        configureView()

        interactor.initialize()
    }

    /**
     * Injection point for the interactor and router. It must run before any other member reads
     * them.
     */
    fun configure(interactor: ChatPracticeInteractorInput, router: ChatPracticeRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Decides what follows a reward screen. Only an OK result that carries data is read. The
     * try-again flag wins, then the try-guided flag, and anything else closes the chat. An empty
     * tryGuidedExtra, the default, skips the lookup and counts as false, so for the free and
     * guided launchers a false try-again always closes. A cancelled result, or one without data,
     * also closes.
     */
    private fun processRewardActivityResult(result: ActivityResult, tryAgainExtra: String, tryGuidedExtra: String = "") {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val tryAgain = result.data!!.getBooleanExtra(tryAgainExtra, false)
            val tryGuided = if (tryGuidedExtra.isNotEmpty()) result.data!!.getBooleanExtra(tryGuidedExtra, false) else false
            if (tryAgain) {
                interactor.startOverFromReward()
            } else if (tryGuided) {
                interactor.startGuidedSpeakingFromReward()
            } else {
                interactor.close()
            }
        } else {
            interactor.close()
        }
    }

    private fun configureView() {
        // The hint engine is bound to the engine package given as the third argument. US English
        // is set only when initialisation does not report ERROR; otherwise the language is left
        // untouched.
        hintsTextToSpeech = TextToSpeech(this, TextToSpeech.OnInitListener { status ->
            if (status != TextToSpeech.ERROR) {
                //if there is no error then set language
                hintsTextToSpeech?.language = Locale.US
            }
        }, "com.google.android.tts")
        // The close button goes through closeClicked, not close. The interactor decides whether to
        // leave, while close() below goes straight to the router.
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
        // A message starting its audio restores the bottom panel and stops every other sound. A
        // video click stops every other recording except that message, then hides the panels.
        // The audio-only button is shown after audio play and playback completion, and hidden
        // after a video click and an autoplay start.
        chatMessageAdapter = ChatMessageAdapter(this,
            onAudioPlay = { //onPlay
                setShowAudioOnlyButtonState(true)
                checkAndRestoreBottomPanel(StopOtherRecordingsAction(this, it))
            },
            onVideoClicked = { //onPause
                interactor.requestStopPlayingAllRecordingsExcluding(it)
                onMessageVideoClicked(it)
                setShowAudioOnlyButtonState(false)
            },
            onMessagePlaybackCompleted = { //onCompleted
                onVideoPause()
                interactor.notifyMessagePlaybackCompleted()
                setShowAudioOnlyButtonState(true)
            },
            onVideoPlay = VideoPlayAction(this),
            onVideoPause = VideoPauseAction(this),
            onFavoritesClicked = { ChatMessageFavoritesAction(this, it)() },
            onGrammarClicked = { ChatMessageGrammarAction(this, it)() },
            onTranslationRequested = { interactor.onTranslationRequested(it) },
            onAutoplayItemStarted = { //onAutoplay
                interactor.checkAutoplayItem()
                setShowAudioOnlyButtonState(false)
            },
            onAnimationCompleted = AnimationCompletedAction(this),
            onWatchVideoPlay = {
                interactor.openWatchVideo(it)
            },
            onPlaybackSpeedChanged = {
                interactor.saveMessagePlaybackSpeed(it)
            },
            onFreeSpeakingPartnerAudioCompleted = {
                interactor.checkFreeSpeakingTooltips()
            }
        )
        // The adapter is attached before the item animator and layout manager are set. All three
        // are in place before any messages arrive through displayMessages.
        chatRecyclerView = this.findViewById(R.id.chatRecyclerView)
        chatRecyclerView.adapter = chatMessageAdapter
        // Newly added items animate in over 300 ms. displayMessages times its second scroll to
        // match this length.
        val animator = DefaultItemAnimator()
        animator.addDuration = 300
        chatRecyclerView.itemAnimator = animator
        // Any exception thrown while laying out children is logged and swallowed. The layout pass
        // is abandoned instead of taking the screen down.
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
        // The typing indicator loops from its start without end. It is started once here and keeps
        // running while its panel is moved below the screen.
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
        // Each result chip gets half of the screen width left after subtracting
        // UIHelper.dip2px(this, 36f), so two chips fit side by side. For example, with a 1080 px
        // screen and dip2px returning 108, each chip is (1080 - 108) / 2 = 486 px wide.
        val resultButtonWidth = (screenSize.width - UIHelper.dip2px(this, 35f + 1f)) / 2
        // The same var is reused for three chips and later for the background. It is written back
        // through the setter each time so the view requests a new layout with the changed width.
        var layoutParams = meaningResultButton.layoutParams
        layoutParams.width = resultButtonWidth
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
        // The start-over listener is set once for the activity's life. The continue button's
        // listener is replaced by displayFinishView, displayStartOverView and displayTryAgainView
        // depending on the panel's purpose.
        startOverButton.setOnClickListener {
            interactor.startOverClicked()
        }
        playAudioAnimation = this.findViewById<LottieAnimationView>(R.id.playAudioAnimation)
        // Both playback animations get the same looping set-up here but are not started. Only
        // displayNativeAudioAnimationPlay and displayNativeAudioAnimationStop run and rewind them.
        playAudioAnimation.setAnimation("PlayBack_White.json")
        playAudioAnimation.repeatMode = LottieDrawable.RESTART
        playAudioAnimation.repeatCount = LottieDrawable.INFINITE
        playAudioButton = this.findViewById(R.id.playAudioButton)
        playAudioButton.setOnClickListener {
            playAudioButton.performHapticFeedback()
            // false requests the native audio at normal speed; the snail button below passes true
            // for the slow version. The interactor is expected to call
            // displayNativeAudioAnimationPlay with the same flag.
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
        // Press and hold. ACTION_DOWN swaps the phrase for its translation and tells the
        // interactor; ACTION_UP or ACTION_CANCEL swaps back. CANCEL is handled too, so a parent
        // taking over the gesture still restores the phrase.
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
            // Handing the event to the view's own onTouchEvent keeps pressed state and click
            // handling working, and its result is the listener's return value.
            imageView.onTouchEvent(motionEvent)
        }
        favoritesButton = this.findViewById(R.id.favoritesButton)
        favoritesButton.setOnClickListener {
            favoritesButton.performHapticFeedback()
            interactor.onUserAnswerFavoritesClicked()
        }
        sampleIntonationPlayer = this.findViewById(R.id.sampleIntonationPlayer)
        // Starting either intonation player asks the interactor to stop intonation audio and every
        // chat recording, so the new playback does not overlap other sounds.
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
        // Switching to VIDEO is saved only after camera permission is granted; a denial or a
        // failed request leaves the stored mode unchanged. Every other mode is saved at once
        // without a permission check.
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
        // The answer component reports the four stages of an answer, each forwarded to the
        // matching interactor call: start, end, send and cancel.
        chatAnswerComponent.onStart { interactor.startUserAnswer() }
        chatAnswerComponent.onEnd { interactor.finishUserAnswer() }
        chatAnswerComponent.onSend { interactor.sendUserAnswer() }
        chatAnswerComponent.onCancel { interactor.cancelUserAnswer() }

        // The replay button toggles playback of the user's own recording.
        // displayReplayUserAudioButtonState later swaps its icon to match.
        replayUserAudioButton = this.findViewById(R.id.replayUserAudioButton)
        replayUserAudioButton.setOnClickListener {
            replayUserAudioButton.performHapticFeedback()
            interactor.toggleUserAudio()
        }
        guidedSpeakingHintButton = findViewById(R.id.guidedSpeakingHintButton)
        // The inverse of the translate button. While held, the translation line hides and the
        // target text shows; release or cancel brings the translation back.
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
        // The free-speaking hint button reports press and release to the interactor as separate
        // events. It does not touch any views itself.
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

        // The try-again tooltip starts parked half a screen width away, on the side given by
        // getLayoutDirectionSign. With a 1080 px screen and a sign of 1 it sits 540 px to the
        // right until displayTryAgainTooltip slides it to 0.
        val toolTipOffset = screenSize.width / 2.0f
        tryAgainTooltip.translationX = toolTipOffset * resources.getLayoutDirectionSign()

        userVoiceAndCameraContainer = this.findViewById(R.id.userVoiceAndCameraContainer)
        userVoiceAndCameraBackground = this.findViewById(R.id.userVoiceAndCameraBackground)
        // The backdrop behind the user's voice and camera result is stretched to the full screen
        // height.
        layoutParams = userVoiceAndCameraBackground.layoutParams
        layoutParams.height = screenSize.height
        userVoiceAndCameraBackground.layoutParams = layoutParams
        userVoiceAndCameraResultPreview = this.findViewById(R.id.userVoiceAndCameraResultPreview)
        // Playing the user's preview stops every chat recording and dims the audio-only button.
        // Pausing it reports playback done and enables the button again.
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
        // The camera service is bound to the viewfinder here. Recording is started only from
        // displayCameraView and stopped from displayCameraSessionCompleted or onDestroy.
        cameraService = CameraService(this, cameraPreviewViewFinder)

        fire = this.findViewById(R.id.fire)
        // The fire GIF is loaded once. displayCongratulation rewinds it to its first frame and
        // toggles its visibility on each call.
        Glide.with(this).asGif().load(R.drawable.fire_animation).into(fire)

        freeSpeakingStartScreen = this.findViewById(R.id.freeSpeakingStartScreen)
        // Closing the start screen ends the chat; continuing starts free speaking.
        freeSpeakingStartScreen.onCloseClick { interactor.close() }
        freeSpeakingStartScreen.onContinueClick { interactor.startFreeSpeakingFromStartScreen() }

        goalsAchievedNotificationView = this.findViewById(R.id.goalsAchievedNotificationView)

        // The audio-only toggle asks the interactor to flip the mode. The interactor replies
        // through displayShowAudioOnlyButton and displayItemsShowAudioOnlyState.
        showAudioOnlyButton = this.findViewById(R.id.showAudioOnlyButton)
        showAudioOnlyButton.setOnClickListener {
            showAudioOnlyButton.performHapticFeedback()
            interactor.requestShowAudioOnlyChange()
        }
    }

    /**
     * Half alpha plus isEnabled = false marks the audio-only toggle as unavailable. This is called
     * with false when a message video is tapped, an autoplay item starts or the user's preview
     * plays.
     */
    private fun setShowAudioOnlyButtonState(enabled: Boolean) {
        showAudioOnlyButton.alpha = if (enabled) 1f else 0.5f
        showAudioOnlyButton.isEnabled = enabled
    }

    /**
     * Runs block, then, if a video was maximized, waits 300 ms and undoes the video layout: phrase
     * buttons come back, the bottom panels are shown again and playback is reported complete.
     * hasMaximizedVideos is read before block runs, so the decision reflects the state the action
     * started from rather than the one it leaves.
     */
    private fun checkAndRestoreBottomPanel(block: () -> Unit) {
        val needsRestore = chatMessageAdapter.hasMaximizedVideos
        block()
        if (needsRestore) {
            chatRecyclerView.postDelayed({
                onVideoPause()
                interactor.requestBottomPanelsHidden(false)
                interactor.notifyMessagePlaybackCompleted()
            }, 300)
        }
    }

    /**
     * A tapped message video is reported to the interactor by its adapter index.
     */
    private fun onMessageVideoClicked(itemIndex: Int) {
        interactor.onMessageVideoPlay(itemIndex)
    }

    /**
     * Preview playback reports itself to the interactor first and then runs the same clean-up as
     * any other video start.
     */
    fun onPreviewVideoPlay() {
        interactor.onPreviewVideoPlay()
        onVideoPlay()
    }

    /**
     * Any video start silences native audio and intonation audio and disables the phrase buttons.
     * onVideoPause enables the buttons again.
     */
    fun onVideoPlay() {
        interactor.stopNativeAudio()
        interactor.requestStopIntonationAudio()
        interactor.requestPhraseButtonsState(false)
    }

    fun onVideoPause() {
        interactor.requestPhraseButtonsState(true)
    }

    /**
     * When an item finishes animating into the large video player, the list scrolls to it so the
     * player is in view. Other states leave scrolling alone.
     */
    fun onAnimationCompleted(itemIndex: Int, state: MessageViewState) {
        if (state == MessageViewState.LARGE_VIDEO_PLAYER) {
            chatRecyclerView.smoothScrollToPosition(itemIndex)
        }
    }

    /**
     * The partner engine is handed to the adapter only when initialisation does not report ERROR.
     * The interactor is told initialisation finished in both cases, with the engine's voice names,
     * or an empty list when the engine or its voices are null. displayFreeSpeakingVoice later
     * matches against these names.
     */
    override fun displayTextToSpeechInitialization() {
        chatPartnerTextToSpeech = TextToSpeech(this, { state ->
            if (state != TextToSpeech.ERROR) {
                chatPartnerTextToSpeech?.apply {
                    setLanguage(Locale.US)
                }
                chatMessageAdapter.textToSpeech = chatPartnerTextToSpeech
            }
            val availableVoices = chatPartnerTextToSpeech?.voices?.map { it.name } ?: emptyList()
            interactor.textToSpeechInitializationComplete(availableVoices)
        }, "com.google.android.tts")
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Free speaking swaps the title and progress bar for the goals button. It shows one dash per
     * goal, fills dashes up to passedGoals, and uses the yellow star once at least one goal is
     * passed. For example, 2 of 5 draws five dashes, fills two and shows yellow; 0 of 5 keeps the
     * other star.
     */
    override fun displayFreeSpeakingHeader(totalGoals: Int, passedGoals: Int) {
        titleLabel.visibility = View.GONE
        progress.visibility = View.GONE
        freeSpeakingGoalsButton.visibility = View.VISIBLE
        freeSpeakingGoalsProgressBar.setDashCount(totalGoals)
        freeSpeakingGoalsProgressBar.progress = passedGoals
        freeSpeakingGoalsGoalsTextView.text = getString(
            R.string.screen_chats_free_speaking_goals,
            passedGoals,
            totalGoals
        )
        freeSpeakingGoalsStarImage.setImageResource(
            if (passedGoals > 0) R.drawable.ic_star_24_yellow else R.drawable.ic_star_24_bg05
        )
    }

    /**
     * Picks the voice whose name matches exactly. With no engine, no voices or no match, the
     * engine keeps its current voice.
     */
    override fun displayFreeSpeakingVoice(voiceName: String) {
        val voice = chatPartnerTextToSpeech?.voices?.firstOrNull {
            it.name == voiceName
        }

        if (voice != null) {
            chatPartnerTextToSpeech?.voice = voice
        }
    }

    /**
     * Updates the same header fields as displayFreeSpeakingHeader but keeps the dash count. It
     * then gives haptic feedback, pulses the button, and queues a notification for each newly
     * completed goal.
     */
    override fun displayGoalsUpdate(
        totalGoals: Int,
        passedGoals: Int,
        newCompletedGoals: List<ChatGoalItem>
    ) {
        freeSpeakingGoalsProgressBar.progress = passedGoals
        freeSpeakingGoalsGoalsTextView.text = getString(
            R.string.screen_chats_free_speaking_goals,
            passedGoals,
            totalGoals
        )
        freeSpeakingGoalsStarImage.setImageResource(
            if (passedGoals > 0) R.drawable.ic_star_24_yellow else R.drawable.ic_star_24_bg05
        )

        freeSpeakingGoalsButton.performHapticFeedback()

        // The pulse scales up to 1.2 over 200 ms, then the end action scales back to 1.0 over
        // another 200 ms. A hardware layer is used for each half.
        freeSpeakingGoalsButton.animate()
            .scaleX(1.2f)
            .scaleY(1.2f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .withLayer()
            .withEndAction {
                freeSpeakingGoalsButton.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(200)
                    .setInterpolator(AccelerateInterpolator())
                    .withLayer()
            }

        goalsAchievedNotificationView.addNotifications(newCompletedGoals)
    }

    /**
     * The normal header hides the goals button and shows the title and progress bar. The partner's
     * name is filled into the typing-indicator line.
     */
    override fun displayNormalHeader(partnerName: String, title: String) {
        freeSpeakingGoalsButton.visibility = View.GONE
        progress.visibility = View.VISIBLE
        titleLabel.visibility = View.VISIBLE
        titleLabel.text = title
        partnerIsMessagingTextView.text = resources.getString(
            R.string.screen_chats_topic_partner_messaging,
            partnerName
        )
    }

    override fun displayProgressUpdate(value: Int) {
        // true asks the progress bar to animate to the new value.
        progress.setProgress(value, true)
    }

    /**
     * After the list is submitted, the chat scrolls to position 0 twice, at 100 ms and again at
     * 300 ms. The second call matches the 300 ms add animation, so the scroll is repeated once
     * newly inserted items have settled.
     */
    override fun displayMessages(messages: List<ChatMessageItem>) {
        chatMessageAdapter.submitList(messages)
        chatRecyclerView.postDelayed({
            chatRecyclerView.smoothScrollToPosition(0)
        }, 100)
        chatRecyclerView.postDelayed({
            chatRecyclerView.smoothScrollToPosition(0)
        }, 300)
    }

	/**
	 * Resets the input area for the next phrase in one of three layouts. All three result chips
	 * and the free and guided container are hidden first. Free speaking gets a gradient box padded
	 * by dip2px(24), empty texts and the hint button. Guided speaking gets a transparent box
	 * padded by dip2px(8). Every other phrase uses the classic phrase panel. The input hint line
	 * is chosen last by showUserInputHint.
	 */
	override fun bindUserInputControlsView(
		nextPhrase: NextPhraseItem,
		activeGoal: ChatGoalItem?
	) {
		freeAndGuidedSpeakingUIContainer.visibility = GONE
		meaningResultButton.visibility = GONE
		grammarResultButton.visibility = GONE
		nativenessResultButton.visibility = GONE

		if (nextPhrase.isFreeSpeaking()) {
			val padding = UIHelper.dip2px(this, 24f)
			freeAndGuidedSpeakingTextContainer.setPadding(
				freeAndGuidedSpeakingTextContainer.paddingLeft,
				padding,
				freeAndGuidedSpeakingTextContainer.paddingRight,
				padding
			)
			freeAndGuidedSpeakingTextContainer.setBackgroundResource(R.drawable.bg_radius_12_gradient)

			// Only free speaking turns on the answer component's progress display; the other two
			// branches turn it off.
			chatAnswerComponent.showProgress = true
			phraseUIContainer.visibility = GONE
			freeSpeakingHintButton.visibility = VISIBLE
			// In free speaking the container stays hidden after the reset above. It only appears
			// later, through displayFreeSpeakingHint or displayFreeSpeakingResult.
			freeAndGuidedSpeakingTextView.text = ""
			guidedSpeakingTargetTextView.text = ""
			guidedSpeakingTranslationView.text = ""
		} else if (nextPhrase.isGuidedSpeaking()) {
			val padding = UIHelper.dip2px(this, 8f)
			freeAndGuidedSpeakingTextContainer.setPadding(
				freeAndGuidedSpeakingTextContainer.paddingLeft,
				padding,
				freeAndGuidedSpeakingTextContainer.paddingRight,
				padding
			)
			freeAndGuidedSpeakingTextContainer.setBackgroundResource(R.color.transparent)
			freeAndGuidedSpeakingUIContainer.visibility = VISIBLE
			guidedSpeakingHintButton.visibility = VISIBLE

			chatAnswerComponent.showProgress = false
			phraseUIContainer.visibility = GONE
			bindUserInputTextView(freeAndGuidedSpeakingTextView, "")
			if (nextPhrase.translationsEnabled) {
				// With translations on, the translation is shown and the target text is bound too.
				// displayUserInputControlsView hides the target text again, so it appears only
				// while the hint button is held.
				bindUserInputTextView(guidedSpeakingTranslationView, nextPhrase.translation)
				bindUserInputTextView(guidedSpeakingTargetTextView, nextPhrase.text)
				guidedSpeakingHintButton.visibility = VISIBLE
			} else {
				// Without translations the target text is shown in the translation slot
				bindUserInputTextView(guidedSpeakingTranslationView, nextPhrase.text)
				bindUserInputTextView(guidedSpeakingTargetTextView, "")
				guidedSpeakingHintButton.visibility = GONE
			}
		} else {
			// The classic panel covers every content type that is not free or guided speaking. The
			// user's intonation player is hidden so the panel starts without a previous result.
			chatAnswerComponent.showProgress = false
			phraseUIContainer.visibility = VISIBLE
			userIntonationPlayer.visibility = GONE
			bindUserInputTextView(userTextView, nextPhrase.text)
			bindUserInputTextView(userTranslationView, nextPhrase.translation)
			// Only PRONUNCIATION phrases get a transcription. For other types it is hidden and
			// emptied, so the previous phrase's transcription does not linger.
			if (nextPhrase.contentType == ChatPhraseContentType.PRONUNCIATION) {
				bindUserPronunciationView(
					nextPhrase.transcription,
					nextPhrase.targetSymbols
				)
			} else {
				transcriptionView.visibility = GONE
				transcriptionView.setText("")
			}
			// A phrase without a translation hides the translate button, since holding it would
			// show an empty line.
			translateButton.visibility =
				if (nextPhrase.translation.isEmpty()) GONE else VISIBLE
			favoritesButton.visibility =
				if (nextPhrase.showFavorites) VISIBLE else GONE
			// INTONATION swaps the two native-audio buttons for the sample intonation player and
			// squares the top of the panel's background. Every other type restores the buttons and
			// hides the sample player.
			if (nextPhrase.contentType == ChatPhraseContentType.INTONATION) {
				phraseUIContainer.setBackgroundResource(R.drawable.bg_radius_12_gradient_top_square)
				playAudioButton.visibility = GONE
				playSlowAudioButton.visibility = GONE
				sampleIntonationPlayer.visibility = VISIBLE
				sampleIntonationPlayer.setData(
					nextPhrase.audioSource,
					nextPhrase.imageSource
				)
			} else {
				phraseUIContainer.setBackgroundResource(R.drawable.bg_radius_12_gradient)
				playAudioButton.visibility = VISIBLE
				playSlowAudioButton.visibility = VISIBLE
				sampleIntonationPlayer.visibility = GONE
			}
		}
		showUserInputHint(nextPhrase, activeGoal)
	}

	/**
	 * Picks the hint line under the input. Guided speaking is checked before content type.
	 * FREE_SPEAKING shows the active goal's formatted text, or a generic line when there is no
	 * goal. Any content type not listed hides the line and leaves it empty.
	 */
	private fun showUserInputHint(nextPhrase: NextPhraseItem, activeGoal: ChatGoalItem?) {
		val hintText: String
		val visibility: Int
		if (nextPhrase.isGuidedSpeaking()) {
			hintText = if (nextPhrase.translationsEnabled) {
				getString(R.string.chats_conversation_guided_speaking_hint)
			} else {
				getString(R.string.chats_conversation_hint_guided_speaking_remember)
			}
			visibility = VISIBLE
		} else {
			when (nextPhrase.contentType) {
				ChatPhraseContentType.SPEECH_RECOGNITION -> {
					hintText = getString(R.string.chats_conversation_hint_read_and_speak)
					visibility = VISIBLE
				}
				ChatPhraseContentType.PRONUNCIATION -> {
					// For PRONUNCIATION with target sounds, each symbol is wrapped in slashes and
					// joined with commas, so ["s", "z"] becomes "/s/, /z/" inside the hint. With
					// no targets the plain pronunciation hint is used.
					hintText = if (nextPhrase.targetSymbols.isEmpty()) {
						getString(R.string.chats_conversation_hint_pronunciation)
					} else {
						getString(
							R.string.chats_conversation_hint_pronunciation_with_sounds,
							nextPhrase.targetSymbols.joinToString(
								separator = ", ",
								transform = { "/$it/" })
						)
					}
					visibility = VISIBLE
				}
				ChatPhraseContentType.LINKING -> {
					hintText = getString(R.string.chats_conversation_hint_linking)
					visibility = VISIBLE
				}
				ChatPhraseContentType.INTONATION -> {
					hintText = getString(R.string.chats_conversation_hint_intonation)
					visibility = VISIBLE
				}
				ChatPhraseContentType.FREE_SPEAKING -> {
					hintText = activeGoal?.getFormattedText(this)
						?: getString(R.string.screen_chat_user_input_hint_free_speaking)
					visibility = VISIBLE
				}
				else -> {
					hintText = ""
					visibility = GONE
				}
			}
		}
		userInputHintContainer.visibility = visibility
		userInputHintTextView.text = hintText
	}

    /**
     * Rebinds text and forces a fresh auto-size pass. Auto-size is switched off first because
     * setTextSize has no effect while uniform auto-sizing is on. Uniform sizing is then restored
     * between 8 and 24 in steps of 1, with unit code 1 being TypedValue.COMPLEX_UNIT_DIP.
     * Requesting layout on the next frame makes the fit run again against the view's laid-out
     * size.
     */
    private fun bindUserInputTextView(textView: TextView, text: String) {
        textView.text = ""
        textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
        textView.setTextSize(UIHelper.dip2px(this, 24f).toFloat())
        textView.setAutoSizeTextTypeUniformWithConfiguration(8, 24, 1, 1)
        textView.text = text
        textView.visibility = View.VISIBLE
        textView.post {
            textView.requestLayout()
        }
    }

    /**
     * Applies the same auto-size reset to the transcription. On the next frame it also attaches a
     * TargetSymbolsLayoutListener for the given symbols before requesting layout, so the listener
     * is in place for the layout pass that follows.
     */
    private fun bindUserPronunciationView(text: String, targetSymbols: List<String>) {
        transcriptionView.text = ""
        transcriptionView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
        transcriptionView.setTextSize(UIHelper.dip2px(this, 24f).toFloat())
        transcriptionView.setAutoSizeTextTypeUniformWithConfiguration(8, 24, 1, 1)
        transcriptionView.text = text
        transcriptionView.visibility = View.VISIBLE
        transcriptionView.post {
            transcriptionView.addOnLayoutChangeListener(
                TargetSymbolsLayoutListener(this, targetSymbols)
            )
            transcriptionView.requestLayout()
        }
    }

    /**
     * Shows the input controls for a new answer. The answer component is reset, the translation
     * and guided target text are hidden, the typing indicator slides out and the controls slide
     * in. After 300 ms the microphone permission is checked and the outcome is handed to
     * InputVisibilityAction.
     */
    override fun displayUserInputControlsView() {
        chatAnswerComponent.resetInitialState()
        userTranslationView.visibility = View.GONE
        guidedSpeakingTargetTextView.visibility = View.GONE
        updateBottomPanelViewVisibility(partnerIsMessagingView, false, true)
        updateBottomPanelViewVisibility(userInputControlsView, true, true)
        bottomPanelView.postDelayed(
            {
                this@ChatPracticeActivity.checkPermission(
                    Manifest.permission.RECORD_AUDIO,
                    InputVisibilityAction(this@ChatPracticeActivity)
                )
            },
            300L
        )
    }

    override fun displayBottomPanelsHidden(withAnimation: Boolean) {
        // Before the panel has been laid out its height is 0, and in that case nothing is moved at
        // all.
        if (bottomPanelView.height <= 0) {
            return
        }
        updateBottomPanelViewVisibility(userInputControlsView, false, withAnimation)
        updateBottomPanelViewVisibility(continueView, false, withAnimation)
        updateBottomPanelViewVisibility(partnerIsMessagingView, false, withAnimation)
    }

    /**
     * Requests one permission through PermissionX and reports the outcome once. While the user can
     * still be asked, a denial brings up a rationale dialog. Once further prompts are blocked, a
     * dialog offers the app's settings instead. The callback gets true only when all requested
     * permissions end up granted.
     */
    private fun checkPermission(permission: String, result: (Boolean) -> Unit) {
        val builder: PermissionBuilder = PermissionX.init(this)
            .permissions(permission)
            .onExplainRequestReason { scope: ExplainScope, deniedList: MutableList<String> ->
                val explainReason = getString(R.string.screen_chats_enable_permissions)
                val understand = getString(R.string.common_ok)
                val cancel = getString(R.string.common_cancel)
                scope.showRequestReasonDialog(deniedList, explainReason, understand, cancel)
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: MutableList<String> ->
                val message = getString(R.string.screen_chats_enable_permissions_in_settings)
                val settingsText = getString(R.string.common_settings)
                val cancel = getString(R.string.common_cancel)
                scope.showForwardToSettingsDialog(deniedList, message, settingsText, cancel)
            }
        try {
            builder.request { allGranted: Boolean, _: MutableList<String>, _: MutableList<String> ->
                result(allGranted)
            }
        } catch (_: Exception) {
            // A failed request counts as denied
            result(false)
        }
    }

    override fun displayCurrentAnswerMode(mode: ChatUserAnswerMode) {
        chatAnswerComponent.setCurrentMode(mode)
    }

    override fun displayUserIsSpeaking(isSpeaking: Boolean) {
        chatAnswerComponent.onUserIsSpeaking(isSpeaking)
    }

    override fun displayUserSpeechAmplitude(amplitude: Int) {
        chatAnswerComponent.updateUserSpeechAmplitude(amplitude)
    }

    override fun displayRecordingFinished() {
        chatAnswerComponent.setRecordingFinished()
    }

    /**
     * A failed recognition returns the answer component to its start state and hides the replay
     * button. No recording is left to replay.
     */
    override fun displayRecognitionError() {
        chatAnswerComponent.resetInitialState()
        replayUserAudioButton.visibility = View.GONE
    }

    /**
     * Paints the words at the given indices of the phrase in the green warning colour, using the
     * setText extension.
     */
    override fun displayRecognitionPhrase(textSource: String, indices: List<WordIndex>) {
        userTextView.setText(
            textSource,
            indices,
            R.color.warnings_green
        )
    }

    override fun showUserVoiceAndCameraContainer() {
        userVoiceAndCameraContainer.visibility = View.VISIBLE
    }

    /**
     * Hiding the container also stops the result preview and the user's audio, and enables the
     * phrase buttons again. Nothing keeps playing once the container is gone.
     */
    override fun hideUserVoiceAndCameraContainer() {
        userVoiceAndCameraContainer.visibility = View.GONE
        userVoiceAndCameraResultPreview.visibility = View.GONE
        replayUserAudioButton.visibility = View.GONE
        userVoiceAndCameraResultPreview.stop()
        interactor.stopUserAudio()
        interactor.requestPhraseButtonsState(true)
    }

    /**
     * withName toggles only the partner-name line. The indicator panel itself is moved into view
     * without animation in both cases.
     */
    override fun displayPartnerIsTyping(withName: Boolean) {
        if (withName) {
            partnerIsMessagingTextView.visibility = View.VISIBLE
        } else {
            partnerIsMessagingTextView.visibility = View.GONE
        }
        updateBottomPanelViewVisibility(partnerIsMessagingView, true, false)
    }

    /**
     * The last state of a chat: start-over is hidden and continue becomes a close button that asks
     * for the reward screen. The typing indicator is removed at once and the continue view slides
     * in.
     */
    override fun displayFinishView() {
        startOverButton.visibility = View.GONE
        continueButton.setText(R.string.screen_practice_modal_exit_button_close)
        continueButton.setOnClickListener {
            interactor.requireRewardScreen()
        }
        updateBottomPanelViewVisibility(partnerIsMessagingView, false, false)
        updateBottomPanelViewVisibility(continueView, true, true)
    }

    /**
     * Marks the recording as ready to send. showAudioButton decides whether the replay button
     * appears, and it always starts with the not-playing icon.
     */
    override fun displayUserAudioPreview(filepath: String, showAudioButton: Boolean) {
        chatAnswerComponent.recordingIsReadyToSend()
        replayUserAudioButton.setImageResource(R.drawable.ic_record_voice_over_round_bg)
        replayUserAudioButton.visibility = if (showAudioButton) View.VISIBLE else View.GONE
    }

    /**
     * The icon shows a stop symbol while the user's recording plays and the voice symbol
     * otherwise.
     */
    override fun displayReplayUserAudioButtonState(isPlaying: Boolean) {
        replayUserAudioButton.setImageResource(
            if (isPlaying) R.drawable.ic_stop_round_bg
            else R.drawable.ic_record_voice_over_round_bg
        )
    }

    //region VIDEO METHODS

    override fun displayCameraView() {
        // Shows the viewfinder and starts recording. The first callback reports the camera ready
        // to the answer component. The second hands the recorded video path and cover image path
        // to the interactor.
        cameraPreviewContainer.visibility = VISIBLE
        cameraPreviewViewFinder.visibility = VISIBLE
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

    /**
     * Fills the round preview with the recorded cover image and video, shows it paused, and hides
     * the live viewfinder. When playback completes, it returns to its paused look and the phrase
     * buttons are enabled again.
     */
    override fun displayUserVideoPreview(videoPath: String, imagePath: String) {
        chatAnswerComponent.recordingIsReadyToSend()
        userVoiceAndCameraResultPreview.apply {
            setCoverImage(imagePath)
            setMediaItem(videoPath, RoundMediaPlayer.MediaType.VIDEO)
            showPauseOverlay()
            visibility = VISIBLE
        }
        cameraPreviewViewFinder.visibility = GONE
        userVoiceAndCameraResultPreview.setOnCompleteListener {
            userVoiceAndCameraResultPreview.showPauseOverlay()
            interactor.requestPhraseButtonsState(true)
        }
    }

    //endregion VIDEO METHODS

    //region CONTINUE CHAT METHODS

    override fun displayStartOverView() {
        // Mid-chat pause point: both start-over and continue are offered, and continue resumes the
        // chat through the interactor.
        startOverButton.visibility = VISIBLE
        continueButton.setText(R.string.common_continue)
        continueButton.setOnClickListener { interactor.requestContinueChat() }
        updateBottomPanelViewVisibility(continueView, true, true)
    }

    /**
     * Continuing hides the continue view and runs the full input reset of
     * displayUserInputControlsView, including its delayed microphone check.
     */
    override fun displayContinueChat() {
        updateBottomPanelViewVisibility(continueView, false, true)
        displayUserInputControlsView()
    }

    /**
     * Try-again reuses the continue button for startOverClicked and hides the separate start-over
     * button, so only one restart action shows.
     */
    override fun displayTryAgainView() {
        startOverButton.visibility = GONE
        continueButton.setText(R.string.common_try_again)
        continueButton.setOnClickListener { interactor.startOverClicked() }
        updateBottomPanelViewVisibility(continueView, true, true)
    }

    //endregion CONTINUE CHAT METHODS

    //region BOTTOM PANELS METHODS
    override fun displayReadingChatRewardScreen(
        quality: Int,
        chatId: Int,
        challengeId: Int?,
        showGuidedSpeakingButton: Boolean,
    ) {
        // Each reward screen is opened with its own launcher. Its result comes back to
        // processRewardActivityResult with the extras that launcher checks.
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

    /**
     * Plays the fire effect. The sound player is made once and reused. The GIF is stopped and
     * restarted from its first frame, so each call shows the whole animation. The fire becomes
     * visible on the next frame and is hidden when the sound completes.
     */
    override fun displayCongratulation() {
        if (congratulateSound == null) {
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
        fire.post {
            fire.visibility = VISIBLE
        }

        // The completion listener is set again on every call, replacing the previous one with an
        // identical hide action.
        congratulateSound!!.setOnCompletionListener {
            fire.visibility = GONE
        }
    }

    /**
     * slowMode selects the snail animation; otherwise the normal-speed one plays. Both loop until
     * displayNativeAudioAnimationStop.
     */
    override fun displayNativeAudioAnimationPlay(slowMode: Boolean) {
        if (slowMode) {
            playSlowAudioAnimation.playAnimation()
        } else {
            playAudioAnimation.playAnimation()
        }
    }

    /**
     * Both animations are paused and rewound to frame 0, whichever one was playing, so the caller
     * need not track the speed.
     */
    override fun displayNativeAudioAnimationStop() {
        playAudioAnimation.pauseAnimation()
        playAudioAnimation.progress = 0f

        playSlowAudioAnimation.pauseAnimation()
        playSlowAudioAnimation.progress = 0f
    }

    /**
     * Enabled buttons sit at half opacity and disabled ones at a quarter. This covers both audio
     * buttons, favorites and translate together.
     */
    override fun displayPhraseButtonsState(enabled: Boolean) {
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

    override fun displayFavoritesScreen(
        phraseId: Int,
        phraseText: String,
        translation: String,
        chatDifficulty: String,
        topicId: Int,
        speakerName: String
    ) {
        router.openFavoritesScreen(
            phraseId,
            phraseText,
            translation,
            chatDifficulty,
            topicId,
            speakerName
        )
    }

    /**
     * Loads the user's intonation recording and its image into the user player.
     * displayUserIntonationPlayer decides whether it is shown.
     */
    override fun displayIntonationResult(audioSource: String, imageSource: String) {
        userIntonationPlayer.setData(audioSource, imageSource)
    }

    /**
     * The user's intonation player takes the phrase panel's place while visible. Hiding it also
     * clears its data and brings the panel back.
     */
    override fun displayUserIntonationPlayer(visible: Boolean) {
        if (visible) {
            userIntonationPlayer.visibility = View.VISIBLE
            phraseUIContainer.visibility = View.GONE
        } else {
            userIntonationPlayer.clear()
            userIntonationPlayer.visibility = View.GONE

            phraseUIContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Clears both intonation players at once. The two players keep their current visibility.
     */
    override fun displayEmptyIntonationPlayers() {
        userIntonationPlayer.clear()
        sampleIntonationPlayer.clear()
    }

    /**
     * Free-speaking result. Grammar counts as correct when both index lists are empty. Nativeness
     * is handled first, then grammar, so with grammar mistakes the grammar balloon is the one left
     * open.
     */
    override fun displayFreeSpeakingResult(
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>,
        nativeness: GrammarResult.Nativeness?
    ) {
        freeAndGuidedSpeakingUIContainer.visibility = View.VISIBLE
        displayNativenessResult(improvedIndices.isEmpty() && mistakeIndices.isEmpty(), nativeness)
        displayGrammarResult(recognizedText, correctedText, improvedIndices, mistakeIndices)
    }

    /**
     * Guided result. The container gets the padded gradient look, and the hint button and
     * translation hide. Then the meaning and grammar chips are filled. With wrong grammar the
     * grammar hint opens; with correct grammar but wrong meaning the meaning hint opens; when both
     * are correct neither opens.
     */
    override fun displayGuidedSpeakingResult(
        targetText: String,
        correctMeaning: Boolean,
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>
    ) {
        val padding = UIHelper.dip2px(this, 24f)
        freeAndGuidedSpeakingTextContainer.setPadding(
            freeAndGuidedSpeakingTextContainer.getPaddingLeft(),
            padding,
            freeAndGuidedSpeakingTextContainer.getPaddingRight(),
            padding
        )
        freeAndGuidedSpeakingTextContainer.setBackgroundResource(R.drawable.bg_radius_12_gradient)

        freeAndGuidedSpeakingUIContainer.visibility = View.VISIBLE

        guidedSpeakingHintButton.visibility = View.GONE
        guidedSpeakingTranslationView.visibility = View.GONE

        displayMeaningResult(
            improvedIndices.isEmpty() && mistakeIndices.isEmpty(),
            correctMeaning,
            targetText
        )
        displayGrammarResult(recognizedText, correctedText, improvedIndices, mistakeIndices)
    }

    /**
     * With no marks: transparent chip with a tick, plain recognized text and no tap action.
     * Otherwise: bordered chip with a cross, mistakes painted red in the recognized text, and the
     * corrected version shown in the grammar balloon at once and again on each tap.
     */
    private fun displayGrammarResult(
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>
    ) {
        grammarResultButton.visibility = View.VISIBLE

        if (improvedIndices.isEmpty() && mistakeIndices.isEmpty()) {
            grammarResultButton.setBackgroundResource(R.color.transparent)
            grammarResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_green_tick_in_circle,
                0,
                0,
                0
            )
            freeAndGuidedSpeakingTextView.text = recognizedText
            grammarResultButton.setOnClickListener(null)
        } else {
            grammarResultButton.setBackgroundResource(R.drawable.bg_dim_gradient_border_12)
            grammarResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_red_cross_in_circle,
                0,
                0,
                0
            )

            freeAndGuidedSpeakingTextView.setText(
                recognizedText,
                mistakeIndices,
                R.color.warnings_red
            )

            grammarResultButton.setOnClickListener {
                grammarResultButton.performHapticFeedback()
                showGrammarResultHint(correctedText, improvedIndices)
            }
            showGrammarResultHint(correctedText, improvedIndices)
        }
    }

    private fun displayNativenessResult(
        correctGrammar: Boolean,
        nativeness: GrammarResult.Nativeness?
    ) {
        // Without a nativeness verdict, the chip and level line are left exactly as they were.
        if (nativeness == null) {
            return
        }

        nativenessResultButton.visibility = View.VISIBLE

        if (nativeness.isCorrect()) {
            nativenessResultButton.setBackgroundResource(R.color.transparent)
            nativenessResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_green_tick_in_circle,
                0,
                0,
                0
            )
            nativenessResultButton.setOnClickListener(null)
        } else {
            nativenessResultButton.setBackgroundResource(R.drawable.bg_dim_gradient_border_12)
            nativenessResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_red_cross_in_circle,
                0,
                0,
                0
            )

            nativenessResultButton.setOnClickListener {
                nativenessResultButton.performHapticFeedback()
                showNativenessResultHint(nativeness.nativePhrase)
            }

            // A wrong nativeness opens its balloon automatically only when grammar is correct.
            // Otherwise the grammar balloon, opened afterwards, is the one shown.
            if (correctGrammar) {
                showNativenessResultHint(nativeness.nativePhrase)
            }
        }

        // Colours the level and makes it bold inside the formatted line. The span covers the first
        // place the level text occurs: if the line were "Level B2" with level "B2", it would run
        // from 6 to 8.
        if (nativeness.level.isNotEmpty()) {
            val text = getString(R.string.screen_chats_free_speaking_phrase_level, nativeness.level)

            val spannable = SpannableString(text)
            val startSpanIndex = spannable.indexOf(nativeness.level)
            val endSpanIndex = startSpanIndex + nativeness.level.length
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.interface_int01
                    )
                ),
                startSpanIndex,
                endSpanIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                startSpanIndex,
                endSpanIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            phraseLevelTextView.setText(
                spannable,
                TextView.BufferType.SPANNABLE
            )
            phraseLevelTextView.visibility = View.VISIBLE
        }
    }

    /**
     * The meaning chip mirrors the grammar chip's tick or cross. correctGrammar only decides
     * whether a wrong meaning opens its hint at once.
     */
    private fun displayMeaningResult(correctGrammar: Boolean, correctMeaning: Boolean, targetText: String) {
        meaningResultButton.visibility = View.VISIBLE
        if (correctMeaning) {
            meaningResultButton.setBackgroundResource(R.color.transparent)
            meaningResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_green_tick_in_circle, 0, 0, 0
            )
            meaningResultButton.setOnClickListener(null)
        } else {
            meaningResultButton.setBackgroundResource(R.drawable.bg_dim_gradient_border_12)
            meaningResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_red_cross_in_circle, 0, 0, 0
            )
            meaningResultButton.setOnClickListener {
                meaningResultButton.performHapticFeedback()
                showMeaningResultHint(targetText)
            }
            if (correctGrammar)
                showMeaningResultHint(targetText)
        }
    }

    /**
     * The grammar balloon shows the corrected text with improved words in green and a button for
     * the grammar screen, but no play button.
     */
    private fun showGrammarResultHint(correctedTranscription: String, correctedWords: List<WordIndex>) {
        val balloon = resultGrammarBalloon
        showResultHint(balloon, grammarResultButton, R.string.chats_conversation_guided_speaking_corrected_version, correctedTranscription,
                correctedWords, playButtonVisible = false, grammarButtonVisible = true)
    }

    /**
     * The meaning balloon shows the target text with no highlights and no extra buttons.
     */
    private fun showMeaningResultHint(targetText: String) {
        val balloon = resultMeaningBalloon
        showResultHint(balloon, meaningResultButton, R.string.chats_conversation_guided_speaking_meaning_hint,
                targetText, emptyList(), playButtonVisible = false, grammarButtonVisible = false)
    }

    /**
     * The nativeness balloon shows the native phrase with a play button that reads it aloud
     * through the hints engine.
     */
    private fun showNativenessResultHint(targetText: String) {
        val balloon = resultNativenessBalloon
        showResultHint(balloon, nativenessResultButton, R.string.chats_conversation_free_speaking_hint_nativeness_header,
                targetText, emptyList(), playButtonVisible = true, grammarButtonVisible = false)
    }

    /**
     * @param onDismiss callback executed when the balloon is dismissed
     */
    private fun showResultHint(
        popupBalloon: Balloon,
        anchor: View,
        @StringRes titleResId: Int,
        content: String,
        replacements: List<WordIndex>,
        playButtonVisible: Boolean,
        grammarButtonVisible: Boolean,
        onDismiss: () -> Unit = {}
    ) {
        // Keeps at most one of the three balloons open: any other balloon that is showing is
        // dismissed before this one appears.
        listOf(resultNativenessBalloon, resultGrammarBalloon, resultMeaningBalloon)
            .filter { it != popupBalloon && it.isShowing }
            .forEach { it.dismiss() }

        // The anchor chip gets the bright border while its balloon is up. On dismiss it returns to
        // the dim border and onDismiss runs.
        anchor.setBackgroundResource(R.drawable.bg_bright_gradient_border_12)

        popupBalloon.showAlignTop(anchor)
        popupBalloon.setOnBalloonDismissListener {
            anchor.setBackgroundResource(R.drawable.bg_dim_gradient_border_12)
            onDismiss()
        }

        // The balloons are reused, so every field below is set on each call, even to an empty or
        // hidden state. This overwrites whatever the previous showing left behind.
        val hintTitle = popupBalloon.getContentView().findViewById<TextView>(R.id.hintTitle)
        hintTitle.setText(titleResId)

        val hintText = popupBalloon.getContentView().findViewById<TextView>(R.id.hintText)
        // content is painted with the replacements in green; an empty list leaves it plain.
        hintText.setText(content, replacements, R.color.warnings_green)

        val playButton = popupBalloon.getContentView().findViewById<LottieAnimationView>(R.id.playButton)
        val grammarCorrectionButton = popupBalloon.getContentView().findViewById<View>(R.id.grammarButton)

        // The grammar button's listener is set or cleared each time, so a reused balloon never
        // keeps an action from an earlier showing.
        if (grammarButtonVisible) {
            grammarCorrectionButton.visibility = View.VISIBLE
            grammarCorrectionButton.setOnClickListener {
                grammarCorrectionButton.performHapticFeedback()
                interactor.onUserAnswerGrammarClicked()
            }
        } else {
            grammarCorrectionButton.setOnClickListener(null)
            grammarCorrectionButton.visibility = View.GONE
        }

        // Reset state
        hintsTextToSpeech?.stop()
        // Hint speech from an earlier balloon is stopped just above, and the play animation is
        // cancelled, before the new state is set up.
        playButton.cancelAnimation()
        if (playButtonVisible) {
            playButton.setAnimation("playback_static.json")
            playButton.repeatMode = LottieDrawable.RESTART
            playButton.repeatCount = LottieDrawable.INFINITE
            playButton.visibility = View.VISIBLE

            // The play-button variant reserves dip2px(64) on both sides of the title. The other
            // branch sets these margins back to 0.
            val offset = UIHelper.dip2px(this, 64f)
            hintTitle.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginStart = offset
                marginEnd = offset
            }

            // Speech ending plays frames 0 to 50 of the animation; speech starting plays frames 51
            // to 119.
            val onStop = {
                playButton.setMinAndMaxFrame(0, 50)
                playButton.playAnimation()
            }

            val onStart = {
                playButton.setMinAndMaxFrame(51, 119)
                playButton.playAnimation()
            }

            // Tapping toggles: it stops speech in progress, or else speaks content with
            // QUEUE_FLUSH, which drops anything queued. Each utterance gets a fresh random id.
            playButton.setOnClickListener {
                if (hintsTextToSpeech?.isSpeaking == true) {
                    hintsTextToSpeech?.stop()
                } else {
                    hintsTextToSpeech?.speak(content, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
                }
            }
            // The listener lives on the shared hints engine, so only the latest balloon with a
            // play button follows speech progress. Its callbacks do not arrive on the main thread,
            // hence runOnUiThread; an error ends the animation the same way completion does.
            hintsTextToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) = runOnUiThread(onStart)
                override fun onDone(utteranceId: String?) = runOnUiThread(onStop)
                override fun onError(utteranceId: String?) = runOnUiThread(onStop)
            })
        } else {
            // INVISIBLE rather than GONE keeps the play button's space in the balloon layout.
            playButton.visibility = View.INVISIBLE
            // Reset hintTitle view margins
            hintTitle.updateLayoutParams<ViewGroup.MarginLayoutParams> { marginStart = 0; marginEnd = 0 }
        }
    }

    override fun displayGrammarSuggestions(recognizedText: String, correctedText: String, mistakeIndices: List<WordIndex>, improvedIndices: List<WordIndex>) {
        router.openGrammarSuggestions(recognizedText, correctedText, mistakeIndices, improvedIndices)
    }

    override fun displayGoalsDetailsModal(goals: List<ChatGoalItem>) {
        router.openGoalsDetailsModal(goals)
    }

    /**
     * Clears a free-speaking result. It closes the grammar and nativeness balloons, stops hint
     * speech, hides the container, chips and level line, and shows the hint button again with an
     * emptied text view.
     */
    override fun displayEmptyFreeSpeakingResult() {
        if (resultGrammarBalloon.isShowing)
            resultGrammarBalloon.dismiss()
        if (resultNativenessBalloon.isShowing)
            resultNativenessBalloon.dismiss()

        hintsTextToSpeech?.stop()

        freeSpeakingHintButton.visibility = View.VISIBLE
        freeAndGuidedSpeakingUIContainer.visibility = View.GONE

        grammarResultButton.visibility = View.GONE
        nativenessResultButton.visibility = View.GONE
        phraseLevelTextView.visibility = View.GONE

        bindUserInputTextView(freeAndGuidedSpeakingTextView, "")
    }

    /**
     * Returns a guided result to the prompt. The meaning and grammar balloons close, the chips
     * hide and the translation comes back into view. Without translations the hint button goes and
     * the hint line changes to the remember text. The container regains the transparent look used
     * in bindUserInputControlsView.
     */
    override fun displayEmptyGuidedSpeakingResult(translationsEnabled: Boolean) {
        if (resultMeaningBalloon.isShowing)
            resultMeaningBalloon.dismiss()
        if (resultGrammarBalloon.isShowing)
            resultGrammarBalloon.dismiss()

        if (translationsEnabled)
            guidedSpeakingHintButton.visibility = View.VISIBLE
        else {
            guidedSpeakingHintButton.visibility = View.GONE
            userInputHintTextView.text = getString(R.string.chats_conversation_hint_guided_speaking_remember)
        }

        grammarResultButton.visibility = View.GONE
        meaningResultButton.visibility = View.GONE
        guidedSpeakingTranslationView.visibility = View.VISIBLE

        freeAndGuidedSpeakingUIContainer.visibility = View.VISIBLE
        bindUserInputTextView(freeAndGuidedSpeakingTextView, "")

        val paddingVertical = UIHelper.dip2px(this, 8f)
        freeAndGuidedSpeakingTextContainer.setPadding(
            freeAndGuidedSpeakingTextContainer.paddingLeft, paddingVertical,
            freeAndGuidedSpeakingTextContainer.paddingRight, paddingVertical
        )
        freeAndGuidedSpeakingTextContainer.setBackgroundResource(R.color.transparent)
    }

    /*
        CHAT ACTIVITY INPUT
     */

    override fun updateGuidedSpeakingHintsAndButtons(translationsEnabled: Boolean) {
        // The hint button is always hidden here. Without translations, the hint line switches to
        // the say text and the whole container hides too.
        guidedSpeakingHintButton.visibility = View.GONE
        if (!translationsEnabled) {
            userInputHintTextView.text = getString(R.string.chats_conversation_hint_guided_speaking_say)
            freeAndGuidedSpeakingUIContainer.visibility = View.GONE
        }
    }

    override fun hideFreeSpeakingHintButton() {
        freeSpeakingHintButton.visibility = View.GONE
    }

    /**
     * Animates from 0 to 100 linearly over duration milliseconds into the answer component's arc.
     * With duration 30000, the arc reads 50 after 15 seconds.
     */
    override fun displayRecordingProgressStart(duration: Long) {
        recordingProgressAnimator = ValueAnimator.ofFloat(0f, 100f)
        recordingProgressAnimator?.also { animator ->
            animator.interpolator = LinearInterpolator()
            animator.duration = duration
            animator.addUpdateListener { progress ->
                val currentValue = progress.animatedValue as Float
                chatAnswerComponent.updateArcProgress(currentValue)
            }
            animator.start()
        }
    }

    /**
     * Cancelling stops further arc updates without jumping to 100, so the arc keeps its last
     * value.
     */
    override fun displayRecordingProgressStop() {
        recordingProgressAnimator?.cancel()
        recordingProgressAnimator = null
    }

    override fun displayTextLengthLimitWarning() {
        InnerNotificationBanner.show(
            this,
            InnerNotificationBanner.NotificationType.WARNING,
            5000L,
            getString(R.string.screen_chats_free_speaking_text_length_limit_title),
            getString(R.string.screen_chats_free_speaking_text_length_limit_message)
        )
    }

    /**
     * Shows hintText in the container. Hiding empties the text view through bindUserInputTextView,
     * so the next text gets a fresh auto-size.
     */
    override fun displayFreeSpeakingHint(visible: Boolean, hintText: String) {
        if (visible) {
            freeAndGuidedSpeakingUIContainer.visibility = View.VISIBLE
            freeAndGuidedSpeakingTextView.text = hintText
        } else {
            freeAndGuidedSpeakingUIContainer.visibility = View.GONE
            bindUserInputTextView(freeAndGuidedSpeakingTextView, "")
        }
    }

    /**
     * The downloading animation loops without end. displayFreeSpeakingHintDownloaded cancels it
     * and plays the downloaded animation once.
     */
    override fun displayFreeSpeakingHintDownloading() {
        freeSpeakingHintAnimation.setAnimation("hint_downloading.json")
        freeSpeakingHintAnimation.repeatMode = LottieDrawable.RESTART
        freeSpeakingHintAnimation.repeatCount = LottieDrawable.INFINITE
        freeSpeakingHintAnimation.playAnimation()
    }

    override fun displayFreeSpeakingHintDownloaded() {
        freeSpeakingHintAnimation.cancelAnimation()
        freeSpeakingHintAnimation.setAnimation("hint_downloaded_animation.json")
        freeSpeakingHintAnimation.setRepeatCount(0)
        freeSpeakingHintAnimation.playAnimation()
    }

    /**
     * Loads a static file chosen by whether the hint is cached. No animation is started, and
     * repeat is reset to 0.
     */
    override fun displayFreeSpeakingHintButtonInitialState(isHintCached: Boolean) {
        freeSpeakingHintAnimation.cancelAnimation()
        freeSpeakingHintAnimation.repeatCount = 0
        if (isHintCached) {
            freeSpeakingHintAnimation.setAnimation("hint_downloaded_static.json")
        } else {
            freeSpeakingHintAnimation.setAnimation("hint_initial_static.json")
        }
    }

    /**
     * Only a bound holder of type TranslatableChatItemViewHolder at that position is told;
     * off-screen items and other holder types are skipped.
     */
    override fun displayFreeSpeakingTranslationReady(itemIndex: Int) {
        val viewHolder = chatRecyclerView.findViewHolderForAdapterPosition(itemIndex)
            as? ChatMessageAdapter.TranslatableChatItemViewHolder
        viewHolder?.onTranslationReady()
    }

    override fun displayFreeSpeakingStartScreen(title: String, goals: List<ChatGoalItem>, chatDuration: Int) {
        freeSpeakingStartScreen.visibility = View.VISIBLE
        freeSpeakingStartScreen.setData(title, goals, chatDuration)
    }

    override fun hideFreeSpeakingStartScreen() {
        freeSpeakingStartScreen.visibility = View.GONE
    }

    override fun displayShowAudioOnlyButton(showAudioOnly: Boolean) {
        if (showAudioOnly) {
            showAudioOnlyButton.setImageResource(R.drawable.button_chat_show_text)
        } else {
            showAudioOnlyButton.setImageResource(R.drawable.button_chat_show_wave)
        }
    }

    /**
     * Walks all adapter positions, but findViewHolderForAdapterPosition returns only holders
     * currently laid out. So only those, and only if they are ShowAudioOnlyChatItemViewHolder,
     * refresh here.
     */
    override fun displayItemsShowAudioOnlyState() {
        for (positionToUpdate in 0 until chatMessageAdapter.itemCount) {
            val viewHolder = chatRecyclerView.findViewHolderForAdapterPosition(positionToUpdate)
                    as? ChatMessageAdapter.ShowAudioOnlyChatItemViewHolder

            viewHolder?.updateShowAudioOnlyState()
        }
    }

    /**
     * The two tooltips run in order inside a lifecycle-bound coroutine. The answer-button tooltip
     * appears only after the hint-button tooltip's await returns, and the coroutine is cancelled
     * when the activity is destroyed.
     */
    override fun displayFreeSpeakingTooltips() {
        lifecycleScope.launch {
            ModalTextTooltip(
                context = this@ChatPracticeActivity,
                lifecycleOwner = this@ChatPracticeActivity,
                anchor = freeSpeakingHintButton,
                align = BalloonAlign.TOP,
                anchorHighlightShape = ModalTextTooltip.HighlightShape.OVAL,
                width = ViewGroup.LayoutParams.WRAP_CONTENT,
                anchorActionType = ModalTextTooltip.AnchorActionType.TOUCH,
                textResId = R.string.chats_conversation_free_speaking_hint_hint
            ).await()
            ModalTextTooltip(
                context = this@ChatPracticeActivity,
                lifecycleOwner = this@ChatPracticeActivity,
                anchor = chatAnswerComponent.actionButton,
                align = BalloonAlign.TOP,
                anchorHighlightShape = ModalTextTooltip.HighlightShape.OVAL,
                width = ViewGroup.LayoutParams.WRAP_CONTENT,
                anchorActionType = ModalTextTooltip.AnchorActionType.CLICK,
                textResId = R.string.chats_conversation_free_speaking_hint_answer
            ).await()
        }
    }

    /**
     * Showing resets the tooltip to half a screen width aside, then slides it to 0 over 200 ms.
     * Hiding slides it back out and only then makes it INVISIBLE, which keeps its layout space.
     */
    override fun displayTryAgainTooltip(visible: Boolean) {
        if (visible) {
            tryAgainTooltip.translationX =
                (screenSize.width / 2F) * resources.getLayoutDirectionSign()
            tryAgainTooltip.visibility = View.VISIBLE
            tryAgainTooltip.animate()
                .translationX(0F)
                .setDuration(200L)
                .withLayer()
                .start()
        } else {
            tryAgainTooltip.animate()
                .translationX((screenSize.width / 2F) * resources.getLayoutDirectionSign())
                .setDuration(200L)
                .withLayer()
                .withEndAction {
                    tryAgainTooltip.visibility = View.INVISIBLE
                }
                .start()
        }
    }

    /**
     * The parameter shadows the bottomPanelView field. The transition is therefore started on the
     * field's parent through this@ChatPracticeActivity, while the constraints change on the panel
     * passed in. Hidden pins the panel's top to the parent's bottom, placing it just below view.
     * With animate, ChangeBounds slides it between the two positions.
     */
    private fun updateBottomPanelViewVisibility(
        bottomPanelView: View,
        visible: Boolean,
        animate: Boolean,
    ) {
        if (animate) {
            TransitionManager.beginDelayedTransition(
                this@ChatPracticeActivity.bottomPanelView.parent as ViewGroup,
                ChangeBounds()
            )
        }
        if (visible) {
            (bottomPanelView.layoutParams as ConstraintLayout.LayoutParams).apply {
                // When visible, the panel's bottom is pinned to the parent's bottom, so it sits
                // inside the screen.
                topToBottom = ConstraintLayout.LayoutParams.UNSET
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                bottomPanelView.layoutParams = this
            }
        } else {
            (bottomPanelView.layoutParams as ConstraintLayout.LayoutParams).apply {
                // Swaps the constraints: top to the parent's bottom and bottom unset, so the
                // panel's full height sits outside the parent.
                topToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                bottomPanelView.layoutParams = this
            }
        }
    }

    /**
     * Converting to String drops spans such as green word marks and keeps only the plain
     * characters.
     */
    override fun displayCleanText() {
        userTextView.text = userTextView.text.toString()
    }

    /**
     * Removes result formatting from the transcription, then applies the target symbols again so
     * they stay marked.
     */
    override fun displayCleanTranscription(targetSymbols: List<String>) {
        transcriptionView.clearFormatting()
        transcriptionView.setTargetSymbols(targetSymbols)
    }

    override fun close() {
        router.close()
    }

    /**
     * Releases resources in order: camera recording is stopped, the interactor is told, both
     * speech engines are stopped, shut down and dropped, and the sound player is released. Nulling
     * the fields lets later null-checked calls do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraService?.stopRecording()
        interactor.onDestroy()

        chatPartnerTextToSpeech?.stop()
        chatPartnerTextToSpeech?.shutdown()
        chatPartnerTextToSpeech = null
        hintsTextToSpeech?.stop()
        hintsTextToSpeech?.shutdown()
        hintsTextToSpeech = null
        congratulateSound?.release()
        congratulateSound = null
    }

    /**
     * -1 is passed as the index to exclude, meaning no position is spared.
     */
    override fun displayStopPlayingAllRecordings() {
        displayStopPlayingAllRecordingsExcluding(excludingIndex = -1)
    }

    /**
     * Opens the issue report for this chat and its difficulty through the router.
     */
    override fun displayIssueReportModal(chatId: Int, chatDifficulty: String) {
        router.openIssueReportModal(chatId = chatId, chatDifficulty = chatDifficulty)
    }

    override fun displayTranscriptionResult(result: ProcessedPronunciationResult) {
        transcriptionView.setPronunciationResult(result)
    }

    override fun displayLinkingResult(result: Boolean) {
        userTextView.setLinkingResult(result)
    }

    /**
     * The flag is stored on the adapter and also applied to each currently laid-out holder that
     * supports an enabled state.
     */
    override fun displayMessagesEnabledState(enabled: Boolean) {
        chatMessageAdapter.isEnabled = enabled
        for (index in 0 until chatMessageAdapter.itemCount) {
            (chatRecyclerView.findViewHolderForAdapterPosition(index)
                    as? ChatMessageAdapter.EnabledStateChatItemViewHolder)?.setEnabledState(enabled = enabled)
        }
    }

    override fun displayWatchVideo(watchVideoId: Int, showFavorites: Boolean) {
        router.openWatchVideo(watchVideoId = watchVideoId, showFavorites = showFavorites)
    }

    override fun displayCurrentPlaybackSpeed(speed: ChatMessagePlaybackSpeed) {
        chatMessageAdapter.currentPlaybackSpeed = speed
    }

    /**
     * Each laid-out holder that can stop playing receives the excluded index and decides for
     * itself whether it matches; off-screen items are not reached.
     */
    override fun displayStopPlayingAllRecordingsExcluding(excludingIndex: Int) {
        for (index in 0 until chatMessageAdapter.itemCount) {
            (chatRecyclerView.findViewHolderForAdapterPosition(index)
                    as? ChatMessageAdapter.StopPlayingChatItemViewHolder)
                ?.stopPlaying(excludingIndex = excludingIndex)
        }
    }

    /**
     * Stops both intonation players, sample and user, together.
     */
    override fun displayStopIntonationAudio() {
        sampleIntonationPlayer.stopAudio()
        userIntonationPlayer.stopAudio()
    }
}
