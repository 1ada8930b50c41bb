/*
 * Wraps a reason with a mutable flag marking whether it is selected.
 */
package com.alralia.alralia.modules.universalfeedback.model

data class UserComplaintReasonItem(val reason: UserComplaintReason, var isSelected: Boolean)
