/*
 * Shows the inbox as one scrolling list: a fixed header row with a close button sits above the
 * inbox items, joined by a ConcatAdapter. onCreate inflates the layout, runs InboxConfigurator,
 * then builds the views. The interactor and router are lateinit and set only through configure, so
 * reading them before then throws. The activity forwards header close taps and item taps to the
 * interactor, and sends close and tip requests on to the router.
 */
package com.alralia.alralia.modules.inbox.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.modules.inbox.InboxConfigurator
import com.alralia.alralia.modules.inbox.adapters.InboxHeaderAdapter
import com.alralia.alralia.modules.inbox.adapters.InboxItemAdapter
import com.alralia.alralia.modules.inbox.interactor.InboxInteractorInput
import com.alralia.alralia.modules.inbox.model.InboxItem
import com.alralia.alralia.modules.inbox.router.InboxRouterInput

class InboxActivity : LocalizedActivity(), InboxActivityInput {

    private lateinit var loader: ViewGroup
    private lateinit var inboxRecyclerView: RecyclerView
    private lateinit var inboxItemAdapter: InboxItemAdapter

    private lateinit var interactor: InboxInteractorInput
    private lateinit var router: InboxRouterInput

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)

        // This has to come before configureView and onResume, since both lead to reads of
        // interactor.
        InboxConfigurator.configure(this)
        configureView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only after creation, so initialize is repeated each time the
        // screen returns to the foreground, such as after coming back from a tip opened by
        // displayInboxTip.
        interactor.initialize()
    }

    // MARK:  Methods | InboxConfigurator

    fun configure(interactor: InboxInteractorInput, router: InboxRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)

        inboxRecyclerView = findViewById(R.id.inboxRecyclerView)
        inboxRecyclerView.layoutManager = LinearLayoutManager(this)

        // The lambda reads interactor when a row is tapped, not when the adapter is built, so the
        // interactor only has to be set before the first tap.
        inboxItemAdapter = InboxItemAdapter { inboxItem -> interactor.requestInboxTip(inboxItem) }
        // The header adds one row at position 0, so the item at list index 2 is the RecyclerView's
        // position 3.
        inboxRecyclerView.adapter = ConcatAdapter (InboxHeaderAdapter { interactor.close() }, inboxItemAdapter)
    }

    // MARK: - InboxActivityInput

    override fun hideLoader() {
        loader.visibility = View.GONE
    }

    override fun close() {
        router.close()
    }

    override fun displayInboxItems(items: List<InboxItem>) {
        inboxItemAdapter.submitList(items)
    }

    override fun displayInboxTip(tipId: Int) {
        router.openTipsActivity(tipId)
    }

    /**
     * index counts from the first item, not the header; ConcatAdapter moves the child adapter's
     * notification past the header row.
     */
    override fun updateInboxItemsAt(index: Int) {
        inboxItemAdapter.notifyItemChanged(index)
    }

}
