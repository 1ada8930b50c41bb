/*
 * Refreshes the bottom badges through the interactor and touches no other state.
 */
package com.alralia.alralia.modules.main.interactor

internal class PaywallBadgeExpiredTask(private val interactor: MainInteractor) {
    operator fun invoke() {
        interactor.updateBottomBadges()
    }
}
