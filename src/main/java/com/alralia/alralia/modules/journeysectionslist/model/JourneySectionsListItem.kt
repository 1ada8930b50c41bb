/*
 * Holds one row of the journey sections list; the secondary constructor maps a network section
 * item into it and sets its state.
 */
package com.alralia.alralia.modules.journeysectionslist.model

import com.alralia.alralia.networking.model.journey_v4.JourneySectionsItem

data class JourneySectionsListItem(
    val id: Int,
    val name: String,
    val image: String,
    val position: Int,
    val description: String,
    val totalLessons: Int,
    val completedLessons: Int,
    var state: State = State.LOCKED,
) {

    /**
     * The name comes from the position, so position 3 gives "Section 3". A missing image or
     * description becomes an empty string.
     */
    constructor(model: JourneySectionsItem) : this(
        model.id,
        "Section ${model.position}",
        model.image ?: "",
        model.position,
        model.description ?: "",
        model.progress.total,
        model.progress.completed
    ) {
        // Only completed sections change state here; all others keep the default LOCKED.
        if (model.progress.isCompleted) {
            state = State.COMPLETED
        }
    }

    enum class State {
        COMPLETED,
        CURRENT,
        LOCKED
    }
}
