/*
 * Declares the navigation actions the settings screen can request. The methods that take a
 * launcher deliver results back through it, and the others only start screens, show dialogs or
 * finish.
 */
package com.alralia.alralia.modules.settings.router

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

interface SettingsRouterInput {
    fun close()
    fun openMainActivity()
    fun openIssueReportModal()
    fun openSettings(launcher: ActivityResultLauncher<Intent>)
    fun openFaqList()
    fun openDailyWordsWidgetModal()
    fun openGiftPurchaseScreen(launcher: ActivityResultLauncher<Intent>)
    fun openGiftPurchaseList()
    fun openGiftActivationScreen()
    fun openEnglishLevelActivity(
        launcher: ActivityResultLauncher<Intent>,
        currentEnglishLevel: EnglishLevel
    )

    fun openChangeLanguagesActivity()
    fun openCancelSubscriptionActivity()
}
