/*
 * Reduces voice names to a male or female voice type, and gives each type the speech voice names
 * that belong to it.
 */
package com.alralia.alralia.modules.chatpractice.model

enum class ChatVoiceType {
    MALE,
    FEMALE;

    /**
     * Each type returns three fixed names, and the MALE and FEMALE lists share none.
     */
    fun getVoiceNames(): List<String> {
        return when (this) {
            MALE -> listOf(
                "en-us-x-iol-local",
                "en-us-x-iom-local",
                "en-us-x-tpd-local"
            )
            FEMALE -> listOf(
                "en-us-x-iog-local",
                "en-us-x-iob-local",
                "en-us-x-tpc-local"
            )
        }
    }

    companion object {

        const val DEFAULT_VOICE_NAME = "en-US-language"

        /**
         * The match is exact and case-sensitive: the listed names and "FEMALE" give FEMALE, and
         * every other string, including an empty one, falls back to MALE.
         */
        fun parse(value: String): ChatVoiceType {
            return when (value) {
                "SASHA_BUBBLY",
                "SASHA_SILKY",
                "MAE",
                "ELLEN",
                "LOLA_BUBBLY",
                "LOLA_SILKY",
                "CORTNEY",
                -> FEMALE

                "FEMALE" -> FEMALE
                else -> MALE
            }
        }
    }
}
