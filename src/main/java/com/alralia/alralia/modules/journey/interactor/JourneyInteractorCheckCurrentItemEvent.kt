/*
 * Sends a journey-item-finished analytics event; highlightedItem must be non-null here, or `!!`
 * throws.
 */
package com.alralia.alralia.modules.journey.interactor

suspend fun JourneyInteractor.checkCurrentItemEvent() {
    internalAnalytics.eventJourneysItemFinished(highlightedItem!!.type.name)
}
