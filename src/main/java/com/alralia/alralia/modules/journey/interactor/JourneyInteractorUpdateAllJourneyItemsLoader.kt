/*
 * On a first load, tells the presenter that loading has completed; on later loads, it only hides
 * the parent loader.
 */
package com.alralia.alralia.modules.journey.interactor

fun JourneyInteractor.updateAllJourneyItemsLoader(isFirstLoad: Boolean) {
    if (isFirstLoad) {
        presenter.notifyFirstLoadCompleted()
    } else {
        presenter.hideParentLoader()
    }
}
