/*
 * Holds the next phrase the user must speak or view, built from a server ChatPhrase, and from it
 * works out recognition timeouts and the speaking mode. The content type and the private
 * difficulty together decide which of the mode checks is true. A timeout of 0 in
 * maxMicrophoneDurationMillis means the phrase timeout is worked out from the target text's
 * length.
 */
package com.alralia.alralia.modules.chatpractice.model

import com.alralia.alralia.extensions.cleaned
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.networking.model.chatpractice.ChatPhrase
import kotlin.math.ceil
import kotlin.random.Random

data class NextPhraseItem(
    val id: Int,
    val phraseId: Int,
    val text: String,
    val translation: String,
    val transcription: String,
    val targetSymbols: List<String>,
    val audioSource: String,
    val imageSource: String,
    val contentType: ChatPhraseContentType,
    val linkingType: String,
    val maxMicrophoneDurationMillis: Int,
    val showFavorites: Boolean,
    val translationsEnabled: Boolean,
    private val difficulty: ChatDifficulty,
) {
    companion object {
        /**
         * The id is a random negative number, so two free-speaking items almost always differ,
         * since data-class equality includes id; the recording limit is used directly as the
         * phrase timeout.
         */
        fun createFreeSpeakingNextPhrase(maxRecordingDurationMs: Int) = NextPhraseItem(
            id = Random.nextInt(Int.MIN_VALUE, 0),
            phraseId = 0,
            text = "",
            translation = "",
            transcription = "",
            targetSymbols = listOf(),
            audioSource = "",
            imageSource = "",
            contentType = ChatPhraseContentType.FREE_SPEAKING,
            linkingType = "",
            maxMicrophoneDurationMillis = maxRecordingDurationMs,
            showFavorites = false,
            translationsEnabled = false,
            difficulty = ChatDifficulty.BEGINNER
        )

        /**
         * Has id 0 and the UNDEFINED type, with every text empty and no microphone limit.
         */
        val EMPTY = NextPhraseItem(
            id = 0,
            phraseId = 0,
            text = "",
            translation = "",
            transcription = "",
            targetSymbols = listOf(),
            audioSource = "",
            imageSource = "",
            contentType = ChatPhraseContentType.UNDEFINED,
            linkingType = "",
            maxMicrophoneDurationMillis = 0,
            showFavorites = false,
            translationsEnabled = false,
            difficulty = ChatDifficulty.BEGINNER
        )
    }

    /**
     * Null server fields become empty strings, or 0 for the microphone limit, and the translation
     * is blanked whenever translations are disabled.
     */
    constructor(
        chatPhrase: ChatPhrase,
        translationsEnabled: Boolean,
        showFavorites: Boolean,
        difficulty: ChatDifficulty
    ) : this(
        id = chatPhrase.id,
        phraseId = chatPhrase.pronunciation.id,
        text = chatPhrase.content.textSource ?: "",
        translation = if (translationsEnabled) chatPhrase.content.textLocalized ?: "" else "",
        transcription = chatPhrase.content.transcription?.cleaned ?: "",
        targetSymbols = chatPhrase.content.getTargetSymbols(),
        audioSource = chatPhrase.content.audioSource ?: "",
        imageSource = chatPhrase.content.coverSource ?: "",
        contentType = ChatPhraseContentType.parse(chatPhrase.contentType),
        linkingType = chatPhrase.content.linkingType ?: "",
        maxMicrophoneDurationMillis = chatPhrase.maxMicrophoneDurationMillis ?: 0,
        showFavorites = showFavorites,
        translationsEnabled = translationsEnabled,
        difficulty = difficulty
    )

    /**
     * PRONUNCIATION phrases are checked against their transcription; every other type uses the
     * plain text.
     */
    fun getServiceTargetText(): String =
        when (contentType) {
            ChatPhraseContentType.PRONUNCIATION -> transcription
            else -> text
        }

    /**
     * A nonzero server limit wins; otherwise it allows whole seconds for the target text plus two
     * seconds, so empty text gives 2000 ms.
     */
    fun calculatePhraseTimeout(phonemesPerSecond: Int): Long {
        return if (maxMicrophoneDurationMillis != 0) {
            maxMicrophoneDurationMillis.toLong()
        } else {
            val length = getServiceTargetText().length
            // Example: 25 characters at 10 per second gives ceil(2.5) = 3, so 3 * 1000 + 2000 =
            // 5000 ms.
            val timeoutA = ceil(length.toFloat() / phonemesPerSecond).toLong() * 1000 + 2000
            timeoutA
        }
    }

    fun calculateEndOfSpeechTimeout(endOfSpeechTimeout: Long): Long {
        // Free-speaking and guided-speaking phrases get 0, and every other phrase passes the given
        // timeout through unchanged.
        return if (isFreeSpeaking() || isGuidedSpeaking()) 0 else endOfSpeechTimeout
    }

    fun isSpeechRecognition() =
        contentType == ChatPhraseContentType.SPEECH_RECOGNITION && difficulty != ChatDifficulty.GUIDED_SPEAKING

    fun isGuidedSpeaking() =
        difficulty == ChatDifficulty.GUIDED_SPEAKING

    fun isFreeSpeaking() =
        contentType == ChatPhraseContentType.FREE_SPEAKING
}
