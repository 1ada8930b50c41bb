/*
 * Shows sort-kind items in a RecyclerView and reports taps through the callback passed in.
 * ListAdapter compares each submitted list using the item callback below. The single view holder
 * type binds the icon, title, divider and selection tick. A tap passes the item's kind to the
 * callback after haptic feedback.
 */
package com.alralia.alralia.modules.sortkindselector.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem

class SortKindItemAdapter(
    private val onSortKindSelected: (SortKind) -> Unit
) : ListAdapter<SortKindItem, RecyclerView.ViewHolder>(SortKindItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sort_kind_item, parent, false)
        return SortKindItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder creates only SortKindItemViewHolder, so the cast below always holds.
        val item = getItem(position)

        (holder as SortKindItemViewHolder).bind(item)
    }

    private inner class SortKindItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bottomLineView = itemView.findViewById<View>(R.id.bottomLineView)
        private val sortIcon = itemView.findViewById<ImageView>(R.id.sortIcon)
        private val sortTitle = itemView.findViewById<TextView>(R.id.sortTitle)
        private val isSelectedTick = itemView.findViewById<View>(R.id.isSelectedTick)

        fun bind(item: SortKindItem) {
            // The listener is replaced on every bind, so a recycled view reports the kind of its
            // current item.
            itemView.setOnClickListener {
                itemView.performHapticFeedback()
                onSortKindSelected(item.kind)
            }

            // Hides the divider only on the last row; with 4 items, position 3 gets GONE and
            // positions 0 to 2 get VISIBLE.
            bottomLineView.visibility = if (bindingAdapterPosition == itemCount - 1) View.GONE else View.VISIBLE
            sortIcon.setImageResource(item.kind.iconRes)
            sortTitle.setText(item.kind.titleRes)
            // INVISIBLE rather than GONE keeps the tick's space, so selected and unselected rows
            // lay out alike.
            isSelectedTick.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
        }
    }

    private class SortKindItemDiffCallBack : DiffUtil.ItemCallback<SortKindItem>() {
        override fun areItemsTheSame(oldItem: SortKindItem, newItem: SortKindItem): Boolean {
            // Items match by kind value, so a row whose selection flips counts as the same item
            // with changed contents.
            return oldItem.kind.value == newItem.kind.value
        }

        override fun areContentsTheSame(oldItem: SortKindItem, newItem: SortKindItem): Boolean {
            return oldItem == newItem
        }

    }

}
