/*
 * Forwards straight to showJourneyItems, with no checks or state changes of its own.
 */
package com.alralia.alralia.modules.journey.interactor

fun JourneyInteractor.checkCurrentItemShow() {
    showJourneyItems()
}
