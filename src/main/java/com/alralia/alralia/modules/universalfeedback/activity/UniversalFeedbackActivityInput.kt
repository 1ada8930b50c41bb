/*
 * Display callbacks the feedback logic uses to update the screen: showing reasons or their
 * absence, the button state, the result, and closing.
 */
package com.alralia.alralia.modules.universalfeedback.activity

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

interface UniversalFeedbackActivityInput {
    fun close()
    fun displayUserComplaintReasons(reasons: List<UserComplaintReasonItem>)
    fun displayNoComplaintReasons()
    fun displayContinueButtonState(enabled: Boolean)
    fun displayActivityResult()
}
