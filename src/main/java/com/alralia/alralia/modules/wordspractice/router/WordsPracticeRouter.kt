/*
 * Navigation for the words practice screen. Each method first resolves the weakly held activity.
 * If the activity still exists, the method finishes it, shows a dialog fragment on its fragment
 * manager, or launches the reward screen with the practice results packed as intent extras. If the
 * activity has been collected, every call does nothing.
 */
package com.alralia.alralia.modules.wordspractice.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.R
import com.alralia.alralia.components.LockedContentHint
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.wordspractice.activity.WordsPracticeActivity
import com.alralia.alralia.modules.wordsreward.activity.WordsRewardActivity
import java.lang.ref.WeakReference

/**
 * Because the activity is held only through a WeakReference, get() returns null once it is gone,
 * and each method then skips its work.
 */
class WordsPracticeRouter(
    private val activity: WeakReference<WordsPracticeActivity>
): WordsPracticeRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    /**
     * Shows the feedback dialog in REPORT mode, tagged as WORDS content. The id and both extended
     * strings pass through unchanged.
     */
    override fun openIssueReportModal(contentId: Int, extendedType: String, extendedContent: String) {
        activity.get()?.let { activity ->
            FeedbackFragment.newInstance(
                dialogKind = FeedbackDialogKind.REPORT,
                contentType = IssueReportSource.WORDS,
                contentId = contentId,
                extendedType = extendedType,
                extendedContent = extendedContent
            ).show(activity.supportFragmentManager, "FeedbackFragment")
        }
    }

    /**
     * The extra keys used here are the same ones WordsRewardConfigurator reads back, so renaming a
     * key on one side must rename it on the other. The result returns through the launcher the
     * caller registered, not through this router.
     */
    override fun openRewardScreen(launcher: ActivityResultLauncher<Intent>, words: List<Int>, correctAmount: Int, exercisesAmount: Int, wordsLearnedBeforePractice: Int, wordsInProgressBeforePractice: Int) {
        activity.get()?.let { activity ->
            val intent = Intent(activity, WordsRewardActivity::class.java).apply {
                // The list becomes an IntArray because intent extras carry primitive arrays, and
                // the configurator turns it back into a list.
                putExtra(WordsRewardActivity.WORDS_EXTRA, words.toIntArray())
                putExtra(WordsRewardActivity.CORRECT_AMOUNT_EXTRA, correctAmount)
                putExtra(WordsRewardActivity.EXERCISES_AMOUNT_EXTRA, exercisesAmount)
                putExtra(WordsRewardActivity.WORDS_LEARNED_BEFORE_PRACTICE_EXTRA, wordsLearnedBeforePractice)
                putExtra(WordsRewardActivity.WORDS_IN_PROGRESS_BEFORE_PRACTICE_EXTRA, wordsInProgressBeforePractice)
            }
            // Any exception thrown by launch is caught and ignored, so the caller gets no signal
            // that the reward screen did not open.
            try {
                launcher.launch(intent)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shows the LockedContentHint dialog with the speak-mode skip message and its button text.
     */
    override fun openCantSpeakHint() {
        activity.get()?.let { activity ->
            LockedContentHint.newInstance(
                0,
                R.string.words_practice_speak_mode_skip_modal,
                R.string.words_practice_speak_mode_skip_modal_button
            ).show(activity.supportFragmentManager, "LockedContentHint")
        }
    }
}
