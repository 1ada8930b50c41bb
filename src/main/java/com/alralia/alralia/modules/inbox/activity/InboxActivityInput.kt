/*
 * Operations InboxActivity offers for updating the inbox screen and starting navigation;
 * updateInboxItemsAt takes an index into the item list.
 */
package com.alralia.alralia.modules.inbox.activity

import com.alralia.alralia.modules.inbox.model.InboxItem

interface InboxActivityInput {
    fun hideLoader()
    fun close()
    fun displayInboxItems(items: List<InboxItem>)
    fun displayInboxTip(tipId: Int)
    fun updateInboxItemsAt(index: Int)
}
