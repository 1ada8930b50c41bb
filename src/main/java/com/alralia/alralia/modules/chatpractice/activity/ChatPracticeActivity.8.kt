package com.alralia.alralia.modules.chatpractice.activity

import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.updateLayoutParams
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.extensions.setText
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.interactor.ChatPracticeInteractorInput
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.router.ChatPracticeRouterInput
import com.alralia.alralia.networking.model.practice.WordIndex
import com.skydoves.balloon.Balloon
import java.util.UUID

// Part 8 of 10 of the ChatPracticeActivity class. It handles the result hint
// balloons (meaning, grammar and nativeness) and the empty-result states of the practice screen.
// Members used here that are declared in other parts:
//   private fun getResultMeaningBalloon(): Balloon
//   private fun getResultGrammarBalloon(): Balloon
//   private fun getResultNativenessBalloon(): Balloon
//   private fun bindUserInputTextView(textView: TextView, text: String)
class ChatPracticeActivity : LocalizedActivity(), ChatPracticeActivityInput {

    lateinit var interactor: ChatPracticeInteractorInput
    private lateinit var router: ChatPracticeRouterInput

    private lateinit var nativenessResultButton: View
    private lateinit var grammarResultButton: View
    private lateinit var freeSpeakingHintButton: View

    private lateinit var userInputHintTextView: TextView
    private lateinit var guidedSpeakingTranslationView: TextView

    private lateinit var freeAndGuidedSpeakingUIContainer: View
    private lateinit var freeAndGuidedSpeakingTextContainer: View
    private lateinit var freeAndGuidedSpeakingTextView: TextView

    private var hintsTextToSpeech: TextToSpeech? = null
    private lateinit var phraseLevelTextView: TextView
    private lateinit var meaningResultButton: View
    private lateinit var meaningResultTextView: TextView

    private lateinit var guidedSpeakingHintButton: ImageButton

    /**
     * A correct meaning gets a tick and no click action. A wrong one gets a cross, and tapping
     * reopens the hint. The hint also opens on its own, but only when grammar was correct.
     */
    private fun displayMeaningResult(correctGrammar: Boolean, correctMeaning: Boolean, targetText: String) {
        meaningResultButton.visibility = View.VISIBLE
        if (correctMeaning) {
            meaningResultButton.setBackgroundResource(R.color.transparent)
            meaningResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_green_tick_in_circle, 0, 0, 0
            )
            meaningResultButton.setOnClickListener(null)
        } else {
            meaningResultButton.setBackgroundResource(R.drawable.bg_dim_gradient_border_12)
            meaningResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_red_cross_in_circle, 0, 0, 0
            )
            meaningResultButton.setOnClickListener {
                meaningResultButton.performHapticFeedback()
                showMeaningResultHint(targetText)
            }
            if (correctGrammar)
                showMeaningResultHint(targetText)
        }
    }

    private fun showGrammarResultHint(correctedTranscription: String, correctedWords: List<WordIndex>) {
        val balloon = getResultGrammarBalloon()
        showResultHint(balloon, grammarResultButton, R.string.chats_conversation_guided_speaking_corrected_version, correctedTranscription,
                correctedWords, playButtonVisible = false, grammarButtonVisible = true)
    }

    private fun showMeaningResultHint(targetText: String) {
        val balloon = getResultMeaningBalloon()
        showResultHint(balloon, meaningResultButton, R.string.chats_conversation_guided_speaking_meaning_hint,
                targetText, emptyList(), playButtonVisible = false, grammarButtonVisible = false)
    }

    private fun showNativenessResultHint(targetText: String) {
        val balloon = getResultNativenessBalloon()
        showResultHint(balloon, nativenessResultButton, R.string.chats_conversation_free_speaking_hint_nativeness_header,
                targetText, emptyList(), playButtonVisible = true, grammarButtonVisible = false)
    }

    /**
     * @param onDismiss callback executed when the balloon is dismissed
     */
    private fun showResultHint(
        popupBalloon: Balloon,
        anchor: View,
        @StringRes titleResId: Int,
        content: String,
        replacements: List<WordIndex>,
        playButtonVisible: Boolean,
        grammarButtonVisible: Boolean,
        onDismiss: () -> Unit = {}
    ) {
        // Only one result balloon may show at a time. The requested balloon is skipped so it is
        // not dismissed just before being shown again.
        listOf(getResultNativenessBalloon(), getResultGrammarBalloon(), getResultMeaningBalloon())
            .filter { it != popupBalloon && it.isShowing }
            .forEach { it.dismiss() }

        // The anchor stays highlighted while its balloon is open. The dismiss listener below sets
        // it back to the dim border.
        anchor.setBackgroundResource(R.drawable.bg_bright_gradient_border_12)

        popupBalloon.showAlignTop(anchor)
        // This replaces any earlier listener on the same balloon, so an onDismiss from a previous
        // call no longer runs.
        popupBalloon.setOnBalloonDismissListener {
            anchor.setBackgroundResource(R.drawable.bg_dim_gradient_border_12)
            onDismiss()
        }

        val hintTitle = popupBalloon.contentView.findViewById<TextView>(R.id.hintTitle)
        hintTitle.setText(titleResId)

        val hintText = popupBalloon.contentView.findViewById<TextView>(R.id.hintText)
        hintText.setText(content, replacements, R.color.warnings_green)

        val playButton = popupBalloon.contentView.findViewById<LottieAnimationView>(R.id.playButton)
        val grammarCorrectionButton = popupBalloon.contentView.findViewById<View>(R.id.grammarButton)

        // The balloon content view is kept between shows, so the button's visibility and click
        // action must be set on every call.
        if (grammarButtonVisible) {
            grammarCorrectionButton.visibility = View.VISIBLE
            grammarCorrectionButton.setOnClickListener {
                grammarCorrectionButton.performHapticFeedback()
                interactor.onUserAnswerGrammarClicked()
            }
        } else {
            grammarCorrectionButton.setOnClickListener(null)
            grammarCorrectionButton.visibility = View.GONE
        }

        // Reset state
        hintsTextToSpeech?.stop()
        // Stopping speech and the animation first keeps audio or an animation from the previous
        // hint from carrying over.
        playButton.cancelAnimation()
        if (playButtonVisible) {
            playButton.setAnimation("playback_static.json")
            playButton.repeatMode = LottieDrawable.RESTART
            playButton.repeatCount = LottieDrawable.INFINITE
            playButton.visibility = View.VISIBLE

            // Equal 64dp margins on both sides keep the title clear of the play button and still
            // centred.
            val offset = UIHelper.dip2px(this, 64f)
            hintTitle.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginStart = offset
                marginEnd = offset
            }

            // Frames 0–50 play when speech finishes or fails. Frames 51–119 play while it is
            // speaking.
            val onStop = {
                playButton.setMinAndMaxFrame(0, 50)
                playButton.playAnimation()
            }

            val onStart = {
                playButton.setMinAndMaxFrame(51, 119)
                playButton.playAnimation()
            }

            // Tapping toggles playback. QUEUE_FLUSH drops anything still queued, and each
            // utterance gets a fresh random id. If hintsTextToSpeech is null, the tap does
            // nothing.
            playButton.setOnClickListener {
                if (hintsTextToSpeech?.isSpeaking == true) {
                    hintsTextToSpeech?.stop()
                } else {
                    hintsTextToSpeech?.speak(content, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
                }
            }
            // Progress callbacks arrive off the main thread, so animation changes are posted with
            // runOnUiThread. The shared engine keeps only this latest listener.
            hintsTextToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) = runOnUiThread(onStart)
                override fun onDone(utteranceId: String?) = runOnUiThread(onStop)
                override fun onError(utteranceId: String?) = runOnUiThread(onStop)
            })
        } else {
            // INVISIBLE keeps the button's space in the layout. The title margins from an earlier
            // call with the play button must be cleared here.
            playButton.visibility = View.INVISIBLE
            // Reset hintTitle view margins
            hintTitle.updateLayoutParams<ViewGroup.MarginLayoutParams> { marginStart = 0; marginEnd = 0 }
        }
    }

    override fun displayGrammarSuggestions(recognizedText: String, correctedText: String, mistakeIndices: List<WordIndex>, improvedIndices: List<WordIndex>) {
        router.openGrammarSuggestions(recognizedText, correctedText, mistakeIndices, improvedIndices)
    }

    override fun displayGoalsDetailsModal(goals: List<ChatGoalItem>) {
        router.openGoalsDetailsModal(goals)
    }

    /**
     * Balloons anchored to buttons that are about to be hidden are dismissed first, and any hint
     * speech is stopped.
     */
    override fun displayEmptyFreeSpeakingResult() {
        if (getResultGrammarBalloon().isShowing)
            getResultGrammarBalloon().dismiss()
        if (getResultNativenessBalloon().isShowing)
            getResultNativenessBalloon().dismiss()

        hintsTextToSpeech?.stop()

        freeSpeakingHintButton.visibility = View.VISIBLE
        freeAndGuidedSpeakingUIContainer.visibility = View.GONE

        grammarResultButton.visibility = View.GONE
        nativenessResultButton.visibility = View.GONE
        phraseLevelTextView.visibility = View.GONE

        bindUserInputTextView(freeAndGuidedSpeakingTextView, "")
    }

    override fun displayEmptyGuidedSpeakingResult(translationsEnabled: Boolean) {
        if (getResultMeaningBalloon().isShowing)
            getResultMeaningBalloon().dismiss()
        if (getResultGrammarBalloon().isShowing)
            getResultGrammarBalloon().dismiss()

        // Without translations, the hint button is hidden and a reminder text takes its place.
        if (translationsEnabled)
            guidedSpeakingHintButton.visibility = View.VISIBLE
        else {
            guidedSpeakingHintButton.visibility = View.GONE
            userInputHintTextView.text = getString(R.string.chats_conversation_hint_guided_speaking_remember)
        }

        grammarResultButton.visibility = View.GONE
        meaningResultButton.visibility = View.GONE
        guidedSpeakingTranslationView.visibility = View.VISIBLE

        freeAndGuidedSpeakingUIContainer.visibility = View.VISIBLE
        bindUserInputTextView(freeAndGuidedSpeakingTextView, "")

        // In the empty state the text box gets 8dp vertical padding and no background. Horizontal
        // padding is kept as it is.
        val paddingVertical = UIHelper.dip2px(this, 8f)
        freeAndGuidedSpeakingTextContainer.setPadding(
            freeAndGuidedSpeakingTextContainer.paddingLeft, paddingVertical,
            freeAndGuidedSpeakingTextContainer.paddingRight, paddingVertical
        )
        freeAndGuidedSpeakingTextContainer.setBackgroundResource(R.color.transparent)
    }


}
