/*
 * Shows the reward screen after a reading chat: a progress bar fills to a quality score with
 * sound, a title animates in, and buttons offer close, try again, guided speaking and rating. The
 * activity makes no decisions itself. Clicks, the rating modal result, the feedback screen result
 * and the end of the bar animation are all forwarded to the interactor. The interactor answers
 * through the ReadingChatRewardActivityInput methods, and navigation goes through the router. Both
 * media players are created in configureView and released in onDestroy.
 */
package com.alralia.alralia.modules.readingchatreward.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.alralia.alralia.R
import com.alralia.alralia.components.FiveStarRateModal
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.RewardProgress
import com.alralia.alralia.modules.readingchatreward.ReadingChatRewardConfigurator
import com.alralia.alralia.modules.readingchatreward.components.GuidedSpeakingBalloon
import com.alralia.alralia.modules.readingchatreward.interactor.ReadingChatRewardInteractorInput
import com.alralia.alralia.modules.readingchatreward.router.ReadingChatRewardRouterInput
import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason

class ReadingChatRewardActivity : LocalizedActivity(), ReadingChatRewardActivityInput {

    /**
     * Nullable because MediaPlayer.create returns null when it cannot create a player, and because
     * onDestroy clears it after release.
     */
    private var fillingProgressAudioPlayer: MediaPlayer? = null
    private var fillingProgressCompletedAudioPlayer: MediaPlayer? = null
    /**
     * Built only on first use, so the balloon exists only if displayGuidedSpeakingButtons is
     * called.
     */
    private val guidedSpeakingBalloon by lazy {
        GuidedSpeakingBalloon.create(this, this)
    }

    private lateinit var interactor: ReadingChatRewardInteractorInput
    private lateinit var router: ReadingChatRewardRouterInput

    private lateinit var progressBar: RewardProgress
    private lateinit var titleLabel: TextView
    private lateinit var continueButton: Button
    private lateinit var skipTextView: TextView
    private lateinit var guidedChatButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_reward)

        // Must run before requestInitialData, since interactor and router are lateinit and reading
        // them unset throws UninitializedPropertyAccessException.
        ReadingChatRewardConfigurator.configure(this)
        configureView()

        interactor.requestInitialData()
    }

    /**
     * Called by the configurator to inject the collaborators that every click handler and callback
     * here delegates to.
     */
    fun configure(interactor: ReadingChatRewardInteractorInput, router: ReadingChatRewardRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        findViewById<View>(R.id.closeButton).setOnClickListener { interactor.requestToCloseActivity() }
        findViewById<View>(R.id.tryAgain).setOnClickListener { interactor.requestToRepeat() }

        continueButton = findViewById(R.id.continueButton)
        continueButton.setOnClickListener { interactor.requestToCloseActivity() }

        skipTextView = findViewById(R.id.skipTextView)
        skipTextView.setOnClickListener { interactor.requestToCloseActivity() }

        guidedChatButton = findViewById(R.id.guidedChatButton)
        guidedChatButton.setOnClickListener { interactor.requestToRepeatWithGuidedSpeaking() }

        progressBar = findViewById(R.id.progressBar)
        titleLabel = findViewById(R.id.titleLabel)

        fillingProgressAudioPlayer = MediaPlayer.create(this, R.raw.filling_progress)
        fillingProgressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)

        // Bound to this activity's lifecycle, so results arrive only while it is started; a result
        // bundle without the rating value is read as 1.
        supportFragmentManager.setFragmentResultListener(
            "FIVE_STAR_RATE_MODAL_RESULT_KEY",
            this
        ) { _, result ->
            val rateResult = result.getInt("RATE_RESULT_PARAM", 1)
            interactor.processFiveStarRateResult(rateResult)
        }
    }

    override fun displayQuality(quality: Int) {
        // The listener is set before the progress so the end of this animation reaches the
        // interactor; the bar fills over 2100 ms while the filling sound plays.
        progressBar.setListener(progressAnimationListener)
        progressBar.duration = 2100
        progressBar.progress = quality

        fillingProgressAudioPlayer?.start()
    }

    override fun displayTitle(title: String) {
        titleLabel.text = title
        titleLabel.visibility = View.VISIBLE

        // All four animators start together and run 1000 ms: the title grows from half size, fades
        // in from transparent and slides up 100 px into place.
        ObjectAnimator.ofFloat(titleLabel, View.SCALE_X, 0.5f, 1f).setDuration(1000).start()
        ObjectAnimator.ofFloat(titleLabel, View.SCALE_Y, 0.5f, 1f).setDuration(1000).start()
        ObjectAnimator.ofFloat(titleLabel, View.ALPHA, 0f, 1f).setDuration(1000).start()
        ObjectAnimator.ofFloat(titleLabel, View.TRANSLATION_Y, 100f, 0f).setDuration(1000).start()
    }

    /**
     * Forwards the end of the bar animation, with its end coordinates, to the interactor;
     * stopProgressAudio detaches it by setting a null listener.
     */
    private val progressAnimationListener = object : RewardProgress.OnRewardProgressListener {
        override fun onProgressAnimationEnd(animationPositionX: Double, animationPositionY: Double) {
            interactor.notifyProgressAnimationEnd(animationPositionX, animationPositionY)
        }
    }

    override fun closeActivity() {
        router.close()
    }

    override fun displayTryAgain() {
        router.closeAndTryAgain()
    }

    /**
     * Detaching the listener first keeps a late animation end from reaching the interactor after
     * the audio is stopped.
     */
    override fun stopProgressAudio() {
        progressBar.setListener(null)

        try {
            // MediaPlayer.stop throws IllegalStateException in some player states, so each stop is
            // tried on its own and a failure is ignored.
            fillingProgressAudioPlayer?.stop()
        } catch (_: Exception) {

        }

        try {
            fillingProgressCompletedAudioPlayer?.stop()
        } catch (_: Exception) {

        }
    }

    override fun playProgressCompletedAudio() {
        // A new player is created on every call because a stopped MediaPlayer cannot restart
        // without being prepared again; the old one is released first so it is not leaked.
        fillingProgressCompletedAudioPlayer?.release()
        fillingProgressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)
        fillingProgressCompletedAudioPlayer!!.start()
    }

    override fun displayFiveStarRateModal() {
        FiveStarRateModal.newInstance(false).show(supportFragmentManager, "FiveStarRateModal")
    }

    override fun displayFeedbackScreen(
        rate: Int,
        itemId: Int,
        containerId: Int?,
        feedbackKind: FeedbackKind,
        reasons: Array<UserComplaintReason>
    ) {
        // Passes feedbackResultLauncher so the feedback screen's result comes back to the handler
        // registered at the end of this class.
        router.openFeedbackScreen(feedbackResultLauncher, rate, itemId, containerId, feedbackKind, reasons)
    }

    override fun displayGratitudeBanner() {
        val title = getString(R.string.screen_winback_gratitude_title)
        val message = getString(R.string.screen_winback_gratitude_subtitle)
        // Shows a success banner with the gratitude title and subtitle strings; 6000 is passed as
        // the banner's duration argument.
        InnerNotificationBanner.show(this, InnerNotificationBanner.NotificationType.SUCCESS, 6000, title, message)
    }

    override fun displayRepeatWithGuidedSpeaking() {
        router.closeRepeatWithGuidedSpeaking()
    }

    override fun displayGuidedSpeakingButtons() {
        guidedChatButton.visibility = View.VISIBLE
        skipTextView.visibility = View.VISIBLE

        // The balloon can only be anchored once the button has been laid out
        if (guidedChatButton.isLaidOut && !guidedChatButton.isLayoutRequested) {
            guidedSpeakingBalloon.showAlignTop(guidedChatButton)
        } else {
            // Before layout the button has no position, so showing waits for the next layout pass
            // of the button.
            guidedChatButton.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removes itself first, so the balloon is shown once rather than on every
                    // later layout change.
                    guidedChatButton.removeOnLayoutChangeListener(this)

                    guidedSpeakingBalloon.showAlignTop(guidedChatButton)
                }

            })
        }
    }

    override fun displayContinueButton() {
        continueButton.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()

        // Ensures the progress listener is cleared, playback stops and the players are released
        // when the screen goes away.
        stopProgressAudio()
        fillingProgressAudioPlayer?.release()
        fillingProgressAudioPlayer = null
        fillingProgressCompletedAudioPlayer?.release()
        fillingProgressCompletedAudioPlayer = null
    }

    /**
     * Registered in a property initializer, which runs while the activity is constructed, before
     * it is created, as registerForActivityResult requires. The continue button is requested
     * whatever the result, and the gratitude banner only when the result is RESULT_OK.
     */
    private val feedbackResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            interactor.requestGratitudeBanner()
        }

        interactor.requestContinueButton()
    }

    /**
     * Intent extra keys shared with other classes; none of them are read inside this activity.
     */
    companion object {
        const val TAG = "RewardActivity"

        const val CHALLENGE_ID_EXTRA = "CHALLENGE_ID_EXTRA"
        const val SHOW_GUIDED_SPEAKING_BUTTONS_EXTRA = "SHOW_GUIDED_SPEAKING_BUTTONS_EXTRA"

        const val TRY_AGAIN_EXTRA = "TRY_AGAIN_EXTRA"
        const val QUALITY_EXTRA = "QUALITY_EXTRA"
        const val TRY_GUIDED_EXTRA = "TRY_GUIDED_EXTRA"
        const val CHAT_ID_EXTRA = "CHAT_ID_EXTRA"
    }
}
