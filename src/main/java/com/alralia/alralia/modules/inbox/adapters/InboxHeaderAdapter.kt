/*
 * Supplies the single header row of the inbox list, whose close button calls the callback given to
 * the constructor.
 */
package com.alralia.alralia.modules.inbox.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R

class InboxHeaderAdapter(private val onCloseClickListener: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inbox_recycler_header, parent, false)
        return InboxHeaderViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Always one row, so in InboxActivity's ConcatAdapter it takes position 0 ahead of every
        // item.
        return 1
    }

    /**
     * Nothing to bind: the header has no per-position data, and the click listener is attached
     * once when the holder is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    /**
     * It is inner so the holder can reach the enclosing adapter's onCloseClickListener.
     */
    private inner class InboxHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val closeButton: ImageButton = itemView.findViewById(R.id.closeButton)

        init {
            closeButton.setOnClickListener { onCloseClickListener() }
        }

    }

}
