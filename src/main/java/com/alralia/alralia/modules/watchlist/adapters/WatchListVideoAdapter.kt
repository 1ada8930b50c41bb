/*
 * Shows a pack's videos in a RecyclerView, giving each row a round or square layout according to
 * the item's coverShape. getItemViewType maps the shape to one of two constants,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder hands the item
 * to that holder's bind. The diff callback matches rows by tipId and compares contents with
 * equality, so a submitted list updates only the rows that changed. Row taps go back through the
 * constructor callback with the bound item.
 */
package com.alralia.alralia.modules.watchlist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.modules.watch.model.WatchPackItemCoverShape
import com.alralia.alralia.modules.watch.model.WatchPackItemType
import com.alralia.alralia.modules.watch.model.WatchPackItemVideo
import com.alralia.alralia.networking.DownloadImageTask

/**
 * onItemClicked receives the item bound to the tapped row; what a tap leads to is decided by the
 * caller.
 */
class WatchListVideoAdapter(
    private val onItemClicked: (item: WatchPackItemVideo) -> Unit
) : ListAdapter<WatchPackItemVideo, RecyclerView.ViewHolder>(WatchPackItemVideoDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than TYPE_ITEM_ROUND takes the square branch, and getItemViewType
        // returns only these two constants.
        return if (viewType == TYPE_ITEM_ROUND) {
            // attachToRoot is false because RecyclerView adds the row itself; parent is passed so
            // the layout's params resolve against it.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.watch_list_recycler_video_item_round, parent, false)
            WatchListVideoRoundViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.watch_list_recycler_video_item_square, parent, false)
            WatchListVideoSquareViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The holder checks mirror the two classes onCreateViewHolder creates; a holder of any
        // other class would be left unbound.
        if (holder is WatchListVideoRoundViewHolder) {
            holder.bind(item)
        } else if (holder is WatchListVideoSquareViewHolder) {
            holder.bind(item)
        }
    }

    /**
     * Only ROUND selects the round layout; every other shape falls back to square, e.g. ROUND
     * gives 1 and a round row, anything else gives 0.
     */
    override fun getItemViewType(position: Int): Int =
        if (currentList[position].coverShape == WatchPackItemCoverShape.ROUND) {
            TYPE_ITEM_ROUND
        } else {
            TYPE_ITEM_SQUARE
        }

    private class WatchPackItemVideoDiffCallBack : DiffUtil.ItemCallback<WatchPackItemVideo>() {
        override fun areItemsTheSame(
            oldItem: WatchPackItemVideo,
            newItem: WatchPackItemVideo
        ): Boolean {
            // Rows are the same item when tipId matches, so a video whose fields change is rebound
            // in place rather than removed and reinserted.
            return oldItem.tipId == newItem.tipId
        }

        override fun areContentsTheSame(
            oldItem: WatchPackItemVideo,
            newItem: WatchPackItemVideo
        ): Boolean {
            // Relies on WatchPackItemVideo's equals; a row is rebound whenever it reports a
            // difference.
            return oldItem == newItem
        }
    }

    /**
     * Inner so bind can reach the adapter's onItemClicked.
     */
    private inner class WatchListVideoRoundViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once when the holder is created and reused on every bind.
         */
        private val logoBorder: View = itemView.findViewById(R.id.logoBorder)
        private val itemImageView: ImageView = itemView.findViewById(R.id.itemImageView)
        private val itemCompletedTick: View = itemView.findViewById(R.id.itemCompletedTick)
        private val itemLock: View = itemView.findViewById(R.id.itemLock)
        private val itemTitleView: TextView = itemView.findViewById(R.id.itemTitleView)
        private val itemDurationView: TextView = itemView.findViewById(R.id.itemDurationView)
        private val topLineView: View = itemView.findViewById(R.id.topLineView)

        fun bind(item: WatchPackItemVideo) {
            // Only the row at adapter position 0 shows the top line.
            topLineView.visibility = if (bindingAdapterPosition == 0) View.VISIBLE else View.GONE
            DownloadImageTask(itemImageView).execute(item.coverImage)
            // The listener is replaced on each bind, capturing the current item, so a recycled
            // view reports the item it now shows.
            itemView.setOnClickListener { onItemClicked.invoke(item) }
            itemTitleView.text = item.name
            itemDurationView.text = item.duration
            // The interactor sets isViewed for both VIEWED and COMPLETED, so completed videos also
            // get the grey border.
            if (item.isViewed) {
                logoBorder.setBackgroundResource(R.drawable.list_item_grey_border_round_96)
            } else {
                logoBorder.setBackgroundResource(R.drawable.list_item_gradient_border_round_96)
            }
            itemCompletedTick.visibility = if (item.isCompleted) View.VISIBLE else View.GONE
            // The lock is shown whenever the item is unavailable; its drawable is set either way,
            // gift for GIFTS packs and lock otherwise.
            itemLock.visibility = if (item.isAvailable) View.GONE else View.VISIBLE
            itemLock.setBackgroundResource(if (item.type == WatchPackItemType.GIFTS) R.drawable.list_item_gift else R.drawable.list_item_lock)
        }
    }

    /**
     * Same states as the round holder, but without title, duration or top line.
     */
    private inner class WatchListVideoSquareViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val logoBorder: View = itemView.findViewById(R.id.logoBorder)
        private val itemImageView: ImageView = itemView.findViewById(R.id.itemImageView)
        private val itemCompletedTick: View = itemView.findViewById(R.id.itemCompletedTick)
        private val itemLock: View = itemView.findViewById(R.id.itemLock)

        fun bind(item: WatchPackItemVideo) {
            itemView.setOnClickListener { onItemClicked.invoke(item) }
            DownloadImageTask(itemImageView).execute(item.coverImage)
            if (item.isViewed) {
                logoBorder.setBackgroundResource(R.drawable.list_item_grey_border_square_96)
            } else {
                logoBorder.setBackgroundResource(R.drawable.list_item_gradient_border_square_96)
            }
            itemCompletedTick.visibility = if (item.isCompleted) View.VISIBLE else View.GONE
            itemLock.visibility = if (item.isAvailable) View.GONE else View.VISIBLE
            itemLock.setBackgroundResource(if (item.type == WatchPackItemType.GIFTS) R.drawable.list_item_gift else R.drawable.list_item_lock)
        }
    }

    /**
     * View type ids; their values only need to differ.
     */
    companion object {
        private const val TYPE_ITEM_SQUARE = 0
        private const val TYPE_ITEM_ROUND = 1
    }
}
