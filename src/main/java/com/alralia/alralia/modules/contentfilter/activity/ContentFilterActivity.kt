/*
 * Hosts the content filter list screen and acts as the view of its module. onCreate inflates the
 * layout, lets the configurator inject the interactor and router, builds the list, then asks the
 * interactor to initialize. The interactor pushes items back through displayContentFilterItems.
 * Row taps go to the interactor, and closing, with or without a chosen filter, is delegated to the
 * router.
 */
package com.alralia.alralia.modules.contentfilter.activity

import android.os.Bundle
import android.widget.ImageButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.contentfilter.ContentFilterConfigurator
import com.alralia.alralia.modules.contentfilter.adapters.ContentFilterAdapter
import com.alralia.alralia.modules.contentfilter.interactor.ContentFilterInteractorInput
import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.router.ContentFilterRouterInput

class ContentFilterActivity : LocalizedActivity(), ContentFilterActivityInput {
    companion object {
        /**
         * These are the intent extra keys: the request arrives under the first, and the chosen
         * filter is returned under the second, as ContentFilterResultContract reads them.
         */
        const val CONTENT_FILTER_REQUEST_EXTRA = "CONTENT_FILTER_REQUEST_EXTRA"
        const val CONTENT_FILTER_RESULT_EXTRA = "CONTENT_FILTER_RESULT_EXTRA"
    }

    private lateinit var interactor: ContentFilterInteractorInput
    private lateinit var router: ContentFilterRouterInput

    private lateinit var contentFilterRecyclerView: RecyclerView
    private lateinit var contentFilterAdapter: ContentFilterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_content_filter)

        // Must run before configureView and initialize, because both read the lateinit interactor;
        // reading it earlier throws UninitializedPropertyAccessException.
        ContentFilterConfigurator.configure(this)
        configureView()
        // Runs after the adapter is created, so displayContentFilterItems can use it even if items
        // arrive during initialization.
        interactor.initialize()
    }

    fun configure(interactor: ContentFilterInteractorInput, router: ContentFilterRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { interactor.close() }

        contentFilterRecyclerView = findViewById(R.id.contentFilterRecyclerView)
        contentFilterRecyclerView.layoutManager = LinearLayoutManager(this)
        contentFilterRecyclerView.addItemDecoration(RecyclerViewSpacerItemDecoration(UIHelper.dip2px(this, 12f)))
        // A row tap first gives haptic feedback on the list, then passes the tapped filter to the
        // interactor, which decides whether to close with it.
        contentFilterAdapter = ContentFilterAdapter { contentFilter ->
            contentFilterRecyclerView.performHapticFeedback()
            interactor.contentFilterSelected(contentFilter)
        }
        contentFilterRecyclerView.adapter = contentFilterAdapter
    }

    override fun close() {
        router.close()
    }

    override fun closeWithResult(contentFilter: ContentFilter) {
        router.closeWithResult(contentFilter)
    }

    override fun displayContentFilterItems(items: List<ContentFilter>) {
        contentFilterAdapter.submitList(items)
    }
}
