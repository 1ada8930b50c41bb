/*
 * Display operations the inbox presenter offers: item lists, single-item updates, tips, hiding the
 * loader and closing.
 */
package com.alralia.alralia.modules.inbox.presenter

import com.alralia.alralia.modules.inbox.model.InboxItem

interface InboxPresenterInput {
    fun presentInboxItems(items: List<InboxItem>)
    fun updateInboxItemsAt(index: Int)
    fun presentInboxTip(tipId: Int)
    fun hideLoader()
    fun close()
}
