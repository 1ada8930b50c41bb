/*
 * Two ways a user can answer, keyed by a numeric id.
 */
package com.alralia.alralia.modules.chatpractice.model

enum class ChatUserAnswerMode(val id: Int) {
    AUDIO(0),
    VIDEO(1);

    companion object {
        /**
         * Only 0 maps to AUDIO; every other id, such as -1 or 5, gives VIDEO.
         */
        fun getById(id: Int) = if (id == 0) AUDIO else VIDEO
    }
}
