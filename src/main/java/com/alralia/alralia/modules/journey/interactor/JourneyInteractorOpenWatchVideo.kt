/*
 * Opens the watch-video screen for the item's id; unitId passes through unchanged and may be null.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.journey.model.JourneyItem

fun JourneyInteractor.openWatchVideo(journeyItem: JourneyItem, unitId: Int?) {
    presenter.presentWatchVideo(journeyItem.id, unitId)
}
