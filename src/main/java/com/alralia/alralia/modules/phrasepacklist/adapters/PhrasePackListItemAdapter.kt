/*
 * Shows phrase packs as a RecyclerView list whose rows have a cover image, title, completion and
 * lock icons, and a progress bar. Submitted lists are diffed with ItemDiffCallBack.
 * onCreateViewHolder inflates each row, and onBindViewHolder passes the item at a position to
 * ViewHolder.bind, which refills every view. Tapping a row passes its item to the onItemClicked
 * callback given to the constructor.
 */
package com.alralia.alralia.modules.phrasepacklist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.phrasepacklist.model.PhrasePackListItem
import com.alralia.alralia.networking.DownloadImageTask

class PhrasePackListItemAdapter(private val onItemClicked: (PhrasePackListItem) -> Unit) :
    ListAdapter<PhrasePackListItem, RecyclerView.ViewHolder>(ItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.speak_phrase_pack_list_item,
                parent,
                false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as ViewHolder).bind(item)
    }

    /**
     * Rows match when their ids match, so a pack whose other fields change keeps its row and is
     * rebound instead of being removed and re-inserted; contents are compared with equals.
     */
    private class ItemDiffCallBack : DiffUtil.ItemCallback<PhrasePackListItem>() {
        override fun areItemsTheSame(
            oldItem: PhrasePackListItem,
            newItem: PhrasePackListItem
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: PhrasePackListItem,
            newItem: PhrasePackListItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Inner so bind can reach the adapter's onItemClicked; the child views are looked up once per
     * row and reused across binds.
     */
    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverImage: ImageView = itemView.findViewById(R.id.coverImage)
        private val progressBar: GradientProgress = itemView.findViewById(R.id.progress)
        private val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
        private val completedIcon: View = itemView.findViewById(R.id.completedIcon)
        private val lockedIcon: View = itemView.findViewById(R.id.lockedIcon)

        fun bind(item: PhrasePackListItem) {
            // Set on every bind because a recycled row must report the item it now shows, not an
            // earlier one.
            this.itemView.setOnClickListener {
                this@PhrasePackListItemAdapter.onItemClicked(item)
            }
            this.itemView.context?.let {
                val margin: Int = UIHelper.dip2px(it, 8f)
                // Margins alternate by position: row 0 gets an 8dp start margin, row 1 an 8dp end
                // margin, and so on. Both sides are written each time so a recycled row drops the
                // margin from its previous position.
                when (this.bindingAdapterPosition % 2 == 0) {
                    true -> this.itemView.updateLayoutParams<MarginLayoutParams> {
                        this.marginStart = margin
                        this.marginEnd = 0
                    }
                    false -> this.itemView.updateLayoutParams<MarginLayoutParams> {
                        this.marginEnd = margin
                        this.marginStart = 0
                    }
                }
            }

            DownloadImageTask(coverImage).execute(item.cover)
            titleLabel.text = item.title

            completedIcon.isVisible = item.completed
            lockedIcon.isVisible = !item.available
            //progress bar
            var percentage =
                (item.completedPhrasesCount.toFloat() / item.phrasesCount.toFloat()) * 100
            // Zero phrases with zero completed gives 0/0, which is NaN and is shown as 0;
            // otherwise 3 of 12 phrases gives 25.
            when (percentage.isNaN()) {
                true -> percentage = 0f
                false -> {}
            }
            progressBar.setProgress(percentage, 0L)
        }
    }
}
