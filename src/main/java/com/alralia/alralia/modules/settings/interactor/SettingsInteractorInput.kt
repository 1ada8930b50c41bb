/*
 * Declares the requests the settings screen sends to its interactor. They cover startup with the
 * current notification permission, logout and account deletion, opening other screens and dialogs,
 * changes to the notification time and state, the English level choice, email authorization and
 * subscription cancellation.
 */
package com.alralia.alralia.modules.settings.interactor

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime

interface SettingsInteractorInput {

    fun initialize(notificationsPermissionGranted: Boolean)

    fun requestLogout()

    fun deleteAccount()

    fun requestFaqList()

    fun openMainActivity()

    fun requestEnglishLevelActivity()

    fun requestGiftPurchaseScreen()

    fun updateGiftPurchases()

    fun requestIssueReportModal()

    fun requestNotificationTimeChanged(time: DailyNotificationTime)

    fun requestNotificationStateChanged(isEnabled: Boolean)

    fun requestDailyWordsWidgetModal()

    fun setSelectedEnglishLevel(selectedEnglishLevel: EnglishLevel)

    fun requestAuthorization(email: String, packageName: String)

    fun requestGiftActivationScreen()

    fun requestGiftPurchaseList()

    fun requestChangeLanguageDialog()

    fun requestSharePopup()

    fun cancelSubscription()

    /**
     * Reports the result of a permission request made later, separate from the permission state
     * passed to initialize.
     */
    fun notificationPermissionCompleted(granted: Boolean)

    fun trackDailyWordsWidgetModalResult(result: Boolean)

    fun close()

}
