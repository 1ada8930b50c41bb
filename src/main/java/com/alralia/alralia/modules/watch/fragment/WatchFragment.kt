/*
 * Displays the watch screen as one scrolling list: a header adapter with recommended videos and
 * shortcut buttons, followed by an adapter of watch packs, joined in a ConcatAdapter. Clicks in
 * either adapter are passed to the interactor. The interactor answers through the
 * WatchFragmentInput methods, which either update the list and loader or hand navigation to the
 * router. The interactor and router arrive through configure, which must run before any click,
 * onResume or display call reads them. The header adapter owns a player, so the fragment forwards
 * resume and pause to it and releases it before replacing the adapter and on destroy.
 */
package com.alralia.alralia.modules.watch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.alralia.alralia.R
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.watch.WatchConfigurator
import com.alralia.alralia.modules.watch.adapters.WatchPackHeaderAdapter
import com.alralia.alralia.modules.watch.adapters.WatchPackItemAdapter
import com.alralia.alralia.modules.watch.interactor.WatchInteractorInput
import com.alralia.alralia.modules.watch.model.WatchPackItem
import com.alralia.alralia.modules.watch.router.WatchRouterInput
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.networking.model.watchpacks.RecommendedWatchVideo
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

class WatchFragment : Fragment(), WatchFragmentInput {

    /*
     *   Interactor
     */

    private lateinit var interactor: WatchInteractorInput

    /*
     *   Router
     */

    private lateinit var router: WatchRouterInput

    /**
     * Nullable because the player-related calls before it is created (on the first onCreateView)
     * and in the lifecycle callbacks must be no-ops when no header adapter exists yet.
     */
    private var watchPackHeaderAdapter: WatchPackHeaderAdapter? = null

    private lateinit var watchPackItemAdapter: WatchPackItemAdapter

    /*
     *   Views
     */

    private lateinit var loader: LinearLayout
    private lateinit var loaderProgress: CircularProgressIndicator
    private lateinit var watchRecycleView: RecyclerView

    /*
     *   Init
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val rootView = inflater.inflate(R.layout.fragment_watch, container, false)

        configureView(rootView)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Configuration runs after onCreateView has built the adapters; their lambdas read
        // interactor only when invoked, so building them before interactor is set does not throw.
        WatchConfigurator.configure(this)
    }

    private fun configureView(rootView: View) {

        this.loader = rootView.findViewById(R.id.loader)
        this.loaderProgress = rootView.findViewById(R.id.loaderProgress)
        this.watchRecycleView = rootView.findViewById(R.id.watchRecycleView)

        // With no item animator, list updates redraw in place instead of running change
        // animations.
        this.watchRecycleView.itemAnimator = null
        this.watchRecycleView.layoutManager = LinearLayoutManager(context)

        this.watchPackItemAdapter = WatchPackItemAdapter(
            { id, watchPackName -> this.interactor.requestWatchPack(id, watchPackName) },
            { watchPackItemVideo -> this.interactor.requestWatchVideo(watchPackItemVideo) },
            { this.interactor.requestYoutubePack() },
            { youtubeVideo -> this.interactor.requestYoutubeVideo(youtubeVideo) }
        )

        // onCreateView can run again for the same fragment instance when its view is recreated, so
        // the previous header's player is released here before the reference is overwritten;
        // otherwise it would stay unreleased.
        this.watchPackHeaderAdapter?.releasePlayer()
        this.watchPackHeaderAdapter = WatchPackHeaderAdapter(
            activity,
            { this.interactor.requestRecommendedVideo(it) },
            { this.interactor.requestFavoritesList() },
            { this.interactor.requestProfile() },
            { this.interactor.requestInbox() },
            { this.interactor.requestRecent() }
        )

        // Order matters: header rows come first and pack rows after them, so adapter position 0 is
        // the header.
        this.watchRecycleView.adapter = ConcatAdapter(
            this.watchPackHeaderAdapter,
            this.watchPackItemAdapter
        )

    }

    /*
     *   Public
     */

    fun configure(interactor: WatchInteractorInput, router: WatchRouterInput) {
        // Both fields are lateinit, so any click, display call or onResume that reaches them
        // before this call throws UninitializedPropertyAccessException.
        this.interactor = interactor
        this.router = router
    }

    /*
     *   Output
     */

    override fun displayLoaderState(visible: Boolean) {
        // GONE also frees the loader's layout space, and the spinner is indeterminate only while
        // shown.
        loader.visibility = if (visible) View.VISIBLE else View.GONE
        loaderProgress.isIndeterminate = visible
    }

    override fun displayWatchList(watchPackItems: List<WatchPackItem>, recommendedWatchVideos: List<RecommendedWatchVideo>) {
        // The two lists go to separate adapters: packs to the item adapter, recommended videos to
        // the header, which is skipped if not yet created.
        watchPackItemAdapter.submitList(watchPackItems)
        watchPackHeaderAdapter?.setRecommendedVideos(recommendedWatchVideos)

    }

    override fun displayWatchVideo(tipId: Int) {
        this.router.openWatchVideo(tipId)
    }

    override fun displayWatchPack(watchPackId: Int) {
        this.router.openWatchPack(watchPackId)
    }

    override fun displayYoutubeVideo(youtubeVideo: YoutubeVideo) {
        this.router.openYoutubeVideo(youtubeVideo)
    }

    override fun displayYoutubePack() {
        this.router.openYoutubePack()
    }

    override fun displayRecent() {
        this.router.openRecent()
    }

    override fun displayInbox() {
        this.router.openInbox()
    }

    override fun displayAchievement(achievement: AchievementItem) {
        this.router.openAchievement(achievement)
    }

    override fun displayLockedGiftContentHint() {
        this.router.openLockedGiftContentHint()
    }

    override fun displayStreakDayCompleted(streakProgress: StreakProgress){
        this.router.openStreakDayCompleted(streakProgress)
    }

    override fun scrollToTop() {
        // Position 0 is the first header row, because the header adapter comes first in the
        // ConcatAdapter.
        watchRecycleView.smoothScrollToPosition(0)
    }

    override fun displayFavoritesList() {
        this.router.openFavoritesList()
    }

    override fun displayProfile() {
        this.router.openProfile()
    }

    override fun onResume() {
        super.onResume()
        // The header's player resumes before the interactor is told, and onPause mirrors this
        // without notifying the interactor.
        watchPackHeaderAdapter?.onResume()
        this.interactor.onResume()
    }

    override fun onPause() {
        super.onPause()
        watchPackHeaderAdapter?.onPause()
    }
    
    override fun displayPaywall() {
        this.router.openPaywall()
    }

    override fun onDestroy() {
        super.onDestroy()
        watchPackHeaderAdapter?.releasePlayer()
    }

}
