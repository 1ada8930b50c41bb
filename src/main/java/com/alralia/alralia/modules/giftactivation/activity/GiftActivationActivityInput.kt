/*
 * Display and navigation operations the gift activation screen offers, implemented by
 * GiftActivationActivity.
 */
package com.alralia.alralia.modules.giftactivation.activity

interface GiftActivationActivityInput {

    fun close()

    fun displayApplyButtonState(loading: Boolean)
    fun displaySuccessDialog(totalMonths: Int)
    fun displayFailedDialog()
    fun displaySuccessScreen(successVideoUrl: String)
    fun displayJourneyScreen()
}
