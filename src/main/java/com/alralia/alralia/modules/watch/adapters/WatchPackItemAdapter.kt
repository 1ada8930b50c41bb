/*
 * Renders the watch screen's outer list, where each row is either a pack of videos or a single
 * YouTube entry, chosen from the item's type in getItemViewType and built in onCreateViewHolder.
 * Pack rows hold their own horizontal RecyclerView fed by a WatchPackItemVideoAdapter, and every
 * such nested list shares one view pool so video cards can move between rows. Clicks on titles,
 * videos and the appended "See more" card are passed up through the four constructor callbacks.
 * Submitted lists are diffed by pack id, then by equality.
 */
package com.alralia.alralia.modules.watch.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.watch.model.WatchPackItem
import com.alralia.alralia.modules.watch.model.WatchPackItemCoverShape
import com.alralia.alralia.modules.watch.model.WatchPackItemType
import com.alralia.alralia.modules.watch.model.WatchPackItemVideo
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

class WatchPackItemAdapter(
    private val onWatchPackClicked: (itemId: Int, itemTitle: String) -> Unit,
    private val onWatchVideoClicked: (item: WatchPackItemVideo) -> Unit,
    private val onYoutubePackClicked: () -> Unit,
    private val onYoutubeVideoClicked: (item: YoutubeVideo) -> Unit
) : ListAdapter<WatchPackItem, RecyclerView.ViewHolder>(WatchPackItemDiffCallBack()) {

    /**
     * Shared by every nested video list this adapter creates, so cards scrolled out of one pack
     * row can be reused by another without inflating new views.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * Common base so onBindViewHolder can bind either row kind through one cast, whatever view
     * type it was created for.
     */
    private abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: WatchPackItem)
    }

    private inner class WatchPackItemViewHolder(itemView: View) : ItemViewHolder(itemView) {

        private val titleContainer: View = itemView.findViewById(R.id.titleContainer)
        private val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
        private val statsLabel: TextView = itemView.findViewById(R.id.statsLabel)

        private val videoRecyclerView: RecyclerView = itemView.findViewById(R.id.videoRecyclerView)
        /**
         * Created once per holder in init and kept across binds; each bind only replaces its list
         * through submitList.
         */
        private val videoAdapter: WatchPackItemVideoAdapter

        init {
            videoRecyclerView.setRecycledViewPool(viewPool)
            // Animations are off for the nested list, so replacing its content on rebind runs no
            // change animations.
            videoRecyclerView.itemAnimator = null

            // Forwards the nested adapter's see-more and video clicks straight to this adapter's
            // pack and video callbacks.
            videoAdapter = WatchPackItemVideoAdapter(
                { packId, packName ->
                    onWatchPackClicked(packId, packName)
                },
                { video ->
                    onWatchVideoClicked(video)
                })
            videoRecyclerView.adapter = videoAdapter
        }

        override fun bind(item: WatchPackItem) {
            // The listener is reset on every bind so a recycled holder reports the pack it now
            // shows, not an earlier one.
            titleContainer.setOnClickListener { onWatchPackClicked(item.id, item.name) }
            // GIFTS packs show a fixed string resource instead of their own name.
            if (item.type == WatchPackItemType.GIFTS) {
                titleLabel.setText(R.string.screen_watch_pack_prizes)
            } else {
                titleLabel.text = item.name
            }
            // The fraction's order flips for right-to-left resources: with 3 of 10 completed,
            // left-to-right shows "3/10" and right-to-left shows "10/3".
            statsLabel.text = if (itemView.resources.isRtl()) {
                "${item.totalCount}/${item.completedCount}"
            } else {
                "${item.completedCount}/${item.totalCount}"
            }

            // A new layout manager is set on each bind because a recycled holder may last have
            // shown a pack with the other cover shape.
            val videos = if (item.coverShape == WatchPackItemCoverShape.SQUARE) {
                // In a horizontal grid the span count sets the number of rows; it counts only the
                // pack's real videos, so 1 video plus the "See more" card stays on one row, while
                // 2 or more videos fill two rows.
                videoRecyclerView.layoutManager =
                    GridLayoutManager(
                        itemView.context,
                        if (item.videos.size > 1) 2 else 1,
                        RecyclerView.HORIZONTAL,
                        false
                    )
                prepareVideoList(item)
            } else {
                videoRecyclerView.layoutManager =
                    LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                prepareVideoList(item)
            }
            videoAdapter.submitList(videos)
        }

        /**
         * Copies the pack's videos into a new list, so appending the extra card leaves the pack's
         * own list unchanged.
         */
        private fun prepareVideoList(item: WatchPackItem): List<WatchPackItemVideo> {
            // Add "See more" card at the end of the list
            val videos = mutableListOf<WatchPackItemVideo>()
            videos.addAll(item.videos)
            // Packs that are not the whole collection get a trailing card built from this pack's
            // id, name and cover shape, which the video adapter shows as its "See more" card.
            if (!item.isWholeCollection) {
                videos.add(
                    WatchPackItemVideo(
                        0,
                        item.id,
                        item.name,
                        "",
                        item.coverShape,
                        "",
                        false,
                        false,
                        true,
                        true,
                        WatchPackItemType.NORMAL
                    )
                )
            }
            return videos
        }
    }

    /**
     * Rows are matched by pack id; a matched row is rebound only when equals reports a change.
     */
    private class WatchPackItemDiffCallBack : DiffUtil.ItemCallback<WatchPackItem>() {
        override fun areItemsTheSame(oldItem: WatchPackItem, newItem: WatchPackItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: WatchPackItem, newItem: WatchPackItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * The YouTube row shows a count and one cover image; its title container opens the YouTube
     * list through onYoutubePackClicked.
     */
    private inner class YoutubeViewHolder(itemView: View) : ItemViewHolder(itemView) {
        private val titleContainer: View = itemView.findViewById(R.id.titleContainer)
        private val videoCoverImage: ImageView = itemView.findViewById(R.id.videoCoverImage)
        private val statsLabel: TextView = itemView.findViewById(R.id.statsLabel)

        override fun bind(item: WatchPackItem) {
            titleContainer.setOnClickListener { onYoutubePackClicked() }
            statsLabel.text = item.totalCount.toString()

            // The cover click and the image download happen only when the row carries a YouTube
            // video.
            item.youtubeVideo?.let { youtubeVideo ->
                videoCoverImage.setOnClickListener { onYoutubeVideoClicked(youtubeVideo) }
                DownloadImageTask(videoCoverImage)
                    .execute(youtubeVideo.image)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Only ITEM_TYPE_YOUTUBE_VIDEO gets the YouTube layout; any other view type falls back to
        // the pack row.
        return when (viewType) {
            ITEM_TYPE_YOUTUBE_VIDEO -> {
                val view = inflater.inflate(R.layout.watch_youtube_item, parent, false)
                YoutubeViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.watch_recycler_item, parent, false)
                WatchPackItemViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only ItemViewHolder subclasses.
        val item = getItem(position)
        (holder as ItemViewHolder).bind(item)
    }

    override fun getItemViewType(position: Int): Int {
        // YOUTUBE items map to 1; every other type, GIFTS included, maps to 0 and is drawn as a
        // pack row.
        return if (currentList[position].type == WatchPackItemType.YOUTUBE) {
            ITEM_TYPE_YOUTUBE_VIDEO
        } else {
            ITEM_TYPE_WATCH_PACK
        }
    }

    companion object {
        private const val ITEM_TYPE_WATCH_PACK = 0
        private const val ITEM_TYPE_YOUTUBE_VIDEO = 1
    }
}
