/*
 * Shows one watch pack's videos under a title header, and forwards taps and navigation to the
 * injected interactor and router. The order in onCreate matters: the configurator injects the
 * interactor before configureView builds click lambdas that call it, and before onResume asks it
 * to refresh. The display methods either delegate to the router or update the loader, the header
 * title and the video adapter.
 */
package com.alralia.alralia.modules.watchlist.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GenericListHeaderAdapter
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.watch.model.WatchPackItem
import com.alralia.alralia.modules.watch.model.WatchPackItemCoverShape
import com.alralia.alralia.modules.watch.model.WatchPackItemType
import com.alralia.alralia.modules.watchlist.WatchListConfigurator
import com.alralia.alralia.modules.watchlist.adapters.WatchListVideoAdapter
import com.alralia.alralia.modules.watchlist.interactor.WatchListInteractorInput
import com.alralia.alralia.modules.watchlist.router.WatchListRouterInput
import com.r0adkll.slidr.Slidr

class WatchListActivity : LocalizedActivity(), WatchListActivityInput {

    companion object {
        /**
         * Intent extra key that the configurator reads for the pack id.
         */
        const val WATCH_PACK_ID = "WATCH_PACK_ID"
    }

    /**
     * These are set only by configure(), which the configurator calls during onCreate.
     */
    private lateinit var interactor: WatchListInteractorInput
    private lateinit var router: WatchListRouterInput
    private lateinit var loader: LinearLayout
    private lateinit var videoRecyclerView: RecyclerView
    private lateinit var watchListHeaderAdapter: GenericListHeaderAdapter
    private lateinit var watchListVideoAdapter: WatchListVideoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_watch_list)

        // Swipe-to-close is attached only for left-to-right layouts.
        if (!resources.isRtl()) {
            Slidr.attach(this)
        }

        WatchListConfigurator.configure(this)

        configureView()
    }

    fun configure(interactor: WatchListInteractorInput, router: WatchListRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)
        videoRecyclerView = findViewById(R.id.videoRecyclerView)

        // With no item animator, list updates redraw without change animations.
        videoRecyclerView.itemAnimator = null

        // A video tap passes the adapter's value to requestTipsActivity, and the header's close
        // tap calls interactor.close().
        watchListVideoAdapter = WatchListVideoAdapter { interactor.requestTipsActivity(it) }
        watchListHeaderAdapter = GenericListHeaderAdapter { interactor.close() }
        // The header comes first, so it occupies adapter position 0, which the grid span lookup
        // depends on.
        val concatAdapter = ConcatAdapter(watchListHeaderAdapter, watchListVideoAdapter)

        videoRecyclerView.adapter = concatAdapter
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, including the first one after onCreate, so the interactor is
        // asked again each time the screen returns.
        interactor.onResume()
    }

    override fun close() {
        router.close()
    }

    override fun displayPaywall() {
        router.openPaywall()
    }

    override fun displayWinbackOffer() {
        router.openWinbackOffer()
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displayLockedGiftContentHint() {
        router.openLockedGiftContentHint()
    }

    override fun displayVideoList(watchPackItem: WatchPackItem) {
        // Gift packs use a localized title; every other type uses the pack name, and the !! below
        // throws if that name is null.
        val pageTitle = when (watchPackItem.type) {
            WatchPackItemType.GIFTS -> resources.getString(R.string.screen_watch_pack_prizes)
            else -> watchPackItem.name
        }

        watchListHeaderAdapter.setTitleText(pageTitle!!)

        // The layout manager is chosen only on the first display, so later calls keep the first
        // cover shape's layout.
        if (videoRecyclerView.layoutManager == null) {
            if (watchPackItem.coverShape == WatchPackItemCoverShape.ROUND) {
                videoRecyclerView.layoutManager = LinearLayoutManager(this)
            } else {
                val gridLayoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
                // The header takes the full row of the grid
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Example: position 0 (the header) spans all 3 columns, then positions 1, 2
                    // and 3 share the next row.
                    override fun getSpanSize(position: Int): Int = if (position == 0) 3 else 1
                }
                videoRecyclerView.layoutManager = gridLayoutManager
            }
        }

        watchListVideoAdapter.submitList(watchPackItem.videos)
    }

    override fun displayTipsActivity(tipId: Int) {
        router.openTipsActivity(tipId)
    }
}
