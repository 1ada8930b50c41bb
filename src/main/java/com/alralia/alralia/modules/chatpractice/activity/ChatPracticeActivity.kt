package com.alralia.alralia.modules.chatpractice.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alralia.alralia.R
import com.alralia.alralia.components.DashedCircularProgressView
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.PronunciationTranscriptionView
import com.alralia.alralia.modules.chatpractice.ChatPracticeConfigurator
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.components.ChatAnswerComponent
import com.alralia.alralia.modules.chatpractice.components.FreeSpeakingStartScreen
import com.alralia.alralia.modules.chatpractice.components.GoalsAchievedNotificationView
import com.alralia.alralia.modules.chatpractice.components.IntonationPlayer
import com.alralia.alralia.modules.chatpractice.components.ResultHintBalloon
import com.alralia.alralia.modules.chatpractice.components.RoundMediaPlayer
import com.alralia.alralia.modules.chatpractice.interactor.ChatPracticeInteractorInput
import com.alralia.alralia.modules.chatpractice.router.ChatPracticeRouterInput
import com.alralia.alralia.modules.chatpractice.services.CameraService
import com.skydoves.balloon.Balloon

class ChatPracticeActivity : LocalizedActivity(), ChatPracticeActivityInput {
    companion object {
        /**
         * Intent extra keys the caller uses to pass the practice setup to this activity.
         */
        const val CHALLENGE_ID_EXTRA: String = "CHALLENGE_ID_EXTRA"
        const val CHAT_ID_EXTRA: String = "CHAT_ID_EXTRA"
        const val CHAT_DIFFICULTY_EXTRA: String = "CHAT_DIFFICULTY_EXTRA"
        const val IS_FREE_SPEAKING_EXTRA: String = "IS_FREE_SPEAKING_EXTRA"
        const val ACTIVITY_SOURCE_EXTRA: String = "ACTIVITY_SOURCE_EXTRA"
    }

    private lateinit var router: ChatPracticeRouterInput
    internal lateinit var interactor: ChatPracticeInteractorInput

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
    private lateinit var cameraService: CameraService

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
     * Each balloon is its own instance. lazy builds it on first use rather than while the activity
     * is being constructed.
     */
    private val resultMeaningBalloon: Balloon by lazy { ResultHintBalloon.create(this, this) }
    private val resultGrammarBalloon: Balloon by lazy { ResultHintBalloon.create(this, this) }
    private val resultNativenessBalloon: Balloon by lazy { ResultHintBalloon.create(this, this) }

    private lateinit var chatPartnerTextToSpeech: TextToSpeech
    private lateinit var hintsTextToSpeech: TextToSpeech

    private lateinit var tryAgainTooltip: View

    private lateinit var userVoiceAndCameraResultPreview: RoundMediaPlayer

    private lateinit var userIntonationPlayer: IntonationPlayer
    private lateinit var sampleIntonationPlayer: IntonationPlayer

    private lateinit var fire: ImageView

    private lateinit var congratulateSound: MediaPlayer

    private lateinit var freeSpeakingStartScreen: FreeSpeakingStartScreen

    /**
     * registerForActivityResult must run before the activity reaches STARTED. Registering in
     * property initializers meets that. Only this launcher passes the guided-speaking key.
     */
    private val readingChatRewardResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        processRewardActivityResult(it, "TRY_AGAIN_EXTRA", "TRY_GUIDED_EXTRA")
    }

    /**
     * Free and guided speaking rewards offer only try again. Any other OK result closes the
     * practice.
     */
    private val freeSpeakingRewardResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        processRewardActivityResult(it, "TRY_AGAIN_EXTRA")
    }
    private val guidedSpeakingRewardResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        processRewardActivityResult(it, "TRY_AGAIN_EXTRA")
    }

    private lateinit var goalsAchievedNotificationView: GoalsAchievedNotificationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_practice)
        // Keeps the display from sleeping while this window is visible. The flag goes away with
        // the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The configurator is expected to call configure() with the interactor and router. The
        // interactor is lateinit, so reading it before that throws
        // UninitializedPropertyAccessException.
        ChatPracticeConfigurator.configure(this)

        // This runs after setContentView so the layout exists when the views are looked up.
        configureView()

        // This comes last so the interactor can drive views that are already bound.
        interactor.initialize()
    }

    /**
     * This is the only place where interactor and router are assigned. It must run before any
     * interactor call.
     */
    fun configure(interactor: ChatPracticeInteractorInput, router: ChatPracticeRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Turns the reward screen's result into the next step. Anything other than RESULT_OK with an
     * Intent attached closes the practice, so backing out of the reward screen also closes it.
     */
    private fun processRewardActivityResult(result: ActivityResult, tryAgainExtra: String, tryGuidedExtra: String = "") {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val tryAgain = result.data!!.getBooleanExtra(tryAgainExtra, false)
            // An empty key means the caller offers no guided option, so tryGuided stays false and
            // that extra is never read.
            val tryGuided = if (tryGuidedExtra.isNotEmpty()) result.data!!.getBooleanExtra(tryGuidedExtra, false) else false
            // Try again wins over try guided. For example, RESULT_OK with both extras true calls
            // startOverFromReward, and RESULT_OK with neither true calls close.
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
}
