/*
 * Turns Speak-screen navigation requests into Android activity launches, each built from the
 * weakly held fragment's host activity. Most methods create an explicit Intent for one target
 * activity, attach any ids or flags as string-keyed extras, and start it from that activity. The
 * paywall request goes instead to the host activity through MainActivityInput, tagged with
 * Source.SPEAK. If the fragment has been collected or has no activity, each method does nothing,
 * so a navigation request can be lost without any error.
 */
package com.alralia.alralia.modules.speak.router

import android.content.Intent
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.courselist.activity.CourseListActivity
import com.alralia.alralia.modules.episodes.activity.EpisodesActivity
import com.alralia.alralia.modules.freespeakinglist.activity.FreeSpeakingListActivity
import com.alralia.alralia.modules.main.activity.MainActivityInput
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivity
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.phrasepacklist.activity.PhrasePackListActivity
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.readingchats.activity.ReadingChatsActivity
import com.alralia.alralia.modules.speak.fragment.SpeakFragment
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

/**
 * Holding the concrete SpeakFragment rather than an interface lets the router read its activity
 * property directly.
 */
class SpeakRouter(private val fragment: WeakReference<SpeakFragment>) :
    SpeakRouterInput {

    override fun openCourse(id: Int) {
        fragment.get()?.apply {
            val intent = Intent(activity, EpisodesActivity::class.java)
            // Extras are looked up by key on the receiving side, so this string and its Int type
            // must stay in step with what EpisodesActivity reads.
            intent.putExtra("COURSE_ID_EXTRA", id)
            activity?.startActivity(intent)
        }
    }

    /**
     * If the fragment is gone or has no activity, the nullable cast yields null and the paywall
     * request is skipped.
     */
    override fun openPaywall() {
        (fragment.get()?.activity as MainActivityInput?)?.paywallRequestedFromChildFragment(Source.SPEAK)
    }

    override fun openPhrasePack(packId: Int) {
        fragment.get()?.apply {
            val intent = Intent(activity, PronunciationActivity::class.java).apply {
                putExtra("PACK_ID_EXTRA", packId)
                // putExtra accepts Source.SPEAK only because it is Serializable or Parcelable;
                // putExtra has no overload for any other object.
                putExtra("ACTIVITY_SOURCE_EXTRA", Source.SPEAK)
            }
            activity?.startActivity(intent)
        }
    }

    override fun openAchievement(achievement: AchievementItem) {
        // Unlike the methods that use apply, this one builds the Intent only after the activity is
        // known to be non-null.
        fragment.get()?.activity?.let {
            val intent = Intent(it, AchievementAwardActivity::class.java)
            intent.putExtra("ACHIEVEMENT_ITEM_EXTRA", achievement)
            // Launches from this path always tell the award screen that the achievement was just
            // earned.
            intent.putExtra("IS_NEW_ACHIEVEMENT_EXTRA", true)
            it.startActivity(intent)
        }
    }

    override fun openStreakDayCompleted(streakProgress: StreakProgress) {
        fragment.get()?.activity?.let {
            val intent = Intent(it, StreakDayCompletedActivity::class.java)
            intent.putExtra("STREAK_PROGRESS_EXTRA", streakProgress)
            it.startActivity(intent)
        }
    }

    override fun openProfile() {
        fragment.get()?.apply {
            val intent = Intent(activity, MyProgressActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun openCourseList() {
        fragment.get()?.apply {
            val intent = Intent(activity, CourseListActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun openPhrasePackList() {
        fragment.get()?.apply {
            val intent = Intent(activity, PhrasePackListActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun openFreeSpeakingList() {
        fragment.get()?.apply {
            val intent = Intent(activity, FreeSpeakingListActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun openReadingChats() {
        fragment.get()?.apply {
            val intent = Intent(activity, ReadingChatsActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun openChatPractice(chatId: Int, chatDifficulty: String, isFreeSpeaking: Boolean) {
        fragment.get()?.apply {
            val intent = Intent(activity, ChatPracticeActivity::class.java).apply {
                putExtra("CHAT_ID_EXTRA", chatId)
                putExtra("CHAT_DIFFICULTY_EXTRA", chatDifficulty)
                putExtra("IS_FREE_SPEAKING_EXTRA", isFreeSpeaking)
                // The chat practice screen gets the same source extra as the phrase pack screen,
                // so both launches are tagged as coming from Speak.
                putExtra("ACTIVITY_SOURCE_EXTRA", Source.SPEAK)
            }
            activity?.startActivity(intent)
        }
    }

}
