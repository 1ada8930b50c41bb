/*
 * Declares six fixed feedback kinds as plain enum constants without data.
 */
package com.alralia.alralia.modules.universalfeedback.model

enum class FeedbackKind {
	CHAT_CHALLENGE,
	CHALLENGE,
	CHAT,
	FREE_SPEAKING,
	UNSPEAKABLE,
	UNDEFINED
}
