/*
 * Performs navigation for the words list screen: it shows fragments on the screen's support
 * fragment manager, starts the practice screen through a launcher the caller supplies, and
 * finishes the screen. Every method first resolves the weak screen reference and does nothing if
 * the screen is gone.
 */
package com.alralia.alralia.modules.wordslist.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.components.DailyWordsWidgetModal
import com.alralia.alralia.components.FiveStarRateModal
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.sortkindselector.fragment.SortKindSelectorFragment
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordslist.activity.WordsListActivity
import com.alralia.alralia.modules.wordspractice.activity.WordsPracticeActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class WordsListRouter(private val activity : WeakReference<WordsListActivity>) : WordsListRouterInput {
    override fun openSortModal(sortOptions: List<SortKindItem>) {
        activity.get()?.let {
            val bottomSheetDialog = SortKindSelectorFragment.newInstance(sortOptions)
            // The fragment's simple class name serves as its tag in the fragment manager.
            bottomSheetDialog.show(it.supportFragmentManager, SortKindSelectorFragment::class.simpleName)
        }
    }

    /**
     * The practice result comes back through the supplied launcher, not through this router, so
     * the caller owns both the registration and the handling of the result.
     */
    override fun openWordsPractice(launcher : ActivityResultLauncher<Intent>, practiceKind: WordsPracticeKind, packId: Int, difficulty: String, wordsCount: Int) {
        activity.get()?.let {
            Intent(it, WordsPracticeActivity::class.java).also { intent ->
                with (intent) {
                    // These keys must match the ones WordsPracticeConfigurator reads. The source
                    // is fixed to words, and no words-to-learn, journey item or journey type
                    // extras are set, so the configurator falls back to an empty list, 0 and an
                    // empty string for those.
                    putExtra("ACTIVITY_SOURCE_EXTRA", Source.WORDS)
                    putExtra("PRACTICE_KIND_EXTRA", practiceKind)
                    putExtra("PACK_ID_EXTRA", packId)
                    putExtra("DIFFICULTY_EXTRA", difficulty)
                    putExtra("WORDS_COUNT_EXTRA", wordsCount)
                    launcher.launch(this)
                }
            }
        }
    }

    override fun openFiveStarRateModal() {
        activity.get()?.let {
            FiveStarRateModal.newInstance(true).show(it.supportFragmentManager, FiveStarRateModal::class.simpleName)
        }
    }

    override fun openFirstWordsFeedbackModal(packId: Int) {
        activity.get()?.let {
            // The pack id is passed as the content id, together with the words feedback kind.
            FeedbackFragment.newInstance(FeedbackDialogKind.FEEDBACK_WORDS, contentId = packId)
                .show(it.supportFragmentManager, FeedbackFragment::class.simpleName)
        }
    }

    override fun openDailyWordsWidgetModal() {
        activity.get()?.let {
            DailyWordsWidgetModal.newInstance().show(it.supportFragmentManager, DailyWordsWidgetModal::class.simpleName)
        }

    }

    override fun close() {
        // Finishes the screen directly rather than asking it to close itself as the presenter's
        // close does.
        activity.get()?.finish()
    }
}
