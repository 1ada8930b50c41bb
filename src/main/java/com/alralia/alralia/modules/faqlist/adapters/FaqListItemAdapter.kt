/*
 * Shows FAQ entries in a RecyclerView and passes each tapped entry to the onItemClicked callback
 * given at construction. The ListAdapter diffs each submitted list with FaqItemDiffCallBack, which
 * matches rows by id and rebinds a row only when the new item no longer equals the old one. Each
 * row inflates faq_list_item, and its holder sets the label, the click handler and whether topLine
 * shows.
 */
package com.alralia.alralia.modules.faqlist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.networking.model.faq.FaqItem

class FaqListItemAdapter(
    private val onItemClicked: (FaqItem) -> Unit
) : ListAdapter<FaqItem, RecyclerView.ViewHolder>(FaqItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FaqItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.faq_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The cast holds because onCreateViewHolder only ever creates FaqItemViewHolder.
        holder as FaqItemViewHolder
        holder.bind(item)
    }

    private class FaqItemDiffCallBack : DiffUtil.ItemCallback<FaqItem>() {
        override fun areItemsTheSame(oldItem: FaqItem, newItem: FaqItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: FaqItem, newItem: FaqItem) = oldItem == newItem
    }

    private inner class FaqItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val topLine: View = itemView.findViewById(R.id.topLine)
        private val buttonLabel: TextView = itemView.findViewById(R.id.buttonLabel)

        fun bind(item: FaqItem) {
            itemView.setOnClickListener { onItemClicked.invoke(item) }
            // The position is read at bind time, so only the row at position 0 shows topLine; a
            // row bound at position 3 hides it with GONE.
            topLine.visibility = if (bindingAdapterPosition == 0) View.VISIBLE else View.GONE
            buttonLabel.text = item.name
        }
    }
}
