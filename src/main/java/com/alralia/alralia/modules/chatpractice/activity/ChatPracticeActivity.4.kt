package com.alralia.alralia.modules.chatpractice.activity

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageButton
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.PronunciationTranscriptionView
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.components.ChatAnswerComponent
import com.alralia.alralia.modules.chatpractice.components.IntonationPlayer
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatPhraseContentType
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem

class ChatPracticeActivity : LocalizedActivity(), ChatPracticeActivityInput {

	lateinit var chatAnswerComponent: ChatAnswerComponent
	private lateinit var favoritesButton: ImageButton
	private lateinit var freeAndGuidedSpeakingTextContainer: View
	private lateinit var freeAndGuidedSpeakingTextView: TextView
	private lateinit var freeAndGuidedSpeakingUIContainer: View
	private lateinit var freeSpeakingHintButton: View
	private lateinit var grammarResultButton: View
	private lateinit var guidedSpeakingHintButton: ImageButton
	private lateinit var guidedSpeakingTargetTextView: TextView
	private lateinit var guidedSpeakingTranslationView: TextView
	private lateinit var meaningResultButton: View
	private lateinit var nativenessResultButton: View
	private lateinit var phraseUIContainer: View
	private lateinit var playAudioButton: View
	private lateinit var playSlowAudioButton: View
	private lateinit var sampleIntonationPlayer: IntonationPlayer
	lateinit var transcriptionView: PronunciationTranscriptionView
	private lateinit var translateButton: ImageButton
	private lateinit var userInputHintContainer: View
	private lateinit var userInputHintTextView: TextView
	private lateinit var userIntonationPlayer: IntonationPlayer
	private lateinit var userTextView: TextView
	private lateinit var userTranslationView: TextView

	override fun bindUserInputControlsView(
		nextPhrase: NextPhraseItem,
		activeGoal: ChatGoalItem?
	) {
		// Every shared view is reset first because this view is rebound for each phrase, so state
		// from the previous phrase must not leak. The free-speaking branch never makes this
		// container visible again.
		freeAndGuidedSpeakingUIContainer.visibility = GONE
		meaningResultButton.visibility = GONE
		grammarResultButton.visibility = GONE
		nativenessResultButton.visibility = GONE

		// Free speaking is checked before guided speaking, so a phrase flagged as both gets the
		// free-speaking layout here.
		if (nextPhrase.isFreeSpeaking) {
			// Only the vertical padding changes (24dp here, 8dp for guided speaking); the
			// horizontal padding is kept as it was.
			val padding = UIHelper.dip2px(this, 24f)
			freeAndGuidedSpeakingTextContainer.setPadding(
				freeAndGuidedSpeakingTextContainer.paddingLeft,
				padding,
				freeAndGuidedSpeakingTextContainer.paddingRight,
				padding
			)
			freeAndGuidedSpeakingTextContainer.setBackgroundResource(R.drawable.bg_radius_12_gradient)

			chatAnswerComponent.setShowProgress(true)
			phraseUIContainer.visibility = GONE
			freeSpeakingHintButton.visibility = VISIBLE
			// These texts are cleared so no text from the previous phrase stays on screen.
			freeAndGuidedSpeakingTextView.text = ""
			guidedSpeakingTargetTextView.text = ""
			guidedSpeakingTranslationView.text = ""
		} else if (nextPhrase.isGuidedSpeaking) {
			val padding = UIHelper.dip2px(this, 8f)
			freeAndGuidedSpeakingTextContainer.setPadding(
				freeAndGuidedSpeakingTextContainer.paddingLeft,
				padding,
				freeAndGuidedSpeakingTextContainer.paddingRight,
				padding
			)
			freeAndGuidedSpeakingTextContainer.setBackgroundResource(R.color.transparent)
			freeAndGuidedSpeakingUIContainer.visibility = VISIBLE
			guidedSpeakingHintButton.visibility = VISIBLE

			chatAnswerComponent.setShowProgress(false)
			phraseUIContainer.visibility = GONE
			bindUserInputTextView(freeAndGuidedSpeakingTextView, "")
			if (nextPhrase.translationsEnabled) {
				bindUserInputTextView(guidedSpeakingTranslationView, nextPhrase.translation)
				bindUserInputTextView(guidedSpeakingTargetTextView, nextPhrase.text)
				guidedSpeakingHintButton.visibility = VISIBLE
			} else {
				// Without translations the target text is shown in the translation slot
				bindUserInputTextView(guidedSpeakingTranslationView, nextPhrase.text)
				bindUserInputTextView(guidedSpeakingTargetTextView, "")
				guidedSpeakingHintButton.visibility = GONE
			}
		} else {
			chatAnswerComponent.setShowProgress(false)
			phraseUIContainer.visibility = VISIBLE
			userIntonationPlayer.visibility = GONE
			bindUserInputTextView(userTextView, nextPhrase.text)
			bindUserInputTextView(userTranslationView, nextPhrase.translation)
			if (nextPhrase.contentType == ChatPhraseContentType.PRONUNCIATION) {
				bindUserPronunciationView(
					nextPhrase.transcription,
					nextPhrase.targetSymbols
				)
			} else {
				// The transcription is hidden and emptied so a previous pronunciation phrase does
				// not stay visible.
				transcriptionView.visibility = GONE
				transcriptionView.setText("")
			}
			// The translate button is shown only when the phrase has a translation.
			translateButton.visibility =
				if (nextPhrase.translation.isEmpty()) GONE else VISIBLE
			favoritesButton.visibility =
				if (nextPhrase.showFavorites) VISIBLE else GONE
			// Intonation phrases replace the normal and slow play buttons with the sample
			// intonation player.
			if (nextPhrase.contentType == ChatPhraseContentType.INTONATION) {
				phraseUIContainer.setBackgroundResource(R.drawable.bg_radius_12_gradient_top_square)
				playAudioButton.visibility = GONE
				playSlowAudioButton.visibility = GONE
				sampleIntonationPlayer.visibility = VISIBLE
				sampleIntonationPlayer.setData(
					nextPhrase.audioSource,
					nextPhrase.imageSource
				)
			} else {
				phraseUIContainer.setBackgroundResource(R.drawable.bg_radius_12_gradient)
				playAudioButton.visibility = VISIBLE
				playSlowAudioButton.visibility = VISIBLE
				sampleIntonationPlayer.visibility = GONE
			}
		}
		// The hint is refreshed for every phrase kind, including free speaking.
		showUserInputHint(nextPhrase, activeGoal)
	}

	private fun showUserInputHint(nextPhrase: NextPhraseItem, activeGoal: ChatGoalItem?) {
		val hintText: String
		val visibility: Int
		// Guided speaking is checked before the content type, so its hint replaces whatever the
		// content type would show.
		if (nextPhrase.isGuidedSpeaking) {
			hintText = if (nextPhrase.translationsEnabled) {
				getString(R.string.chats_conversation_guided_speaking_hint)
			} else {
				getString(R.string.chats_conversation_hint_guided_speaking_remember)
			}
			visibility = VISIBLE
		} else {
			when (nextPhrase.contentType) {
				ChatPhraseContentType.SPEECH_RECOGNITION -> {
					hintText = getString(R.string.chats_conversation_hint_read_and_speak)
					visibility = VISIBLE
				}
				ChatPhraseContentType.PRONUNCIATION -> {
					// Each symbol is wrapped in slashes and joined, e.g. ["θ", "ð"] gives "/θ/,
					// /ð/".
					hintText = if (nextPhrase.targetSymbols.isEmpty()) {
						getString(R.string.chats_conversation_hint_pronunciation)
					} else {
						getString(
							R.string.chats_conversation_hint_pronunciation_with_sounds,
							nextPhrase.targetSymbols.joinToString(
								separator = ", ",
								transform = { "/$it/" })
						)
					}
					visibility = VISIBLE
				}
				ChatPhraseContentType.LINKING -> {
					hintText = getString(R.string.chats_conversation_hint_linking)
					visibility = VISIBLE
				}
				ChatPhraseContentType.INTONATION -> {
					hintText = getString(R.string.chats_conversation_hint_intonation)
					visibility = VISIBLE
				}
				ChatPhraseContentType.FREE_SPEAKING -> {
					// The default hint is used when there is no active goal or its formatted text
					// is null.
					hintText = activeGoal?.getFormattedText(this)
						?: getString(R.string.screen_chat_user_input_hint_free_speaking)
					visibility = VISIBLE
				}
				else -> {
					hintText = ""
					visibility = GONE
				}
			}
		}
		// Both values are assigned on every path, so the container and text always reflect the
		// current phrase.
		userInputHintContainer.visibility = visibility
		userInputHintTextView.text = hintText
	}

}
