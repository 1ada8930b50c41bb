/*
 * Sets up the interactor's tab UI first and only then asks its presenter to open onboarding.
 */
package com.alralia.alralia.modules.main.interactor

internal class InitializeTabsAndPresentOnboarding(private val interactor: MainInteractor) {
    fun execute() {
        interactor.initializeTabsUI()
        interactor.presenter.presentOnboardingActivity()
    }
}
