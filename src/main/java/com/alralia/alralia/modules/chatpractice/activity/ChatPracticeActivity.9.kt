package com.alralia.alralia.modules.chatpractice.activity

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alralia.alralia.R
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.components.ChatAnswerComponent
import com.alralia.alralia.modules.chatpractice.components.FreeSpeakingStartScreen
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem

class ChatPracticeActivity : LocalizedActivity(), ChatPracticeActivityInput {

    private lateinit var chatRecyclerView: RecyclerView
    private lateinit var chatMessageAdapter: ChatMessageAdapter
    private lateinit var chatAnswerComponent: ChatAnswerComponent

    private lateinit var userInputHintTextView: TextView
    private lateinit var guidedSpeakingHintButton: ImageButton

    private lateinit var freeAndGuidedSpeakingUIContainer: View
    private lateinit var freeAndGuidedSpeakingTextView: TextView
    private lateinit var freeSpeakingHintButton: View

    private lateinit var freeSpeakingStartScreen: FreeSpeakingStartScreen

    private var recordingProgressAnimator: ValueAnimator? = null

    private lateinit var showAudioOnlyButton: ImageButton
    private lateinit var freeSpeakingHintAnimation: LottieAnimationView

    /*
        CHAT ACTIVITY INPUT
     */

    override fun updateGuidedSpeakingHintsAndButtons(translationsEnabled: Boolean) {
        // This button is hidden in both cases; the container is hidden only when translations are
        // off, and otherwise left as it was.
        guidedSpeakingHintButton.visibility = View.GONE
        if (!translationsEnabled) {
            userInputHintTextView.text = getString(R.string.chats_conversation_hint_guided_speaking_say)
            freeAndGuidedSpeakingUIContainer.visibility = View.GONE
        }
    }

    override fun hideFreeSpeakingHintButton() {
        freeSpeakingHintButton.visibility = View.GONE
    }

    override fun displayRecordingProgressStart(duration: Long) {
        // Progress runs linearly from 0 to 100 over duration milliseconds; for example, with 3000
        // the arc is at 50 after 1500 ms.
        recordingProgressAnimator = ValueAnimator.ofFloat(0f, 100f)
        recordingProgressAnimator?.also { animator ->
            animator.interpolator = LinearInterpolator()
            animator.duration = duration
            animator.addUpdateListener { progress ->
                val currentValue = progress.animatedValue as Float
                chatAnswerComponent.updateArcProgress(currentValue)
            }
            animator.start()
        }
    }

    override fun displayRecordingProgressStop() {
        recordingProgressAnimator?.cancel()
        // Cleared so that a second stop call does nothing.
        recordingProgressAnimator = null
    }

    override fun displayTextLengthLimitWarning() {
        InnerNotificationBanner.show(
            this,
            InnerNotificationBanner.NotificationType.WARNING,
            5000L,
            getString(R.string.screen_chats_free_speaking_text_length_limit_title),
            getString(R.string.screen_chats_free_speaking_text_length_limit_message)
        )
    }

    override fun displayFreeSpeakingHint(visible: Boolean, hintText: String) {
        if (visible) {
            freeAndGuidedSpeakingUIContainer.visibility = View.VISIBLE
            freeAndGuidedSpeakingTextView.text = hintText
        } else {
            freeAndGuidedSpeakingUIContainer.visibility = View.GONE
            // Clears the hint text along with hiding the container.
            bindUserInputTextView(freeAndGuidedSpeakingTextView, "")
        }
    }

    override fun displayFreeSpeakingHintDownloading() {
        freeSpeakingHintAnimation.setAnimation("hint_downloading.json")
        // Restarts from the first frame and loops until cancelled.
        freeSpeakingHintAnimation.repeatMode = LottieDrawable.RESTART
        freeSpeakingHintAnimation.repeatCount = LottieDrawable.INFINITE
        freeSpeakingHintAnimation.playAnimation()
    }

    override fun displayFreeSpeakingHintDownloaded() {
        // The looping download animation must be cancelled before the animation is swapped, and a
        // repeat count of 0 makes the new one play once.
        freeSpeakingHintAnimation.cancelAnimation()
        freeSpeakingHintAnimation.setAnimation("hint_downloaded_animation.json")
        freeSpeakingHintAnimation.setRepeatCount(0)
        freeSpeakingHintAnimation.playAnimation()
    }

    override fun displayFreeSpeakingHintButtonInitialState(isHintCached: Boolean) {
        // No playAnimation follows, so the chosen static animation stays still until it is started
        // elsewhere.
        freeSpeakingHintAnimation.cancelAnimation()
        freeSpeakingHintAnimation.repeatCount = 0
        if (isHintCached) {
            freeSpeakingHintAnimation.setAnimation("hint_downloaded_static.json")
        } else {
            freeSpeakingHintAnimation.setAnimation("hint_initial_static.json")
        }
    }

    override fun displayFreeSpeakingTranslationReady(itemIndex: Int) {
        // Returns null when the item at itemIndex is not laid out or is not a translatable
        // message, and then nothing is notified.
        val viewHolder = chatRecyclerView.findViewHolderForAdapterPosition(itemIndex)
            as? ChatMessageAdapter.TranslatableChatItemViewHolder
        viewHolder?.onTranslationReady()
    }

    override fun displayFreeSpeakingStartScreen(title: String, goals: List<ChatGoalItem>, chatDuration: Int) {
        freeSpeakingStartScreen.visibility = View.VISIBLE
        freeSpeakingStartScreen.setData(title, goals, chatDuration)
    }

    override fun hideFreeSpeakingStartScreen() {
        freeSpeakingStartScreen.visibility = View.GONE
    }

    override fun displayShowAudioOnlyButton(showAudioOnly: Boolean) {
        if (showAudioOnly) {
            showAudioOnlyButton.setImageResource(R.drawable.button_chat_show_text)
        } else {
            showAudioOnlyButton.setImageResource(R.drawable.button_chat_show_wave)
        }
    }

    override fun displayItemsShowAudioOnlyState() {
        // Only items currently laid out return a view holder, and only those of the audio-only
        // type are updated; other positions come back null and are skipped.
        for (positionToUpdate in 0 until chatMessageAdapter.itemCount) {
            val viewHolder = chatRecyclerView.findViewHolderForAdapterPosition(positionToUpdate)
                    as? ChatMessageAdapter.ShowAudioOnlyChatItemViewHolder

            viewHolder?.updateShowAudioOnlyState()
        }
    }

}
