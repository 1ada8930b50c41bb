/*
 * Forwards each presentation call to the inbox activity, which it holds by weak reference so the
 * presenter never keeps the activity alive. Once the activity has been collected, every call does
 * nothing and nothing is reported back.
 */
package com.alralia.alralia.modules.inbox.presenter

import com.alralia.alralia.modules.inbox.activity.InboxActivityInput
import com.alralia.alralia.modules.inbox.model.InboxItem

import java.lang.ref.WeakReference

class InboxPresenter(private val activity: WeakReference<InboxActivityInput>) : InboxPresenterInput {

    override fun presentInboxItems(items: List<InboxItem>) {
        activity.get()?.displayInboxItems(items)
    }

    override fun updateInboxItemsAt(index: Int) {
        activity.get()?.updateInboxItemsAt(index)
    }

    override fun presentInboxTip(tipId: Int) {
        activity.get()?.displayInboxTip(tipId)
    }

    override fun hideLoader() {
        activity.get()?.hideLoader()
    }

    override fun close() {
        activity.get()?.close()
    }
}
