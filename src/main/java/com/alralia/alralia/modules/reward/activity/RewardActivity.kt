/*
 * Shows the reward screen after an episode: a quality progress bar with a result video, then pages
 * for smoothness and intonation and for the pronunciation score. onCreate binds the views before
 * RewardConfigurator supplies the interactor and router, so any display call made from
 * requestInitialData already finds them bound. Clicks go to interactor request methods, the
 * interactor answers through the RewardActivityInput display and animate methods, and navigation
 * goes through the router. The three progress sound players live from configureView until
 * onDestroy, while exampleMediaPlayer exists only while one example clip is playing.
 */
package com.alralia.alralia.modules.reward.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.res.Resources
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.VideoView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.alralia.alralia.R
import com.alralia.alralia.components.DiscreteArcProgress
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.OscarProgressComponent
import com.alralia.alralia.components.OscarReflectionProgressComponent
import com.alralia.alralia.components.RewardProgress
import com.alralia.alralia.components.StaticViewPager
import com.alralia.alralia.modules.reward.RewardConfigurator
import com.alralia.alralia.modules.reward.interactor.RewardInteractorInput
import com.alralia.alralia.modules.reward.model.SmoothnessIntonationAudio
import com.alralia.alralia.modules.reward.router.RewardRouterInput
import java.io.IOException
import kotlin.math.abs
import kotlin.math.max

class RewardActivity() : LocalizedActivity(), RewardActivityInput {

    /**
     * Each position is a page index in viewPager. The shown code sets only SMOOTHNESS_INTONATION
     * and PRONUNCIATION_SCORE; CORRECT_WORDS is never assigned here.
     */
    enum class RewardScreen(val position: Int) {
        CORRECT_WORDS(0),
        SMOOTHNESS_INTONATION(1),
        PRONUNCIATION_SCORE(2)
    }

    /**
     * Intent extra keys for this module. Only PRONUNCIATION_SCORE_EXTRA is read in this class,
     * from the pronunciation screen's result.
     */
    companion object {

        const val TAG = "RewardActivity"
        const val COURSE_TITLE_EXTRA = "COURSE_TITLE_EXTRA"
        const val EPISODE_NAME_EXTRA = "EPISODE_NAME_EXTRA"
        const val EPISODE_ID_EXTRA = "EPISODE_ID_EXTRA"
        const val QUALITY_EXTRA = "QUALITY_EXTRA"
        const val PRONUNCIATION_SCORE_EXTRA = "PRONUNCIATION_SCORE_EXTRA"
        const val INTONATION_EXTRA = "INTONATION_EXTRA"
        const val SMOOTHNESS_EXTRA = "SMOOTHNESS_EXTRA"
        const val IS_OSCAR_MODE_EXTRA = "IS_OSCAR_MODE_EXTRA"
        const val IMPROVE_EPISODES_PRONUNCIATION_EXTRA = "IMPROVE_EPISODES_PRONUNCIATION_EXTRA"
        const val FINISHED_EPISODES_COUNT_EXTRA = "FINISHED_EPISODES_COUNT_EXTRA"
        const val TRY_AGAIN_EXTRA = "TRY_AGAIN_EXTRA"
        const val EPISODES_COUNT_EXTRA = "EPISODES_COUNT_EXTRA"
    }

    /**
     * Read again from the system display metrics on every access, in pixels.
     * calculateVideoBackgroundPosition uses it to size the smoke video.
     */
    private val windowWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    private lateinit var interactor: RewardInteractorInput
    private lateinit var router: RewardRouterInput

    private lateinit var viewPager: StaticViewPager
    private lateinit var correctWordsContinueArrow: ImageButton

    private lateinit var smoothnessIntonationContinueButton: ImageButton

    private lateinit var closeButton: ImageButton
    private lateinit var description: TextView
    private lateinit var progressBar: RewardProgress
    private lateinit var videoView: VideoView
    private lateinit var titleLabel: TextView
    private lateinit var tryAgain: View
    private lateinit var negativeVideoView: VideoView

    private lateinit var choppyButton: ImageButton
    private lateinit var fluentButton: ImageButton
    private lateinit var monotoneButton: ImageButton
    private lateinit var expressiveButton: ImageButton

    private lateinit var congratulationVideoView: VideoView


    private lateinit var smoothnessProgress: DiscreteArcProgress
    private lateinit var intonationProgress: DiscreteArcProgress

    private lateinit var correctWordsScreen: ViewGroup
    private lateinit var pronunciationScore: RewardProgress

    private lateinit var improvePronunciationButton: Button
    private lateinit var skipPronunciationTextView: TextView
    private lateinit var pronunciationScoreContinueButton: ImageButton

    private lateinit var oscarProgress: OscarProgressComponent
    private lateinit var reflectionProgressComponent: OscarReflectionProgressComponent

    /**
     * Nullable because MediaPlayer.create returns null when it fails, so these players are always
     * called through ?. or after a fresh create.
     */
    private var oscarProgressAudioPlayer: MediaPlayer? = null
    /**
     * The filling and completed players are released and re-created before each replay, because a
     * player that has been stopped cannot start again until it is prepared.
     */
    private var fillingProgressAudioPlayer: MediaPlayer? = null
    private var fillingProgressCompletedAudioPlayer: MediaPlayer? = null

    /**
     * Non-null only between playExampleAudio and the next displayStopExampleAudio.
     */
    private var exampleMediaPlayer: MediaPlayer? = null

    /**
     * Registered in a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    private val pronunciationResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // A missing extra yields 0, which is then reported as the new score.
                val pronunciationScore = result.data!!.getIntExtra(PRONUNCIATION_SCORE_EXTRA, 0)
                interactor.requestNewPronunciationScore(pronunciationScore)
            }
            // Runs on every result, including a cancel, so the skip and improve buttons give way
            // to the continue button either way.
            interactor.requestUpdatedPronunciationScoreScreen()
        }

    private val progressAnimationListener = object : RewardProgress.OnRewardProgressListener {

        // Passes the end point of the quality bar's animation to the interactor.
        // animatePositiveScript takes a point in the same form and offsets it by progressBar's
        // position.
        override fun onProgressAnimationEnd(animationPositionX: Double, animationPositionY: Double) {
            interactor.notifyProgressAnimationEnd(
                animationPositionX,
                animationPositionY
            )
        }
    }

    private val pronunciationProgressAnimationListener = object : RewardProgress.OnRewardProgressListener {
        override fun onProgressAnimationEnd(animationPositionX: Double, animationPositionY: Double) {
            interactor.notifyPronunciationProgressAnimationEnd(
                animationPositionX,
                animationPositionY
            )
        }

    }

    /**
     * Order matters: layout, then view binding, then configure. Configure immediately requests
     * data that the display methods render into the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward)
        configureView()
        RewardConfigurator.configure(this)
    }

    /**
     * Called by RewardConfigurator. The interactor and router must be set before
     * requestInitialData, because the click handlers and display methods use them.
     */
    fun configure(interactor: RewardInteractorInput, router: RewardRouterInput) {
        this.interactor = interactor
        this.router = router

        interactor.requestInitialData()
    }

    private fun configureView() {
        viewPager = findViewById(R.id.viewPager)
        correctWordsContinueArrow = findViewById(R.id.correctWordsContinueArrow)

        smoothnessIntonationContinueButton = findViewById(R.id.smoothnessIntonationContinueButton)

        closeButton = findViewById(R.id.closeButton)
        description = findViewById(R.id.description)
        progressBar = findViewById(R.id.progressBar)
        videoView = findViewById(R.id.videoView)
        titleLabel = findViewById(R.id.titleLabel)
        tryAgain = findViewById(R.id.tryAgain)

        negativeVideoView = findViewById(R.id.negativeVideoView)
        // The URI points at a raw resource of this package, so it resolves without file access.
        negativeVideoView.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.smoke_black}"))

        choppyButton = findViewById(R.id.choppyButton)
        fluentButton = findViewById(R.id.fluentButton)
        monotoneButton = findViewById(R.id.monotoneButton)
        expressiveButton = findViewById(R.id.expressiveButton)

        smoothnessProgress = findViewById(R.id.smoothnessProgress)
        intonationProgress = findViewById(R.id.intonationProgress)

        correctWordsScreen = findViewById(R.id.correctWordsScreen)
        pronunciationScore = findViewById(R.id.pronunciationScore)

        improvePronunciationButton = findViewById(R.id.improvePronunciationButton)
        skipPronunciationTextView = findViewById(R.id.skipPronunciationTextView)
        pronunciationScoreContinueButton = findViewById(R.id.pronunciationScoreContinueButton)

        oscarProgress = findViewById(R.id.oscarProgress)
        reflectionProgressComponent = findViewById(R.id.reflectionProgressComponent)

        congratulationVideoView = findViewById(R.id.congratulationVideoView)

        oscarProgressAudioPlayer = MediaPlayer.create(this, R.raw.drums)
        fillingProgressAudioPlayer = MediaPlayer.create(this, R.raw.filling_progress)
        fillingProgressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)

        videoView.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.explosion_with_audio}"))

        closeButton.setOnClickListener { interactor.requestToCloseActivity() }

        tryAgain.setOnClickListener { interactor.requestToRepeat() }

        // Deferred until oscarProgress has been laid out; before that its width is 0 and the smoke
        // video would be sized from the full window width.
        oscarProgress.post {
            calculateVideoBackgroundPosition()
        }

        correctWordsContinueArrow.setOnClickListener {
            interactor.requestSmoothnessIntonationScreen()
        }

        smoothnessIntonationContinueButton.setOnClickListener {
            interactor.requestPronunciationScoreScreen()
        }

        choppyButton.setOnClickListener { onAudioButtonClick(it, SmoothnessIntonationAudio.CHOPPY) }
        fluentButton.setOnClickListener { onAudioButtonClick(it, SmoothnessIntonationAudio.FLUENT) }
        monotoneButton.setOnClickListener { onAudioButtonClick(it, SmoothnessIntonationAudio.MONOTONE) }
        expressiveButton.setOnClickListener { onAudioButtonClick(it, SmoothnessIntonationAudio.EXPRESSIVE) }

        skipPronunciationTextView.setOnClickListener { interactor.requestToSkipPronunciation() }

        improvePronunciationButton.setOnClickListener {
            interactor.openPronunciation()
        }

        pronunciationScoreContinueButton.setOnClickListener {
            interactor.requestToCloseActivity()
        }

    }

    /**
     * A button's selected state marks its clip as playing, so a tap toggles it: a second tap on
     * the playing button asks to stop, and any other tap asks to play.
     */
    private fun onAudioButtonClick(button: View, audio: SmoothnessIntonationAudio) {
        if (button.isSelected) {
            interactor.requestStopExampleAudio()
        } else {
            interactor.requestPlayExampleAudio(audio)
        }
    }

    override fun displayQuality(quality: Int, isOscarMode: Boolean) {
        progressBar.setListener(progressAnimationListener)
        // 2100 ms for the fill. In Oscar mode the drums play, otherwise the filling sound.
        progressBar.duration = 2100
        progressBar.progress = quality

        if (isOscarMode) {
            oscarProgressAudioPlayer?.start()
        } else {
            fillingProgressAudioPlayer?.start()
        }

        if (isOscarMode) {
            // Only in Oscar mode, and only for a quality below 80, does the title switch to the
            // heading01 style.
            if (quality < 80) {
                titleLabel.setTextAppearance(R.style.heading01)
            }
        }
    }

    override fun displayPronunciationScore(score: Int) {
        // Releases the old filling player and creates a new one, so the sound starts from the
        // beginning even after stopProgressAudio.
        fillingProgressAudioPlayer?.release()
        fillingProgressAudioPlayer = MediaPlayer.create(this, R.raw.filling_progress)
        fillingProgressAudioPlayer!!.start()

        pronunciationScore.setListener(pronunciationProgressAnimationListener)
        pronunciationScore.duration = 2100
        pronunciationScore.progress = score
    }

    override fun displayNewPronunciationScore(newScore: Int) {
        // Example: current 40, new 70 gives a delta of -30, so progress is 0.3 and the duration is
        // max(600, 1000) = 1000 ms. For current 10 and new 90 the delta is -80, giving 1600 ms.
        val delta = pronunciationScore.progress - newScore // can be negative

        val progress = abs(delta).toFloat() / 100

        val duration = max((2000 * progress).toInt(), 1000)

        // An unchanged score starts neither a sound nor an animation.
        if (abs(delta) > 0) {
            fillingProgressAudioPlayer?.release()
            fillingProgressAudioPlayer = MediaPlayer.create(this, R.raw.filling_progress)
            fillingProgressAudioPlayer!!.start()

            pronunciationScore.duration = duration
            pronunciationScore.progress = newScore
        }
    }

    override fun displayModuleAsPracticeReward() {
        correctWordsScreen.setBackgroundResource(R.drawable.background_radial_gradient_bottom_right_black)

        // videoView gets a copy of progressBar's LayoutParams, so margins set later through
        // videoView.layoutParams leave progressBar in place.
        val explosionParams = progressBar.layoutParams as ConstraintLayout.LayoutParams
        // Drops the top margin and pins the bottom to correctWordsScreen. The same params object
        // is then copied for videoView and put back on progressBar.
        explosionParams.topMargin = 0
        explosionParams.bottomToBottom = correctWordsScreen.id

        videoView.layoutParams = ConstraintLayout.LayoutParams(explosionParams)
        progressBar.layoutParams = explosionParams

        // The practice variant has no Oscar statue or reflection, and no description text.
        oscarProgress.visibility = View.GONE
        reflectionProgressComponent.visibility = View.GONE

        description.visibility = View.GONE
    }

    override fun displayTitle(title: String) {
        titleLabel.text = title
        titleLabel.visibility = View.VISIBLE

        // The four 1000 ms animators run at the same time: the title grows from half size, fades
        // in and rises 100 px into place.
        ObjectAnimator
            .ofFloat(titleLabel, View.SCALE_X, 0.5f, 1.0f)
            .setDuration(1000)
            .start()

        ObjectAnimator
            .ofFloat(titleLabel, View.SCALE_Y, 0.5f, 1.0f)
            .setDuration(1000)
            .start()

        ObjectAnimator
            .ofFloat(titleLabel, View.ALPHA, 0.0f, 1.0f)
            .setDuration(1000)
            .start()

        ObjectAnimator
            .ofFloat(titleLabel, View.TRANSLATION_Y, 100f, 0f)
            .setDuration(1000)
            .start()
    }

    override fun displayOscarProgress(progress: Int, withAnimation: Boolean) {
        setOscarProgress(progress, withAnimation)
    }

    override fun animateNegativeScript(spannable: Spannable) {
        description.setText(spannable, TextView.BufferType.SPANNABLE)

        // The smoke video replaces the explosion video for a negative result.
        negativeVideoView.visibility = View.VISIBLE
        videoView.visibility = View.GONE

        negativeVideoView.start()

        // After 200 ms the Oscar views are hidden. At 2000 ms they fade back in from alpha 0,
        // which is set before they become visible, so they do not flash at full opacity.
        Handler(Looper.getMainLooper()).postDelayed({
            oscarProgress.visibility = View.INVISIBLE
            reflectionProgressComponent.visibility = View.INVISIBLE
        }, 200)

        Handler(Looper.getMainLooper()).postDelayed({
            ObjectAnimator
                .ofFloat(oscarProgress, View.ALPHA, 0.0f, 1.0f)
                .setDuration(1000)
                .start()

            ObjectAnimator
                .ofFloat(reflectionProgressComponent, View.ALPHA, 0.0f, 1.0f)
                .setDuration(1000)
                .start()

            oscarProgress.visibility = View.VISIBLE
            reflectionProgressComponent.visibility = View.VISIBLE
        }, 2_000)

        animateTexts()
    }

    override fun animatePositiveScript(
        spannable: Spannable,
        animationPositionX: Double,
        animationPositionY: Double
    ) {

        description.setText(spannable, TextView.BufferType.SPANNABLE)

        // Centres the explosion on the animation's end point. Example: progressBar x = 100, video
        // width 400, animationPositionX = 250 gives a left margin of 100 - 200 + 250 = 150, so the
        // video's centre lands at 350 = 100 + 250.
        val posX = progressBar.getX() - (videoView.width / 2) + animationPositionX
        val posY = progressBar.getY() - (videoView.height / 2) + animationPositionY

        val param =  videoView.layoutParams as ViewGroup.MarginLayoutParams
        param.setMargins(posX.toInt(), posY.toInt(), 0, 0)
        videoView.layoutParams = param

        videoView.visibility = View.VISIBLE
        videoView.start()

        animateTexts()
    }

    /**
     * Navigation is left entirely to the router.
     */
    override fun closeActivity() {
        router.close()
    }

    override fun displayTryAgain() {
        router.closeAndTryAgain()
    }

    override fun displayCongratulationVideo() {
        // Hides every other result view so only the congratulation video shows.
        progressBar.visibility = View.GONE
        videoView.visibility = View.GONE
        negativeVideoView.visibility = View.GONE

        oscarProgress.visibility = View.GONE
        reflectionProgressComponent.visibility = View.GONE
        description.visibility = View.GONE

        congratulationVideoView.visibility = View.VISIBLE

        // Scales the view so the video fills it, cropping the overflow. Example: a 16:9 video
        // (1.78) in a 9:16 view (0.5625) gives a ratio of about 3.16, applied to scaleX. A
        // narrower video scales Y by 1/ratio instead.
        congratulationVideoView.setOnPreparedListener { player ->
            val videoRatio = player.videoWidth.toFloat() / player.videoHeight
            val screenRatio = congratulationVideoView.width.toFloat() / congratulationVideoView.height

            val ratio = videoRatio / screenRatio

            if (ratio >= 1f) {
                congratulationVideoView.scaleX = ratio
            } else {
                congratulationVideoView.scaleY = 1 / ratio
            }

            player.start()
        }

        // When the clip ends it restarts muted, so after the first pass it keeps looping silently.
        congratulationVideoView.setOnCompletionListener { player ->
            player.setVolume(0f, 0f)
            player.start()
        }

        // The URI is set last, so the prepared and completion listeners are already attached when
        // preparation finishes.
        congratulationVideoView.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.oscar_congratulation_v1}"))
    }

    override fun displaySmoothnessIntonationScreen(smoothness: Int, intonation: Int) {
        viewPager.currentItem = RewardScreen.SMOOTHNESS_INTONATION.position

        // The intonation arc starts animating only after the smoothness arc has finished.
        smoothnessProgress.setProgress(smoothness, onAnimationComplete = {
            intonationProgress.setProgress(intonation)
        })
    }

    override fun displayPronunciationScoreScreen() {
        viewPager.currentItem = RewardScreen.PRONUNCIATION_SCORE.position
    }

    /**
     * Shown once the pronunciation screen returns: the skip and improve options go away and only
     * continue remains.
     */
    override fun displayUpdatedPronunciationScoreScreen() {
        skipPronunciationTextView.visibility = View.GONE
        improvePronunciationButton.visibility = View.GONE
        pronunciationScoreContinueButton.visibility = View.VISIBLE
    }

    /**
     * Clears all four selection states first, so the buttons reset even if stopping the player
     * fails.
     */
    override fun displayStopExampleAudio() {
        choppyButton.isSelected = false
        fluentButton.isSelected = false
        monotoneButton.isSelected = false
        expressiveButton.isSelected = false

        // When no player exists, exampleMediaPlayer!! throws; the catch absorbs it and leaves the
        // field null. Any other failure is swallowed in the same way, before the field is cleared.
        try {
            if (exampleMediaPlayer?.isPlaying == true) {
                exampleMediaPlayer!!.stop()
            }
            exampleMediaPlayer!!.reset()
            exampleMediaPlayer!!.release()
            exampleMediaPlayer = null
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun displayPlayingChoppyState() {
        choppyButton.isSelected = true
        playExampleAudio(SmoothnessIntonationAudio.CHOPPY)
    }

    override fun displayPlayingFluentState() {
        fluentButton.isSelected = true
        playExampleAudio(SmoothnessIntonationAudio.FLUENT)
    }

    override fun displayPlayingMonotoneState() {
        monotoneButton.isSelected = true
        playExampleAudio(SmoothnessIntonationAudio.MONOTONE)
    }

    override fun displayPlayingExpressiveState() {
        expressiveButton.isSelected = true
        playExampleAudio(SmoothnessIntonationAudio.EXPRESSIVE)
    }

    /**
     * A new player is created per play. Both the end of the clip and a playback error route back
     * to displayStopExampleAudio, which deselects the buttons.
     */
    private fun playExampleAudio(audio: SmoothnessIntonationAudio) {
        exampleMediaPlayer = MediaPlayer.create(this, audio.resId)
        exampleMediaPlayer!!.setOnCompletionListener {
            displayStopExampleAudio()
        }
        exampleMediaPlayer!!.setOnErrorListener { _, _, _ ->
            displayStopExampleAudio()
            // Returning false tells MediaPlayer the error was not handled, so the completion
            // listener also runs. That second stop call ends in the catch of
            // displayStopExampleAudio.
            return@setOnErrorListener false
        }

        try {
            exampleMediaPlayer!!.start()
        } catch (e: IOException) {
            displayStopExampleAudio()
        }
    }

    override fun displayPronunciation(episodeId: Int) {
        // The result comes back through pronunciationResultLauncher.
        router.openPronunciation(
            launcher = pronunciationResultLauncher,
            episodeId = episodeId,
        )
    }

    override fun stopProgressAudio() {
        // The listeners are detached first, so a progress animation still running no longer
        // reports its end to the interactor.
        progressBar.setListener(null)
        // stop() can throw IllegalStateException in some player states. Each player is guarded
        // separately, so one failure does not skip the others.
        try {
            oscarProgressAudioPlayer?.stop()
        } catch (e: Exception) {
            // ignore
        }

        pronunciationScore.setListener(null)
        try {
            fillingProgressAudioPlayer?.stop()
        } catch (e: Exception) {
            // ignore
        }
        try {
            fillingProgressCompletedAudioPlayer?.stop()
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun playProgressCompletedAudio() {
        // Re-created for each call so the success sound replays from the start.
        fillingProgressCompletedAudioPlayer?.release()
        fillingProgressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)
        fillingProgressCompletedAudioPlayer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Players are stopped and the example clip released before the three progress players are
        // released and nulled, so later ?. calls become no-ops.
        stopProgressAudio()
        displayStopExampleAudio()
        oscarProgressAudioPlayer?.release()
        oscarProgressAudioPlayer = null
        fillingProgressAudioPlayer?.release()
        fillingProgressAudioPlayer = null
        fillingProgressCompletedAudioPlayer?.release()
        fillingProgressCompletedAudioPlayer = null
    }

    private fun animateTexts() {
        description.visibility = View.VISIBLE

        // Together the two animators fade the description in and slide it up 100 px over 1500 ms.
        ObjectAnimator
            .ofFloat(description, View.ALPHA, 0.0f, 1.0f)
            .setDuration(1_500)
            .start()
        ObjectAnimator
            .ofFloat(description, View.TRANSLATION_Y, 100f, 0f)
            .setDuration(1_500)
            .start()
    }

    private fun setOscarProgress(
        progress: Int,
        withAnimation: Boolean,
    ) {
        // Both components always get the same progress and, when animated, the same 1500 ms
        // duration, which keeps them in step.
        if (withAnimation) {
            oscarProgress.setProgress(progress, 1500)
            reflectionProgressComponent.setProgress(progress, 1500)
        } else {
            oscarProgress.setProgress(progress)
            reflectionProgressComponent.setProgress(progress)
        }
    }

    /**
     * Sizes the smoke video from the room left beside half of the Oscar view. Example: window
     * 1080, oscar width 600, marginStart 50 gives a half of 250 and a size of 830, so the video is
     * 1660 wide and 830*20/12 = 1383 high (integer division).
     */
    private fun calculateVideoBackgroundPosition() {

        val params =  negativeVideoView.layoutParams

        val oscarParams = oscarProgress.layoutParams
        val margin = if (oscarParams is ViewGroup.MarginLayoutParams) {
            oscarParams.marginStart
        } else {
            0
        }
        val halfRewardWidth = oscarProgress.width / 2 - margin
        val size = (windowWidth - halfRewardWidth)

        params.width = size * 2
        params.height = size * 20 / 12

        negativeVideoView.layoutParams = params
    }
}
