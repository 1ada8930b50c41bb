/*
 * Declares what the settings logic can ask the screen layer to show or do: loaders and switches,
 * email and authorization states, moving to other screens, dialogs and modals, and requesting or
 * disabling notifications. presentMenu alone receives the account, notification, version and
 * purchase state at once, and the implementation decides from it which menu rows appear and in
 * what order.
 */
package com.alralia.alralia.modules.settings.presenter

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.settings.model.SettingsMenuType
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime

interface SettingsPresenterInput {
    fun presentRecordingSwitch(enabled: Boolean)
    fun presentButtonLoader(loading: Boolean)
    fun presentSuccessEmailSent(email: String)
    fun presentAuthorizedUser(userEmail: String)
    fun presentLoaderState(showLoader: Boolean)
    fun presentMainActivity()
    fun presentEnglishLevelActivity(currentEnglishLevel: EnglishLevel)
    fun presentChangeLanguageDialog()
    fun presentMenu(
        menuType: SettingsMenuType,
        isAuthorized: Boolean,
        email: String?,
        notificationIsEnabled: Boolean,
        dailyNotificationTime: DailyNotificationTime,
        versionName: String,
        versionCode: Int,
        userID: String,
        isSubscribed: Boolean,
        hasGiftPurchases: Boolean,
    )
    fun requestNotification()
    fun disableNotification()
    fun presentSharePopup()
    fun close()
    fun presentIssueReportModal()
    fun presentCancelSubscription()
    fun presentFaqList()
    fun presentDailyWordsWidgetModal()
    fun presentGiftPurchaseScreen()
    fun presentGiftPurchaseList()
    fun presentGiftActivationScreen()
}
