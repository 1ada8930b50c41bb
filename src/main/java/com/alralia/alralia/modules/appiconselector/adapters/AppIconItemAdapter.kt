/*
 * Displays selectable app icons in a RecyclerView, diffing submitted lists by icon id. Each row
 * shows its icon and draws a gradient border only when selected. A tap passes the icon id to
 * onIconSelected. Selection state lives in the submitted AppIconItem list, so the owner must
 * submit a new list to move the highlight.
 */
package com.alralia.alralia.modules.appiconselector.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.modules.appiconselector.model.AppIconItem

class AppIconItemAdapter(private val onIconSelected: (Int) -> Unit)
    : ListAdapter<AppIconItem, RecyclerView.ViewHolder>(AppIconDiffCallBack()) {

    private inner class AppIconViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        private val iconButtonBorder: View = itemView.findViewById(R.id.iconButtonBorder)
        private val iconImage: ImageView = itemView.findViewById(R.id.iconImage)

        fun bind(item: AppIconItem) {
            // Set width to WRAP_CONTENT if items count is > 2, else set MATCH_PARENT
            itemView.layoutParams =
                itemView.layoutParams.apply {
                    // currentList is the whole submitted list. With 1 or 2 icons each row fills
                    // the parent width, and with 3 or more each wraps its content.
                    width =
                        if (currentList.size > 2)
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        else ViewGroup.LayoutParams.MATCH_PARENT
                }

            // The listener is set on every bind, so a recycled view reports its current item's id.
            itemView.setOnClickListener {
                onIconSelected.invoke(item.appIcon.id)
            }

            iconImage.setImageResource(item.appIcon.iconResource)

            if (item.isSelected) {
                iconButtonBorder.setBackgroundResource(R.drawable.list_item_gradient_border_square_112)
            } else {
                // Clearing the background matters because a recycled view may still carry the
                // selected border.
                iconButtonBorder.setBackgroundResource(R.color.transparent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.app_icon_selector_item, parent, false)
        return AppIconViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentItem = getItem(position)

        // The cast holds because onCreateViewHolder creates only AppIconViewHolder.
        val appIconViewHolder = holder as AppIconViewHolder
        appIconViewHolder.bind(currentItem)
    }

    private class AppIconDiffCallBack: DiffUtil.ItemCallback<AppIconItem>() {
        override fun areItemsTheSame(oldItem: AppIconItem, newItem: AppIconItem): Boolean {
            return oldItem.appIcon.id == newItem.appIcon.id
        }

        override fun areContentsTheSame(oldItem: AppIconItem, newItem: AppIconItem): Boolean {
            // AppIconItem's equals decides whether a row with the same id rebinds, for example
            // after its selection flips.
            return oldItem == newItem
        }
    }
}
