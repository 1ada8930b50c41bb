/*
 * Loads a paged list of favorite phrases or words, passes it to a presenter, and logs analytics
 * events along the way. The current item kind and the sort order for each kind are kept in local
 * storage and read again on every fetch, so a change of kind or sort is stored first and the first
 * page is then reloaded. Fetches run on the IO dispatcher inside one tracked job, and each new
 * fetch cancels the previous one. Presenter calls are switched to the main thread. Before a
 * playback flag or a deletion is applied, the list is rebuilt from copied items, so each update
 * gives the presenter a new list.
 */
package com.alralia.alralia.modules.favoriteslist.interactor

import com.alralia.alralia.modules.favoriteslist.model.FavoritesItem
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.modules.favoriteslist.networking.FavoritesListNetworkingInput
import com.alralia.alralia.modules.favoriteslist.presenter.FavoritesListPresenterInput
import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegates CoroutineScope to MainScope, so a plain launch, as in requestDeleteItem, starts on the
 * main thread.
 */
class FavoritesListInteractor(
    private val presenter: FavoritesListPresenterInput,
    private val networking: FavoritesListNetworkingInput,
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val source: Source
) : FavoritesListInteractorInput, CoroutineScope by MainScope() {

    /**
     * Items loaded for the current kind. A first-page fetch replaces the list, later pages append
     * to it, and a delete removes by id.
     */
    private var favoritesItems: List<FavoritesItem> = emptyList()
    /**
     * Server totals kept separately for each kind. checkNewPageNeeded uses them to decide whether
     * more pages exist, and a successful delete lowers the matching total by one.
     */
    private var totalPhrases: Int = 0
    private var totalWords: Int = 0
    /**
     * Set while a fetch runs, so checkNewPageNeeded does not start overlapping page requests.
     */
    private var isLoading = false
    private var fetchItemsJob: Job? = null

    override fun initialize() {
        mixpanelAnalytics.FAVORITES_VIEWED(source)
        presenter.presentInitialItemKind(localStorage.getCurrentFavoritesItemKind())
        // Translations are shown for any stored language other than "en".
        presenter.presentShowTranslations(localStorage.getCurrentLanguage() != "en")
        fetchFirstPageData()
    }

    private fun fetchFirstPageData() {
        isLoading = true
        // Cancels any running first-page or next-page fetch, so a late response for an old kind or
        // sort cannot overwrite the new list.
        fetchItemsJob?.cancel()
        fetchItemsJob = launch(Dispatchers.IO) {
            val favoritesSortKind = when (localStorage.getCurrentFavoritesItemKind()) {
                FavoritesItemKind.PHRASE -> localStorage.getCurrentFavoritesPhrasesSortKind()
                FavoritesItemKind.WORD -> localStorage.getCurrentFavoritesWordsSortKind()
            }
            // A null response leaves the list and totals unchanged, and only the loader is hidden.
            val favoritesData = networking.getFavorites(favoritesSortKind, localStorage.getCurrentFavoritesItemKind())
            favoritesData?.let {
                favoritesItems = it.data.map { data -> FavoritesItem(data) }
                // Only the first item of a fresh list gets the top line.
                favoritesItems.firstOrNull()?.let { favoritesItem -> favoritesItem.showTopLine = true }
                when (localStorage.getCurrentFavoritesItemKind()) {
                    FavoritesItemKind.PHRASE -> totalPhrases = it.totalCount
                    FavoritesItemKind.WORD -> totalWords = it.totalCount
                }
                withContext(Dispatchers.Main) {
                    // Stops playback before the replacement list is shown, because the item that
                    // was playing is no longer in it.
                    presenter.presentStop()
                    presenter.presentFavoritesItems(localStorage.getCurrentFavoritesItemKind(), favoritesItems, it.totalCount)
                }
            }
            withContext(Dispatchers.Main) {
                presenter.presentLoaderState(false)
            }
            // Reset on both success and a null response, so paging can resume either way.
            isLoading = false
        }
    }

    override fun close() {
        presenter.close()
    }

    override fun requestItemKind(itemKind: FavoritesItemKind) {
        localStorage.setCurrentFavoritesItemKind(itemKind)
        fetchFirstPageData()
    }

    override fun requestPlay(position: Int) {
        // Works on copies, so the isPlaying changes below land on new objects rather than on those
        // in the list the presenter already holds.
        favoritesItems = favoritesItems.toList().map { it.copy() }
        val foundIndex = favoritesItems.indexOfFirst { it.isPlaying }
        // Clears the old playing flag, so at most one item is marked as playing. For example, if
        // item 2 is playing and position 5 is tapped, item 2 is cleared, item 5 is set, and one
        // update is sent.
        if (foundIndex != -1) favoritesItems.getOrNull(foundIndex)?.apply { isPlaying = false }
        favoritesItems.getOrNull(position)?.let {
            mixpanelAnalytics.FAVORITES_VOICEOVER_TAPPED(it.favoriteId)
            it.isPlaying = true
            presenter.presentPlay(text = it.text)
        }
        // An out-of-range position sends an update only if a playing flag was cleared.
        if (foundIndex != -1 || favoritesItems.getOrNull(position) != null) {
            presenter.presentItemUpdate(items = favoritesItems)
        }
    }

    override fun requestStop() {
        // Clears the playing flag and sends that update before telling the presenter to stop.
        requestSpeechFinished()
        presenter.presentStop()
    }

    override fun requestSpeechFinished() {
        favoritesItems = favoritesItems.toList().map { it.copy() }
        val foundIndex = favoritesItems.indexOfFirst { it.isPlaying }
        // Sends no update when nothing was playing.
        if (foundIndex != -1) {
            favoritesItems.getOrNull(foundIndex)?.apply { isPlaying = false }
            presenter.presentItemUpdate(items = favoritesItems)
        }
    }

    override fun requestSortModal() {
        // Builds the four sort options for the current kind and marks as selected the one that
        // matches the stored sort.
        val sortKindItems: List<SortKindItem> = when (localStorage.getCurrentFavoritesItemKind()) {
            FavoritesItemKind.PHRASE -> {
                val currentSortKind = localStorage.getCurrentFavoritesPhrasesSortKind()
                listOf(
                    SortKindItem(kind = SortKind.PHRASE_AZ, isSelected = currentSortKind == SortKind.PHRASE_AZ),
                    SortKindItem(kind = SortKind.PHRASE_ZA, isSelected = currentSortKind == SortKind.PHRASE_ZA),
                    SortKindItem(kind = SortKind.CREATED_DESC, isSelected = currentSortKind == SortKind.CREATED_DESC),
                    SortKindItem(kind = SortKind.CREATED_ASC, isSelected = currentSortKind == SortKind.CREATED_ASC)
                )
            }
            FavoritesItemKind.WORD -> {
                val currentSortKind = localStorage.getCurrentFavoritesWordsSortKind()
                listOf(
                    SortKindItem(kind = SortKind.WORD_AZ, isSelected = currentSortKind == SortKind.WORD_AZ),
                    SortKindItem(kind = SortKind.WORD_ZA, isSelected = currentSortKind == SortKind.WORD_ZA),
                    SortKindItem(kind = SortKind.CREATED_DESC, isSelected = currentSortKind == SortKind.CREATED_DESC),
                    SortKindItem(kind = SortKind.CREATED_ASC, isSelected = currentSortKind == SortKind.CREATED_ASC)
                )
            }
        }
        presenter.presentSortModal(sortOptions = sortKindItems)
    }

    override fun requestSort(sortKind: SortKind) {
        // Logs the choice even when it equals the current sort, and the first page is reloaded in
        // either case.
        mixpanelAnalytics.FAVORITES_SORTED_BY(sortKind.analyticsValue)
        when (localStorage.getCurrentFavoritesItemKind()) {
            FavoritesItemKind.PHRASE -> localStorage.setCurrentFavoritesPhrasesSortKind(sortKind)
            FavoritesItemKind.WORD -> localStorage.setCurrentFavoritesWordsSortKind(sortKind)
        }
        fetchFirstPageData()
    }

    override fun checkNewPageNeeded(lastVisibleItemPosition: Int) {
        val total = when (localStorage.getCurrentFavoritesItemKind()) {
            FavoritesItemKind.PHRASE -> totalPhrases
            FavoritesItemKind.WORD -> totalWords
        }
        // Example: with a total of 50 and 20 items loaded, position 20 triggers a fetch and
        // position 19 does not. Once all 50 are loaded, no further fetch starts.
        if (!isLoading && total > favoritesItems.size && lastVisibleItemPosition >= favoritesItems.size) {
            fetchNextPageData()
        }
    }

    private fun fetchNextPageData() {
        isLoading = true
        fetchItemsJob?.cancel()
        fetchItemsJob = launch(Dispatchers.IO) {
            val favoritesSortKind = when (localStorage.getCurrentFavoritesItemKind()) {
                FavoritesItemKind.PHRASE -> localStorage.getCurrentFavoritesPhrasesSortKind()
                FavoritesItemKind.WORD -> localStorage.getCurrentFavoritesWordsSortKind()
            }
            // The next page is requested after the last loaded item's id. With an empty list no
            // request is made, and the run branch only clears isLoading.
            favoritesItems.lastOrNull()?.let { favoritesItem ->
                val favoritesData = networking.getFavorites(
                    lastItemId = favoritesItem.favoriteId,
                    sortKind = favoritesSortKind,
                    itemKind = localStorage.getCurrentFavoritesItemKind()
                )
                favoritesData?.let { data ->
                    withContext(Dispatchers.Main) {
                        // The new page is appended on the main thread. Totals are not changed
                        // here, and the top-line flag is set only on first-page loads and after
                        // deletes.
                        favoritesItems = favoritesItems.map { it.copy() } + data.data.map { item -> FavoritesItem(item) }
                        presenter.presentItemUpdate(items = favoritesItems)
                    }
                }
            } ?: run { isLoading = false }
            isLoading = false
        }
    }

    override fun requestDeleteItem(position: Int) {
        // Starts on the main thread, since the scope is MainScope. Only the network call itself is
        // moved to IO.
        launch {
            favoritesItems.getOrNull(position)?.let {
                val favoriteId = it.favoriteId
                // If the item being deleted is playing, playback stops before the request is sent.
                if (it.isPlaying) requestStop()
                val result = withContext(Dispatchers.IO) { networking.deleteFavorite(favoriteId = favoriteId) }
                result?.let { okResponse ->
                    if (okResponse.ok) {
                        mixpanelAnalytics.FAVORITES_DELETE_WORD(favoriteId)
                        withContext(Dispatchers.Main) {
                            val list = favoritesItems.toMutableList()
                            // Removal is by id rather than by position, so an item lands in the
                            // removal only if it still has the deleted id when the response
                            // arrives.
                            list.removeAll { item -> item.favoriteId == favoriteId }
                            favoritesItems = list.map { item -> item.copy() }

                            // The top line is reapplied because deleting the first item moves a
                            // new item to the top.
                            favoritesItems.firstOrNull()?.let { item -> item.showTopLine = true }
                            val total = when (localStorage.getCurrentFavoritesItemKind()) {
                                FavoritesItemKind.PHRASE -> {
                                    // The current kind's total drops by one, for example from 50
                                    // to 49, which is the value passed to the presenter below.
                                    totalPhrases -= 1
                                    totalPhrases
                                }
                                FavoritesItemKind.WORD -> {
                                    totalWords -= 1
                                    totalWords
                                }
                            }
                            presenter.presentFavoritesItems(
                                itemKind = localStorage.getCurrentFavoritesItemKind(),
                                items = favoritesItems,
                                totalCount = total
                            )
                        }
                    }
                }
            }
        }
    }
}
