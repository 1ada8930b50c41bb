/*
 * Shows complaint reasons as rows with a selected or unselected icon and a title, and reports a
 * tapped row through onItemSelected without changing any state itself. The selection only changes
 * on screen when a new list is submitted. The diff callback treats rows with the same reason as
 * one row and rebinds that row when any field of the item differs.
 */
package com.alralia.alralia.modules.universalfeedback.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

class UserComplaintReasonAdapter(
    private val onItemSelected: (item: UserComplaintReasonItem) -> Unit
) :
    ListAdapter<UserComplaintReasonItem, RecyclerView.ViewHolder>(UserComplaintReasonDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return UserComplaintReasonViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cancel_subscription_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as UserComplaintReasonViewHolder).bind(item)
    }

    private inner class UserComplaintReasonViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val topLineView = itemView.findViewById<View>(R.id.topLineView)
        private val itemIcon = itemView.findViewById<ImageView>(R.id.itemIcon)
        private val titleTextView = itemView.findViewById<TextView>(R.id.titleTextView)

        fun bind(item: UserComplaintReasonItem) {
            // The listener is set again on every bind, so a recycled row reports the item it now
            // shows, with the isSelected value that item had when it was bound.
            itemView.setOnClickListener {
                onItemSelected(item)
            }
            // Only the row at adapter position 0 shows the top line.
            topLineView.visibility = if (bindingAdapterPosition == 0) View.VISIBLE else View.GONE

            if (item.isSelected)
                itemIcon.setImageResource(R.drawable.ic_selected_item_24)
            else
                itemIcon.setImageResource(R.drawable.ic_unselected_item_24_thin)

            titleTextView.setText(item.reason.title)
        }
    }

    private class UserComplaintReasonDiffCallBack : DiffUtil.ItemCallback<UserComplaintReasonItem>() {
        override fun areItemsTheSame(
            oldItem: UserComplaintReasonItem,
            newItem: UserComplaintReasonItem
        ): Boolean {
            // Rows are matched by reason alone, so toggling isSelected keeps the same row and only
            // asks for a rebind.
            return oldItem.reason == newItem.reason
        }

        override fun areContentsTheSame(
            oldItem: UserComplaintReasonItem,
            newItem: UserComplaintReasonItem
        ): Boolean {
            return oldItem == newItem
        }
    }
}
