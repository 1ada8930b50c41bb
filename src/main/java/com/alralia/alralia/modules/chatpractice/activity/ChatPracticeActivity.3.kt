package com.alralia.alralia.modules.chatpractice.activity

import android.speech.tts.TextToSpeech
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.DashedCircularProgressView
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.components.GoalsAchievedNotificationView
import com.alralia.alralia.modules.chatpractice.interactor.ChatPracticeInteractorInput
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.MessageViewState
import java.util.Locale

class ChatPracticeActivity : LocalizedActivity(), ChatPracticeActivityInput {

    internal lateinit var interactor: ChatPracticeInteractorInput

    private lateinit var progress: ProgressBar
    private lateinit var showAudioOnlyButton: ImageButton
    private lateinit var titleLabel: TextView
    private lateinit var loader: LinearLayout
    private lateinit var partnerIsMessagingTextView: TextView
    private lateinit var freeSpeakingGoalsProgressBar: DashedCircularProgressView
    private lateinit var freeSpeakingGoalsStarImage: ImageView
    private lateinit var freeSpeakingGoalsGoalsTextView: TextView
    private lateinit var freeSpeakingGoalsButton: View
    private lateinit var goalsAchievedNotificationView: GoalsAchievedNotificationView

    private lateinit var chatRecyclerView: RecyclerView
    private lateinit var chatMessageAdapter: ChatMessageAdapter
    private var chatPartnerTextToSpeech: TextToSpeech? = null

    private fun setShowAudioOnlyButtonState(enabled: Boolean) {
        showAudioOnlyButton.alpha = if (enabled) 1f else 0.5f
        showAudioOnlyButton.isEnabled = enabled
    }

    /**
     * Reads the maximized state before block() runs, since block may change it. The panel is
     * restored only if a video was maximized beforehand.
     */
    private fun checkAndRestoreBottomPanel(block: () -> Unit) {
        val needsRestore = chatMessageAdapter.hasMaximizedVideos
        block()
        if (needsRestore) {
            // After 300 ms, phrase buttons come back, bottom panels are shown again and playback
            // is reported as completed.
            chatRecyclerView.postDelayed({
                onVideoPause()
                interactor.requestBottomPanelsHidden(false)
                interactor.notifyMessagePlaybackCompleted()
            }, 300)
        }
    }

    private fun onMessageVideoClicked(itemIndex: Int) {
        interactor.onMessageVideoPlay(itemIndex)
    }

    fun onPreviewVideoPlay() {
        interactor.onPreviewVideoPlay()
        onVideoPlay()
    }

    /**
     * Stops other audio and disables phrase buttons while a video plays. onVideoPause turns the
     * buttons back on.
     */
    fun onVideoPlay() {
        interactor.stopNativeAudio()
        interactor.requestStopIntonationAudio()
        interactor.requestPhraseButtonsState(false)
    }

    fun onVideoPause() {
        interactor.requestPhraseButtonsState(true)
    }

    fun onAnimationCompleted(itemIndex: Int, state: MessageViewState) {
        if (state == MessageViewState.LARGE_VIDEO_PLAYER) {
            chatRecyclerView.smoothScrollToPosition(itemIndex)
        }
    }

    override fun displayTextToSpeechInitialization() {
        // The adapter gets the engine only if initialization did not fail. The interactor is
        // notified in both cases.
        chatPartnerTextToSpeech = TextToSpeech(this, { state ->
            if (state != TextToSpeech.ERROR) {
                chatPartnerTextToSpeech?.apply {
                    setLanguage(Locale.US)
                }
                chatMessageAdapter.textToSpeech = chatPartnerTextToSpeech
            }
            // On failure, or when no voices are reported, the interactor receives an empty list.
            val availableVoices = chatPartnerTextToSpeech?.voices?.map { it.name } ?: emptyList()
            interactor.textToSpeechInitializationComplete(availableVoices)
        }, "com.google.android.tts")
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Swaps the title and progress bar for the goals button. displayNormalHeader does the reverse.
     */
    override fun displayFreeSpeakingHeader(totalGoals: Int, passedGoals: Int) {
        titleLabel.visibility = View.GONE
        progress.visibility = View.GONE
        freeSpeakingGoalsButton.visibility = View.VISIBLE
        // The dash count is set only here, so displayGoalsUpdate relies on this call having set
        // totalGoals first.
        freeSpeakingGoalsProgressBar.setDashCount(totalGoals)
        freeSpeakingGoalsProgressBar.setProgress(passedGoals)
        freeSpeakingGoalsGoalsTextView.text = getString(
            R.string.screen_chats_free_speaking_goals,
            passedGoals,
            totalGoals
        )
        // The star turns yellow once at least one goal has passed; with 0 passed it stays in the
        // background tint.
        freeSpeakingGoalsStarImage.setImageResource(
            if (passedGoals > 0) R.drawable.ic_star_24_yellow else R.drawable.ic_star_24_bg05
        )
    }

    override fun displayFreeSpeakingVoice(voiceName: String) {
        val voice = chatPartnerTextToSpeech?.voices?.firstOrNull {
            it.name == voiceName
        }

        // An unknown voice name leaves the current voice unchanged.
        if (voice != null) {
            chatPartnerTextToSpeech?.voice = voice
        }
    }

    override fun displayGoalsUpdate(
        totalGoals: Int,
        passedGoals: Int,
        newCompletedGoals: List<ChatGoalItem>
    ) {
        freeSpeakingGoalsProgressBar.setProgress(passedGoals)
        freeSpeakingGoalsGoalsTextView.text = getString(
            R.string.screen_chats_free_speaking_goals,
            passedGoals,
            totalGoals
        )
        freeSpeakingGoalsStarImage.setImageResource(
            if (passedGoals > 0) R.drawable.ic_star_24_yellow else R.drawable.ic_star_24_bg05
        )

        performHapticFeedback(freeSpeakingGoalsButton)

        // A pulse that scales to 1.2 over 200 ms, then back to 1.0 over another 200 ms, for 400 ms
        // in all.
        freeSpeakingGoalsButton.animate()
            .scaleX(1.2f)
            .scaleY(1.2f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .withLayer()
            .withEndAction {
                freeSpeakingGoalsButton.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(200)
                    .setInterpolator(AccelerateInterpolator())
                    .withLayer()
            }

        goalsAchievedNotificationView.addNotifications(newCompletedGoals)
    }

    override fun displayNormalHeader(partnerName: String, title: String) {
        freeSpeakingGoalsButton.visibility = View.GONE
        progress.visibility = View.VISIBLE
        titleLabel.visibility = View.VISIBLE
        titleLabel.text = title
        partnerIsMessagingTextView.text = resources.getString(
            R.string.screen_chats_topic_partner_messaging,
            partnerName
        )
    }

    override fun displayProgressUpdate(value: Int) {
        progress.setProgress(value, true)
    }

    override fun displayMessages(messages: List<ChatMessageItem>) {
        chatMessageAdapter.submitList(messages)
        // Scrolls twice, so that if the new list or its layout is not ready at 100 ms, the call at
        // 300 ms still lands on position 0.
        chatRecyclerView.postDelayed({
            chatRecyclerView.smoothScrollToPosition(0)
        }, 100)
        chatRecyclerView.postDelayed({
            chatRecyclerView.smoothScrollToPosition(0)
        }, 300)
    }

}
