/*
 * Shows practice-goal choices as wrapping chips, with the chosen goal's description and graph
 * beside them. bind builds a fresh list adapter whose tap callback rewrites the page item's
 * selection, resubmits the list, reports the selected items to the parent adapter, then calls
 * onItemSelected. onItemSelected maps a list item to a PracticeGoal by name and cross-fades to its
 * graph.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchListItemAdapter
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal

/**
 * Items are added to the tapped selection by equality, as the comment in bind explains; this
 * holder shows the practice goal text and graph for the current choice.
 */
class FirstLaunchPracticeGoalViewHolder(itemView: View, private val parentAdapter: FirstLaunchPageAdapter) :
    FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {
    private val practiceGoalRecycler: RecyclerView = itemView.findViewById(R.id.practiceGoalRecycler)
    private val descriptionTextView: TextView = itemView.findViewById(R.id.descriptionTextView)
    private val graphImageBase: ImageView = itemView.findViewById(R.id.graphImageBase)
    private val graphImageOverlay: ImageView = itemView.findViewById(R.id.graphImageOverlay)

    /**
     * Replaced on every bind; the tap callback reads this field, so it resubmits to whichever
     * adapter is current.
     */
    private var viewAdapter: FirstLaunchListItemAdapter? = null

    init {
        practiceGoalRecycler.layoutManager =
            FlexboxLayoutManager(itemView.context).apply {
                flexDirection = FlexDirection.ROW
            }
    }

    override fun bind(item: FirstLaunchPageItem) {
        // When the page is rebound, this restores the description and graph for a goal that was
        // already selected.
        item.items.firstOrNull { it.selected }?.let {
            onItemSelected(it)
        }
        viewAdapter = FirstLaunchListItemAdapter(
            item.itemsMatchParentWidth,
            item.multiselect
        ) {
            // Multiselect toggles only the tapped item; single select keeps just the tapped item selected
            item.items = if (item.multiselect) {
                item.items.map { listItem ->
                    if (listItem == it) {
                        listItem.copy(selected = !listItem.selected)
                    } else {
                        listItem.copy()
                    }
                }
            } else {
                item.items.map { listItem ->
                    if (listItem == it) {
                        listItem.copy(selected = true)
                    } else {
                        listItem.copy(selected = false)
                    }
                }
            }
            viewAdapter?.submitList(item.items)
            // Inside this filter, `it` is each list item, so the parent gets the page type and
            // only the items still selected.
            parentAdapter.onItemsSelected.invoke(item.type, item.items.filter { it.selected })
            // Here `it` is the tapped item again, so the text and graph follow the last tap even
            // when a multiselect tap has just cleared it.
            onItemSelected(it)
        }
        practiceGoalRecycler.adapter = viewAdapter
        viewAdapter?.submitList(item.items)
    }

    internal fun onItemSelected(item: FirstLaunchListItem) {
        // If item.value names no PracticeGoal, the text and graphs stay as they were.
        PracticeGoal.entries.firstOrNull { practiceGoal -> practiceGoal.name == item.value }?.let { practiceGoal ->
            descriptionTextView.setText(practiceGoal.descriptionResource)
            graphImageOverlay.setImageResource(practiceGoal.graphResource)
            // The overlay, now showing the new graph, fades in over the base for 400 ms on a
            // hardware layer.
            graphImageOverlay.animate().alpha(1f).setDuration(400L).withLayer().withEndAction {
                // After the fade, the base takes the same graph and the overlay is hidden again,
                // ready for the next change.
                graphImageOverlay.alpha = 0f
                graphImageBase.setImageResource(practiceGoal.graphResource)
            }
        }
    }
}
