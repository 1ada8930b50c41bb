/*
 * Passes the interactor's results to the screen through a weak reference, so each call does
 * nothing once the activity has been collected.
 */
package com.alralia.alralia.modules.faqitem.presenter

import com.alralia.alralia.modules.faqitem.activity.FaqItemActivityInput
import com.alralia.alralia.networking.model.faq.FaqItem
import java.lang.ref.WeakReference

class FaqItemPresenter(
        private val activity: WeakReference<FaqItemActivityInput>) : FaqItemPresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun presentFaqItem(item: FaqItem) {
        activity.get()?.displayFaqItem(item)
    }
}
