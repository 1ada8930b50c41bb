/*
 * Lists the events the cancel-subscription screen sends to its interactor, from first display
 * through reason edits, confirmation, continuing and closing.
 */
package com.alralia.alralia.modules.cancelsubscription.interactor

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

interface CancelSubscriptionInteractorInput {

    fun initialize()
    fun reasonSelected(model: UserComplaintReasonItem)
    fun reasonTextChanged(text: String)
    fun requestContinue()
    fun continueCancellation()
    fun requestGooglePlayStartScreen()
    fun close()
}
