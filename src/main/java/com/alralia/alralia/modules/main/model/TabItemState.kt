/*
 * Lists the four navigation states that are requested and then presented.
 */
package com.alralia.alralia.modules.main.model

enum class TabItemState {
    JOURNEY,
    SPEAK,
    WORDS,
    WATCH
}
