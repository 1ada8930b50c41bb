/*
 * Lists the practice kinds, each pairing an icon drawable with a title string resource, and maps
 * text keys onto them.
 */
package com.alralia.alralia.modules.speak.model

import com.alralia.alralia.R

enum class SpeakPracticeType(
    val iconRes: Int,
    val titleRes: Int,
) {
    FREE_SPEAKING(R.drawable.ic_speak_free_speaking, R.string.screen_speak_practice_ai_speaking),
    READING_CHATS(R.drawable.ic_speak_chats, R.string.screen_speak_practice_reading_chats),
    EXPERIENCES(R.drawable.ic_speak_courses, R.string.screen_speak_practice_experiences),
    PRONUNCIATION(R.drawable.ic_speak_pronunciation, R.string.screen_speak_practice_pronunciation);

    companion object {

        /**
         * Matching is exact and case-sensitive: "chats" gives READING_CHATS and "courses" gives
         * EXPERIENCES. Any other string, including an empty one, returns null.
         */
        fun parse(
            value: String
        ): SpeakPracticeType? {
            return when (value) {
                "pronunciation" -> PRONUNCIATION
                "chats" -> READING_CHATS
                "free_speaking" -> FREE_SPEAKING
                "courses" -> EXPERIENCES
                else -> null
            }
        }
    }
}
