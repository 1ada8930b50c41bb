/*
 * Forwards each presentation request to the matching display method on the FAQ list activity,
 * which is held only through a weak reference. Every call goes through activity.get(), so once the
 * activity has been garbage-collected the request is silently dropped instead of keeping the
 * screen alive.
 */
package com.alralia.alralia.modules.faqlist.presenter

import com.alralia.alralia.modules.faqlist.activity.FaqListActivityInput
import com.alralia.alralia.networking.model.faq.FaqItem

import java.lang.ref.WeakReference

class FaqListPresenter(private val activity: WeakReference<FaqListActivityInput>) : FaqListPresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentSendButtonState(enabled: Boolean) {
        activity.get()?.displaySendButtonState(enabled)
    }

    override fun presentFaqItems(items: List<FaqItem>) {
        activity.get()?.displayFaqItems(items)
    }

    override fun presentFaqItem(item: FaqItem) {
        activity.get()?.displayFaqItem(item)
    }

    override fun presentGratitudeBanner() {
        activity.get()?.displayGratitudeBanner()
    }
}
