/*
 * Shows the summary entries in a RecyclerView through ListAdapter. Lists passed to it are diffed,
 * and only the rows that changed are rebound. A single holder class serves two layouts,
 * match-parent or wrap-content width, chosen once by the constructor flag for every row. Binding
 * starts an icon download for the row and sets its title text.
 */
package com.alralia.alralia.modules.firstlaunch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchSummaryListItem
import com.alralia.alralia.networking.DownloadImageTask

class FirstLaunchSummaryListItemAdapter(private val itemsMatchParentWidth: Boolean) :
    ListAdapter<FirstLaunchSummaryListItem, RecyclerView.ViewHolder>(ItemDiffCallBack()) {

    companion object {
        private const val ITEM_TYPE_MATCH_PARENT = 0
        private const val ITEM_TYPE_WRAP_CONTENT = 1
    }

    /**
     * An item keeps its identity when both title and icon match. Its contents count as unchanged
     * only when the whole objects are equal. For example, an item with the same title and icon but
     * some other field changed is treated as the same row with new contents, so it is rebound in
     * place rather than removed and re-inserted.
     */
    private class ItemDiffCallBack : DiffUtil.ItemCallback<FirstLaunchSummaryListItem>() {
        override fun areItemsTheSame(
            oldItem: FirstLaunchSummaryListItem,
            newItem: FirstLaunchSummaryListItem
        ): Boolean {
            return oldItem.title == newItem.title && oldItem.icon == newItem.icon
        }

        override fun areContentsTheSame(
            oldItem: FirstLaunchSummaryListItem,
            newItem: FirstLaunchSummaryListItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    private inner class SummaryItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val itemIcon = view.findViewById<ImageView>(R.id.itemIcon)
        private val itemTitle = view.findViewById<TextView>(R.id.itemTitle)

        fun bind(item: FirstLaunchSummaryListItem) {
            DownloadImageTask(itemIcon).execute(item.icon, false)
            itemTitle.text = item.title
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both branches build the same holder class. Only the inflated layout differs, so the bind
        // logic is shared between the two widths.
        val viewHolder = if (viewType == ITEM_TYPE_MATCH_PARENT) {
            SummaryItemViewHolder(
                inflater.inflate(
                    R.layout.first_launch_summary_list_item_match_parent,
                    parent,
                    false
                )
            )
        } else {
            SummaryItemViewHolder(
                inflater.inflate(
                    R.layout.first_launch_summary_list_item_wrap_content,
                    parent,
                    false
                )
            )
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates SummaryItemViewHolder.
        val item = getItem(position)
        (holder as SummaryItemViewHolder).bind(item)
    }

    /**
     * Every position returns the same view type. The width flag, fixed at construction, therefore
     * decides the layout for the entire list, and switching it needs a new adapter.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemsMatchParentWidth) ITEM_TYPE_MATCH_PARENT else ITEM_TYPE_WRAP_CONTENT
    }
}
