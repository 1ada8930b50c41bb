/*
 * Draws the horizontal cards inside one pack row: either a video card with its downloaded cover,
 * or a trailing "See more" card that shows an arrow instead of an image. bind sets visibility,
 * listener and text for both card kinds on each call, so a recycled holder does not keep those
 * from the card it showed before. Cover shape picks the corner radius, border drawable and whether
 * the title shows, while the viewed, completed and available flags drive the border colour and the
 * tick and lock badges. Clicks go back through the two constructor callbacks.
 */
package com.alralia.alralia.modules.watch.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.watch.model.WatchPackItemCoverShape
import com.alralia.alralia.modules.watch.model.WatchPackItemType
import com.alralia.alralia.modules.watch.model.WatchPackItemVideo
import com.alralia.alralia.networking.DownloadImageTask

class WatchPackItemVideoAdapter(
    private val onSeeMoreClicked: (packId: Int, packName: String) -> Unit,
    private val onItemClicked: (item: WatchPackItemVideo) -> Unit) : ListAdapter<WatchPackItemVideo, RecyclerView.ViewHolder>(WatchPackItemVideoDiffCallBack()) {

    /**
     * One holder kind serves both video and see-more cards; onCreateViewHolder ignores viewType.
     */
    private inner class WatchPackItemVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val logoBorder: View = itemView.findViewById(R.id.logoBorder)
        private val itemImageContainer: CardView = itemView.findViewById(R.id.itemImageContainer)
        private val itemImageView: ImageView = itemView.findViewById(R.id.itemImageView)
        private val arrowView: View = itemView.findViewById(R.id.arrowView)
        private val itemCompletedTick: View = itemView.findViewById(R.id.itemCompletedTick)
        private val itemLock: View = itemView.findViewById(R.id.itemLock)
        private val itemTitleView: TextView = itemView.findViewById(R.id.itemTitleView)

        fun bind(item: WatchPackItemVideo) {
            val itemTitle: String
            if (item.isSeeMoreItem) {
                // Clears any cover left from a previous binding before the image view is hidden.
                itemImageView.setImageResource(R.color.transparent)
                itemImageView.visibility = View.GONE
                arrowView.visibility = View.VISIBLE
                // See-more clicks pass the pack id and name, not the card itself, so the caller
                // can open the whole pack.
                itemView.setOnClickListener { onSeeMoreClicked(item.packId, item.name) }
                itemTitle = itemView.resources.getString(R.string.screen_watch_lists_see_more_button)
            } else {
                // A cover load starts on each bind of a video card; a see-more card starts none.
                DownloadImageTask(itemImageView).execute(item.coverImage)
                itemImageView.visibility = View.VISIBLE
                arrowView.visibility = View.GONE
                itemView.setOnClickListener { onItemClicked(item) }
                itemTitle = item.name
            }
            itemTitleView.text = itemTitle

            // round or square cover
            val shape = item.coverShape
            // Round covers get a 50 dp corner radius and show the title; any other shape gets 16
            // dp and hides it.
            if (shape == WatchPackItemCoverShape.ROUND) {
                itemImageContainer.radius = UIHelper.dip2px(itemView.context, 50f).toFloat()
                // Viewed cards use the grey border and unviewed ones the gradient border, each in
                // the shape that matches the cover.
                logoBorder.setBackgroundResource(if (item.isViewed) R.drawable.list_item_grey_border_round_116 else R.drawable.list_item_gradient_border_round_116)
                itemTitleView.visibility = View.VISIBLE
            } else {
                itemImageContainer.radius = UIHelper.dip2px(itemView.context, 16f).toFloat()
                logoBorder.setBackgroundResource(if (item.isViewed) R.drawable.list_item_grey_border_square_116 else R.drawable.list_item_gradient_border_square_116)
                itemTitleView.visibility = View.GONE
            }

            // completed and lock indicators
            itemCompletedTick.visibility = if (item.isCompleted) View.VISIBLE else View.GONE
            // The lock badge shows on unavailable cards; for GIFTS cards the same badge uses the
            // gift drawable instead of the lock.
            itemLock.visibility = if (item.isAvailable) View.GONE else View.VISIBLE
            itemLock.setBackgroundResource(if (item.type == WatchPackItemType.GIFTS) R.drawable.list_item_gift else R.drawable.list_item_lock)
        }
    }

    /**
     * Cards are matched by tipId and rebound only when equals reports a change.
     */
    private class WatchPackItemVideoDiffCallBack : DiffUtil.ItemCallback<WatchPackItemVideo>() {
        override fun areItemsTheSame(oldItem: WatchPackItemVideo, newItem: WatchPackItemVideo): Boolean {
            return oldItem.tipId == newItem.tipId
        }

        override fun areContentsTheSame(oldItem: WatchPackItemVideo, newItem: WatchPackItemVideo): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.watch_recycler_video_item, parent, false)
        return WatchPackItemVideoViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only creates WatchPackItemVideoViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as WatchPackItemVideoViewHolder).bind(item)
    }
}
