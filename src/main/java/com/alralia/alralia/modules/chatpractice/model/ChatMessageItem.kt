/*
 * Holds one chat practice message: its media sources, text, translation and the results of
 * pronunciation and grammar checks, together with display settings. Most properties are var, so an
 * item is changed in place as its view state and results arrive.
 */
package com.alralia.alralia.modules.chatpractice.model

import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.networking.model.common.AlignedTextItem
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.grammar.model.GrammarResult
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult
import kotlin.random.Random

/**
 * As a data class, equals and hashCode compare every constructor property, mutable ones included,
 * so two items with the same id but different state are unequal.
 */
data class ChatMessageItem(
    val id: Int,
    val phraseId: Int = 0,
    val isUserPhrase: Boolean,
    val chatDifficulty: ChatDifficulty,
    var autoplay: Boolean = false,
    var currentState: MessageViewState = MessageViewState.MINIMIZED_VIDEO_PLAYER,
    var videoSource: String = "",
    var audioSource: String = "",
    var coverImage: String = "",
    var text: String = "",
    var translation: String = "",
    var translationsEnabled: Boolean = true,
    var recognizedIndices: List<WordIndex> = emptyList(),
    var pronunciationResult: ProcessedPronunciationResult? = null,
    var grammarResult: GrammarResult? = null,
    val contentType: ChatPhraseContentType,
    val quality: Float = 0.0f,
    var alignedTextItems: List<AlignedTextItem> = emptyList(),
    var watchVideoId: Int = 0,
    var watchVideoDuration: Float = 0f,
    val showFavorites: Boolean = false,
    val partnerMessageTheme: PartnerMessageTheme = PartnerMessageTheme.DEFAULT,
    var freeSpeakingGoals: List<ChatGoalItem> = emptyList(),
    val freeSpeakingPartnerImage: String = "",
    var showAudioOnly: Boolean = false
) {
    companion object {
        /**
         * The id comes from nextInt(Int.MIN_VALUE, 0), so it always lies between Int.MIN_VALUE and
         * -1. Unset fields keep their defaults: empty text and state MINIMIZED_VIDEO_PLAYER.
         */
        fun createNewMessage(
            contentType: ChatPhraseContentType,
            chatDifficulty: ChatDifficulty,
            translationsEnabled: Boolean
        ): ChatMessageItem = ChatMessageItem(
            id = Random.nextInt(Int.MIN_VALUE, 0),
            phraseId = 0,
            isUserPhrase = false,
            chatDifficulty = chatDifficulty,
            translationsEnabled = translationsEnabled,
            contentType = contentType
        )
    }

    /**
     * Recomputed on every access by splitting on single spaces. Empty text gives [""], and "Hi
     * there" gives ["Hi", "", "there"].
     */
    val messageWords: List<String>
        get() = text.split(" ")
}
