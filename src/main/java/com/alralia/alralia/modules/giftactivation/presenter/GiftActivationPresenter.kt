/*
 * Passes each request to the activity, which is held by a weak reference. If the activity has been
 * collected, get() returns null and the call does nothing.
 */
package com.alralia.alralia.modules.giftactivation.presenter

import com.alralia.alralia.modules.giftactivation.activity.GiftActivationActivityInput
import java.lang.ref.WeakReference

class GiftActivationPresenter(
    private val activity: WeakReference<GiftActivationActivityInput>,
) : GiftActivationPresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun presentApplyButtonState(loading: Boolean) {
        // True shows the button's busy state. The interactor sends false after the result dialog
        // is shown.
        activity.get()?.displayApplyButtonState(loading)
    }

    override fun presentSuccessDialog(totalMonths: Int) {
        activity.get()?.displaySuccessDialog(totalMonths)
    }

    override fun presentFailedDialog() {
        activity.get()?.displayFailedDialog()
    }

    override fun presentSuccessScreen(successVideoUrl: String) {
        activity.get()?.displaySuccessScreen(successVideoUrl)
    }

    override fun presentJourneyScreen() {
        activity.get()?.displayJourneyScreen()
    }
}
