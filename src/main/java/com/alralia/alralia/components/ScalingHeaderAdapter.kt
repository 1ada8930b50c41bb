/*
 * Adapter with exactly one row, a scaling header. The title text lives in the adapter and is
 * pushed into the header each time the row binds. Scroll offsets go to whichever header view the
 * most recently created view holder registered.
 */
package com.alralia.alralia.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R

class ScalingHeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until the first view holder is created, so scroll offsets arriving earlier are
     * dropped.
     */
    private var headerView: ScalingHeaderView? = null

    private var titleText: String = ""

    fun setTitleText(value: String) {
        titleText = value
        // Position 0 is the only row, and rebinding it applies the new title.
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.scaling_recycler_header, parent, false)
        return ListHeaderViewHolder(view)
    }

    /**
     * The cast holds because `onCreateViewHolder` only ever creates `ListHeaderViewHolder`.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ListHeaderViewHolder).bind()
    }

    fun onScrolled(currentOffset: Int) {
        headerView?.onScrolled(currentOffset)
    }

    private inner class ListHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headerView: ScalingHeaderView = itemView.findViewById(R.id.headerView)

        fun bind() {
            headerView.setTitleText(titleText)
        }

        init {
            // Registers this holder's header with the adapter so `onScrolled` reaches it.
            this@ScalingHeaderAdapter.headerView = headerView
        }
    }

    override fun getItemCount(): Int {
        return 1
    }
}
