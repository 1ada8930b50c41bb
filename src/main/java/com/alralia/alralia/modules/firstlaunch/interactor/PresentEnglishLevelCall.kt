/*
 * Sends the interactor's current englishLevel to its presenter as an English-level-changed
 * broadcast.
 */
package com.alralia.alralia.modules.firstlaunch.interactor

internal class PresentEnglishLevelCall(private val interactor: FirstLaunchInteractor) {

    operator fun invoke() {
        interactor.presenter.presentEnglishLevelChangedBroadcast(interactor.englishLevel)
    }
}
