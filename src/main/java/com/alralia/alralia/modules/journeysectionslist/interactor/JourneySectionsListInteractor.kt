/*
 * Fetches the journey sections and the user's English level at the same time, marks the first
 * unfinished section as current, and passes everything to the presenter on the main thread. A
 * tapped section either shows a locked-content hint or has its id returned before the screen
 * closes. Each call to initialize restarts a single fetch job.
 */
package com.alralia.alralia.modules.journeysectionslist.interactor

import com.alralia.alralia.modules.englishlevel.networking.EnglishLevelNetworkingInput
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.journeysectionslist.model.JourneySectionsListItem
import com.alralia.alralia.modules.journeysectionslist.networking.JourneySectionsListNetworkingInput
import com.alralia.alralia.modules.journeysectionslist.presenter.JourneySectionsListPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JourneySectionsListInteractor(
    val presenter: JourneySectionsListPresenterInput,
    val journeySectionsListNetworking: JourneySectionsListNetworkingInput,
    val englishLevelNetworking: EnglishLevelNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput
) : JourneySectionsListInteractorInput, CoroutineScope by MainScope() {

    private var fetchItemsJob: Job? = null
    private val user: UserInput = User()

    override fun initialize() {
        mixpanelAnalytics.JOURNEY_VIEW_SECTION_LIST()

        // Cancelling first stops an earlier fetch from delivering results after the new one
        // starts.
        fetchItemsJob?.cancel()
        fetchItemsJob = launch(Dispatchers.IO) {
            // Both requests start before either is awaited, so they run concurrently on the IO
            // dispatcher.
            val sectionsDeferred = async { journeySectionsListNetworking.getJourneySections() }
            val englishLevelDeferred = async { englishLevelNetworking.getUsersLevel() }

            val sections = sectionsDeferred.await()
            val englishLevel = EnglishLevel.parse(englishLevelDeferred.await()?.level)

            if (sections != null) {
                val items = sections.journeySections.map { JourneySectionsListItem(it) }

                // This relies on list order: for states COMPLETED, COMPLETED, LOCKED, the third
                // item becomes CURRENT; if every section is completed, none is marked.
                val currentSection = items.firstOrNull { it.state != JourneySectionsListItem.State.COMPLETED }
                currentSection?.state = JourneySectionsListItem.State.CURRENT

                // This is -1 when no item is CURRENT, for example when the list is empty or all
                // sections are completed.
                val currentSectionIndex = items.indexOfFirst { it.state == JourneySectionsListItem.State.CURRENT }

                withContext(Dispatchers.Main) {
                    presenter.presentEnglishLevel(englishLevel)
                    presenter.presentJourneySections(items)
                    presenter.presentCurrentSection(currentSectionIndex)
                    presenter.presentLoaderState(false)
                }
            } else {
                // Without sections the screen is closed instead of shown empty, and the English
                // level result is dropped.
                withContext(Dispatchers.Main) { close() }
            }
        }
    }

    override fun close() {
        presenter.close()
    }

    override fun requestJourneySection(section: JourneySectionsListItem) {
        // A LOCKED section only shows a hint; any state not listed does nothing.
        when(section.state) {
            JourneySectionsListItem.State.LOCKED -> {
                presenter.presentFutureContentHint()
            }
            // Current and completed sections are both selectable: the id is handed over, then the
            // screen closes.
            JourneySectionsListItem.State.CURRENT,
            JourneySectionsListItem.State.COMPLETED -> {
                presenter.presentSelectedSectionResult(section.id)
                close()
            }
            else -> Unit
        }
    }
}
