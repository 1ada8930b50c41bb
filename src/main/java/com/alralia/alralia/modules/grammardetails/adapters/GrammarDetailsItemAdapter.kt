/*
 * Shows an accordion of grammar detail items in which a header tap expands one item and collapses
 * the one that was open before. The adapter keeps the shared items' isExpanded flags and
 * expandedPosition in step. A tap changes the flags, notifies the affected rows and starts a
 * ChangeBounds transition on the parent so the height change is animated. bind then sets each
 * row's height and either fades or snaps the header, content and chevron to match. Each row also
 * holds its own nested list of corrections.
 */
package com.alralia.alralia.modules.grammardetails.adapters

import android.content.res.Resources
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.modules.grammardetails.model.GrammarDetailsItem

class GrammarDetailsItemAdapter(
    private val items: List<GrammarDetailsItem>): RecyclerView.Adapter<GrammarDetailsItemAdapter.GrammarDetailsItemViewHolder>() {


    /**
     * Starts at the first item marked expanded, or -1 if none is; if several start expanded, only
     * the first is tracked.
     */
    private var expandedPosition = items.indexOfFirst { it.isExpanded }
    /**
     * Stays true until the first header tap and is never reset, so the first binds jump straight
     * to their final state instead of animating.
     */
    private var initialBinding = true

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GrammarDetailsItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.grammar_details_item, parent, false)
        return GrammarDetailsItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: GrammarDetailsItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class GrammarDetailsItemViewHolder(itemView: View):
        RecyclerView.ViewHolder(itemView) {
        private val headerContainer = itemView.findViewById<View>(R.id.headerContainer)
        private val headerTextView = itemView.findViewById<TextView>(R.id.headerTextView)
        private val chevronIcon = itemView.findViewById<View>(R.id.chevronIcon)
        private val contentContainer = itemView.findViewById<View>(R.id.contentContainer)
        private val contentTextView = itemView.findViewById<TextView>(R.id.contentTextView)
        private val correctionRecyclerView = itemView.findViewById<RecyclerView>(R.id.correctionRecyclerView)


        init {
            headerContainer.setOnClickListener {
                initialBinding = false
                // The position is NO_POSITION while the holder has no current adapter position,
                // and the tap is then ignored.
                val currentPosition = bindingAdapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    if (expandedPosition == currentPosition) { // collapse and remove expanded position
                        items[currentPosition].isExpanded = false
                        notifyItemChanged(currentPosition)
                        expandedPosition = -1
                    } else { // collapse previously opened expansion and expand the clicked on item
                        // -1 means nothing is open, and this check keeps it from being used as an
                        // index. Example: with item 2 open, tapping item 5 collapses 2, expands 5
                        // and stores 5.
                        if (expandedPosition >= 0) {
                            items[expandedPosition].isExpanded = false
                            notifyItemChanged(expandedPosition)
                        }
                        items[currentPosition].isExpanded = true
                        notifyItemChanged(currentPosition)
                        expandedPosition = currentPosition
                    }
                    // The cast assumes the row's parent is a ViewGroup. The transition records the
                    // current bounds, so the rows notified above animate their height change when
                    // the next layout runs.
                    val root = itemView.parent as ViewGroup
                    TransitionManager.beginDelayedTransition(root, ChangeBounds())
                }
            }
            // The layout manager is set once per holder; the nested adapter is replaced on each
            // bind.
            correctionRecyclerView.layoutManager = LinearLayoutManager(itemView.context)
        }

        fun bind(item: GrammarDetailsItem) {

            // The header and content show the same explanation text; expanding fades the header
            // out and the content in.
            headerTextView.text = item.item.explanations
            contentTextView.text = item.item.explanations

            // A new nested adapter is created on each bind, so the corrections list is diffed
            // against an empty list rather than against the previous item's list.
            val adapter = GrammarCorrectionAdapter()
            correctionRecyclerView.adapter = adapter
            adapter.submitList(item.item.corrections)

            if (item.isExpanded) {
                // Expanded rows wrap their content so the explanation and all corrections fit.
                itemView.layoutParams = itemView.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                if (initialBinding) {
                    headerTextView.alpha = 0f
                    contentContainer.alpha = 1f
                    chevronIcon.rotation = 180f
                } else {
                    // Each change runs for 300 ms and draws on a hardware layer while it runs.
                    headerTextView.animate().alpha(0f).setDuration(300).withLayer().start()
                    contentContainer.animate().alpha(1f).setDuration(300).withLayer().start()
                    chevronIcon.animate().rotation(180f).setDuration(300).withLayer().start()
                }
            } else {
                itemView.layoutParams = itemView.layoutParams.apply {
                    // Collapsed rows have a fixed height of 68 dp converted with the system
                    // density; at density 2.75 this gives 187 px.
                    height = (68 * Resources.getSystem().displayMetrics.density).toInt()
                }
                if (initialBinding) {
                    headerTextView.alpha = 1f
                    contentContainer.alpha = 0f
                    chevronIcon.rotation = 0f
                } else {
                    headerTextView.animate().alpha(1f).setDuration(300).withLayer().start()
                    contentContainer.animate().alpha(0f).setDuration(300).withLayer().start()
                    chevronIcon.animate().rotation(0f).setDuration(300).withLayer().start()
                }
            }
        }
    }
}
