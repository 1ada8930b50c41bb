/*
 * Turns navigation requests from the words screen into Android navigation: it builds explicit
 * Intents for other activities, shows modal dialogs and hands the paywall to the host activity. It
 * holds the concrete fragment through a weak reference because it needs the fragment's activity
 * and fragment managers, and when the fragment is gone every method does nothing. Screens whose
 * result matters are started through an ActivityResultLauncher that the caller supplies, so their
 * result goes to that launcher's registered callback. The other screens use startActivity and
 * report nothing back. Extras are keyed by plain string literals, so renaming a key here must be
 * matched wherever it is read.
 */
package com.alralia.alralia.modules.words.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.components.DailyWordsWidgetModal
import com.alralia.alralia.components.FiveStarRateModal
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.main.activity.MainActivityInput
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivity
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.modules.vocabularytest.activity.VocabularyTestActivity
import com.alralia.alralia.modules.words.fragment.WordsFragment
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordsdifficulty.activity.WordsDifficultyActivity
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.modules.wordslist.activity.WordsListActivity
import com.alralia.alralia.modules.wordspractice.activity.WordsPracticeActivity
import com.alralia.alralia.modules.wordstolearn.activity.WordsToLearnActivity
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class WordsRouter(private val fragment: WeakReference<WordsFragment>): WordsRouterInput {
    override fun openProfile() {
        fragment.get()?.let { fragment ->
            val intent = Intent(fragment.activity, MyProgressActivity::class.java)
            fragment.activity?.startActivity(intent)
        }
    }

    /**
     * Unlike openProfile, this resolves the activity once and builds the Intent only when the
     * activity exists.
     */
    override fun openAchievement(achievement: AchievementItem, isNew: Boolean) {
        fragment.get()?.let { fragment ->
            fragment.activity?.let { activity ->
                val intent = Intent(activity, AchievementAwardActivity::class.java).apply {
                    // Because the item is placed as an extra, AchievementItem must be a type that
                    // putExtra accepts. The same holds for StreakProgress in the next method.
                    putExtra("ACHIEVEMENT_ITEM_EXTRA", achievement)
                    putExtra("IS_NEW_ACHIEVEMENT_EXTRA", isNew)
                }
                activity.startActivity(intent)
            }
        }
    }

    override fun openStreakDayCompleted(streakProgress: StreakProgress) {
        fragment.get()?.let { fragment ->
            fragment.activity?.let { activity ->
                val intent = Intent(activity, StreakDayCompletedActivity::class.java).apply {
                    putExtra("STREAK_PROGRESS_EXTRA", streakProgress)
                }
                activity.startActivity(intent)
            }
        }
    }

    override fun openFavoritesList() {
        fragment.get()?.let { fragment ->
            val intent = Intent(fragment.activity, FavoritesListActivity::class.java)
            // The same Source.WORDS value is also passed by the paywall and practice routes.
            intent.putExtra("source", Source.WORDS)
            fragment.activity?.startActivity(intent)
        }
    }

    /**
     * The host activity must implement MainActivityInput. A missing fragment or activity yields
     * null and skips the call, but an activity of any other type makes the cast throw
     * ClassCastException.
     */
    override fun openPaywall() {
        (fragment.get()?.activity as MainActivityInput?)?.paywallRequestedFromChildFragment(Source.WORDS)
    }

    override fun openDifficultySelector(launcher: ActivityResultLauncher<Intent>, items: List<WordsDifficultyItem>) {
        fragment.get()?.let { fragment ->
            val intent = Intent(fragment.activity, WordsDifficultyActivity::class.java)
            // ArrayList(items) copies the list into the ArrayList type that
            // putParcelableArrayListExtra requires, which also means WordsDifficultyItem must be
            // Parcelable.
            intent.putParcelableArrayListExtra("WORDS_DIFFICULTY_ITEMS_EXTRA", ArrayList(items))
            // Any result comes back through the launcher's registered callback, not from this
            // method, which returns Unit.
            launcher.launch(intent)
        }
    }

    override fun openWordsList(
        practiceKind: WordsPracticeKind,
        packId: Int,
        packTitle: String,
        packCover: String,
        difficulty: String,
        wordsCount: Int
    ) {
        fragment.get()?.let { fragment ->
            val intent = Intent(fragment.activity, WordsListActivity::class.java)
            intent.putExtra("PRACTICE_KIND_EXTRA", practiceKind)
            intent.putExtra("PACK_ID_EXTRA", packId)
            intent.putExtra("PACK_TITLE_EXTRA", packTitle)
            // The packCover string travels under the PACK_ICON_EXTRA key.
            intent.putExtra("PACK_ICON_EXTRA", packCover)
            intent.putExtra("DIFFICULTY_EXTRA", difficulty)
            intent.putExtra("WORDS_COUNT_EXTRA", wordsCount)
            fragment.activity?.startActivity(intent)
        }
    }

    override fun openWordsToLearn(launcher: ActivityResultLauncher<Intent>, useWordFromWidget: Boolean) {
        fragment.get()?.let { fragment ->
            val intent = Intent(fragment.activity, WordsToLearnActivity::class.java)
            intent.putExtra("USE_WORD_FROM_WIDGET_EXTRA", useWordFromWidget)
            launcher.launch(intent)
        }
    }

    override fun openWordsPractice(
        launcher: ActivityResultLauncher<Intent>,
        practiceKind: WordsPracticeKind,
        selectedWords: List<Int>,
        difficulty: String,
        wordsCount: Int
    ) {
        fragment.get()?.let { fragment ->
            val intent = Intent(fragment.activity, WordsPracticeActivity::class.java)
            intent.putExtra("PRACTICE_KIND_EXTRA", practiceKind)
            // Converts the boxed list to a primitive int array for the Intent. For example,
            // listOf(3, 7) becomes intArrayOf(3, 7), and an empty list gives an empty array, not
            // null.
            intent.putExtra("WORDS_TO_LEARN_EXTRA", selectedWords.toIntArray())
            intent.putExtra("DIFFICULTY_EXTRA", difficulty)
            intent.putExtra("WORDS_COUNT_EXTRA", wordsCount)
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.WORDS)
            launcher.launch(intent)
        }
    }

    /**
     * The rate modal is attached to the fragment's child manager, so it follows this fragment's
     * lifecycle, while the feedback dialog below goes to the parent manager. The tags let each
     * dialog be found later with findFragmentByTag.
     */
    override fun openFiveStarRateModal() {
        fragment.get()?.let { fragment ->
            FiveStarRateModal.newInstance(true).show(fragment.childFragmentManager, "FiveStarRateModal")
        }
    }

    override fun openFirstWordsFeedbackModal() {
        fragment.get()?.let { fragment ->
            FeedbackFragment.newInstance(FeedbackDialogKind.FEEDBACK_WORDS).show(fragment.parentFragmentManager, "FeedbackFragment")
        }
    }

    /**
     * Both flags are passed as Boolean extras, and the launcher's callback receives whatever
     * result the test activity sets.
     */
    override fun openVocabularyTest(launcher: ActivityResultLauncher<Intent>, startPracticeAfter: Boolean, deletePrevious: Boolean) {
        fragment.get()?.let { fragment ->
            val intent = Intent(fragment.activity, VocabularyTestActivity::class.java)
            intent.putExtra("START_PRACTICE_AFTER_EXTRA", startPracticeAfter)
            intent.putExtra("DELETE_PREVIOUS_EXTRA", deletePrevious)
            launcher.launch(intent)
        }
    }

    /**
     * A new modal instance is created and shown on each call.
     */
    override fun openDailyWordsWidgetModal() {
        fragment.get()?.let { fragment ->
            DailyWordsWidgetModal.newInstance().show(fragment.childFragmentManager, "DailyWordsWidgetModal")
        }
    }
}
