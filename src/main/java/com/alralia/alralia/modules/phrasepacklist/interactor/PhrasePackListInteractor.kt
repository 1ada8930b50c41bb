/*
 * Loads phrase packs and their categories from the network, keeps them in memory, and sends a
 * filtered list to the presenter whenever the data, the level filter or the category filter
 * changes. onResume starts the load and a separate achievements check. Both fetch on the IO
 * dispatcher and switch to Main before calling the presenter. The fetched lists and the two
 * filters are state shared by showPhrasePacks and the picker request, so until the first load
 * finishes, both the list and the picker's categories are empty. A failed load closes the screen
 * through the presenter.
 */
package com.alralia.alralia.modules.phrasepacklist.interactor

import com.alralia.alralia.modules.contentfilter.model.ContentCategory
import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterKind
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.phrasepacklist.model.PhrasePackListItem
import com.alralia.alralia.modules.phrasepacklist.networking.PhrasePackListNetworkingInput
import com.alralia.alralia.modules.phrasepacklist.presenter.PhrasePackListPresenterInput
import com.alralia.alralia.networking.model.speak.PhrasePack
import com.alralia.alralia.networking.model.speak.SpeakPhrasesPacksCategory
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhrasePackListInteractor(
    private val presenter: PhrasePackListPresenterInput,
    private val networking: PhrasePackListNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput
) : PhrasePackListInteractorInput,
    CoroutineScope by MainScope() {

    /**
     * Holds the current load, so a later onResume can cancel the earlier fetch before it starts a
     * new one.
     */
    private var initializationJob: Job? = null

    private var categories: List<SpeakPhrasesPacksCategory> = listOf()
    private var phrasePacks: List<PhrasePack> = listOf()

    /**
     * A null filter matches every pack. Filters survive reloads because initialize does not reset
     * them.
     */
    private var levelFilter: String? = null
    private var categoryFilter: Int? = null

    private fun initialize() {
        // Cancelling the previous load first makes its withContext step throw instead of
        // presenting older data, if that load has not reached that step yet.
        initializationJob?.cancel()

        initializationJob = launch(Dispatchers.IO) {
            val phrasesProgress = networking.getPhrasePacks()

            // On a null result nothing is stored and the screen is closed on the main thread.
            if (phrasesProgress != null) {
                categories = phrasesProgress.phrasesPacksCategories
                phrasePacks = phrasesProgress.phrasePacks

                withContext(Dispatchers.Main) {
                    showPhrasePacks()
                }
            } else {
                withContext(Dispatchers.Main) {
                    close()
                }
            }
        }
    }

    override fun onResume() {
        mixpanelAnalytics.SPEAK_PRONUNCIATION_VIEW()
        initialize()
        checkNewAchievements()
    }

    private fun checkNewAchievements() {
        // This job is not tracked, so every onResume starts its own achievements check.
        launch(Dispatchers.IO) {
            val episodeAchievementsProgress = networking.getAchievementsProgress()

            if (episodeAchievementsProgress != null) {
                val achievementItemsCompletedNow = episodeAchievementsProgress.completed.map { AchievementItem(it) }

                withContext(Dispatchers.Main) {
                    // present streak day only if current streak is not null
                    episodeAchievementsProgress.currentStreak?.let { streakDay ->
                        presenter.presentStreakDayCompleted(streakDay)
                    }

                    // Each completed item is presented and logged once per fetch, after the streak
                    // day if there is one.
                    achievementItemsCompletedNow.forEach { achievementItem ->
                        presenter.presentAchievement(achievementItem)
                        mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(
                            Source.EPISODE_INFO,
                            achievementItem.kind,
                            achievementItem.level
                        )
                    }
                }
            }
        }
    }

    private fun showPhrasePacks() {
        // A pack must pass both filters. For example, with levelFilter "b1" and categoryFilter 3,
        // a b1 pack without category 3 is dropped.
        val items = phrasePacks.filter { packItem ->
            val levelSuitable = levelFilter == null || packItem.level == levelFilter
            val categorySuitable = categoryFilter == null || packItem.categories.contains(categoryFilter)

            levelSuitable && categorySuitable
        }.mapIndexed { index, packItem -> PhrasePackListItem(packItem, index) }

        presenter.presentPhrasePacks(items)
    }

    override fun requestPhrasePack(pack: PhrasePackListItem) {
        // An unavailable pack opens the paywall instead of the pack with that id.
        if (pack.available) {
            presenter.presentPhrasePack(pack.id)
        } else {
            presenter.presentPaywall()
        }
    }

    override fun requestContentFilterPicker(contentFilterKind: ContentFilterKind) {
        // The numeric id becomes both id and categoryId, and updateContentFilter parses it back
        // with toInt(). A missing cover becomes "".
        val mappedContentCategories = categories.map {
            ContentCategory(
                id = it.id.toString(),
                categoryId = it.id.toString(),
                image = it.cover ?: "",
                title = it.title
            )
        }
        val contentFilterRequest = ContentFilterRequest(contentFilterKind, mappedContentCategories)
        presenter.presentContentFilterPicker(contentFilterRequest)

        // Other kinds still show the picker but log no analytics event.
        when (contentFilterKind) {
            ContentFilterKind.LEVEL -> mixpanelAnalytics.SPEAK_PRONUNCIATION_LEVEL_FILTER_VIEW()
            ContentFilterKind.CATEGORY -> mixpanelAnalytics.SPEAK_PRONUNCIATION_TOPIC_FILTER_VIEW()
            else -> {}
        }
    }

    override fun updateContentFilter(contentFilter: ContentFilter) {
        presenter.presentContentFilter(contentFilter)

        // Other kinds only present the filter. The list is still shown again with the stored
        // filters unchanged.
        when (contentFilter.kind) {
            ContentFilterKind.LEVEL -> {
                levelFilter = contentFilter.id
                mixpanelAnalytics.SPEAK_PRONUNCIATION_LEVEL_FILTER_APPLY(contentFilter.id)
            }

            ContentFilterKind.CATEGORY -> {
                // A non-numeric id becomes -1 instead of throwing.
                categoryFilter = try {
                    contentFilter.id.toInt()
                } catch (e: Exception) {
                    -1
                }
                mixpanelAnalytics.SPEAK_PRONUNCIATION_TOPIC_FILTER_APPLY(categoryFilter ?: 0)
            }

            else -> {}
        }

        showPhrasePacks()
    }

    /**
     * Clears both filters together, so the next list holds every loaded pack.
     */
    override fun removeContentFilters() {
        levelFilter = null
        categoryFilter = null
        mixpanelAnalytics.SPEAK_PRONUNCIATION_FILTER_RESET()

        showPhrasePacks()
    }

    /**
     * A failed load in initialize also reaches this method.
     */
    override fun close() {
        presenter.close()
    }
}
