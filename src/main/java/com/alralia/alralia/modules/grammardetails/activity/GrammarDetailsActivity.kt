/*
 * Hosts the grammar details screen. On creation it inflates the layout, lets the configurator
 * inject the interactor and router, prepares the list, and then tells the interactor to start.
 * Results come back through the display methods, which toggle a loader and show a header followed
 * by detail items in one concatenated list. Close requests pass through the interactor and end at
 * the router.
 */
package com.alralia.alralia.modules.grammardetails.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.grammardetails.GrammarDetailsConfigurator
import com.alralia.alralia.modules.grammardetails.adapters.GrammarDetailsHeaderAdapter
import com.alralia.alralia.modules.grammardetails.adapters.GrammarDetailsItemAdapter
import com.alralia.alralia.modules.grammardetails.interactor.GrammarDetailsInteractorInput
import com.alralia.alralia.modules.grammardetails.model.GrammarDetailsItem
import com.alralia.alralia.modules.grammardetails.router.GrammarDetailsRouterInput
import com.alralia.alralia.networking.model.practice.WordIndex

class GrammarDetailsActivity : LocalizedActivity(), GrammarDetailsActivityInput {

    private lateinit var interactor: GrammarDetailsInteractorInput
    private lateinit var router: GrammarDetailsRouterInput

    private lateinit var loader: View
    private lateinit var grammarDetailsRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_grammar_details)

        GrammarDetailsConfigurator.configure(this)

        configureView()

        // This runs last because the interactor can respond by calling the display methods, which
        // read the loader and recycler view set up just above.
        interactor.initialize()
    }

    fun configure(interactor: GrammarDetailsInteractorInput, router: GrammarDetailsRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)

        grammarDetailsRecyclerView = findViewById(R.id.grammarDetailsRecyclerView)
        grammarDetailsRecyclerView.layoutManager = LinearLayoutManager(this)
        // With no item animator, swapping in new adapters shows the content at once, without
        // change animations.
        grammarDetailsRecyclerView.itemAnimator = null
        // Adds 16dp spacing, converted to pixels for this screen's density. hasHeader matches the
        // header adapter that displayGrammarDetails always places first.
        grammarDetailsRecyclerView.addItemDecoration(
            RecyclerViewSpacerItemDecoration(
                spacing = UIHelper.dip2px(this, 16f),
                hasHeader = true
            )
        )
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displayGrammarDetails(
        recognizedText: String,
        correctedText: String,
        mistakeIndices: List<WordIndex>,
        improvedIndices: List<WordIndex>,
        grammarDetailsItems: List<GrammarDetailsItem>
    ) {
        val headerAdapter = GrammarDetailsHeaderAdapter(
            recognizedText = recognizedText,
            correctedText = correctedText,
            mistakeIndices = mistakeIndices,
            improvedIndices = improvedIndices,
            onCloseClicked = { interactor.requestToClose() }
        )
        val detailsAdapter = GrammarDetailsItemAdapter(grammarDetailsItems)

        // Each call builds new adapters and replaces the previous ones. The header takes the first
        // position and the detail items follow it.
        grammarDetailsRecyclerView.adapter = ConcatAdapter(headerAdapter, detailsAdapter)
    }

    companion object {

        /**
         * Intent extra keys that the configurator reads. Whatever launches this screen must use
         * these same keys.
         */
        const val RECOGNIZED_TEXT_EXTRA = "RECOGNIZED_TEXT_EXTRA"
        const val CORRECTED_TEXT_EXTRA = "CORRECTED_TEXT_EXTRA"
        const val MISTAKE_INDICES_EXTRA = "MISTAKE_INDICES_EXTRA"
        const val IMPROVED_INDICES_EXTRA = "IMPROVED_INDICES_EXTRA"
    }
}
