/*
 * Shows selectable English level rows and reports taps to the caller through onItemSelected. The
 * adapter keeps no selection state: each EnglishLevelItem carries a selected flag, and the caller
 * submits a new list to change it. ItemDiffCallBack matches rows by englishLevel and compares
 * contents by equality. Flipping selected on one level therefore rebinds only that row, and bind
 * redraws its background, border and state icon.
 */
package com.alralia.alralia.modules.englishlevel.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.englishlevel.model.EnglishLevelItem

class EnglishLevelItemAdapter(private val onItemSelected: (item: EnglishLevelItem) -> Unit) :
    ListAdapter<EnglishLevelItem, EnglishLevelItemAdapter.ViewHolder>(ItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.english_level_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bind(currentItem)
    }

    private class ItemDiffCallBack : DiffUtil.ItemCallback<EnglishLevelItem>() {
        override fun areItemsTheSame(oldItem: EnglishLevelItem, newItem: EnglishLevelItem): Boolean {
            return oldItem.englishLevel == newItem.englishLevel
        }

        override fun areContentsTheSame(oldItem: EnglishLevelItem, newItem: EnglishLevelItem): Boolean {
            return oldItem == newItem
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemBackground = itemView.findViewById<ShapeableImageView>(R.id.itemBackground)
        private val itemBorder = itemView.findViewById<View>(R.id.itemBorder)
        private val itemIcon = itemView.findViewById<ImageView>(R.id.itemIcon)
        private val itemTitleLabel: TextView = itemView.findViewById(R.id.itemTitleLabel)
        private val itemSubtitleLabel: TextView = itemView.findViewById(R.id.itemSubtitleLabel)
        private val itemStateIcon = itemView.findViewById<ImageView>(R.id.itemStateIcon)

        fun bind(item: EnglishLevelItem) {
            // The listener is replaced on every bind, so it captures the item this recycled view
            // now shows. Haptic feedback fires before the callback runs.
            itemView.setOnClickListener {
                itemView.performHapticFeedback()
                onItemSelected(item)
            }

            // Icon, title and subtitle all come from resources on the englishLevel value, so only
            // the selected flag varies between items of the same level.
            itemIcon.setImageResource(item.englishLevel.imageResource)
            itemTitleLabel.setText(item.englishLevel.titleResource)
            itemSubtitleLabel.setText(item.englishLevel.subtitleResource)

            // Both branches set every selection-dependent view, so a recycled row never keeps the
            // selected look of an item it showed before.
            if (item.selected) {
                itemBackground.setImageResource(R.drawable.first_launch_list_item_bg_selected)
                itemBorder.visibility = View.VISIBLE
            } else {
                itemBackground.setImageResource(R.drawable.first_launch_list_item_bg_unselected)
                itemBorder.visibility = View.GONE
            }

            if (item.selected) {
                itemStateIcon.setImageResource(R.drawable.first_launch_icon_selected)
            } else {
                // Unselected rows get the transparent resource in place of the selected icon. The
                // icon view keeps its space in the layout, unlike itemBorder, which is set to
                // GONE.
                itemStateIcon.setImageResource(R.color.transparent)
            }
        }
    }
}
