/*
 * Routes navigation requests from the journey screen to other activities and dialogs without
 * keeping the screen alive, because every method reaches its JourneyFragment through a
 * WeakReference and does nothing once that reference has been cleared. Methods that take an
 * ActivityResultLauncher hand the Intent to it, so the result returns to whoever registered that
 * launcher. The others start the activity directly and expect no result, or show a dialog on one
 * of the fragment's managers. The remaining calls forward to the hosting activity through
 * MainActivityInput. Extras are keyed by string literals that the target activities must read
 * under the same names.
 */
package com.alralia.alralia.modules.journey.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.R
import com.alralia.alralia.components.DailyWordsWidgetModal
import com.alralia.alralia.components.FiveStarRateModal
import com.alralia.alralia.components.LockedContentHint
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.journey.components.JourneyLockedItemHint
import com.alralia.alralia.modules.journey.fragment.JourneyFragment
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback
import com.alralia.alralia.modules.journeysectionslist.activity.JourneySectionsListActivity
import com.alralia.alralia.modules.main.activity.MainActivityInput
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivity
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.practice.activity.PracticeActivity
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.modules.unitcompleted.activity.UnitCompletedActivity
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordspractice.activity.WordsPracticeActivity
import com.alralia.alralia.modules.wordstolearn.activity.WordsToLearnActivity
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

/**
 * Receives the fragment only as a WeakReference. Every method therefore re-reads it with get() and
 * treats a collected fragment as a silent no-op, not an error.
 */
class JourneyRouter constructor(private val fragment: WeakReference<JourneyFragment>) :
    JourneyRouterInput {

    /**
     * Defers the paywall to the host activity and tags the request with Source.JOURNEY. The cast
     * is to a nullable type, so a cleared reference or a missing activity does nothing. A host
     * that does not implement MainActivityInput would fail the cast.
     */
    override fun openPaywall() {
        (fragment.get()?.activity as MainActivityInput?)?.paywallRequestedFromChildFragment(Source.JOURNEY)
    }

    override fun openPronunciation(
        launcher: ActivityResultLauncher<Intent>,
        packId: Int,
        unitId: Int?
    ) {
        // The Intent is built against it.activity, and the pack and unit ids are passed as extras.
        // unitId is nullable, so the receiver may get no unit.
        fragment.get()?.let {
            val openActivity = Intent(it.activity, PronunciationActivity::class.java).apply {
                putExtra("PACK_ID_EXTRA", packId)
                putExtra("UNIT_ID_EXTRA", unitId)
                putExtra("ACTIVITY_SOURCE_EXTRA", Source.JOURNEY)
            }

            // The launcher belongs to the caller, so the pronunciation screen's result goes back
            // through the caller's registered callback and not through this router.
            launcher.launch(openActivity)
        }
    }

    /**
     * Forwards the three mode flags unchanged as booleans. PracticeActivity decides how they
     * combine, and this method applies no rule between them.
     */
    override fun openEpisode(
        launcher: ActivityResultLauncher<Intent>,
        episodeId: Int,
        unitId: Int?,
        nonPauseMode: Boolean,
        useReadAndSpeakMode: Boolean,
        improveEpisodesPronunciation: Boolean
    ) {
        fragment.get()?.let {
            val openActivity = Intent(it.activity, PracticeActivity::class.java).apply {
                putExtra("EPISODE_ID_EXTRA", episodeId)
                putExtra("UNIT_ID_EXTRA", unitId)
                putExtra("NON_PAUSE_MODE_EXTRA", nonPauseMode)
                putExtra("USE_READ_AND_SPEAK_MODE_EXTRA", useReadAndSpeakMode)
                putExtra(
                    "IMPROVE_EPISODES_PRONUNCIATION_EXTRA",
                    improveEpisodesPronunciation
                )
                putExtra("ACTIVITY_SOURCE_EXTRA", Source.JOURNEY)
            }

            launcher.launch(openActivity)
        }
    }

    /**
     * Opens the same TipsActivity as openWatchVideo. Here the id goes under EPISODE_ID_EXTRA with
     * TipsSource.EPISODE_TIPS, and the source value is what lets the activity tell the two entry
     * points apart.
     */
    override fun openEpisodeTips(launcher: ActivityResultLauncher<Intent>, episodeId: Int, unitId: Int?) {
        fragment.get()?.let {
            val openActivity = Intent(it.activity, TipsActivity::class.java).apply {
                putExtra("EPISODE_ID_EXTRA", episodeId)
                putExtra("UNIT_ID_EXTRA", unitId)
                putExtra("ACTIVITY_SOURCE_EXTRA", Source.JOURNEY)
                putExtra("TIPS_SOURCE_EXTRA", TipsSource.EPISODE_TIPS)
            }

            launcher.launch(openActivity)
        }
    }

    /**
     * Unlike openEpisodeTips, the id is stored under TIP_ID_EXTRA and tagged
     * TipsSource.JOURNEY_VIDEO. Swapping either the key or the source would make TipsActivity look
     * the id up the wrong way.
     */
    override fun openWatchVideo(launcher: ActivityResultLauncher<Intent>, videoId: Int, unitId: Int?) {
        fragment.get()?.let {
            val openActivity = Intent(it.activity, TipsActivity::class.java).apply {
                putExtra("TIP_ID_EXTRA", videoId)
                putExtra("UNIT_ID_EXTRA", unitId)
                putExtra("ACTIVITY_SOURCE_EXTRA", Source.JOURNEY)
                putExtra("TIPS_SOURCE_EXTRA", TipsSource.JOURNEY_VIDEO)
            }

            launcher.launch(openActivity)
        }
    }

    /**
     * chatDifficulty passes through as a raw String, and isFreeSpeaking is forwarded unchanged, so
     * any checks on them happen in ChatPracticeActivity.
     */
    override fun openChatPractice(
        launcher: ActivityResultLauncher<Intent>,
        chatId: Int,
        chatDifficulty: String,
        isFreeSpeaking: Boolean
    ) {
        fragment.get()?.let {
            val openActivity = Intent(it.activity, ChatPracticeActivity::class.java).apply {
                putExtra("CHAT_ID_EXTRA", chatId)
                putExtra("CHAT_DIFFICULTY_EXTRA", chatDifficulty)
                putExtra("IS_FREE_SPEAKING_EXTRA", isFreeSpeaking)
                putExtra("ACTIVITY_SOURCE_EXTRA", Source.JOURNEY)
            }

            launcher.launch(openActivity)
        }
    }

    override fun openWordsToLearn(launcher: ActivityResultLauncher<Intent>, journeyItemId: Int) {
        fragment.get()?.let {
            val openActivity = Intent(it.activity, WordsToLearnActivity::class.java).apply {
                putExtra("JOURNEY_ITEM_ID_EXTRA", journeyItemId)
            }

            launcher.launch(openActivity)
        }
    }

    /**
     * journeyWordsType is passed as a plain String beside the journey item id.
     */
    override fun openWordsPractice(
        launcher: ActivityResultLauncher<Intent>,
        journeyItemId: Int,
        journeyWordsType: String
    ) {
        fragment.get()?.let {
            val openActivity = Intent(it.activity, WordsPracticeActivity::class.java).apply {
                // The practice kind is always WordsPracticeKind.DEFAULT when entering from the
                // journey, whatever item or words type is given.
                putExtra("PRACTICE_KIND_EXTRA", WordsPracticeKind.DEFAULT)
                putExtra("JOURNEY_ITEM_ID_EXTRA", journeyItemId)
                putExtra("JOURNEY_WORDS_TYPE_EXTRA", journeyWordsType)
                putExtra("ACTIVITY_SOURCE_EXTRA", Source.JOURNEY)
            }

            launcher.launch(openActivity)
        }
    }

    /**
     * Shown on the fragment's childFragmentManager, so the modal belongs to the journey fragment
     * and not to its host. The true argument is passed straight to FiveStarRateModal.newInstance.
     */
    override fun openFiveStarRateModal() {
        fragment.get()?.let {
            FiveStarRateModal.newInstance(true)
                .show(it.childFragmentManager, "FiveStarRateModal")
        }
    }

    /**
     * Unlike the rate modal, this dialog is shown on parentFragmentManager. It shares the
     * "FeedbackFragment" tag with openNewJourneyItemTextFeedback.
     */
    override fun openFeedbackModal(
        dialogKind: FeedbackDialogKind,
        episodeId: Int,
        courseId: Int
    ) {
        fragment.get()?.let {
            FeedbackFragment.newInstance(
                dialogKind,
                episodeId,
                courseId
            ).show(it.parentFragmentManager, "FeedbackFragment")
        }
    }

    /**
     * Always uses FeedbackDialogKind.FEEDBACK_NEW_JOURNEY and supplies only the named
     * newJourneyItemFeedback argument, leaving the other newInstance parameters at their defaults.
     */
    override fun openNewJourneyItemTextFeedback(feedbackData: NewJourneyItemFeedback) {
        fragment.get()?.let {
            FeedbackFragment.newInstance(FeedbackDialogKind.FEEDBACK_NEW_JOURNEY, newJourneyItemFeedback = feedbackData)
                .show(it.parentFragmentManager, "FeedbackFragment")
        }
    }

    /**
     * Starts the screen directly rather than through a launcher, so nothing comes back to the
     * journey. The section extras are sent even when showSectionCompleted is false.
     */
    override fun openUnitCompleted(
        unitNumber: Int,
        showSectionCompleted: Boolean,
        sectionNumber: Int,
        sectionName: String,
        sectionImage: String,
        sectionLessons: Int
    ) {
        fragment.get()?.let {
            // Here the activity is checked for null before the Intent is built, so a fragment that
            // has been detached from its host starts nothing.
            it.activity?.let { activity ->
                val openActivity = Intent(activity, UnitCompletedActivity::class.java).apply {
                    putExtra("UNIT_NUMBER_EXTRA", unitNumber)
                    putExtra("SHOW_SECTION_COMPLETED_EXTRA", showSectionCompleted)
                    putExtra("SECTION_NUMBER_EXTRA", sectionNumber)
                    putExtra("SECTION_NAME_EXTRA", sectionName)
                    putExtra("SECTION_IMAGE_EXTRA", sectionImage)
                    putExtra("SECTION_LESSONS_EXTRA", sectionLessons)
                }

                // Starts the activity through the fragment and not through the activity, although
                // the Intent's context is the activity.
                it.startActivity(openActivity)
            }
        }
    }

    /**
     * Passes the AchievementItem itself as an extra, which requires it to be storable in an
     * Intent.
     */
    override fun openAchievement(achievement: AchievementItem) {
        fragment.get()?.let {
            it.activity?.let { activity ->
                val openActivity = Intent(activity, AchievementAwardActivity::class.java).apply {
                    putExtra("ACHIEVEMENT_ITEM_EXTRA", achievement)
                    // Always true from this path, so the award screen always treats the
                    // achievement as newly earned.
                    putExtra("IS_NEW_ACHIEVEMENT_EXTRA", true)
                }

                it.startActivity(openActivity)
            }
        }
    }

    /**
     * Fire-and-forget like openUnitCompleted. The StreakProgress object travels whole as an extra.
     */
    override fun openStreakDayCompleted(streakProgress: StreakProgress) {
        fragment.get()?.let {
            it.activity?.let { activity ->
                val openActivity = Intent(activity, StreakDayCompletedActivity::class.java).apply {
                    putExtra("STREAK_PROGRESS_EXTRA", streakProgress)
                }

                it.startActivity(openActivity)
            }
        }
    }

    /**
     * Uses the generic LockedContentHint with a fixed journey icon and text, shown on
     * parentFragmentManager and not checked for an existing copy.
     */
    override fun openFutureJourneyContentHint() {
        fragment.get()?.let {
            LockedContentHint.newInstance(
                R.drawable.ic_journey_locked_content,
                R.string.screen_journey_locked_content_hint_text
            ).show(it.parentFragmentManager, "LockedContentHint")
        }
    }

    override fun openLockedJourneyContentHint() {
        // Looks up the "JourneyLockedItemHint" tag on the child manager and shows a new hint only
        // when none is found, so repeated taps on locked items do not stack copies.
        fragment.get()?.let { fragment ->
            if (fragment.childFragmentManager.findFragmentByTag("JourneyLockedItemHint") == null) {
                JourneyLockedItemHint.newInstance().show(
                    fragment.childFragmentManager,
                    "JourneyLockedItemHint"
                )
            }
        }
    }

    /**
     * Uses the lowercase key "source", unlike the "ACTIVITY_SOURCE_EXTRA" key used elsewhere, so
     * FavoritesListActivity must read that exact name. The activity is started with no result.
     */
    override fun openFavoritesList() {
        fragment.get()?.let {
            val openActivity = Intent(it.activity, FavoritesListActivity::class.java).apply {
                putExtra("source", Source.JOURNEY)
            }

            it.activity?.startActivity(openActivity)
        }
    }

    /**
     * Like openPaywall, this only forwards to the host through MainActivityInput and does nothing
     * if the fragment or its activity is gone.
     */
    override fun notifyFirstLoadCompleted() {
        (fragment.get()?.activity as MainActivityInput?)?.firstLoadCompleted()
    }

    override fun hideParentLoader() {
        (fragment.get()?.activity as MainActivityInput?)?.hideLoader()
    }

    /**
     * The result is ignored. The one flag tells MyProgressActivity whether to scroll to the streak
     * section on open.
     */
    override fun openProfile(scrollToStreak: Boolean) {
        fragment.get()?.let {
            val openActivity = Intent(it.activity, MyProgressActivity::class.java).apply {
                putExtra("SCROLL_TO_STREAK_EXTRA", scrollToStreak)
            }

            it.activity?.startActivity(openActivity)
        }
    }

    /**
     * Shown on childFragmentManager with no check for a dialog that is already open, unlike
     * openLockedJourneyContentHint.
     */
    override fun openDailyWordsWidgetModal() {
        fragment.get()?.let {
            DailyWordsWidgetModal.newInstance()
                .show(it.childFragmentManager, "DailyWordsWidgetModal")
        }
    }

    /**
     * Sends no extras at all, so the sections list gets no context from the journey. The chosen
     * section can only come back through the caller's launcher.
     */
    override fun openSectionsList(launcher: ActivityResultLauncher<Intent>) {
        fragment.get()?.let {
            val openActivity = Intent(it.activity, JourneySectionsListActivity::class.java)
            launcher.launch(openActivity)
        }
    }
}
