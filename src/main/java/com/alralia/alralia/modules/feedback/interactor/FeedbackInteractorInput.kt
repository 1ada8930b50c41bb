/*
 * Contract for feedback logic that sends or skips an optional reaction plus message; sendFeedback
 * also takes a closing flag.
 */
package com.alralia.alralia.modules.feedback.interactor

import com.alralia.alralia.modules.feedback.model.FeedbackEmoji

interface FeedbackInteractorInput {
    fun initialize()
    fun sendFeedback(selectedReaction: FeedbackEmoji?, message: String, closeOnComplete: Boolean)
    fun skipFeedback(selectedReaction: FeedbackEmoji?, message: String)
    fun close()
}
