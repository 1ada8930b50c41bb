/*
 * Declares the two navigation calls the feedback screen needs: dismissal and opening the email
 * dialog.
 */
package com.alralia.alralia.modules.feedback.router

interface FeedbackRouterInput {
    fun close()
    fun openEmailDialog()
}
