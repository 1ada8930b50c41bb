/*
 * Actions the feedback screen sends to its interactor: setup, reason toggling, text edits, sending
 * and closing.
 */
package com.alralia.alralia.modules.universalfeedback.interactor

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

interface UniversalFeedbackInteractorInput {

    fun initialize()
    fun reasonSelected(model: UserComplaintReasonItem)
    fun reasonTextChanged(text: String)
    fun sendFeedback()
    fun close()
}
