/*
 * Navigation contract for the inbox: close it or open a tip by id.
 */
package com.alralia.alralia.modules.inbox.router

interface InboxRouterInput {
    fun close()
    fun openTipsActivity(tipId: Int)
}
