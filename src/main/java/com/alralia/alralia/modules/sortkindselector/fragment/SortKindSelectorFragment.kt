/*
 * Bottom sheet that lists sort kinds and publishes the chosen one as a fragment result.
 * newInstance stores the items in the arguments. onCreateView builds the list and its adapter.
 * onViewCreated then runs the configurator, which injects the interactor and router, and starts
 * the interactor. A row tap goes to the interactor, and the display and close methods are how the
 * view gets updated.
 */
package com.alralia.alralia.modules.sortkindselector.fragment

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
import com.alralia.alralia.modules.sortkindselector.SortKindSelectorConfigurator
import com.alralia.alralia.modules.sortkindselector.adapters.SortKindItemAdapter
import com.alralia.alralia.modules.sortkindselector.interactor.SortKindSelectorInteractorInput
import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.sortkindselector.router.SortKindSelectorRouterInput

class SortKindSelectorFragment : BottomSheetDialogFragment(), SortKindSelectorFragmentInput {
    // Dependencies

    private lateinit var interactor: SortKindSelectorInteractorInput
    private lateinit var router: SortKindSelectorRouterInput

    // UI Components

    private lateinit var sortKindItemAdapter: SortKindItemAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            this.context.setTheme(R.style.BottomSheetDialogTheme)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sort_kind_selector, container, false).also {
            configureView(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before interactor.initialize, because the interactor and router are lateinit
        // and reading either before configure throws.
        SortKindSelectorConfigurator.configure(this)

        interactor.initialize()
    }

    // Configuration

    fun configure(
        interactor: SortKindSelectorInteractorInput,
        router: SortKindSelectorRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView(rootView: View) = with(rootView) {

        findViewById<RecyclerView>(R.id.sortKindRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@SortKindSelectorFragment.context)
            // With no item animator, rows whose selection changes are redrawn in place without a
            // change animation.
            itemAnimator = null

            // The lambda reads interactor only when a row is tapped, so it does not matter that
            // configure has not run yet at this point.
            sortKindItemAdapter = SortKindItemAdapter {
                interactor.selectSortKind(it)
            }

            adapter = sortKindItemAdapter
        }

    }


    // Fragment Input

    override fun close() {
        this.router.close()
    }

    override fun displaySortKinds(items: List<SortKindItem>) {
        sortKindItemAdapter.submitList(items)
    }

    override fun displaySortKindResult(kind: SortKind) {
        // Delivers the chosen kind under SORT_RESULT_KEY to whatever listener the fragment manager
        // has for that key. bundleOf throws for value types it cannot store.
        setFragmentResult(SORT_RESULT_KEY, bundleOf(
            SELECTED_SORT_KIND_PARAM to kind
        ))
    }

    companion object {
        const val TAG = "SortKindSelectorFragment"
        const val SORT_RESULT_KEY = "SORT_RESULT_KEY"
        const val SELECTED_SORT_KIND_PARAM = "SELECTED_SORT_KIND_PARAM"
        const val SORT_KINDS_PARAM = "SORT_KINDS_PARAM"

        fun newInstance(
            sortKinds: List<SortKindItem>
        ): SortKindSelectorFragment {
            return SortKindSelectorFragment().apply {
                arguments = Bundle().apply {
                    // Copies the list into an ArrayList because putParcelableArrayList requires
                    // one; the configurator reads it back under the same key.
                    putParcelableArrayList(SORT_KINDS_PARAM, ArrayList(sortKinds))
                }
            }
        }
    }

}
