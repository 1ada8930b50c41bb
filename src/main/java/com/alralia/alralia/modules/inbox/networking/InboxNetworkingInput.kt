/*
 * Contract for a suspending inbox fetch that may return null.
 */
package com.alralia.alralia.modules.inbox.networking

import com.alralia.alralia.networking.model.inbox.InboxResponseData

interface InboxNetworkingInput {
    suspend fun fetchInboxData(): InboxResponseData?
}
