/*
 * Shows the reward screen after a practice session. onCreate configures collaborators, binds views
 * and calls interactor.initialize(). From then on, the WordsRewardActivityInput overrides act as
 * callbacks that draw the score, fill both word lists and set the activity result. When the
 * progress bar's fill animation ends, the event is forwarded to the interactor. Two media players
 * play the fill and success sounds, and both are stopped and released in onDestroy.
 */
package com.alralia.alralia.modules.wordsreward.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.RewardProgress
import com.alralia.alralia.extensions.visible
import com.alralia.alralia.modules.wordsreward.WordsRewardConfigurator
import com.alralia.alralia.modules.wordsreward.adapters.WordsProgressItemAdapter
import com.alralia.alralia.modules.wordsreward.interactor.WordsRewardInteractorInput
import com.alralia.alralia.modules.wordsreward.router.WordsRewardRouterInput
import com.alralia.alralia.networking.model.words.WordsProgressItem

class WordsRewardActivity : LocalizedActivity(), WordsRewardActivityInput {

    /**
     * Nullable because MediaPlayer.create returns null when it fails, so every use goes through ?.
     */
    private var fillingProgressAudioPlayer: MediaPlayer? = null
    private var fillingProgressCompletedAudioPlayer: MediaPlayer? = null
    private lateinit var progressBar: RewardProgress
    private lateinit var learnedWordsContainer: View
    private lateinit var learnedWordsTextView: TextView
    private lateinit var learnedWordsRecyclerView: RecyclerView
    private lateinit var inProgressWordsContainer: View
    private lateinit var inProgressWordsTextView: TextView
    private lateinit var inProgressWordsRecyclerView: RecyclerView
    private lateinit var router: WordsRewardRouterInput
    private lateinit var interactor: WordsRewardInteractorInput
    /**
     * Passes its two animation-end values to the interactor. It is attached in displayScore and
     * detached in stopProgressAudio.
     */
    private val progressAnimationListener: RewardProgress.OnRewardProgressListener = object : RewardProgress.OnRewardProgressListener {
        override fun onProgressAnimationEnd(x: Double, y: Double) {
            interactor.notifyProgressAnimationEnd(x, y)
        }
    }
    private val learnedWordsAdapter: WordsProgressItemAdapter = WordsProgressItemAdapter()
    private val inProgressWordsAdapter: WordsProgressItemAdapter = WordsProgressItemAdapter()

    /**
     * The order matters. The layout must be set before findViewById runs in configureView, and
     * configure must come before initialize, which uses the lateinit interactor. initialize runs
     * last because its callbacks touch views bound in configureView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_words_reward)
        WordsRewardConfigurator.configure(this)
        configureView()
        interactor.initialize()
    }

    /**
     * Called by WordsRewardConfigurator. Before that call, reading interactor or router throws
     * UninitializedPropertyAccessException.
     */
    fun configure(interactor: WordsRewardInteractorInput, router: WordsRewardRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        // Both buttons ask the interactor to close rather than calling the router directly.
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { interactor.requestToClose() }
        findViewById<Button>(R.id.continueButton).setOnClickListener { interactor.requestToClose() }

        // This success player is later released and replaced by playProgressCompletedAudio.
        fillingProgressAudioPlayer = MediaPlayer.create(this, R.raw.filling_progress)
        fillingProgressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)

        progressBar = findViewById(R.id.progressBar)

        learnedWordsContainer = findViewById(R.id.learnedWordsContainer)
        learnedWordsTextView = findViewById(R.id.learnedWordsTextView)
        learnedWordsRecyclerView = findViewById(R.id.learnedWordsRecyclerView)
        learnedWordsRecyclerView.layoutManager = LinearLayoutManager(this)
        learnedWordsRecyclerView.adapter = learnedWordsAdapter

        inProgressWordsContainer = findViewById(R.id.inProgressWordsContainer)
        inProgressWordsTextView = findViewById(R.id.inProgressWordsTextView)
        inProgressWordsRecyclerView = findViewById(R.id.inProgressWordsRecyclerView)
        inProgressWordsRecyclerView.layoutManager = LinearLayoutManager(this)
        inProgressWordsRecyclerView.adapter = inProgressWordsAdapter
    }

    override fun close() {
        router.close()
    }

    override fun displayShowTranslations(value: Boolean) {
        // Both lists share one translation-visibility flag.
        learnedWordsAdapter.showTranslations = value
        inProgressWordsAdapter.showTranslations = value
    }

    /**
     * Only sets the result delivered to the launcher; finishing the screen happens separately
     * through close.
     */
    override fun displayActivityResult(completedIds: List<Int>) {
        val result = Intent().apply { putExtra(COMPLETED_IDS_EXTRA, completedIds.toIntArray()) }
        setResult(Activity.RESULT_OK, result)
    }

    /**
     * The listener is attached before progress is set, so the end of the 2100 ms animation is
     * reported. The fill sound starts alongside the animation.
     */
    override fun displayScore(score: Int) {
        progressBar.setListener(progressAnimationListener)
        progressBar.duration = 2100
        progressBar.progress = score
        fillingProgressAudioPlayer?.start()
    }

    /**
     * The listener is detached first, so a later animation end no longer reaches the interactor.
     * Each stop() is wrapped separately because MediaPlayer.stop throws IllegalStateException in
     * some states, and one failure should not skip the other player.
     */
    override fun stopProgressAudio() {
        progressBar.setListener(null)
        try {
            fillingProgressAudioPlayer?.stop()
        } catch (e: Exception) {
        }
        try {
            fillingProgressCompletedAudioPlayer?.stop()
        } catch (e: Exception) {
        }
    }

    /**
     * The player is recreated rather than restarted, because a stopped MediaPlayer must be
     * prepared again before start.
     */
    override fun playProgressCompletedAudio() {
        fillingProgressCompletedAudioPlayer?.release()
        fillingProgressCompletedAudioPlayer = MediaPlayer.create(this, R.raw.success)
        fillingProgressCompletedAudioPlayer?.start()
    }

    /**
     * An empty list changes nothing. Otherwise, newLearned 3 shows "+3", while 0 hides the header.
     * The container becomes visible only in submitList's commit callback, after the list has been
     * applied.
     */
    override fun displayCompletedWords(newLearned: Int, completed: List<WordsProgressItem>) {
        if (completed.isNotEmpty()) {
            if (newLearned > 0) {
                learnedWordsTextView.text = "+$newLearned"
                learnedWordsTextView.visibility = View.VISIBLE
            } else {
                learnedWordsTextView.visibility = View.GONE
            }
            learnedWordsAdapter.submitList(completed) {
                learnedWordsContainer.visible()
            }
        }
    }

    /**
     * Same rules as displayCompletedWords, applied to the in-progress list and its own header.
     */
    override fun displayInProgressWords(newInProgress: Int, inProgress: List<WordsProgressItem>) {
        if (inProgress.isNotEmpty()) {
            if (newInProgress > 0) {
                inProgressWordsTextView.text = "+$newInProgress"
                inProgressWordsTextView.visibility = View.VISIBLE
            } else {
                inProgressWordsTextView.visibility = View.GONE
            }
            inProgressWordsAdapter.submitList(inProgress) {
                inProgressWordsContainer.visible()
            }
        }
    }

    /**
     * Audio is stopped before release. The fields are then nulled so that later ?. calls find no
     * player.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressAudio()
        fillingProgressAudioPlayer?.release()
        fillingProgressAudioPlayer = null
        fillingProgressCompletedAudioPlayer?.release()
        fillingProgressCompletedAudioPlayer = null
    }

    /**
     * WordsPracticeRouter writes the five input keys and WordsRewardConfigurator reads them.
     * COMPLETED_IDS_EXTRA is the key of the result sent back to the launcher.
     */
    companion object {
        const val WORDS_EXTRA = "WORDS_EXTRA"
        const val CORRECT_AMOUNT_EXTRA = "CORRECT_AMOUNT_EXTRA"
        const val EXERCISES_AMOUNT_EXTRA = "EXERCISES_AMOUNT_EXTRA"
        const val WORDS_LEARNED_BEFORE_PRACTICE_EXTRA = "WORDS_LEARNED_BEFORE_PRACTICE_EXTRA"
        const val WORDS_IN_PROGRESS_BEFORE_PRACTICE_EXTRA = "WORDS_IN_PROGRESS_BEFORE_PRACTICE_EXTRA"
        const val COMPLETED_IDS_EXTRA = "COMPLETED_IDS_EXTRA"
    }
}
