/*
 * Stops the interactor's loader animation, then asks its presenter to show the language screen.
 */
package com.alralia.alralia.modules.main.interactor

internal class StopLoaderAndPresentLanguage(private val interactor: MainInteractor) {
    fun execute() {
        interactor.stopLoaderAnimation()
        interactor.presenter.presentLanguageActivity()
    }
}
