/*
 * Declares the display calls the settings screen accepts. These open other screens, dialogs and
 * modals, render the menu, switch loaders on and off, show the signed-in email and the recording
 * switch, and ask for or turn off notifications.
 */
package com.alralia.alralia.modules.settings.activity

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.settings.model.SettingsItem

interface SettingsActivityInput {

    fun displayMainActivity()

    /**
     * Replaces the shown menu with this list, whose items each carry an ItemType the view can
     * switch on.
     */
    fun displayMenu(data: List<SettingsItem>)

    fun displaySuccessEmailSent(email: String)

    fun displayGiftActivationScreen()

    fun displayIssueReportModal()

    fun displayEnglishLevelActivity(currentEnglishLevel: EnglishLevel)

    fun displayGiftPurchaseScreen()

    fun displayChangeLanguageDialog()

    fun displayLoaderState(showLoader: Boolean)

    fun displayButtonLoader(loading: Boolean)

    fun displayAuthorizedUser(userEmail: String)

    fun displayDailyWordsWidgetModal()

    fun displayRecordingSwitch(enabled: Boolean)

    fun displayGiftPurchaseList()

    fun displaySharePopup()

    fun displayFaqList()

    fun displayCancelSubscription()

    fun close()

    fun requestNotification()

    fun disableNotification()

}
