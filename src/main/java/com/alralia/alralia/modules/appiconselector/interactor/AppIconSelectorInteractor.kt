/*
 * Holds the pending icon choice for the selector and decides what the fragment should be shown.
 * The choice starts as the stored current icon id, changes on each tap, and is persisted only when
 * applied.
 */
package com.alralia.alralia.modules.appiconselector.interactor

import com.alralia.alralia.modules.appiconselector.model.AppIconItem
import com.alralia.alralia.modules.appiconselector.model.AppIconSelectorHelper
import com.alralia.alralia.modules.appiconselector.presenter.AppIconSelectorPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput

class AppIconSelectorInteractor(
        private val presenter: AppIconSelectorPresenterInput,
        private val localStorage: LocalStorageInput,
        private val lastAvailableIconNumber: Int,
        private val mixpanelAnalytics: MixpanelAnalyticsInput
) : AppIconSelectorInteractorInput {

    private var selectedIconId: Int = localStorage.currentIconId

    override fun initialize() {
        // A lastAvailableIconNumber of -1 closes the sheet without presenting any icons.
        if (lastAvailableIconNumber == -1) {
            close()
        } else {
            val appIconItems = getAppIconItems()
            presenter.presentIcons(appIconItems)
        }
    }

    /**
     * Marks the icon whose id equals selectedIconId; with stored id 1 and a tap on 3, only the
     * item with id 3 has isSelected true.
     */
    private fun getAppIconItems(): List<AppIconItem> = AppIconSelectorHelper.getAvailableIcons(lastAvailableIconNumber).map {
        AppIconItem(
            appIcon = it,
            isSelected = it.id == selectedIconId
        )
    }

    override fun applySelectedIcon() {
        // Applying the icon that is already stored just closes; otherwise the id is saved, logged
        // to analytics and presented as a change.
        if (selectedIconId != localStorage.currentIconId) {
            localStorage.currentIconId = selectedIconId
            mixpanelAnalytics.SETTINGS_CHANGED_ICON(selectedIconId)
            presenter.presentIconChange(selectedIconId)
        } else {
            close()
        }
    }

    override fun setSelectedIconId(iconId: Int) {
        selectedIconId = iconId

        presenter.presentIcons(getAppIconItems())
    }

    override fun close() {
        presenter.close()
    }
}
