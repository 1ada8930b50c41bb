/*
 * Actions the inbox view can trigger on its interactor.
 */
package com.alralia.alralia.modules.inbox.interactor

import com.alralia.alralia.modules.inbox.model.InboxItem

interface InboxInteractorInput {
    fun initialize()
    fun requestInboxTip(item: InboxItem)
    fun close()
}
