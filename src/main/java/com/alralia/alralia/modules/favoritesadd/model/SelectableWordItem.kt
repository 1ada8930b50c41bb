/*
 * A phrase word span with mutable state, whose indices default to zero.
 */
package com.alralia.alralia.modules.favoritesadd.model

class SelectableWordItem(
    var state: State,
    val startIndex: Int = 0,
    val endIndex: Int = 0
) {
    enum class State {
        DISABLED, NORMAL, SELECTED
    }
}
