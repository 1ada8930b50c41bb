/*
 * Lists the kinds of chat goals and converts server type strings into them. parse matches exact,
 * case-sensitive names and maps anything else to UNDEFINED.
 */
package com.alralia.alralia.modules.chatpractice.model

enum class ChatGoalType {
    USER_WORD,
    USE_WORD_STARTS_WITH_LETTER,
    SAY_PHRASE_COUNT,
    ASK_QUESTION,
    USE_WORD_ENDS_WITH,
    USER_PHRASE_MEANING,
    UNDEFINED;
    
    companion object {
        fun parse(value: String): ChatGoalType = when (value) {
            "USER_WORD" -> USER_WORD
            "USE_WORD_STARTS_WITH_LETTER" -> USE_WORD_STARTS_WITH_LETTER
            "SAY_PHRASE_COUNT" -> SAY_PHRASE_COUNT
            "ASK_QUESTION" -> ASK_QUESTION
            "USE_WORD_ENDS_WITH" -> USE_WORD_ENDS_WITH
            "USER_PHRASE_MEANING" -> USER_PHRASE_MEANING
            else -> UNDEFINED
        }

        /**
         * Returns the names of the six real types in declaration order, leaving out UNDEFINED.
         */
        fun getSupportedTypes(): List<String> {
            return entries
                .minus(UNDEFINED)
                .map { it.name }
        }
    }
}
