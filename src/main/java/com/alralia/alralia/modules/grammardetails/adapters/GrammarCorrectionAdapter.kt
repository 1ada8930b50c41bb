/*
 * Displays a list of grammar corrections, each row showing the corrected text and the wrong text
 * in two TextViews. ListAdapter compares each newly submitted list against the current one using
 * the item callback below, then creates rows from the grammar_correction_item layout and binds
 * each Correction's two strings.
 */
package com.alralia.alralia.modules.grammardetails.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.services.grammardetails.model.GrammarDetailsItem

class GrammarCorrectionAdapter : ListAdapter<GrammarDetailsItem.Correction, GrammarCorrectionAdapter.GrammarCorrectionViewHolder>(GrammarCorrectionDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrammarCorrectionAdapter.GrammarCorrectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.grammar_correction_item, parent, false)
        return GrammarCorrectionViewHolder(view)
    }


    override fun onBindViewHolder(holder: GrammarCorrectionViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class GrammarCorrectionViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        private val correctTextView = itemView.findViewById<TextView>(R.id.correctTextView)
        private val wrongTextView = itemView.findViewById<TextView>(R.id.wrongTextView)

        /**
         * Runs on every bind, including recycled holders, so both views are overwritten each time
         * and no old text is left behind.
         */
        fun bind(correctionItem: GrammarDetailsItem.Correction) {
            correctTextView.text = correctionItem.correct
            wrongTextView.text = correctionItem.wrong
        }
    }

    private class GrammarCorrectionDiffCallBack : DiffUtil.ItemCallback<GrammarDetailsItem.Correction>() {

        override fun areItemsTheSame(
            oldItem: GrammarDetailsItem.Correction,
            newItem: GrammarDetailsItem.Correction
        ): Boolean {
            // A row's identity is the pair of correct and wrong strings, so a change to either
            // string is treated as a removal plus an insertion rather than an update.
            return oldItem.correct == newItem.correct && oldItem.wrong == newItem.wrong
        }

        override fun areContentsTheSame(
            oldItem: GrammarDetailsItem.Correction,
            newItem: GrammarDetailsItem.Correction
        ): Boolean {
            // Uses Correction's own equality, so whether a matching row gets rebound depends on
            // how that type defines ==.
            return oldItem == newItem
        }
    }
}
