/*
 * Shows free-speaking categories as list rows and passes the tapped item to the callback given at
 * construction. ListAdapter keeps the submitted list, and ItemDiffCallBack matches rows by id and
 * compares their contents with equals. Changed rows go through onBindViewHolder into
 * ViewHolder.bind, which downloads the image, sets the name and completion percentage, and applies
 * margins based on the row's adapter position.
 */
package com.alralia.alralia.modules.freespeakinglist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingCategoryListItem
import com.alralia.alralia.networking.DownloadImageTask

internal class FreeSpeakingCategoryListItemAdapter(
    private val onItemClicked: (item: FreeSpeakingCategoryListItem) -> Unit,
) : ListAdapter<FreeSpeakingCategoryListItem, RecyclerView.ViewHolder>(ItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.free_speaking_category_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        getItem(position).also { item ->
            (holder as ViewHolder).bind(item)
        }
    }

    private inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val categoryImage: ImageView = itemView.findViewById(R.id.categoryImage)
        private val categoryName: TextView = itemView.findViewById(R.id.categoryName)
        private val categoryProgress: GradientProgress = itemView.findViewById(R.id.categoryProgress)

        fun bind(item: FreeSpeakingCategoryListItem) {
            // The listener is set on every bind, so a recycled row reports the item it now shows
            // rather than the one it showed before.
            itemView.setOnClickListener {
                onItemClicked(item)
            }

            with(DownloadImageTask(categoryImage)) {
                execute(item.image)
            }
            itemView.context?.let { context ->
                val offset = UIHelper.dip2px(context, 16f)
                // Even positions get a start margin, odd positions an end margin
                if (bindingAdapterPosition % 2 == 0) {
                    // Both margins are written in each branch because a recycled view keeps
                    // whatever margin its previous position set. The cast throws if the parent's
                    // layout params are not margin params.
                    val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
                    params.marginStart = offset
                    params.marginEnd = 0
                    itemView.layoutParams = params
                } else {
                    val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
                    params.marginEnd = offset
                    params.marginStart = 0
                    itemView.layoutParams = params
                }
            }

            categoryName.text = item.name
            // Percentage of topics completed. For example, 3 of 12 gives 3f / 12 * 100 = 25.
            // Because this is float division, a totalTopics of 0 yields NaN or Infinity instead of
            // throwing.
            categoryProgress.setProgress(item.completedTopics.toFloat() / item.totalTopics * 100.0F, 0L)
        }
    }

    private class ItemDiffCallBack : DiffUtil.ItemCallback<FreeSpeakingCategoryListItem>() {
        override fun areItemsTheSame(
            oldItem: FreeSpeakingCategoryListItem,
            newItem: FreeSpeakingCategoryListItem
        ): Boolean = oldItem.id == newItem.id

        /**
         * Compares whole items, so a row with the same id but changed fields is rebound in place
         * rather than removed and reinserted.
         */
        override fun areContentsTheSame(
            oldItem: FreeSpeakingCategoryListItem,
            newItem: FreeSpeakingCategoryListItem
        ): Boolean = oldItem == newItem
    }
}
