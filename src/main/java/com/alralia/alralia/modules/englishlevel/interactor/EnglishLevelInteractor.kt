/*
 * Runs an English level picker: it builds one item per EnglishLevel, marks the pending choice, and
 * hands the list to the presenter. currentEnglishLevel holds the stored level and
 * selectedEnglishLevel holds the choice not yet applied, and both start out equal. When no level
 * is known, initialize fetches it on the IO dispatcher and redraws the list on Main. Applying a
 * changed level updates the screen first, then saves, broadcasts and logs the change in the
 * background.
 */
package com.alralia.alralia.modules.englishlevel.interactor

import com.alralia.alralia.modules.englishlevel.model.EnglishLevelDetails
import com.alralia.alralia.modules.englishlevel.model.EnglishLevelItem
import com.alralia.alralia.modules.englishlevel.networking.EnglishLevelNetworkingInput
import com.alralia.alralia.modules.englishlevel.presenter.EnglishLevelPresenterInput
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.networking.model.users.UsersLevelResponse
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EnglishLevelInteractor(
    private val presenter: EnglishLevelPresenterInput,
    private val networking: EnglishLevelNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    private var currentEnglishLevel: EnglishLevel?
) : EnglishLevelInteractorInput, CoroutineScope by MainScope() {

    private var selectedEnglishLevel = currentEnglishLevel

    /**
     * The list is shown at once, before any fetch, so the screen is not empty while the level
     * loads.
     */
    override fun initialize() {
        showEnglishLevelList()
        if (currentEnglishLevel == null) {
            launch(Dispatchers.IO) {
                val usersLevel: UsersLevelResponse? = networking.getUsersLevel()
                currentEnglishLevel = EnglishLevel.parse(usersLevel?.level)
                // Any choice made through selectEnglishLevel before the fetch returns is replaced
                // here by the fetched level.
                selectedEnglishLevel = currentEnglishLevel
                // Presenter calls are switched back to Main.
                withContext(Dispatchers.Main) {
                    showEnglishLevelList()
                }
            }
        }
    }

    private fun showEnglishLevelList() {
        // Items follow the declaration order of EnglishLevel.entries, and at most one is marked,
        // or none when selectedEnglishLevel is null.
        val englishLevels: List<EnglishLevelItem> = EnglishLevel.entries.map {
            EnglishLevelItem(
                englishLevel = it,
                selected = it == selectedEnglishLevel
            )
        }
        presenter.presentEnglishLevelItems(englishLevels)
    }

    override fun requestToClose() {
        presenter.close()
    }

    /**
     * This only changes the pending choice and redraws the list; nothing is saved until
     * applySelectedEnglishLevel.
     */
    override fun selectEnglishLevel(selectedEnglishLevel: EnglishLevel) {
        this.selectedEnglishLevel = selectedEnglishLevel
        showEnglishLevelList()
    }

    override fun applySelectedEnglishLevel() {
        // Local copies let the null checks below smart-cast the mutable fields.
        val currentEnglishLevel: EnglishLevel? = currentEnglishLevel
        val selectedEnglishLevel: EnglishLevel? = selectedEnglishLevel
        // The screen closes without saving when either level is unknown or the choice matches the
        // stored level.
        if (selectedEnglishLevel == null || currentEnglishLevel == null || selectedEnglishLevel == currentEnglishLevel) {
            this.requestToClose()
            return
        }
        presenter.presentActivityResult(selectedEnglishLevel)
        presenter.presentDetailsScreen(
            EnglishLevelDetails(
                fromLevel = currentEnglishLevel,
                toLevel = selectedEnglishLevel
            )
        )

        // The save, the broadcast and the internal analytics call run in that order, and the
        // screen changes above do not wait for them.
        launch(Dispatchers.IO) {
            networking.saveUsersLevel(level = this@EnglishLevelInteractor.selectedEnglishLevel!!.name)
            withContext(Dispatchers.Main) {
                presenter.presentEnglishLevelChangedBroadcast(selectedEnglishLevel = this@EnglishLevelInteractor.selectedEnglishLevel!!)
            }
            internalAnalyticsV2.levelChange(userLevel = this@EnglishLevelInteractor.selectedEnglishLevel!!.name)
        }
        // The Mixpanel event is sent at once, before the background save finishes.
        mixpanelAnalytics.SETTINGS_LEVEL_SELECTED(selectedEnglishLevel.toString())
    }

}
