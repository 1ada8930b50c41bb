/*
 * Shows a bottom sheet listing word-count options and reports the tapped one back through the
 * fragment result API. A caller builds it with newInstance, which packs the items into the
 * arguments bundle. onCreateView inflates the layout, and configureView reads that bundle into a
 * RecyclerView adapter. Tapping a row calls selectWordsCount, which posts the chosen item under
 * WORDS_COUNT_RESULT_KEY and then closes the sheet. A listener must be registered for that key to
 * receive the choice.
 */
package com.alralia.alralia.modules.words.components

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alralia.alralia.R
import com.alralia.alralia.modules.words.adapters.WordsCountItemAdapter
import com.alralia.alralia.modules.words.model.WordsCountItem

class WordsCountModal : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "WordsCountModal"

        const val WORDS_COUNT_ITEMS_PARAM = "WORDS_COUNT_ITEMS_PARAM"
        const val SELECTED_WORDS_COUNT_ITEM_PARAM = "SELECTED_WORDS_COUNT_ITEM_PARAM"
        const val WORDS_COUNT_RESULT_KEY = "WORDS_COUNT_RESULT_KEY"

        /**
         * The list is copied into an ArrayList because putParcelableArrayList needs one. Arguments
         * are restored when the fragment is recreated, whereas constructor parameters would be
         * lost.
         */
        fun newInstance(wordCountItems: List<WordsCountItem>): WordsCountModal {
            return WordsCountModal().apply {
                arguments = Bundle().also {
                    it.putParcelableArrayList(WORDS_COUNT_ITEMS_PARAM, ArrayList(wordCountItems))
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            context.setTheme(R.style.BottomSheetDialogTheme)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.words_count_modal, container, false)
        configureView(view)

        return view
    }

    private fun configureView(rootView: View) {
        // Missing arguments give an empty list, so the sheet shows no rows instead of failing.
        val wordsCountItems = arguments?.getParcelableArrayList<WordsCountItem>(WORDS_COUNT_ITEMS_PARAM) ?: emptyList()

        rootView.findViewById<RecyclerView>(R.id.wordsCountItemRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@WordsCountModal.context)
            itemAnimator = null

            adapter = WordsCountItemAdapter(::selectWordsCount).also {
                it.submitList(wordsCountItems)
            }
        }
    }

    private fun selectWordsCount(wordsCountItem: WordsCountItem) {
        // The result bundle holds only the tapped item, stored under
        // SELECTED_WORDS_COUNT_ITEM_PARAM.
        setFragmentResult(WORDS_COUNT_RESULT_KEY, bundleOf(SELECTED_WORDS_COUNT_ITEM_PARAM to wordsCountItem))
        dismiss()
    }
}
