package com.alralia.alralia.modules.chatpractice.activity

import android.speech.tts.TextToSpeech
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.ModalTextTooltip
import com.alralia.alralia.components.PronunciationTranscriptionView
import com.alralia.alralia.extensions.getLayoutDirectionSign
import com.alralia.alralia.extensions.getScreenSize
import com.alralia.alralia.extensions.setLinkingResult
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.components.ChatAnswerComponent
import com.alralia.alralia.modules.chatpractice.components.IntonationPlayer
import com.alralia.alralia.modules.chatpractice.interactor.ChatPracticeInteractorInput
import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed
import com.alralia.alralia.modules.chatpractice.router.ChatPracticeRouterInput
import com.alralia.alralia.modules.chatpractice.services.CameraService
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult
import com.skydoves.balloon.BalloonAlign
import kotlinx.coroutines.launch

// Chat practice screen: shows and hides tooltips, updates the user's text and transcription,
// manages message playback, and releases speech and audio resources.
class ChatPracticeActivity : LocalizedActivity(), ChatPracticeActivityInput {

    private lateinit var bottomPanelView: View
    private lateinit var freeSpeakingHintButton: View
    private lateinit var tryAgainTooltip: View
    private lateinit var userTextView: TextView

    private var cameraService: CameraService? = null
    private var chatPartnerTextToSpeech: TextToSpeech? = null
    private var hintsTextToSpeech: TextToSpeech? = null

    internal lateinit var chatAnswerComponent: ChatAnswerComponent
    private lateinit var chatMessageAdapter: ChatMessageAdapter
    private lateinit var chatRecyclerView: RecyclerView
    internal lateinit var interactor: ChatPracticeInteractorInput
    private lateinit var router: ChatPracticeRouterInput
    private lateinit var sampleIntonationPlayer: IntonationPlayer
    internal lateinit var transcriptionView: PronunciationTranscriptionView
    private lateinit var userIntonationPlayer: IntonationPlayer

    override fun displayFreeSpeakingTooltips() {
        // Each await suspends until its tooltip finishes, so the answer hint never appears before
        // the first hint closes. lifecycleScope cancels the sequence when the activity is
        // destroyed.
        lifecycleScope.launch {
            ModalTextTooltip(
                context = this@ChatPracticeActivity,
                lifecycleOwner = this@ChatPracticeActivity,
                anchorView = freeSpeakingHintButton,
                align = BalloonAlign.TOP,
                highlightShape = ModalTextTooltip.HighlightShape.OVAL,
                width = ViewGroup.LayoutParams.WRAP_CONTENT,
                anchorActionType = ModalTextTooltip.AnchorActionType.TOUCH,
                text = R.string.chats_conversation_free_speaking_hint_hint
            ).await()
            ModalTextTooltip(
                context = this@ChatPracticeActivity,
                lifecycleOwner = this@ChatPracticeActivity,
                anchorView = chatAnswerComponent.actionButton,
                align = BalloonAlign.TOP,
                highlightShape = ModalTextTooltip.HighlightShape.OVAL,
                width = ViewGroup.LayoutParams.WRAP_CONTENT,
                anchorActionType = ModalTextTooltip.AnchorActionType.CLICK,
                text = R.string.chats_conversation_free_speaking_hint_answer
            ).await()
        }
    }

    override fun displayTryAgainTooltip(visible: Boolean) {
        if (visible) {
            // The tooltip starts half a screen width off its resting spot and slides back to 0.
            // For example, on a 1080 px wide screen it starts 540 px away. The layout direction
            // sign sets which side that offset lies on.
            tryAgainTooltip.translationX =
                (getScreenSize().width / 2F) * resources.getLayoutDirectionSign()
            tryAgainTooltip.visibility = View.VISIBLE
            tryAgainTooltip.animate()
                .translationX(0F)
                .setDuration(200L)
                .withLayer()
                .start()
        } else {
            tryAgainTooltip.animate()
                .translationX((getScreenSize().width / 2F) * resources.getLayoutDirectionSign())
                .setDuration(200L)
                .withLayer()
                .withEndAction {
                    // The tooltip is hidden only after the slide-out finishes, so the animation
                    // stays visible. INVISIBLE keeps its space in the layout.
                    tryAgainTooltip.visibility = View.INVISIBLE
                }
                .start()
        }
    }

    private fun updateBottomPanelViewVisibility(
        bottomPanelView: View,
        visible: Boolean,
        animate: Boolean,
    ) {
        if (animate) {
            // The transition must start before the constraints change so ChangeBounds can animate
            // the panel's move. Without it the panel jumps.
            TransitionManager.beginDelayedTransition(
                this@ChatPracticeActivity.bottomPanelView.parent as ViewGroup,
                ChangeBounds()
            )
        }
        if (visible) {
            (bottomPanelView.layoutParams as ConstraintLayout.LayoutParams).apply {
                // -1 is ConstraintLayout's UNSET and 0 is PARENT_ID. When visible, the panel's
                // bottom is pinned to the parent's bottom, so it sits inside the screen.
                topToBottom = -1
                bottomToBottom = 0
                // Reassigning the params is what requests a new layout, so the changed constraints
                // take effect.
                bottomPanelView.layoutParams = this
            }
        } else {
            (bottomPanelView.layoutParams as ConstraintLayout.LayoutParams).apply {
                // When hidden, the panel's top is pinned to the parent's bottom, which places it
                // just below the visible area. Its bottom constraint is cleared so the two edges
                // don't conflict.
                topToBottom = 0
                bottomToBottom = -1
                bottomPanelView.layoutParams = this
            }
        }
    }

    override fun displayCleanText() {
        // Converting to a plain String drops any spans on the text, which removes the earlier
        // highlighting.
        userTextView.text = userTextView.text.toString()
    }

    override fun displayCleanTranscription(targetSymbols: List<String>) {
        transcriptionView.clearFormatting()
        transcriptionView.setTargetSymbols(targetSymbols)
    }

    override fun close() {
        router.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraService?.stopRecording()
        interactor.onDestroy()

        // stop halts any current utterance and shutdown releases the engine. Nulling the field
        // keeps it from being used afterwards.
        chatPartnerTextToSpeech?.stop()
        chatPartnerTextToSpeech?.shutdown()
        chatPartnerTextToSpeech = null
        hintsTextToSpeech?.stop()
        hintsTextToSpeech?.shutdown()
        hintsTextToSpeech = null
    }

    override fun displayStopPlayingAllRecordings() {
        // Adapter positions are never negative, so -1 means no row is excluded.
        displayStopPlayingAllRecordingsExcluding(excludingIndex = -1)
    }

    override fun displayIssueReportModal(chatId: Int, chatDifficulty: String) {
        router.openIssueReportModal(chatId = chatId, chatDifficulty = chatDifficulty)
    }

    override fun displayTranscriptionResult(result: ProcessedPronunciationResult) {
        transcriptionView.setPronunciationResult(result)
    }

    override fun displayLinkingResult(result: Boolean) {
        userTextView.setLinkingResult(result)
    }

    override fun displayMessagesEnabledState(enabled: Boolean) {
        chatMessageAdapter.setEnabled(enabled = enabled)
        // findViewHolderForAdapterPosition returns null for rows that aren't currently laid out.
        // Such rows are skipped here and only get the state stored on the adapter above.
        for (index in 0 until chatMessageAdapter.itemCount) {
            (chatRecyclerView.findViewHolderForAdapterPosition(index)
                    as? ChatMessageAdapter.EnabledStateChatItemViewHolder)?.setEnabledState(enabled = enabled)
        }
    }

    override fun displayWatchVideo(watchVideoId: Int, showFavorites: Boolean) {
        router.openWatchVideo(watchVideoId = watchVideoId, showFavorites = showFavorites)
    }

    override fun displayCurrentPlaybackSpeed(speed: ChatMessagePlaybackSpeed) {
        chatMessageAdapter.setCurrentPlaybackSpeed(chatMessagePlaybackSpeed = speed)
    }

    override fun displayStopPlayingAllRecordingsExcluding(excludingIndex: Int) {
        for (index in 0 until chatMessageAdapter.itemCount) {
            (chatRecyclerView.findViewHolderForAdapterPosition(index)
                    as? ChatMessageAdapter.StopPlayingChatItemViewHolder)
                ?.stopPlaying(excludingIndex = excludingIndex)
        }
    }

    override fun displayStopIntonationAudio() {
        sampleIntonationPlayer.stopAudio()
        userIntonationPlayer.stopAudio()
    }

    companion object
}
