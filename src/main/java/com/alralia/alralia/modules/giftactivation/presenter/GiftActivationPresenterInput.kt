/*
 * The display calls the interactor makes, each matched by a method on the activity.
 */
package com.alralia.alralia.modules.giftactivation.presenter

interface GiftActivationPresenterInput {
    fun close()
    fun presentApplyButtonState(loading: Boolean)
    fun presentSuccessDialog(totalMonths: Int)
    fun presentFailedDialog()
    fun presentSuccessScreen(successVideoUrl: String)
    fun presentJourneyScreen()
}
