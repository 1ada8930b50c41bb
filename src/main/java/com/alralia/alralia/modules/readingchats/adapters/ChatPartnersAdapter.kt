/*
 * Shows chat partners in a RecyclerView. ListAdapter diffs each submitted list with
 * ChatPartnerDiffCallBack, matching rows by id and rebinding a row only when its item no longer
 * counts as equal. Each ViewHolder looks up its views once. On bind it sets the selection
 * highlight, loads the cover image, fills in the name and description, and shows progress across
 * the partner's chats. Taps go to the constructor callback, which does nothing by default.
 */
package com.alralia.alralia.modules.readingchats.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.DashedCircularProgressView
import com.alralia.alralia.modules.readingchats.model.ChatPartnerItem
import com.alralia.alralia.networking.DownloadImageTask

class ChatPartnersAdapter(private val onItemClicked: (ChatPartnerItem) -> Unit = {}) :
    ListAdapter<ChatPartnerItem, RecyclerView.ViewHolder>(ChatPartnerDiffCallBack()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_partner_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        holder as ViewHolder
        holder.bind(getItem(position))
    }

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val partnerLogoGradient: ImageView =
            itemView.findViewById(R.id.partnerLogoGradient)
        private val bottomLine: View = itemView.findViewById(R.id.bottomLine)
        private val logoView: ImageView = itemView.findViewById(R.id.logoView)
        private val partnerNameView: TextView = itemView.findViewById(R.id.partnerNameView)
        private val partnerDescriptionView: TextView =
            itemView.findViewById(R.id.partnerDescriptionView)
        private val progressView: DashedCircularProgressView =
            itemView.findViewById(R.id.progressView)

        fun bind(item: ChatPartnerItem) {
            // The listener is set again on every bind, so a recycled row reports the item it shows
            // now, not the item it showed before.
            itemView.setOnClickListener {
                onItemClicked(item)
            }
            if (item.selected) {
                partnerLogoGradient.visibility = View.VISIBLE
                bottomLine.visibility = View.VISIBLE
            } else {
                partnerLogoGradient.visibility = View.INVISIBLE
                bottomLine.visibility = View.GONE
            }
            // A new image download starts on every bind, including a rebind of the same item.
            DownloadImageTask(logoView).execute(item.cover, false)
            partnerNameView.text = item.name
            partnerDescriptionView.text = item.description
            progressView.visibility = if (item.started) View.VISIBLE else View.GONE
            // The dash count is the number of chats and the progress is the completed count: for
            // example, 5 chats with 2 completed gives progress 2 over 5 dashes.
            progressView.setDashCount(item.chats.size)
            progressView.progress = item.completedChatsCount
        }
    }

    private class ChatPartnerDiffCallBack : DiffUtil.ItemCallback<ChatPartnerItem>() {
        override fun areItemsTheSame(oldItem: ChatPartnerItem, newItem: ChatPartnerItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: ChatPartnerItem,
            newItem: ChatPartnerItem
        ): Boolean {
            // Relies on ChatPartnerItem's equals, so a row is rebound whenever equals reports a
            // difference.
            return oldItem == newItem
        }
    }
}
