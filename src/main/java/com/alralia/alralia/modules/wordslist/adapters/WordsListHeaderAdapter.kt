/*
 * Supplies a one-row header for the words list. The row's views are created once, handed back to
 * the adapter, and then filled by updateData from outside rather than in onBindViewHolder. The
 * header shows a title and icon chosen by practice kind, a pluralised word count and a sort
 * button. Close and sort taps go to the two callbacks given at construction.
 */
package com.alralia.alralia.modules.wordslist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.networking.DownloadImageTask

class WordsListHeaderAdapter(private val onCloseClicked: () -> Unit, private val onSortClicked: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return 1
    }

    /**
     * These are set only when the header holder is created; until then they are null and
     * updateData changes nothing, so data pushed before the first layout is lost.
     */
    private var itemsCountTextView : TextView? = null
    private var titleTextView: TextView? = null
    private var packIconView: ImageView? = null
    private var sortButton: TextView? = null

    fun updateData(practiceKind: WordsPracticeKind, packTitle: String, packIcon: String, count: Int) {
        // The count is both the plural selector and the format argument, so a count of 3 picks the
        // matching plural form and inserts 3 into it.
        itemsCountTextView?.text = itemsCountTextView?.resources?.getQuantityString(R.plurals.common_plural_words, count, count)
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not shift
        // when the count drops to zero.
        sortButton?.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE

        when (practiceKind) {
            WordsPracticeKind.PACKS -> {
                packIconView?.apply {
                    if (packIcon.isNotEmpty()) {
                        visibility = View.VISIBLE
                        // Only pack lists show an icon, built from the icon string; an empty
                        // string hides the view instead.
                        DownloadImageTask(this).execute(packIcon)
                    } else {
                        visibility = View.GONE
                    }
                }
                titleTextView?.text = packTitle
            }
            WordsPracticeKind.COMPLETED -> {
                packIconView?.visibility = View.GONE
                titleTextView?.setText(R.string.screen_unspeakable_list_learned_header_title)
            }
            WordsPracticeKind.IN_PROGRESS -> {
                packIconView?.visibility = View.GONE
                titleTextView?.setText(R.string.screen_unspeakable_list_inProgress_header_title)
            }
            else -> {
                packIconView?.visibility = View.GONE
                titleTextView?.text = ""
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.words_list_recycler_header, parent, false)
        return HeaderViewHolder(view)
    }



    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val closeButton: ImageButton = itemView.findViewById(R.id.closeButton)
        private val packIconView: ImageView = itemView.findViewById(R.id.packIcon)
        private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        private val itemsCountTextView: TextView = itemView.findViewById(R.id.itemsCountTextView)
        private val sortButton: TextView = itemView.findViewById(R.id.sortButton)

        init {
            // Hand the header views to the adapter so updateData can refresh them
            this@WordsListHeaderAdapter.itemsCountTextView = itemsCountTextView
            this@WordsListHeaderAdapter.titleTextView = titleTextView
            this@WordsListHeaderAdapter.packIconView = packIconView
            this@WordsListHeaderAdapter.sortButton = sortButton

            closeButton.setOnClickListener {
                onCloseClicked.invoke()
            }

            sortButton.setOnClickListener {
                // Gives haptic feedback before handing the tap to the sort callback.
                sortButton.performHapticFeedback()
                onSortClicked.invoke()
            }
        }
    }

    /**
     * Left empty because the single header has no per-position data; its content arrives only
     * through updateData.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

}
