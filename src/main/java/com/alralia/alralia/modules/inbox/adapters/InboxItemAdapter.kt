package com.alralia.alralia.modules.inbox.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.inbox.model.InboxItem
import com.alralia.alralia.networking.DownloadImageTask

class InboxItemAdapter(private val onItemClicked: (item: InboxItem) -> Unit): ListAdapter<InboxItem, RecyclerView.ViewHolder>(
    InboxItemDiffCallBack()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inbox_item_view, parent, false)
        return InboxActivityItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as InboxActivityItemViewHolder).bind(item)
    }

    private inner class InboxActivityItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val topLine: View = itemView.findViewById(R.id.topLine)
        private val itemImageView: ImageView = itemView.findViewById(R.id.itemImageView)
        private val redDotIcon: ImageView = itemView.findViewById(R.id.redDotIcon)
        private val titleView: TextView = itemView.findViewById(R.id.titleView)
        private val descriptionView: TextView = itemView.findViewById(R.id.descriptionView)

        fun bind(item: InboxItem) {
            itemView.setOnClickListener { onItemClicked(item) }

            DownloadImageTask(itemImageView).execute(item.imageUrl)

            topLine.visibility = if (bindingAdapterPosition == 0) View.VISIBLE else View.GONE
            redDotIcon.visibility = if (item.isViewed) View.GONE else View.VISIBLE
            if (item.title.isNotEmpty()) {
                titleView.text = item.title
                titleView.visibility = View.VISIBLE
            }
            else titleView.visibility = View.GONE
            if (item.description.isNotEmpty()) {
                descriptionView.text = item.description
                descriptionView.visibility = View.VISIBLE
            }
            else descriptionView.visibility = View.GONE
        }

    }

    private class InboxItemDiffCallBack : DiffUtil.ItemCallback<InboxItem>() {

        override fun areItemsTheSame(oldItem: InboxItem, newItem: InboxItem): Boolean {
            return oldItem.tipId == newItem.tipId
        }

        override fun areContentsTheSame(oldItem: InboxItem, newItem: InboxItem): Boolean {
            return oldItem == newItem
        }
    }

}
