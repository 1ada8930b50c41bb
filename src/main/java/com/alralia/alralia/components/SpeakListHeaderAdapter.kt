/*
 * Shows one header row built from state kept in the adapter rather than in the view holder.
 * setData and setFilter only change that state and ask RecyclerView to rebind row 0, and bind
 * copies it onto whichever holder is current. So it makes no difference whether they are called
 * before or after the row first appears. Taps on the filter bar go straight to onFilterClicked.
 * Remove clears the stored filters before it calls onRemoveFiltersClicked.
 */
package com.alralia.alralia.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.contentfilter.components.ContentFilterComponent
import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterKind
import com.alralia.alralia.modules.speak.model.SpeakPracticeType

/**
 * The header row of a speak practice list: close button, the practice's icon and title, and
 * optionally the content filter bar. It always holds exactly one row, so every setter refreshes
 * position 0.
 */
class SpeakListHeaderAdapter(
    private val onCloseClicked: () -> Unit,
    private val onRemoveFiltersClicked: () -> Unit = {},
    private val onFilterClicked: (ContentFilterKind) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Stays null until setData is called, and while it is null bind leaves the icon and title as
    // the layout inflates them.
    private var practiceType: SpeakPracticeType? = null
    private var showFilters: Boolean = false

    /**
     * One active filter per kind, applied again on every bind.
     */
    private val contentFilters = mutableMapOf<ContentFilterKind, ContentFilter>()

    fun setData(practiceType: SpeakPracticeType, showFilters: Boolean) {
        this.practiceType = practiceType
        // Read only in bind, so a change shows once the requested rebind of row 0 has run.
        this.showFilters = showFilters
        notifyItemChanged(0)
    }

    fun setFilter(contentFilter: ContentFilter) {
        // Keyed by kind, so setting a second filter of a kind overwrites the first instead of
        // adding to it.
        contentFilters[contentFilter.kind] = contentFilter
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.speak_list_header, parent, false)
        return ListHeaderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ListHeaderViewHolder).bind()
    }

    override fun getItemCount(): Int {
        // Fixed at one, so position 0 is always valid for the notifyItemChanged calls above.
        return 1
    }

    private inner class ListHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val closeButton: ImageButton = itemView.findViewById(R.id.closeButton)
        private val headerIconView: ImageView = itemView.findViewById(R.id.headerIconView)
        private val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
        private val filterComponent: ContentFilterComponent = itemView.findViewById(R.id.filterComponent)

        init {
            // Set once per holder, since the callbacks never change.
            closeButton.setOnClickListener { onCloseClicked() }
            // The component has already reset its buttons when this runs.
            filterComponent.setOnRemoveButtonClickListener {
                // Cleared before the callback, so any rebind it triggers does not put the removed
                // filters back.
                contentFilters.clear()
                onRemoveFiltersClicked()
            }
            filterComponent.setOnFilterButtonClickListener { onFilterClicked(it) }
        }

        fun bind() {
            // The icon and title both come from the practice type, so they are set together or not
            // at all.
            practiceType?.let {
                headerIconView.setImageResource(it.iconRes)
                titleLabel.setText(it.titleRes)
            }
            filterComponent.visibility = if (showFilters) View.VISIBLE else View.GONE
            // Replays every stored filter on each bind, in the order their kinds were first added,
            // since mutableMapOf keeps insertion order.
            contentFilters.values.forEach { filterComponent.setFilter(it) }
        }
    }
}
