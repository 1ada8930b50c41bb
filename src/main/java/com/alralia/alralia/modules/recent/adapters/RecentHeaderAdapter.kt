/*
 * Supplies the one header row above the recent list, and its close button calls the callback
 * passed in.
 */
package com.alralia.alralia.modules.recent.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R

class RecentHeaderAdapter(
    private val onCloseClickListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.recent_recycler_header, parent, false)
        return RecentHeaderViewHolder(itemView)
    }

    /**
     * There is nothing to bind: the header shows no per-position data, and its click listener is
     * already set when the holder is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    override fun getItemCount(): Int {
        // There is always exactly one header row, even when the item list is empty.
        return 1
    }

    private inner class RecentHeaderViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val closeButton: ImageButton = itemView.findViewById(R.id.closeButton)

        init {
            closeButton.setOnClickListener {
                onCloseClickListener.invoke()
            }
        }
    }
}
