/*
 * Reads the remote update status and picks exactly one outcome: a minimal-version alert, a
 * newest-version alert, or telling the interactor the check passed.
 */
package com.alralia.alralia.modules.main.interactor

import com.alralia.alralia.services.remoteconfig.model.UpdateStatus

internal class SoftAndForceUpdateCheck(private val interactor: MainInteractor) {
    operator fun invoke() {
        val updateStatus = interactor.remoteConfigService.getUpdateStatus()
        // Compare the remote minimal and newest versions against the installed app version
        when {
            // Order matters: when both versions exceed 10.5.0, only the minimal-version alert is
            // shown.
            updateStatus.minimalVersion > UpdateStatus.getAppVersionFromString("10.5.0") ->
                interactor.presenter.presentMinimalVersionAlert()
            // Equal versions do not count as newer, so 10.5.0 itself falls through to
            // updateStatusChecked.
            updateStatus.newestVersion > UpdateStatus.getAppVersionFromString("10.5.0") ->
                interactor.presenter.presentNewestVersionAlert()
            else ->
                interactor.updateStatusChecked()
        }
    }
}
