/*
 * Lists the kinds of content a chat phrase can carry, and turns the server's content-type string
 * into one of them.
 */
package com.alralia.alralia.modules.chatpractice.model

enum class ChatPhraseContentType {
    SPEECH_RECOGNITION,
    PRONUNCIATION,
    LINKING,
    INTONATION,
    WATCH_VIDEO,
    TEXT,
    PICTURE,
    VIDEO_LOOP,
    FREE_SPEAKING,
    GOALS_ACHIEVED,
    UNDEFINED;

    companion object {
        /**
         * The match is exact and case-sensitive, and null or any unlisted string gives UNDEFINED;
         * FREE_SPEAKING and GOALS_ACHIEVED are never produced here.
         */
        fun parse(value: String?): ChatPhraseContentType {
            return when (value) {
                "PRONUNCIATION" -> PRONUNCIATION
                "SPEECH_RECOGNITION" -> SPEECH_RECOGNITION
                "VIDEO_LOOP" -> VIDEO_LOOP
                "INTONATION" -> INTONATION
                "WATCH_VIDEO" -> WATCH_VIDEO
                "TEXT" -> TEXT
                "PICTURE" -> PICTURE
                "LINKING" -> LINKING
                else -> UNDEFINED
            }
        }
    }
}
