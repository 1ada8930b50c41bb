package com.alralia.alralia.modules.chatpractice.activity

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.extensions.setText
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.components.IntonationPlayer
import com.alralia.alralia.modules.chatpractice.router.ChatPracticeRouterInput
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.grammar.model.GrammarResult

/**
 * This screen renders chat practice results. The navigation is handed off to the router.
 */
class ChatPracticeActivity :
    LocalizedActivity(),
    ChatPracticeActivityInput {

    private lateinit var phraseUIContainer: View

    private lateinit var freeAndGuidedSpeakingUIContainer: View
    private lateinit var freeAndGuidedSpeakingTextContainer: View
    private lateinit var freeAndGuidedSpeakingTextView: TextView
    private lateinit var grammarResultButton: View
    private lateinit var grammarResultTextView: TextView

    private lateinit var nativenessResultButton: View
    private lateinit var nativenessResultTextView: TextView
    private lateinit var phraseLevelTextView: TextView

    private lateinit var guidedSpeakingHintButton: ImageButton
    private lateinit var guidedSpeakingTranslationView: TextView

    private lateinit var sampleIntonationPlayer: IntonationPlayer
    private lateinit var userIntonationPlayer: IntonationPlayer

    private lateinit var router: ChatPracticeRouterInput


    /**
     * All arguments are passed to the router unchanged.
     */
    override fun displayFavoritesScreen(
        phraseId: Int,
        phraseText: String,
        translation: String,
        chatDifficulty: String,
        topicId: Int,
        speakerName: String
    ) {
        router.openFavoritesScreen(
            phraseId,
            phraseText,
            translation,
            chatDifficulty,
            topicId,
            speakerName
        )
    }

    override fun displayIntonationResult(audioSource: String, imageSource: String) {
        userIntonationPlayer.setData(audioSource, imageSource)
    }

    /**
     * The user player and the phrase container take each other's place. When hiding, the player is
     * cleared before it goes, so old audio cannot show up again.
     */
    override fun displayUserIntonationPlayer(visible: Boolean) {
        if (visible) {
            userIntonationPlayer.visibility = View.VISIBLE
            phraseUIContainer.visibility = View.GONE
        } else {
            userIntonationPlayer.clear()
            userIntonationPlayer.visibility = View.GONE

            phraseUIContainer.visibility = View.VISIBLE
        }
    }

    override fun displayEmptyIntonationPlayers() {
        userIntonationPlayer.clear()
        sampleIntonationPlayer.clear()
    }

    override fun displayFreeSpeakingResult(
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>,
        nativeness: GrammarResult.Nativeness?
    ) {
        freeAndGuidedSpeakingUIContainer.visibility = View.VISIBLE
        // Nativeness runs before grammar so that an automatic grammar hint is shown after any
        // nativeness hint. Grammar counts as correct only when both index lists are empty.
        displayNativenessResult(improvedIndices.isEmpty() && mistakeIndices.isEmpty(), nativeness)
        displayGrammarResult(recognizedText, correctedText, improvedIndices, mistakeIndices)
    }

    override fun displayGuidedSpeakingResult(
        targetText: String,
        correctMeaning: Boolean,
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>
    ) {
        // Only the vertical padding becomes 24dp, converted to pixels. The horizontal padding is
        // kept as it was.
        val padding = UIHelper.dip2px(this, 24f)
        freeAndGuidedSpeakingTextContainer.setPadding(
            freeAndGuidedSpeakingTextContainer.getPaddingLeft(),
            padding,
            freeAndGuidedSpeakingTextContainer.getPaddingRight(),
            padding
        )
        freeAndGuidedSpeakingTextContainer.setBackgroundResource(R.drawable.bg_radius_12_gradient)

        freeAndGuidedSpeakingUIContainer.visibility = View.VISIBLE

        // A guided result hides the hint button and the translation so they do not sit beside the
        // verdict.
        guidedSpeakingHintButton.visibility = View.GONE
        guidedSpeakingTranslationView.visibility = View.GONE

        displayMeaningResult(
            improvedIndices.isEmpty() && mistakeIndices.isEmpty(),
            correctMeaning,
            targetText
        )
        displayGrammarResult(recognizedText, correctedText, improvedIndices, mistakeIndices)
    }

    private fun displayGrammarResult(
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>
    ) {
        grammarResultButton.visibility = View.VISIBLE

        if (improvedIndices.isEmpty() && mistakeIndices.isEmpty()) {
            grammarResultButton.setBackgroundResource(R.color.transparent)
            grammarResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_green_tick_in_circle,
                0,
                0,
                0
            )
            freeAndGuidedSpeakingTextView.text = recognizedText
            // The views are reused across results, so the listener from an earlier failed result
            // is removed here.
            grammarResultButton.setOnClickListener(null)
        } else {
            grammarResultButton.setBackgroundResource(R.drawable.bg_dim_gradient_border_12)
            grammarResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_red_cross_in_circle,
                0,
                0,
                0
            )

            // Only the mistake ranges are painted red in the recognized text. The improved ranges
            // are passed to the hint together with the corrected text.
            freeAndGuidedSpeakingTextView.setText(
                recognizedText,
                mistakeIndices,
                R.color.warnings_red
            )

            grammarResultButton.setOnClickListener {
                grammarResultButton.performHapticFeedback()
                showGrammarResultHint(correctedText, improvedIndices)
            }
            // When there are issues, the hint opens at once and can be reopened by tapping the
            // button.
            showGrammarResultHint(correctedText, improvedIndices)
        }
    }

    private fun displayNativenessResult(
        correctGrammar: Boolean,
        nativeness: GrammarResult.Nativeness?
    ) {
        // With no nativeness data, none of the nativeness views are touched and they keep whatever
        // state they had.
        if (nativeness == null) {
            return
        }

        nativenessResultButton.visibility = View.VISIBLE

        if (nativeness.isCorrect) {
            nativenessResultButton.setBackgroundResource(R.color.transparent)
            nativenessResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_green_tick_in_circle,
                0,
                0,
                0
            )
            nativenessResultButton.setOnClickListener(null)
        } else {
            nativenessResultButton.setBackgroundResource(R.drawable.bg_dim_gradient_border_12)
            nativenessResultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_red_cross_in_circle,
                0,
                0,
                0
            )

            nativenessResultButton.setOnClickListener {
                nativenessResultButton.performHapticFeedback()
                showNativenessResultHint(nativeness.nativePhrase)
            }

            // The nativeness hint opens by itself only when there are no grammar issues. Otherwise
            // the grammar hint, shown later by displayGrammarResult, is the one that opens
            // automatically, and this hint waits for a tap.
            if (correctGrammar) {
                showNativenessResultHint(nativeness.nativePhrase)
            }
        }

        // When the level is empty, phraseLevelTextView is left unchanged.
        if (nativeness.level.isNotEmpty()) {
            val text = getString(R.string.screen_chats_free_speaking_phrase_level, nativeness.level)

            val spannable = SpannableString(text)
            // The span covers the first place where the level text appears in the formatted
            // string, so the colour and bold land there even if the template itself contains the
            // same characters earlier.
            val startSpanIndex = spannable.indexOf(nativeness.level)
            val endSpanIndex = startSpanIndex + nativeness.level.length
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.interface_int01
                    )
                ),
                startSpanIndex,
                endSpanIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                startSpanIndex,
                endSpanIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            phraseLevelTextView.setText(
                spannable,
                TextView.BufferType.SPANNABLE
            )
            phraseLevelTextView.visibility = View.VISIBLE
        }
    }
}
