/*
 * Asks the interactor's presenter to show the daily widget update, adding no logic of its own.
 */
package com.alralia.alralia.modules.main.interactor

internal class DailyWidgetUpdateTask(private val interactor: MainInteractor) {
    operator fun invoke() {
        interactor.presenter.presentDailyWidgetUpdate()
    }
}
