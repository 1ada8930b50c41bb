/*
 * Drives a language-picker screen. initialize loads the language list on an IO coroutine and hands
 * it to the presenter on the main thread. chooseLanguage changes the selection in memory, and
 * requestApply stores the choice locally, sends analytics, saves it over the network and asks the
 * presenter to finish. All three calls share the three mutable fields, and the network save in
 * requestApply only happens if the list has a selected item. isFirstStart decides which analytics
 * events fire.
 */
package com.alralia.alralia.modules.languages.interactor

import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem
import com.alralia.alralia.modules.languages.helpers.UserLanguageItemHelper
import com.alralia.alralia.modules.languages.networking.LanguagesNetworkingInput
import com.alralia.alralia.modules.languages.presenter.LanguagesPresenterInput
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LanguagesInteractor(internal val presenter: LanguagesPresenterInput,
                          private val languagesNetworking: LanguagesNetworkingInput,
                          private val internalAnalytics: InternalAnalyticsInput,
                          private val internalAnalyticsV2: InternalAnalyticsV2Input,
                          private val mixpanelAnalytics: MixpanelAnalyticsInput,
                          private val localStorage: LocalStorageInput,
                          internal val isFirstStart: Boolean): LanguagesInteractorInput,
    CoroutineScope by MainScope() {

    /**
     * Starts empty and is filled only after a successful fetch, so it stays empty if getLanguages
     * returns null.
     */
    internal var languageList: List<FirstLaunchListItem> = emptyList()
    internal var currentLanguage = "en"
    private var currentLanguageName = "English"

    override fun initialize(userLanguages: List<String>) {
        prepareInitialData(userLanguages)
    }

    override fun chooseLanguage(item: FirstLaunchListItem) {
        currentLanguage = item.value
        currentLanguageName = item.label
        // Rebuilds the list so that only the items whose value equals the chosen code are flagged
        // as selected.
        languageList = languageList.map { it.copy(selected = it.value == currentLanguage) }
        presenter.presentLanguages(languageList, isFirstStart)
    }

    override fun requestApply() {
        // Returns before storing or finishing anything if the code is empty, for example after
        // choosing an item whose value is empty.
        if (currentLanguage.isEmpty()) return
        localStorage.currentLanguage = currentLanguage
        localStorage.currentLanguageName = currentLanguageName
        
        launch(Dispatchers.IO) {
            if (isFirstStart) {
                mixpanelAnalytics.FIRST_LAUNCH_LANGUAGE_SELECTED(currentLanguage)
            } else {
                internalAnalyticsV2.languageChange(currentLanguage)
            }
            internalAnalytics.eventLanguage(currentLanguage)
            
            // The id comes from the list's selected flag, not from currentLanguage. With an empty
            // list the network save is skipped, but the screen still finishes.
            val selectedItem = languageList.firstOrNull { it.selected }
            if (selectedItem != null) {
                languagesNetworking.saveLanguage(selectedItem.id)
            }
            withContext(Dispatchers.Main) {
                presenter.finishActivity(currentLanguage, isFirstStart)
            }
        }
    }

    private fun prepareInitialData(userLanguages: List<String>) {
        if (isFirstStart) {
            // Seconds elapsed since the last launch
            mixpanelAnalytics.APPLICATION_SHOWN_FIRST_SCREEN(
                Source.LANGUAGES,
                ((System.currentTimeMillis() - localStorage.lastLaunchTimeMillis).toFloat() / 1000f)
            )
            // The first-launch result is nullable. Only a non-null result is forwarded as a
            // problem report before the instance id and first-launch events.
            launch(Dispatchers.IO) {
                internalAnalytics.eventFirstLaunch()?.let {
                    internalAnalyticsV2.firstLaunchEventProblem(
                        it.error,
                        it.errorMessage,
                        it.eventVersion,
                        it.totalCores,
                        it.screenDiagInch
                    )
                }
                internalAnalytics.setInstanceId()
                internalAnalyticsV2.firstLaunch()
            }
        }
        // Priority is stored language, then the first user language, then "en". For example, with
        // nothing stored and userLanguages ["de","fr"], the result is "de".
        currentLanguage = when {
            localStorage.currentLanguage.isNotEmpty() -> localStorage.currentLanguage
            userLanguages.isNotEmpty() -> userLanguages.first()
            else -> "en"
        }
        launch(Dispatchers.IO) {
            val response = languagesNetworking.getLanguages()
            if (response != null) {
                // User's languages first, in their preferred order, then all the others
                languageList = response.data.filter { item -> userLanguages.contains(item.iso) }
                    .sortedBy { userLanguages.indexOf(it.iso) }
                    .map { UserLanguageItemHelper.createListItem(it, currentLanguage)} +
                        response.data.filter { item -> !userLanguages.contains(item.iso) }
                            .map { UserLanguageItemHelper.createListItem(it, currentLanguage) }
                // Keeps the previous name, "English" by default, when no loaded item matches
                // currentLanguage.
                currentLanguageName = languageList.firstOrNull { it.value == currentLanguage }?.label ?: currentLanguageName
            }
            // Runs even when the fetch failed, so the presenter may receive an empty list.
            withContext(Dispatchers.Main) {
                presenter.presentLanguages(languageList, isFirstStart)
            }
        }
    }
}
