/*
 * Opens the other chat-practice screens and dialogs from the chat activity it is given, and can
 * close that activity. The activity is held through a WeakReference, and every method first calls
 * get(): once the activity has been collected, the call does nothing and reports nothing. Most
 * screens start from an Intent whose values travel as extras under fixed string keys. The reward
 * screens go through an ActivityResultLauncher supplied by the caller, so a result can come back,
 * and the two dialogs are shown as fragments on the activity's supportFragmentManager.
 */
package com.alralia.alralia.modules.chatpractice.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.chatpractice.components.GoalsDetailsModal
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivity
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.freespeakingreward.activity.FreeSpeakingRewardActivity
import com.alralia.alralia.modules.grammardetails.activity.GrammarDetailsActivity
import com.alralia.alralia.modules.guidedspeakingreward.activity.GuidedSpeakingRewardActivity
import com.alralia.alralia.modules.readingchatreward.activity.ReadingChatRewardActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

/**
 * Holding the activity weakly means this router never keeps a finished activity in memory, but any
 * call may be dropped silently.
 */
class ChatPracticeRouter(private val activity: WeakReference<ChatPracticeActivity>) : ChatPracticeRouterInput {
    override fun openWatchVideo(watchVideoId: Int, showFavorites: Boolean) {
        activity.get()?.let { activity ->
            val intent = Intent(activity, TipsActivity::class.java)
            // The started activity can read each value back only under the same key string, so
            // renaming a key means changing both ends.
            intent.putExtra("TIP_ID_EXTRA", watchVideoId)
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.CHATS)
            intent.putExtra("TIPS_SOURCE_EXTRA", TipsSource.WATCH_VIDEO)
            intent.putExtra("SHOW_FAVORITES_EXTRA", showFavorites)
            // Started with plain startActivity, so no result returns to the chat screen.
            activity.startActivity(intent)
        }
    }

    override fun openFavoritesScreen(phraseId: Int, phraseText: String, translation: String, chatDifficulty: String, topicId: Int, speakerName: String) {
        activity.get()?.let { activity ->
            val intent = Intent(activity, FavoritesAddActivity::class.java)
            intent.putExtra("PHRASE_ID_EXTRA", phraseId)
            intent.putExtra("PHRASE_TEXT_EXTRA", phraseText)
            intent.putExtra("PHRASE_TRANSLATION_EXTRA", translation)
            intent.putExtra("ENGLISH_LEVEL_EXTRA", chatDifficulty)
            intent.putExtra("WORDS_ADDED_SOURCE_EXTRA", FavoritesWordsAddedSource.CHAT)
            intent.putExtra("TOPIC_ID_EXTRA", topicId)
            intent.putExtra("SPEAKER_NAME_EXTRA", speakerName)
            activity.startActivity(intent)
        }
    }

    override fun openIssueReportModal(chatId: Int, chatDifficulty: String) {
        activity.get()?.let { activity ->
            val feedbackFragment = FeedbackFragment.newInstance(
                dialogKind = FeedbackDialogKind.REPORT,
                contentType = IssueReportSource.CHATS,
                contentId = chatId,
                englishLevel = chatDifficulty)

            // The tag names the dialog inside the fragment manager, so it can later be looked up
            // as "FeedbackFragment".
            feedbackFragment.show(activity.supportFragmentManager, "FeedbackFragment")
        }
    }

    override fun openReadingChatRewardScreen(
        launcher: ActivityResultLauncher<Intent>,
        quality: Int,
        chatId: Int,
        challengeId: Int?,
        showGuidedSpeakingButton: Boolean) {
        activity.get()?.let { activity ->
            val intent = Intent(activity, ReadingChatRewardActivity::class.java)
            intent.putExtra("QUALITY_EXTRA", quality)
            intent.putExtra("CHAT_ID_EXTRA", chatId)
            intent.putExtra("SHOW_GUIDED_SPEAKING_BUTTONS_EXTRA", showGuidedSpeakingButton)

            // The extra is written only for a non-null id, so a null challengeId leaves the key
            // absent instead of storing a null, and the reader falls back to its own default.
            challengeId?.let {
                intent.putExtra("CHALLENGE_ID_EXTRA", challengeId)
            }

            // Launching through the launcher instead of startActivity delivers the reward screen's
            // result to the callback that was registered with that launcher.
            launcher.launch(intent)
        }
    }

    override fun openGuidedSpeakingRewardScreen(
        launcher: ActivityResultLauncher<Intent>,
        score: Int,
        phrasesCount: Int,
        correctMeaning: Int,
        correctGrammar: Int) {
        activity.get()?.let { activity ->
            val intent = Intent(activity, GuidedSpeakingRewardActivity::class.java)
            intent.putExtra("SCORE_EXTRA", score)
            intent.putExtra("PHRASES_COUNT_EXTRA", phrasesCount)
            intent.putExtra("CORRECT_MEANING_EXTRA", correctMeaning)
            intent.putExtra("CORRECT_GRAMMAR_EXTRA", correctGrammar)
            launcher.launch(intent)
        }
    }

    override fun openFreeSpeakingRewardScreen(
        launcher: ActivityResultLauncher<Intent>,
        score: Int,
        goals: List<ChatGoalItem>,
        wordsSpoken: Int,
        nativeness: Int,
        level: String,
        available: Boolean) {
        activity.get()?.let { activity ->
            val intent = Intent(activity, FreeSpeakingRewardActivity::class.java)
            intent.putExtra("SCORE_EXTRA", score)
            // putParcelableArrayListExtra needs an ArrayList of Parcelable values, so the List is
            // copied into a new ArrayList, and ChatGoalItem must be Parcelable.
            intent.putParcelableArrayListExtra("GOALS_EXTRA", ArrayList(goals))
            intent.putExtra("WORDS_SPOKEN_EXTRA", wordsSpoken)
            intent.putExtra("NATIVENESS_EXTRA", nativeness)
            intent.putExtra("LEVEL_EXTRA", level)
            intent.putExtra("AVAILABLE_EXTRA", available)
            launcher.launch(intent)
        }
    }

    override fun openGoalsDetailsModal(goals: List<ChatGoalItem>) {
        activity.get()?.let { activity ->
            val goalsDetailsModal = GoalsDetailsModal.newInstance(goals)
            goalsDetailsModal.show(activity.supportFragmentManager, "GoalsDetailsModal")
        }
    }

    override fun openGrammarSuggestions(
        recognizedText: String,
        correctedText: String,
        mistakeIndices: List<WordIndex>,
        improvedIndices: List<WordIndex>) {
        activity.get()?.let { activity ->
            val intent = Intent(activity, GrammarDetailsActivity::class.java)
            intent.putExtra("RECOGNIZED_TEXT_EXTRA", recognizedText)
            intent.putExtra("CORRECTED_TEXT_EXTRA", correctedText)
            // The WordIndex lists get the same ArrayList copy. Mistake and improved indices go
            // under separate keys, so they arrive apart, but callers must still pass them in the
            // declared order.
            intent.putParcelableArrayListExtra("MISTAKE_INDICES_EXTRA", ArrayList(mistakeIndices))
            intent.putParcelableArrayListExtra("IMPROVED_INDICES_EXTRA", ArrayList(improvedIndices))
            activity.startActivity(intent)
        }
    }

    /**
     * Finishes the chat activity; if it is already gone, the call returns quietly.
     */
    override fun close() { activity.get()?.finish() }
}
