/*
 * Starts the request for words to learn by delegating straight to the interactor.
 */
package com.alralia.alralia.modules.main.interactor

internal class FirstLoadWordsTask(private val interactor: MainInteractor) {
    operator fun invoke() {
        interactor.requestWordsToLearn()
    }
}
