/*
 * Shows word categories as vertical rows, each with a title and its own horizontal list of word
 * packs. Every row holder builds its inner RecyclerView and WordsCategoryPacksAdapter once, when
 * created. bind only sets the title and submits that category's packs, so rebinding a recycled row
 * swaps data without rebuilding the inner list. Pack taps from any row go to the
 * onWordsPackClicked passed to this adapter, and all inner lists share one recycled view pool
 * owned by the outer adapter.
 */
package com.alralia.alralia.modules.words.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.words.model.WordsCategoryItem
import com.alralia.alralia.modules.words.model.WordsCategoryPackItem

class WordsCategoriesAdapter(
    internal val onWordsPackClicked: (item: WordsCategoryPackItem) -> Unit
) : ListAdapter<WordsCategoryItem, RecyclerView.ViewHolder>(WordsCategoryDiffCallBack()) {
    /**
     * Rows match by category id and are rebound when the old and new items differ by ==.
     */
    private class WordsCategoryDiffCallBack : DiffUtil.ItemCallback<WordsCategoryItem>() {
        override fun areItemsTheSame(
            oldItem: WordsCategoryItem,
            newItem: WordsCategoryItem
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: WordsCategoryItem,
            newItem: WordsCategoryItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    inner class WordsCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
        private val wordsPackRecyclerView: RecyclerView =
            itemView.findViewById(R.id.wordsPackRecyclerView)
        private val packsAdapter: WordsCategoryPacksAdapter

        init {
            // Sharing the outer adapter's pool lets pack views that left one row be reused by
            // another. viewPool is declared below this class, but as an outer property it is set
            // when the adapter is constructed, before any holder exists.
            wordsPackRecyclerView.setRecycledViewPool(this@WordsCategoriesAdapter.viewPool)
            // With no item animator, submitList updates in the inner list apply without change
            // animations.
            wordsPackRecyclerView.itemAnimator = null
            wordsPackRecyclerView.layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // Horizontal spacing between packs comes from UIHelper.dip2px for 12.0.
            wordsPackRecyclerView.addItemDecoration(
                RecyclerViewSpacerItemDecoration(
                    horizontalSpacing = UIHelper.dip2px(itemView.context, 12.0F)
                )
            )
            // The lambda reads onWordsPackClicked from the enclosing adapter on each tap.
            packsAdapter = WordsCategoryPacksAdapter(
                onWordsPackClicked = {
                    onWordsPackClicked(it)
                }
            )
            wordsPackRecyclerView.adapter = packsAdapter
        }

        fun bind(item: WordsCategoryItem) {
            titleLabel.text = item.title
            // submitList diffs the new packs against the category this holder showed before.
            packsAdapter.submitList(item.packs)
        }
    }

    private val viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(
            R.layout.words_category_item,
            parent,
            false
        )
        return WordsCategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: WordsCategoryItem = getItem(position)
        (holder as WordsCategoryViewHolder).bind(item)
    }
}
