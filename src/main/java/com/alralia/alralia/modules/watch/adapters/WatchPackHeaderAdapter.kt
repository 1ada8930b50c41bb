/*
 * Supplies the single header row of a RecyclerView: four navigation buttons, plus a looping pager
 * of recommended videos with a tab indicator, where the current page plays its cover video muted
 * and on repeat through one shared ExoPlayer. The view holder's init looks up the header views,
 * stores them in this adapter's fields and wires the pager and tabs, so setRecommendedVideos and
 * the playback methods have no effect until the header has been created. Page selection, new video
 * lists, onPause and onResume all go through stopVideo and then resumeCurrentVideo, which detach
 * the player from every page and reattach it to the current page only. The player is built only
 * when a context is given, and releasePlayer drops it for good.
 */
package com.alralia.alralia.modules.watch.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.viewpager.widget.ViewPager
import com.asksira.loopingviewpager.LoopingViewPager
import com.google.android.material.tabs.TabLayout
import com.alralia.alralia.R
import com.alralia.alralia.extensions.screenSize
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.networking.model.watchpacks.RecommendedWatchVideo
import kotlin.math.roundToInt

class WatchPackHeaderAdapter(
    private val context: Context?,
    internal val onStartClicked: (video: RecommendedWatchVideo) -> Unit,
    private val onFavoritesClicked: () -> Unit,
    private val onProfileClicked: () -> Unit,
    private val onInboxClicked: () -> Unit,
    private val onRecentClicked: () -> Unit
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * These view fields stay null until WatchHeaderViewHolder's init assigns them, and they stay
     * null if context is null.
     */
    private var titleContainer: View? = null
    private var recommendedVideosContainer: FrameLayout? = null
    private var recommendedVideosPager: LoopingViewPager? = null
    private var recommendedVideosAdapter: RecommendedVideosAdapter? = null
    private var tabLayout: TabLayout? = null

    private var player: ExoPlayer? = null

    init {
        context?.let { context ->
            player = ExoPlayer.Builder(context).build().apply {
                repeatMode = Player.REPEAT_MODE_ALL
                volume = 0f
                addListener(object: Player.Listener {
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        // stopVideo hides every texture, so the current page's texture is shown
                        // again only once the player reports that it is playing.
                        if (isPlaying) {
                            // Pager children are not kept in page order, so order them by position
                            recommendedVideosPager?.children?.toList()?.sortedBy { it.x }
                                ?.getOrNull(recommendedVideosPager?.currentItem ?: 0)?.findViewById<TextureView>(R.id.videoTexture)?.visibility = View.VISIBLE
                        }
                    }
                })
            }
        }
    }

    fun setRecommendedVideos(recommendedVideos: List<RecommendedWatchVideo>) {
        // List equality compares contents, so an equal list skips the pager reset, the playback
        // restart and the tab rebuild.
        if (recommendedVideosAdapter?.itemList != recommendedVideos) {
            // Keeping every page alive lets resumeCurrentVideo index the pager's children, sorted
            // by x, with currentItem.
            recommendedVideosPager?.setOffscreenPageLimit(recommendedVideos.size + 1)

            recommendedVideosAdapter?.itemList = recommendedVideos
            // Pager positions are one ahead of itemList (see resumeCurrentVideo), so position 0
            // has no video of its own and position 1 shows the first one.
            if (recommendedVideosPager?.currentItem == 0) {
                recommendedVideosPager?.currentItem = 1
            }

            // Posting waits until the pager has laid out its new pages, so that resumeCurrentVideo
            // can find the page's texture.
            recommendedVideosPager?.post {
                stopVideo()
                resumeCurrentVideo()
            }

            context?.let { context ->
                tabLayout?.let { tabs ->
                    for (i in 1 until tabs.tabCount - 1) {
                        recommendedVideos.getOrNull(i - 1)?.let { recommendedVideo ->
                            val tabWidth = UIHelper.dip2px(context, 12f)
                            val custom = ImageView(context).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    tabWidth,
                                    tabWidth
                                )
                                // Viewed videos get the completed selector as their indicator, and
                                // the others get the plain tab selector.
                                setImageResource(if (recommendedVideo.viewed) R.drawable.recommended_video_completed_selector else R.drawable.tab_selector)
                            }
                            tabs.getTabAt(i)?.customView = custom
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.watch_recycler_header, parent, false)
        return WatchHeaderViewHolder(view)
    }

    /**
     * There is nothing to bind here, because the holder's init wires the whole header and there is
     * only one item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    override fun getItemCount(): Int {
        return 1
    }

    fun onPause() {
        stopVideo()
    }

    fun onResume() {
        resumeCurrentVideo()
    }

    /**
     * The surface is cleared before stopping so the player releases the current page's texture
     * before another page claims it.
     */
    internal fun stopVideo() {
        player?.clearVideoSurface()
        player?.stop()
        recommendedVideosPager?.children?.toList()?.forEach { page ->
            page.findViewById<TextureView>(R.id.videoTexture)?.visibility = View.GONE
        }
    }

    internal fun resumeCurrentVideo() {
        recommendedVideosPager?.apply {
            // For example, with currentItem 2 this takes the third child from the left and
            // itemList[1].
            val page = children.toList().sortedBy { it.x }.getOrNull(currentItem)
            val currentVideo = recommendedVideosAdapter?.itemList?.getOrNull(currentItem - 1)
            // A null or empty coverVideo leaves the player stopped, so that page shows no video.
            if (page != null && currentVideo?.coverVideo != null && currentVideo.coverVideo!!.isNotEmpty()) {
                player?.setVideoTextureView(page.findViewById<TextureView>(R.id.videoTexture))
                player?.setMediaItem(MediaItem.fromUri(Uri.parse(currentVideo.coverVideo)))
                player?.prepare()
                player?.play()
            }
        }
    }

    fun releasePlayer() {
        player?.stop()
        player?.release()
        // After this, player is null, so stopVideo and resumeCurrentVideo no longer touch a
        // player.
        player = null
    }

    /**
     * Each created holder reassigns the adapter's view fields, so the last header created is the
     * one that playback and setRecommendedVideos act on.
     */
    inner class WatchHeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            context?.let { context ->
                itemView.findViewById<View>(R.id.favoritesButton).setOnClickListener { onFavoritesClicked() }
                itemView.findViewById<View>(R.id.profileButton).setOnClickListener { onProfileClicked() }
                itemView.findViewById<View>(R.id.inboxButton).setOnClickListener { onInboxClicked() }
                itemView.findViewById<View>(R.id.recentButton).setOnClickListener { onRecentClicked() }

                titleContainer = itemView.findViewById(R.id.titleContainer)
                recommendedVideosContainer = itemView.findViewById(R.id.recommendedVideosContainer)
                recommendedVideosPager = itemView.findViewById(R.id.recommendedVideosPager)

                recommendedVideosContainer?.apply {
                    updateLayoutParams<ConstraintLayout.LayoutParams> {
                        // The container height is 1.25 × screen width, so a 1080 px wide screen
                        // gives a height of 1350.
                        height = (context.screenSize.width * 1.25).roundToInt()
                    }
                }

                recommendedVideosPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                    }

                    // Every selected page restarts playback on that page's texture and video.
                    override fun onPageSelected(position: Int) {
                        stopVideo()
                        resumeCurrentVideo()
                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })

                // The pager starts empty, and setRecommendedVideos fills it later.
                recommendedVideosAdapter = RecommendedVideosAdapter(emptyList(), onStartClicked)
                recommendedVideosPager?.adapter = recommendedVideosAdapter

                tabLayout = itemView.findViewById(R.id.tabLayout)
                // setupWithViewPager creates the tabs from the pager's pages, and
                // setRecommendedVideos later replaces their views.
                tabLayout?.setupWithViewPager(recommendedVideosPager)
            }
        }
    }
}
