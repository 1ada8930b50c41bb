/*
 * Through the shared interactor, refreshes the bottom badges first and then initializes the tabs
 * UI.
 */
package com.alralia.alralia.modules.main.interactor

internal class EmailLinkAuthorizationCompleteTask(private val interactor: MainInteractor) {
    operator fun invoke() {
        interactor.updateBottomBadges()
        interactor.initializeTabsUI()
    }
}
