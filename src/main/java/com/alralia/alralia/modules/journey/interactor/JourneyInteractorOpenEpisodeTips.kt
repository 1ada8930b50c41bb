/*
 * Opens episode tips for the item's id; unitId passes through unchanged and may be null.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.journey.model.JourneyItem

fun JourneyInteractor.openEpisodeTips(journeyItem: JourneyItem, unitId: Int?) {
    presenter.presentEpisodeTips(journeyItem.id, unitId)
}
