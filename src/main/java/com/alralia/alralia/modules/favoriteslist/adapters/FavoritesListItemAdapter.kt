/*
 * Shows favorite items as rows with text, an optional translation, play or stop buttons and a
 * delete button, and diffs submitted lists by item id. When an item's playing state changes, the
 * diff callback emits an IsPlayingPayload, and the payload bind path toggles only the play and
 * stop buttons instead of doing a full rebind. Row buttons report clicks through the constructor
 * callbacks and pass the row's current adapter position.
 */
package com.alralia.alralia.modules.favoriteslist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItem

class FavoritesListItemAdapter(
    private val onPlayClicked: (position: Int) -> Unit,
    private val onStopClicked: () -> Unit,
    private val onDeleteClicked: (position: Int) -> Unit
) : ListAdapter<FavoritesItem, RecyclerView.ViewHolder>(
    FavoritesItemDiffCallBack()
) {

    /**
     * Read in bind, so a change only affects rows bound afterwards; the adapter does not rebind by
     * itself.
     */
    var showTranslations: Boolean = true


    private class FavoritesItemDiffCallBack : DiffUtil.ItemCallback<FavoritesItem>() {
        override fun areItemsTheSame(oldItem: FavoritesItem, newItem: FavoritesItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: FavoritesItem, newItem: FavoritesItem): Boolean {
            return oldItem == newItem
        }

        /**
         * This payload is returned whenever isPlaying differs, even if other fields changed as
         * well; otherwise the default null payload leads to a full bind.
         */
        override fun getChangePayload(oldItem: FavoritesItem, newItem: FavoritesItem): Any? {
            return if (oldItem.isPlaying != newItem.isPlaying) {
                IsPlayingPayload(newItem.isPlaying)
            } else {
                super.getChangePayload(oldItem, newItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FavoritesItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.favorites_list_recycler_item, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Several payloads can pile up for one row before binding, and the last one carries the
        // newest playing state; an empty list means a full bind.
        val lastPayload = payloads.lastOrNull()

        return if (lastPayload is IsPlayingPayload) {
            holder as FavoritesItemViewHolder
            holder.bindIsPlaying(lastPayload.isPlaying)
        } else {
            onBindViewHolder(holder, position)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder as FavoritesItemViewHolder
        holder.bind(item)
    }

    private inner class FavoritesItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val topLineView: View = itemView.findViewById(R.id.topLineView)
        private val buttonPlay: View = itemView.findViewById(R.id.buttonPlay)
        private val buttonStop: View = itemView.findViewById(R.id.buttonStop)
        private val textView: TextView = itemView.findViewById(R.id.textView)
        private val translationView: TextView = itemView.findViewById(R.id.translationView)
        private val buttonDelete: View = itemView.findViewById(R.id.buttonDelete)

        fun bind(item: FavoritesItem) {
            topLineView.visibility = if (item.showTopLine) View.VISIBLE else View.GONE
            textView.text = item.text
            translationView.text = item.translation
            translationView.visibility = if (showTranslations) View.VISIBLE else View.GONE

            // bindingAdapterPosition is read at click time, so the callback gets the row's current
            // position, which can be RecyclerView.NO_POSITION while the row is being removed.
            buttonPlay.setOnClickListener {
                onPlayClicked(bindingAdapterPosition)
            }

            buttonStop.setOnClickListener {
                onStopClicked()
            }

            buttonDelete.setOnClickListener {
                onDeleteClicked(bindingAdapterPosition)
            }

            bindIsPlaying(item.isPlaying)
        }

        /**
         * Exactly one of play and stop is visible; for example, true shows stop and hides play.
         */
        fun bindIsPlaying(isPlaying: Boolean) {
            if (isPlaying) {
                buttonPlay.visibility = View.GONE
                buttonStop.visibility = View.VISIBLE
            } else {
                buttonPlay.visibility = View.VISIBLE
                buttonStop.visibility = View.GONE
            }
        }
    }


    /**
     * Carries only the new playing flag; getChangePayload produces it and the payload
     * onBindViewHolder consumes it.
     */
    private data class IsPlayingPayload(val isPlaying: Boolean)
}
