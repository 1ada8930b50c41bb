/*
 * Hosts the recent screen: a header row with a close button above a list of recent items, both
 * shown by one RecyclerView. onCreate inflates the layout, lets RecentConfigurator inject the
 * interactor and router, then builds the views. User taps go to the interactor, and results come
 * back through the RecentActivityInput methods, which either update the list and loader or forward
 * navigation to the router.
 */
package com.alralia.alralia.modules.recent.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.modules.recent.RecentConfigurator
import com.alralia.alralia.modules.recent.adapters.RecentHeaderAdapter
import com.alralia.alralia.modules.recent.adapters.RecentItemAdapter
import com.alralia.alralia.modules.recent.interactor.RecentInteractorInput
import com.alralia.alralia.modules.recent.model.RecentActivityItem
import com.alralia.alralia.modules.recent.router.RecentRouterInput
import com.alralia.alralia.modules.tips.model.TipsSource

class RecentActivity : LocalizedActivity(), RecentActivityInput {

    private lateinit var interactor: RecentInteractorInput
    private lateinit var router: RecentRouterInput

    private lateinit var loader: ViewGroup
    private lateinit var recentRecyclerView: RecyclerView

    private lateinit var recentItemAdapter: RecentItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recent)
        // Must come before onResume and before any tap, because both read the lateinit interactor
        // and router that this call sets.
        RecentConfigurator.configure(this)
        configureView()
    }

    fun configure(
        interactor: RecentInteractorInput,
        router: RecentRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)
        recentRecyclerView = findViewById(R.id.recentRecyclerView)
        recentRecyclerView.layoutManager = LinearLayoutManager(this)
        recentItemAdapter = RecentItemAdapter { recentItem ->
            interactor.requestRecentItem(item = recentItem)
        }
        // ConcatAdapter puts the single header row at position 0 and the recent items after it, so
        // RecentItemAdapter works with its own local positions, not the RecyclerView's.
        recentRecyclerView.adapter =
            ConcatAdapter(
                RecentHeaderAdapter { interactor.close() },
                recentItemAdapter,
            )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only after onCreate, so the interactor is started again each
        // time the screen returns to the foreground.
        interactor.initialize()
    }

    override fun hideLoader() {
        loader.visibility = View.GONE
    }

    override fun close() {
        router.close()
    }

    override fun displayRecentItems(items: List<RecentActivityItem>) {
        recentItemAdapter.submitList(items)
    }

    /**
     * Navigation requests are passed straight to the router with their ids unchanged.
     */
    override fun displayTip(tipId: Int, tipsSource: TipsSource) {
        router.openTip(tipId = tipId, tipsSource = tipsSource)
    }

    override fun displayPronunciation(packId: Int) {
        router.openPronunciation(packId = packId)
    }

    override fun displayPaywall() {
        router.openPaywall()
    }

    override fun displayWinbackOffer() {
        router.openWinbackOffer()
    }

    override fun displayEpisodeInfo(episodeId: Int) {
        router.openEpisodeInfo(episodeId = episodeId)
    }
}
