/*
 * Binds a page item to a nested list that shows a scaling header above selectable items laid out
 * in wrapping rows. Each bind builds a fresh header adapter and list adapter and joins them in one
 * recycler. A tap rebuilds the item list, resubmits it and passes the page type with the selected
 * items to the parent adapter's callback. Vertical scroll distance is summed and fed to the
 * header.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.alralia.alralia.R
import com.alralia.alralia.components.ScalingHeaderAdapter
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchListItemAdapter
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem

class FirstLaunchGenericListViewHolder(
    itemView: View, val parentAdapter: FirstLaunchPageAdapter
) : FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {

	private val recyclerView = itemView.findViewById<RecyclerView>(R.id.firstLaunchStepRecycler)

	var viewAdapter: FirstLaunchListItemAdapter? = null

	private var scalingHeaderAdapter: ScalingHeaderAdapter? = null

	/**
	 * Sum of all dy since the last bind; scrolls of 30 then -10 give 20.
	 */
	private var currentOffset = 0

	init {
		val lm = FlexboxLayoutManager(itemView.context)
		lm.flexDirection = FlexDirection.ROW
		recyclerView.layoutManager = lm

		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				currentOffset += dy
				scalingHeaderAdapter?.onScrolled(currentOffset)
			}
		})
	}

	override fun bind(item: FirstLaunchPageItem) {
		val context = itemView.context ?: return
		// Reset because the new adapters start at the top, so the old offset would mis-scale the
		// new header.
		currentOffset = 0
		val headerAdapter = ScalingHeaderAdapter().apply {
			setTitleText(item.type.getHeader(context))
		}
		scalingHeaderAdapter = headerAdapter

		val listAdapter = FirstLaunchListItemAdapter(
			item.itemsMatchParentWidth,
			item.multiselect
		) { listItem ->
			item.items = if (item.multiselect) {
				// Multiselect flips only the tapped entry and copies the rest; matching uses ==,
				// so every entry equal to the tapped one flips.
				item.items.map {
					if (it == listItem) it.copy(selected = !it.selected) else it.copy()
				}
			} else {
				item.items.map {
					// Single select: tapping the third of three items gives false, false, true
					// whatever was chosen before.
					if (it == listItem) it.copy(selected = true) else it.copy(selected = false)
				}
			}

			viewAdapter?.submitList(item.items)
			// Only selected items are passed, so the list is empty once a multiselect page has
			// everything toggled off.
			parentAdapter.onItemsSelected.invoke(item.type, item.items.filter { it.selected })
		}
		viewAdapter = listAdapter

		// The header comes first in the same recycler, so it scrolls together with the items.
		recyclerView.adapter = ConcatAdapter(
			headerAdapter,
			listAdapter
		)

		viewAdapter?.submitList(item.items)

	}
}
