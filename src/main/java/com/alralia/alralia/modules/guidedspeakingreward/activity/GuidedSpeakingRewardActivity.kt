/*
 * Shows the guided-speaking reward screen, where the meaning, grammar and total scores fill up as
 * animations while a sound plays. onCreate inflates the layout, lets the configurator inject the
 * interactor and router, binds views and audio players, then calls interactor.initialize. The
 * interactor drives the screen back through the activity-input methods: initial data, score, audio
 * control, close and try again. Navigation is delegated to the router. The end of the total
 * animation is reported to the interactor, and onDestroy stops the animation and releases both
 * media players.
 */
package com.alralia.alralia.modules.guidedspeakingreward.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Bundle
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.components.ArcProgress
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.guidedspeakingreward.GuidedSpeakingRewardConfigurator
import com.alralia.alralia.modules.guidedspeakingreward.interactor.GuidedSpeakingRewardInteractorInput
import com.alralia.alralia.modules.guidedspeakingreward.router.GuidedSpeakingRewardRouterInput
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class GuidedSpeakingRewardActivity : LocalizedActivity(), GuidedSpeakingRewardActivityInput {
    /**
     * Intent extra keys; the configurator reads the four counts through them.
     */
    companion object {
        const val SCORE_EXTRA = "SCORE_EXTRA"
        const val TRY_AGAIN_EXTRA = "TRY_AGAIN_EXTRA"
        const val PHRASES_COUNT_EXTRA = "PHRASES_COUNT_EXTRA"
        const val CORRECT_MEANING_EXTRA = "CORRECT_MEANING_EXTRA"
        const val CORRECT_GRAMMAR_EXTRA = "CORRECT_GRAMMAR_EXTRA"
    }

    private lateinit var router: GuidedSpeakingRewardRouterInput
    private lateinit var interactor: GuidedSpeakingRewardInteractorInput

    private lateinit var meaningScore: TextView
    private lateinit var meaningProgress: GradientProgress
    private lateinit var grammarScore: TextView
    private lateinit var grammarProgress: GradientProgress
    private lateinit var totalScore: TextView
    private lateinit var totalProgress: ArcProgress
    /**
     * Nullable because MediaPlayer.create returns null when a player cannot be created, and every
     * use goes through ?. for that reason.
     */
    private var fillingProgressAudioPlayer: MediaPlayer? = null
    private var fillingProgressCompletedAudioPlayer: MediaPlayer? = null
    /**
     * Kept in a field so stopProgressAudio can cancel the running total animation.
     */
    private var progressAnimation: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guided_speaking_reward)
        // Must run before configureView and initialize, because both use the lateinit interactor.
        GuidedSpeakingRewardConfigurator.configure(this)
        configureView()
        interactor.initialize()
    }

    fun configure(interactor: GuidedSpeakingRewardInteractorInput, router: GuidedSpeakingRewardRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.requestToClose()
        }
        findViewById<Button>(R.id.continueButton).setOnClickListener {
            interactor.requestToClose()
        }
        findViewById<TextView>(R.id.tryAgain).setOnClickListener {
            interactor.requestToRepeat()
        }
        fillingProgressAudioPlayer = MediaPlayer.create(this, R.raw.filling_progress)
        fillingProgressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)
        meaningScore = findViewById(R.id.meaningScore)
        meaningProgress = findViewById(R.id.meaningProgress)
        grammarScore = findViewById(R.id.grammarScore)
        grammarProgress = findViewById(R.id.grammarProgress)
        totalScore = findViewById(R.id.totalScore)
        totalProgress = findViewById(R.id.totalProgress)
    }

    override fun close() {
        router.close()
    }

    override fun displayTryAgain() {
        router.closeAndTryAgain()
    }

    @SuppressLint("SetTextI18n")
    override fun displayInitialData(phrasesCount: Int) {
        // In right-to-left layouts the fraction and percent strings are reversed, e.g. 5 phrases
        // shows 5/0 instead of 0/5.
        meaningScore.text = if (resources.isRtl()) "$phrasesCount/0" else "0/$phrasesCount"
        grammarScore.text = if (resources.isRtl()) "$phrasesCount/0" else "0/$phrasesCount"
        totalScore.text = if (resources.isRtl()) "%0" else "0%"
    }
    @SuppressLint("SetTextI18n")
    override fun displayScore(score: Int, phrasesCount: Int, correctMeaning: Int, correctGrammar: Int) {
        // All three animations share one duration of 21 ms per score point, e.g. score 80 gives
        // 1680 ms.
        val duration = (score * 21f).roundToLong()

        // The target percent is correctMeaning / phrasesCount * 100. The callback turns its value
        // back into a solved count, e.g. with 5 phrases, a value of 60 gives round(3.0) = 3, shown
        // as 3/5.
        meaningProgress.setProgress(correctMeaning / phrasesCount.toFloat() * 100f, duration) {
            val solved = (phrasesCount * it / 100f).roundToInt()
            meaningScore.text = if (resources.isRtl()) "$phrasesCount/$solved" else "$solved/$phrasesCount"
        }
        grammarProgress.setProgress(correctGrammar / phrasesCount.toFloat() * 100f, duration) {
            val solved = (phrasesCount * it / 100f).roundToInt()
            grammarScore.text = if (resources.isRtl()) "$phrasesCount/$solved" else "$solved/$phrasesCount"
        }

        // The total rises linearly from 0 to the score, updating the arc and the rounded percent
        // text on every frame.
        progressAnimation = ValueAnimator.ofFloat(0f, score.toFloat())
        progressAnimation!!.interpolator = LinearInterpolator()
        progressAnimation!!.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Float
            totalProgress.progress = animatedValue
            totalScore.text = if (resources.isRtl()) "%${animatedValue.roundToInt()}" else "${animatedValue.roundToInt()}%"
        }
        progressAnimation!!.duration = duration
        progressAnimation!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // Reports the finished total animation to the interactor.
            override fun onAnimationEnd(animation: Animator) {
                interactor.notifyProgressAnimationEnd()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        progressAnimation!!.start()
        fillingProgressAudioPlayer?.start()
    }

    /**
     * Cancels the total animation and stops both players. MediaPlayer.stop throws
     * IllegalStateException when a player is in a state it cannot stop from, so such failures are
     * ignored.
     */
    override fun stopProgressAudio() {
        progressAnimation?.cancel()
        progressAnimation = null
        try {
            fillingProgressAudioPlayer?.stop()
        } catch (ex: Exception) {}
        try {
            fillingProgressCompletedAudioPlayer?.stop()
        } catch (ex: Exception) {}
    }
    /**
     * A stopped MediaPlayer must be prepared again before it can start, so the old one is released
     * and a fresh one is created for each play.
     */
    override fun playProgressCompletedAudio() {
        fillingProgressCompletedAudioPlayer?.release()
        fillingProgressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)
        fillingProgressCompletedAudioPlayer?.start()
    }

    /**
     * stopProgressAudio runs first so no animation keeps updating the views; then both players are
     * released and cleared so no later call reaches a released player.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressAudio()
        fillingProgressAudioPlayer?.release()
        fillingProgressAudioPlayer = null
        fillingProgressCompletedAudioPlayer?.release()
        fillingProgressCompletedAudioPlayer = null
    }
}
