/*
 * Shows the paged favorites list and speaks items aloud. Actions from the header, the item rows,
 * scrolling, the sort sheet and speech completion are all forwarded to the interactor. Results
 * come back through the display methods of FavoritesListActivityInput. onCreate must set the
 * layout, run the configurator, build the views and then initialize the interactor, in that order,
 * because each step uses what the previous one set up. Playback uses a single TextToSpeech engine,
 * which is released in onDestroy.
 */
package com.alralia.alralia.modules.favoriteslist.activity

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.modules.favoriteslist.FavoritesListConfigurator
import com.alralia.alralia.modules.favoriteslist.adapters.FavoritesListHeaderAdapter
import com.alralia.alralia.modules.favoriteslist.adapters.FavoritesListItemAdapter
import com.alralia.alralia.modules.favoriteslist.interactor.FavoritesListInteractorInput
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItem
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.modules.favoriteslist.router.FavoritesListRouterInput
import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import java.util.Locale
import java.util.UUID

class FavoritesListActivity : LocalizedActivity(), FavoritesListActivityInput {

    companion object {
        const val ACTIVITY_SOURCE = "source"
    }

    /**
     * Set only by configure, which the configurator calls from onCreate; reading these before that
     * throws.
     */
    private lateinit var interactor: FavoritesListInteractorInput
    private lateinit var router: FavoritesListRouterInput
    /**
     * Nullable because it is created in configureView and cleared in onDestroy; every use goes
     * through a safe call.
     */
    private var textToSpeech: TextToSpeech? = null

    private lateinit var loader: LinearLayout
    private lateinit var noItemsMessageText: TextView
    private lateinit var favoritesRecyclerView: RecyclerView
    private var favoritesListHeaderAdapter: FavoritesListHeaderAdapter? = null
    private var favoritesListItemAdapter: FavoritesListItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_favorites_list)

        // Must come before configureView and initialize, since the listeners and initialize both
        // use the interactor and router.
        FavoritesListConfigurator.configure(this)
        configureView()

        interactor.initialize()
    }

    fun configure(interactor: FavoritesListInteractorInput, router: FavoritesListRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        // The engine starts asynchronously; the language is set to US English only once
        // initialization reports anything other than ERROR.
        textToSpeech = TextToSpeech(this) { status ->
            if (status != TextToSpeech.ERROR) {
                textToSpeech?.language = Locale.US
            }
        }

        textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
            }

            override fun onDone(utteranceId: String?) {
                // Finishing and failing end playback the same way, so the interactor hears that an
                // utterance ended either way.
                textToSpeechFinished()
            }

            override fun onError(utteranceId: String?) {
                textToSpeechFinished()
            }
        })

        loader = findViewById(R.id.loader)
        noItemsMessageText = findViewById(R.id.noItemsMessageText)

        favoritesRecyclerView = findViewById(R.id.favoritesRecyclerView)
        favoritesRecyclerView.layoutManager = LinearLayoutManager(this)
        favoritesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Each scroll reports the last visible adapter position, which also counts the
                // header rows of the ConcatAdapter, and the interactor decides whether to load
                // another page.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                interactor.checkNewPageNeeded(lastVisibleItemPosition)
            }
        })

        favoritesListHeaderAdapter = FavoritesListHeaderAdapter(
            onCloseClicked = {
                interactor.close()
            },
            onItemKindChanged = { itemKind ->
                interactor.requestItemKind(itemKind)
            },
            onSortClicked = {
                interactor.requestSortModal()
            }
        )

        favoritesListItemAdapter = FavoritesListItemAdapter(
            onPlayClicked = { id ->
                interactor.requestPlay(id)
            },
            onStopClicked = {
                interactor.requestStop()
            },
            onDeleteClicked = { id ->
                interactor.requestDeleteItem(id)
            }
        )

        // The header adapter comes first, so its rows sit above the favorites in one scrolling
        // list.
        favoritesRecyclerView.adapter =
            ConcatAdapter(favoritesListHeaderAdapter, favoritesListItemAdapter)

        // The sort sheet returns its choice under these keys; a missing or wrongly typed value
        // falls back to CREATED_DESC.
        supportFragmentManager.setFragmentResultListener(
            "SORT_RESULT_KEY",
            this
        ) { _, bundle ->
            val selectedSortKind = bundle.getSerializable(
                "SELECTED_SORT_KIND_PARAM"
            ) as? SortKind ?: SortKind.CREATED_DESC

            interactor.requestSort(selectedSortKind)
        }
    }

    private fun textToSpeechFinished() {
        // Speech callbacks may arrive off the main thread, so the interactor is notified on the UI
        // thread.
        runOnUiThread { interactor.requestSpeechFinished() }
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displayInitialItemKind(itemKind: FavoritesItemKind) {
        favoritesListHeaderAdapter?.setInitialItemKind(itemKind)
    }

    override fun displayFavoritesItems(
        itemKind: FavoritesItemKind,
        items: List<FavoritesItem>,
        totalCount: Int
    ) {
        // The empty-list message depends on the kind; for example, PHRASE selects the phrases
        // clarification string.
        if (items.isEmpty()) {
            noItemsMessageText.setText(getNoItemsMessage(itemKind))
            noItemsMessageText.visibility = View.VISIBLE
        } else {
            noItemsMessageText.visibility = View.GONE
        }

        // The header shows totalCount for the given kind, not items.size.
        favoritesListHeaderAdapter?.updateItemCount(itemKind, totalCount)
        favoritesListItemAdapter?.submitList(items)
    }

    override fun displayShowTranslations(value: Boolean) {
        favoritesListItemAdapter?.showTranslations = value
    }

    /**
     * Unlike displayFavoritesItems, this leaves the message text and the header count as they were
     * and only toggles visibility.
     */
    override fun displayItemUpdate(items: List<FavoritesItem>) {
        if (items.isEmpty()) {
            noItemsMessageText.visibility = View.VISIBLE
        } else {
            noItemsMessageText.visibility = View.GONE
        }

        favoritesListItemAdapter?.submitList(items)
    }

    override fun displayPlay(text: String) {
        // QUEUE_FLUSH drops anything still being spoken, and each utterance gets a fresh random id
        // that the progress listener ignores.
        textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
    }

    override fun displayStop() {
        textToSpeech?.stop()
    }

    override fun displaySortModal(sortOptions: List<SortKindItem>) {
        router.openSortModal(sortOptions = sortOptions)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stopping and shutting down release the engine; setting it to null turns any later safe
        // call into a no-op.
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
    }

    private fun getNoItemsMessage(itemKind: FavoritesItemKind): Int {
        return when (itemKind) {
            FavoritesItemKind.WORD -> R.string.screen_favorites_empty_clarification
            FavoritesItemKind.PHRASE -> R.string.screen_favorites_empty_phrases_clarification
        }
    }
}
