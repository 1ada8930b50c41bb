/*
 * Lists the exercise kinds, each tied to a string resource for its title, and maps plain text
 * names back to kinds through parse.
 */
package com.alralia.alralia.modules.wordspractice.model

import com.alralia.alralia.R

enum class WordsPracticeItemKind(val descriptionRes: Int) {
    TRANSLATE_SINGLE_CHOICE(R.string.screen_unspeakable_modes_translate_single_choice_title),
    LISTEN_SINGLE_CHOICE(R.string.screen_unspeakable_modes_listen_single_choice_title),
    FILL_IN_BLANKS(R.string.screen_unspeakable_modes_fill_in_blanks_title),
    TRANSLATE_PUZZLE(R.string.screen_unspeakable_modes_translate_puzzle_title),
    LISTEN_PUZZLE(R.string.screen_unspeakable_modes_listen_puzzle_title),
    TRANSLATE_PAIRS(R.string.screen_unspeakable_modes_translate_pairs_title),
    LISTEN_PAIRS(R.string.screen_unspeakable_modes_translate_pairs_title),
    READ_SPEAK(R.string.words_practice_header_read_and_speak),
    TRANSLATE_SPEAK(R.string.words_practice_header_translate_and_speak),

    /**
     * The semicolon ends the entry list, which Kotlin requires before the companion object can
     * follow.
     */
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive. Unknown text returns null instead of throwing as
         * valueOf would, so callers must handle the null, for example "read_speak" gives null.
         */
        fun parse(value: String): WordsPracticeItemKind? {
            return when (value) {
                "TRANSLATE_SINGLE_CHOICE" -> TRANSLATE_SINGLE_CHOICE
                "FILL_IN_BLANKS" -> FILL_IN_BLANKS
                "TRANSLATE_PAIRS" -> TRANSLATE_PAIRS
                "TRANSLATE_SPEAK" -> TRANSLATE_SPEAK
                "LISTEN_PUZZLE" -> LISTEN_PUZZLE
                "READ_SPEAK" -> READ_SPEAK
                "LISTEN_SINGLE_CHOICE" -> LISTEN_SINGLE_CHOICE
                "TRANSLATE_PUZZLE" -> TRANSLATE_PUZZLE
                else -> null
            }
        }
    }
}
