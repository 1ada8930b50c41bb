/*
 * A RecyclerView adapter with exactly one row: a header with a title and a close button whose tap
 * calls the given callback. The title text and top padding are kept in the adapter and applied
 * each time the row binds.
 */
package com.alralia.alralia.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R

class GenericListHeaderAdapter(
    private val onCloseClickListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var titleText: String = ""

    private var titlePaddingTop: Int = 0

    /**
     * Row 0 is the only row, so notifying it makes the holder rebind with the new value.
     */
    fun setTitleText(value: String) {
        titleText = value
        notifyItemChanged(0)
    }

    fun setTitlePaddingTop(value: Int) {
        titlePaddingTop = value
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.generic_list_header, parent, false)
        return ListHeaderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ListHeaderViewHolder).bind()
    }

    override fun getItemCount(): Int {
        return 1
    }

    private inner class ListHeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val closeButton: ImageButton
        private val titleLabel: TextView

        init {
            closeButton = itemView.findViewById(R.id.closeButton)
            titleLabel = itemView.findViewById(R.id.titleLabel)
            // Set once per holder, since the callback never changes.
            closeButton.setOnClickListener { onCloseClickListener() }
        }

        fun bind() {

            titleLabel.text = titleText
            // Replaces all four paddings, so any side or bottom padding from the layout becomes
            // zero.
            titleLabel.setPadding(0,titlePaddingTop,0,0)
        }
    }
}
