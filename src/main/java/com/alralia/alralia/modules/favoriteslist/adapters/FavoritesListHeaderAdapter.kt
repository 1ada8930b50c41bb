/*
 * Supplies a one-row header for the favorites list, with tabs for phrases or words, an item count,
 * and sort and close buttons. When the header holder is created, its first init block stores its
 * count text, tabs and sort button in the adapter's nullable fields. setInitialItemKind and
 * updateItemCount then work through those fields, and before a holder exists they only record
 * initialItemKind or do nothing. User actions leave through the three constructor callbacks.
 */
package com.alralia.alralia.modules.favoriteslist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind

class FavoritesListHeaderAdapter(
    private val onCloseClicked: () -> Unit,
    val onItemKindChanged: (FavoritesItemKind) -> Unit,
    private val onSortClicked: () -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled by HeaderViewHolder's first init block and null until then, so the methods below skip
     * view work before the header exists; a newer holder overwrites them.
     */
    private var itemsCountTextView: TextView? = null
    private var headerTabs: TabLayout? = null
    private var sortButton: TextView? = null

    /**
     * Tab shown when the holder is built; PHRASE unless setInitialItemKind ran earlier.
     */
    private var initialItemKind: FavoritesItemKind = FavoritesItemKind.PHRASE

    /**
     * Once the holder exists, selecting a different tab fires the tab listener, so
     * onItemKindChanged is invoked too.
     */
    fun setInitialItemKind(itemKind: FavoritesItemKind) {
        initialItemKind = itemKind
        displayCurrentItemKind(itemKind)
    }

    /**
     * Tab index 0 is PHRASE and 1 is WORD, the same mapping onTabSelected uses.
     */
    private fun displayCurrentItemKind(itemKind: FavoritesItemKind) {
        when(itemKind) {
            FavoritesItemKind.PHRASE -> {
                headerTabs?.getTabAt(0)?.select()
            }
            FavoritesItemKind.WORD -> {
                headerTabs?.getTabAt(1)?.select()
            }
        }
    }

    fun updateItemCount(itemKind: FavoritesItemKind, count: Int) {
        itemsCountTextView?.let { textView ->
            val pluralRes = when (itemKind) {
                FavoritesItemKind.PHRASE -> R.plurals.common_plural_phrases
                FavoritesItemKind.WORD -> R.plurals.common_plural_words
            }
            // count both picks the plural form and fills the format argument; for example, 1 gives
            // the singular string containing 1.
            textView.text = textView.resources.getQuantityString(pluralRes, count, count)
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout; with zero items
        // sorting is hidden.
        sortButton?.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        return HeaderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.favorites_list_recycler_header, parent, false)
        )

    }

    /**
     * Nothing to bind here, because the header's views are updated through the adapter fields
     * instead.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    override fun getItemCount(): Int {
        return 1
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            this@FavoritesListHeaderAdapter.itemsCountTextView =
                itemView.findViewById(R.id.itemsCountTextView)
            this@FavoritesListHeaderAdapter.headerTabs = itemView.findViewById(R.id.headerTabs)
            this@FavoritesListHeaderAdapter.sortButton = itemView.findViewById(R.id.sortButton)
        }

        private val closeButton: ImageButton =
            itemView.findViewById(R.id.closeButton)

        val headerTabs: TabLayout = itemView.findViewById(R.id.headerTabs)

        private val itemsCountTextView: TextView = itemView.findViewById(R.id.itemsCountTextView)

        private val sortButton: TextView =  itemView.findViewById(R.id.sortButton)


        init {
            closeButton.setOnClickListener { onCloseClicked() }
            sortButton.setOnClickListener {
                sortButton.performHapticFeedback()
                onSortClicked()
            }

            // The tab is selected before the listener is attached, so this initial selection does
            // not call onItemKindChanged.
            displayCurrentItemKind(initialItemKind)

            headerTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    headerTabs.performHapticFeedback()

                    // Tabs are matched by identity against positions 0 and 1, and any other tab is
                    // ignored.
                    when(tab) {
                        headerTabs.getTabAt(0) -> {
                            onItemKindChanged(FavoritesItemKind.PHRASE)
                        }
                        headerTabs.getTabAt(1) -> {
                            onItemKindChanged(FavoritesItemKind.WORD)
                        }
                        else -> null
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }

            })
        }
    }

}
