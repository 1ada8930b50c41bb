/*
 * Renders selectable first-launch items in a RecyclerView, using one of two row layouts for the
 * whole list as chosen by the constructor flag. Items arrive through ListAdapter submission and
 * are diffed by the callback. Each row is bound by its holder, which reports taps through
 * onItemSelected. The adapter keeps no selection state, so a tap changes the look of a row only
 * after a list with updated selected flags is submitted.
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
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem
import com.alralia.alralia.networking.DownloadImageTask

/**
 * FirstLaunchListItemAdapter shows selectable first launch items as a list
 */
class FirstLaunchListItemAdapter(
    private val itemsMatchParentWidth: Boolean,
    private val multiselect: Boolean,
    private val onItemSelected: (FirstLaunchListItem) -> Unit
) : ListAdapter<FirstLaunchListItem, FirstLaunchListItemAdapter.ViewHolder>(ItemDiffCallBack()){

    companion object {
        private const val ITEM_TYPE_MATCH_PARENT = 0
        private const val ITEM_TYPE_WRAP_CONTENT = 1
    }

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: FirstLaunchListItem)
    }

    private class ItemDiffCallBack : DiffUtil.ItemCallback<FirstLaunchListItem>() {
        override fun areItemsTheSame(oldItem: FirstLaunchListItem, newItem: FirstLaunchListItem): Boolean {
            // Identity is id plus value, so two items that share an id but carry different values
            // count as different rows and are replaced rather than rebound in place.
            return oldItem.id == newItem.id && oldItem.value == newItem.value
        }
        override fun areContentsTheSame(oldItem: FirstLaunchListItem, newItem: FirstLaunchListItem): Boolean {
            // Relies on FirstLaunchListItem's own equals to decide whether a row needs rebinding.
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ITEM_TYPE_MATCH_PARENT) {
            val view = inflater.inflate(R.layout.first_launch_list_item_match_parent, parent, false)
            MatchParentViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.first_launch_list_item_wrap_content, parent, false)
            WrapContentViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position).let { item ->
            holder.bind(item)
        }
    }

    /**
     * Every position returns the same type, so a list never mixes layouts. onCreateViewHolder maps
     * 0 to the match-parent row and any other value to wrap-content.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemsMatchParentWidth) ITEM_TYPE_MATCH_PARENT else ITEM_TYPE_WRAP_CONTENT
    }

    /**
     * Open so the match-parent holder can reuse its icon, background and label binding, and
     * itemLabel is protected for the same reason.
     */
    private open inner class WrapContentViewHolder(itemView: View) : ViewHolder(itemView) {
        private val itemIcon = itemView.findViewById<ImageView>(R.id.itemIcon)
        private val itemBackground = itemView.findViewById<ShapeableImageView>(R.id.itemBackground)
        private val itemBorder = itemView.findViewById<View>(R.id.itemBorder)
        protected val itemLabel: TextView = itemView.findViewById(R.id.itemLabel)

        override fun bind(item: FirstLaunchListItem) {
            // The listener is set again on every bind so that it captures the item currently
            // bound, not one left over from a recycled row.
            itemView.setOnClickListener {
                itemView.performHapticFeedback()
                onItemSelected(item)
            }
            // Cancels any Glide request tied to this recycled icon view before the new image is
            // chosen.
            Glide.with(itemIcon).clear(itemIcon)
            // Icon precedence is a non-zero resource id, then a non-empty URL, then a transparent
            // fallback. For example, iconResource 0 with a URL set takes the download branch.
            if (item.iconResource != 0) {
                itemIcon.setImageResource(item.iconResource)
            } else if (item.iconUrl.isNotEmpty()) {
                DownloadImageTask(itemIcon).execute(item.iconUrl, false)
            } else {
                itemIcon.setImageResource(R.color.transparent)
            }
            // A non-zero labelResource takes precedence over the plain label string.
            if (item.labelResource != 0) {
                itemLabel.setText(item.labelResource)
            } else {
                itemLabel.text = item.label
            }
            // Selection is shown by swapping the background drawable and toggling the border
            // between VISIBLE and GONE.
            if (item.selected) {
                itemBackground.setImageResource(R.drawable.first_launch_list_item_bg_selected)
                itemBorder.visibility = View.VISIBLE
            } else {
                itemBackground.setImageResource(R.drawable.first_launch_list_item_bg_unselected)
                itemBorder.visibility = View.GONE
            }
        }
    }

    /**
     * Adds a state icon and a centered label on top of the base binding.
     */
    private inner class MatchParentViewHolder(itemView: View) : WrapContentViewHolder(itemView) {
        private val itemStateIcon = itemView.findViewById<ImageView>(R.id.itemStateIcon)
        private val itemLabelCentered = itemView.findViewById<TextView>(R.id.itemLabelCentered)

        override fun bind(item: FirstLaunchListItem) {
            // The base bind runs first, and its itemLabel text is then rewritten or cleared below
            // depending on centerText.
            super.bind(item)
            // In multiselect mode both states get a drawable. In single-select only the selected
            // state does, and the unselected state falls back to transparent.
            if (item.selected) {
                if (multiselect) itemStateIcon.setImageResource(R.drawable.first_launch_icon_multiselect_selected)
                else itemStateIcon.setImageResource(R.drawable.first_launch_icon_selected)
            } else {
                if (multiselect) itemStateIcon.setImageResource(R.drawable.first_launch_icon_multiselect_unselected)
                else itemStateIcon.setImageResource(R.color.transparent)
            }
            // Label goes to either the centered or the regular text view; the other one is cleared
            if (item.centerText) {
                itemLabel.text = ""
                itemLabelCentered
            } else {
                itemLabelCentered.text = ""
                itemLabel
            }.let { textView -> if (item.labelResource != 0) {
                textView.setText(item.labelResource)
            } else {
                textView.text = item.label
            } }
        }
    }
}
