/*
 * Shows the end-of-session reward screen: it wires the buttons to an interactor, animates two
 * gradient progress bars with sound, and lists goals and a word count. onCreate sets the layout
 * and lets FreeSpeakingRewardConfigurator inject the interactor and router through configure. It
 * then looks up the views and only after that calls interactor.initialize, so the display methods
 * the interactor calls find their lateinit views already set. Navigation requests from the
 * interactor go straight to the router. A main-thread handler schedules the score animation and
 * its end notice, and onDestroy cancels those callbacks and releases both MediaPlayers.
 */
package com.alralia.alralia.modules.freespeakingreward.activity

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.chatpractice.adapters.ChatGoalsAdapter
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.freespeakingreward.FreeSpeakingRewardConfigurator
import com.alralia.alralia.modules.freespeakingreward.interactor.FreeSpeakingRewardInteractorInput
import com.alralia.alralia.modules.freespeakingreward.router.FreeSpeakingRewardRouterInput
import com.alralia.alralia.modules.myprogress.components.MyProgressPalmComponent
import kotlin.math.max
import kotlin.math.roundToLong

class FreeSpeakingRewardActivity: LocalizedActivity(), FreeSpeakingRewardActivityInput {
    companion object {
        const val AVAILABLE_EXTRA = "AVAILABLE_EXTRA"
        const val TRY_AGAIN_EXTRA = "TRY_AGAIN_EXTRA"
        const val SCORE_EXTRA = "SCORE_EXTRA"
        const val NATIVENESS_EXTRA = "NATIVENESS_EXTRA"
        const val LEVEL_EXTRA = "LEVEL_EXTRA"
        const val WORDS_SPOKEN_EXTRA = "WORDS_SPOKEN_EXTRA"
        const val GOALS_EXTRA = "GOALS_EXTRA"
    }

    /**
     * Bound to the main looper so the delayed animation steps run on the UI thread; onDestroy
     * drops every pending callback on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var interactor: FreeSpeakingRewardInteractorInput
    private lateinit var router: FreeSpeakingRewardRouterInput
    /**
     * Both players are nullable because MediaPlayer.create returns null when a sound cannot be
     * prepared, so every use goes through a safe call.
     */
    private var fillingProgressAudioPlayer: MediaPlayer? = null
    private var fillingProgressCompletedAudioPlayer: MediaPlayer? = null
    private lateinit var grammarProgress: GradientProgress
    internal lateinit var grammarTextView: TextView
    private lateinit var nativenessProgress: GradientProgress
    internal lateinit var nativenessTextView: TextView
    private lateinit var levelTextView: TextView
    private lateinit var wordsSpoken: MyProgressPalmComponent
    private lateinit var goalsCompletedTextView: TextView
    private lateinit var goalsRecyclerView: RecyclerView

    /**
     * Called by the configurator during onCreate; touching interactor or router before this throws
     * UninitializedPropertyAccessException.
     */
    fun configure(interactor: FreeSpeakingRewardInteractorInput, router: FreeSpeakingRewardRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_speaking_reward)

        // Must run before interactor.initialize below, which reads the lateinit interactor.
        FreeSpeakingRewardConfigurator.configure(this)

        this.configureView()

        this.interactor.initialize()
    }

    private fun configureView() {
        this.findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            this.interactor.requestToClose()
        }

        // Continue and the close button both send the same close request, so the interactor alone
        // decides what closing leads to.
        this.findViewById<Button>(R.id.continueButton).setOnClickListener {
            this.interactor.requestToClose()
        }

        this.findViewById<Button>(R.id.startOverButton).setOnClickListener {
            this.interactor.requestToRepeat()
        }

        this.fillingProgressAudioPlayer = MediaPlayer.create(this, R.raw.filling_progress)
        this.fillingProgressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)

        this.grammarProgress = this.findViewById(R.id.grammarProgress)
        this.grammarTextView = this.findViewById(R.id.grammarTextView)
        this.nativenessProgress = this.findViewById(R.id.nativenessProgress)
        this.nativenessTextView = this.findViewById(R.id.nativenessTextView)
        this.levelTextView = this.findViewById(R.id.levelTextView)
        this.wordsSpoken = this.findViewById(R.id.wordsSpoken)
        this.goalsCompletedTextView = this.findViewById(R.id.goalsCompletedTextView)
        this.goalsRecyclerView = this.findViewById(R.id.goalsRecyclerView)
        this.goalsRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun close() {
        this.router.close()
    }

    override fun displayTryAgain() {
        this.router.closeAndTryAgain()
    }

    /**
     * Both labels start at zero with the percent sign placed for the text direction, and the level
     * is shown at once; the bar animation starts after a 500 ms delay.
     */
    override fun displayScores(score: Int, nativeness: Int, level: String) {
        // in RTL the percent sign is placed before the number
        this.grammarTextView.text = if (this.resources.isRtl()) {
            "%0"
        } else {
            "0%"
        }

        this.nativenessTextView.text = if (this.resources.isRtl()) {
            "%0"
        } else {
            "0%"
        }

        this.levelTextView.text = level

        // When both values are zero, nothing is scheduled: no sound plays and
        // notifyProgressAnimationEnd is never sent.
        if (score > 0 || nativeness > 0) {
            this.mainHandler.postDelayed({
                this.fillingProgressAudioPlayer?.start()

                // Both bars share one duration, scaled so that 100 takes 2100 ms; for example,
                // score 40 and nativeness 75 give 75 * 2100 / 100 = 1575 ms.
                val duration = (max(score, nativeness) * 2100L / 100f).roundToLong()

                this.grammarProgress.setProgress(score.toFloat(), duration) { progress ->
                    this.grammarTextView.text = if (this.resources.isRtl()) {
                        "%$progress"
                    } else {
                        "$progress%"
                    }
                }

                this.nativenessProgress.setProgress(nativeness.toFloat(), duration) { progress ->
                    this.nativenessTextView.text = if (this.resources.isRtl()) {
                        "%$progress"
                    } else {
                        "$progress%"
                    }
                }

                // Fires one duration after the animation starts, which is duration + 500 ms after
                // displayScores was called, by timer rather than by a signal from the bars.
                this.mainHandler.postDelayed({
                    this.interactor.notifyProgressAnimationEnd()
                }, duration)
            }, 500)
        }
    }

    /**
     * MediaPlayer.stop throws IllegalStateException in states where stopping is not allowed, so
     * each player is stopped in its own try block and one failure does not skip the other.
     */
    override fun stopProgressAudio() {
        try {
            this.fillingProgressAudioPlayer?.stop()
        } catch (exception: Exception) {
            // stop failures are ignored
        }

        try {
            this.fillingProgressCompletedAudioPlayer?.stop()
        } catch (exception: Exception) {
            // stop failures are ignored
        }
    }

    /**
     * Releases the old success player and creates a new one on every call, because a stopped
     * MediaPlayer cannot start again without being prepared.
     */
    override fun playProgressCompletedAudio() {
        this.fillingProgressCompletedAudioPlayer?.release()
        val progressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)
        this.fillingProgressCompletedAudioPlayer = progressCompletedAudioPlayer
        progressCompletedAudioPlayer?.start()
    }

    /**
     * An empty list shows 0 of 0; each call builds a new adapter instead of reusing the old one.
     */
    override fun displayGoals(goals: List<ChatGoalItem>) {
        val goalsCompleted = goals.count { it.completed }
        val goalsCount = goals.size
        this.goalsCompletedTextView.text = this.getString(R.string.screen_chats_free_speaking_goals_completed, goalsCompleted, goalsCount)

        val chatGoalsAdapter = ChatGoalsAdapter(true)

        this.goalsRecyclerView.adapter = chatGoalsAdapter

        chatGoalsAdapter.submitList(goals)
    }

    override fun displayWordsSpoken(wordsCount: Int) {
        this.wordsSpoken.setData(wordsCount.toString())
    }

    override fun displayPaywall() {
        this.router.openPaywall()
    }

    override fun displayWinbackOffer() {
        this.router.openWinbackOffer()
    }

    /**
     * Callbacks are cleared first so the delayed animation and end notice cannot run on a
     * destroyed activity; setting the players to null makes later safe calls do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()

        this.mainHandler.removeCallbacksAndMessages(null)

        this.stopProgressAudio()

        this.fillingProgressAudioPlayer?.release()
        this.fillingProgressAudioPlayer = null
        this.fillingProgressCompletedAudioPlayer?.release()
        this.fillingProgressCompletedAudioPlayer = null
    }
}
