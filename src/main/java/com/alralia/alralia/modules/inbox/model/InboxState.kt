/*
 * Display states the inbox screen can be in.
 */
package com.alralia.alralia.modules.inbox.model

enum class InboxState {
    EMPTY,
    NORMAL,
    NEW_ITEMS
}
