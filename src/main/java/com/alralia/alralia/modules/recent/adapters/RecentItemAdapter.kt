/*
 * Shows recent entries as two kinds of row: date-group headings and activity items.
 * getItemViewType picks the kind from isDateItem, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it, passing group rows only the item's dateGroup. New lists arrive
 * through submitList, and the diff callback decides which rows are kept, moved or rebound.
 */
package com.alralia.alralia.modules.recent.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.recent.model.RecentActivityItem
import com.alralia.alralia.modules.recent.model.RecentPeriodKind
import com.alralia.alralia.networking.DownloadImageTask

class RecentItemAdapter(
    private val onItemClicked: (RecentActivityItem) -> Unit
) : ListAdapter<RecentActivityItem, RecyclerView.ViewHolder>(RecentActivityItemDiffCallBack()) {

    companion object {
        /**
         * These are the view type ids returned by getItemViewType; any value other than
         * TYPE_ACTIVITY_ITEM gets the group layout.
         */
        private const val TYPE_ACTIVITY_ITEM = 0
        private const val TYPE_GROUP_ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView: View
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_ACTIVITY_ITEM) {
            itemView = inflater.inflate(R.layout.resent_activity_item_view, parent, false)
            viewHolder = RecentActivityItemViewHolder(itemView)
        } else {
            itemView = inflater.inflate(R.layout.resent_group_item_view, parent, false)
            viewHolder = RecentGroupItemViewHolder(itemView)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val recentActivityItem = getItem(position)

        // The holder type, chosen from the view type, decides whether the whole item or only its
        // dateGroup is bound.
        if (holder is RecentActivityItemViewHolder) {
            holder.bind(recentActivityItem)
        } else if (holder is RecentGroupItemViewHolder) {
            holder.bind(recentActivityItem.dateGroup)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val recentActivityItem = currentList[position]
        return if (recentActivityItem.isDateItem) {
            TYPE_GROUP_ITEM
        } else {
            TYPE_ACTIVITY_ITEM
        }
    }

    private inner class RecentActivityItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val itemImageView: ImageView = itemView.findViewById(R.id.itemImageView)
        private val itemLockView: View = itemView.findViewById(R.id.itemLock)
        private val contentTypeView: TextView = itemView.findViewById(R.id.contentTypeView)
        private val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        private val headerTextView: TextView = itemView.findViewById(R.id.headerTextView)

        fun bind(recentActivityItem: RecentActivityItem) {

            // The listener is set on every bind so a recycled row reports the item now shown in
            // it, not the one it showed before.
            itemView.setOnClickListener {
                onItemClicked.invoke(recentActivityItem)
            }

            // A new download task is started on every bind, with the item's imageUrl as its
            // argument.
            val downloadImageTask = DownloadImageTask(itemImageView)
            downloadImageTask.execute(recentActivityItem.imageUrl)

            if (recentActivityItem.available) {
                itemLockView.visibility = View.GONE
            } else {
                itemLockView.visibility = View.VISIBLE
            }

            val kind = recentActivityItem.kind
            // A resource id of 0 means no label, so the text is cleared instead, and a recycled
            // row never keeps another item's label.
            if (kind != null && kind.labelResId != 0) {
                contentTypeView.setText(kind.labelResId)
            } else {
                contentTypeView.text = ""
            }

            // A literal name wins over nameResId; for example, name "" with nameResId 0 leaves the
            // view empty.
            if (recentActivityItem.name.isNotEmpty()) {
                nameTextView.text = recentActivityItem.name
            } else if (recentActivityItem.nameResId != 0) {
                nameTextView.setText(recentActivityItem.nameResId)
            } else {
                nameTextView.text = ""
            }

            // The header uses the same fallback order as the name: the literal header, then
            // headerResId, then empty text.
            if (recentActivityItem.header.isNotEmpty()) {
                headerTextView.text = recentActivityItem.header
            } else if (recentActivityItem.headerResId != 0) {
                headerTextView.setText(recentActivityItem.headerResId)
            } else {
                headerTextView.text = ""
            }
        }
    }

    private inner class RecentGroupItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)

        fun bind(recentPeriodKind: RecentPeriodKind?) {
            // A null period kind makes the first check false, and a labelResId of 0 is treated as
            // absent; both leave the heading empty.
            if (recentPeriodKind?.labelResId != null && recentPeriodKind.labelResId != 0) {
                nameTextView.setText(recentPeriodKind.labelResId)
            } else {
                nameTextView.text = ""
            }
        }
    }

    private class RecentActivityItemDiffCallBack : DiffUtil.ItemCallback<RecentActivityItem>() {

        override fun areItemsTheSame(
            oldItem: RecentActivityItem,
            newItem: RecentActivityItem
        ): Boolean {
            // Rows count as the same item only when both id and name match, so a changed name is
            // treated as a removed row plus a new one.
            return (oldItem.id == newItem.id) && (oldItem.name == newItem.name)
        }

        override fun areContentsTheSame(
            oldItem: RecentActivityItem,
            newItem: RecentActivityItem
        ): Boolean {
            // Content equality uses RecentActivityItem's equals; when it returns false, the row is
            // rebound.
            return oldItem == newItem
        }
    }
}
