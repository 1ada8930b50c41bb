/*
 * Hides the loader, then sets the interactor's shared initializationComplete flag to true.
 */
package com.alralia.alralia.modules.main.interactor

internal class FirstLoadCompletionTask(private val interactor: MainInteractor) {
    operator fun invoke() {
        interactor.hideLoader()
        interactor.initializationComplete = true
    }
}
