/*
 * Shows one free speaking category as a header row followed by its topics, and passes taps and
 * resume events on to the interactor. The interactor answers through the display methods, which
 * either update the loader and the lists or hand navigation to the router. The configurator
 * injects the interactor and router during onCreate, so both lateinit fields are set before
 * configureView or onResume can reach them.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.freespeakingtopiclist.FreeSpeakingTopicListConfigurator
import com.alralia.alralia.modules.freespeakingtopiclist.adapters.FreeSpeakingTopicListHeaderAdapter
import com.alralia.alralia.modules.freespeakingtopiclist.adapters.FreeSpeakingTopicListItemAdapter
import com.alralia.alralia.modules.freespeakingtopiclist.interactor.FreeSpeakingTopicListInteractorInput
import com.alralia.alralia.modules.freespeakingtopiclist.model.FreeSpeakingTopicListItem
import com.alralia.alralia.modules.freespeakingtopiclist.router.FreeSpeakingTopicListRouterInput
import com.r0adkll.slidr.Slidr

class FreeSpeakingTopicListActivity : LocalizedActivity(), FreeSpeakingTopicListActivityInput {

    private lateinit var interactor: FreeSpeakingTopicListInteractorInput
    private lateinit var router: FreeSpeakingTopicListRouterInput
    private lateinit var loader: LinearLayout
    private lateinit var topicsRecyclerView: RecyclerView
    private lateinit var topicsListHeaderAdapter: FreeSpeakingTopicListHeaderAdapter
    private lateinit var freeSpeakingTopicListItemAdapter: FreeSpeakingTopicListItemAdapter

    companion object {
        const val CATEGORY_ID_EXTRA = "CATEGORY_ID_EXTRA"
        const val CATEGORY_NAME_EXTRA = "CATEGORY_NAME_EXTRA"
        const val CATEGORY_IMAGE_EXTRA = "CATEGORY_IMAGE_EXTRA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_speaking_topic_list)
        // Swipe-to-dismiss is attached only for left-to-right layouts.
        if (!resources.isRtl()) {
            Slidr.attach(this)
        }
        // This assigns the interactor and router. The click lambdas built in configureView and the
        // onResume call both read them, so this must run first.
        FreeSpeakingTopicListConfigurator.configure(this)
        configureView()
    }

    fun configure(interactor: FreeSpeakingTopicListInteractorInput, router: FreeSpeakingTopicListRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)
        topicsRecyclerView = findViewById(R.id.topicsRecyclerView)
        // With no item animator, list changes appear without the default change animations.
        topicsRecyclerView.itemAnimator = null
        topicsRecyclerView.layoutManager = LinearLayoutManager(this)
        freeSpeakingTopicListItemAdapter = FreeSpeakingTopicListItemAdapter {
            topicsRecyclerView.performHapticFeedback()
            interactor.requestTopic(it)
        }
        topicsListHeaderAdapter = FreeSpeakingTopicListHeaderAdapter { interactor.close() }
        // ConcatAdapter stacks the header adapter's rows above the topic rows in a single
        // scrolling list.
        val concatAdapter =
            ConcatAdapter(topicsListHeaderAdapter, freeSpeakingTopicListItemAdapter)
        topicsRecyclerView.adapter = concatAdapter
    }

    override fun onResume() {
        super.onResume()
        interactor.onResume()
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displayTopic(topicId: Int, difficulty: String) {
        router.openTopic(topicId, difficulty)
    }

    override fun displayFeedbackModal(topicId: Int) {
        // The feedback modal opens only while the screen is resumed. A request that arrives while
        // it is paused or stopped is dropped, not queued.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            router.openFeedbackModal(topicId)
        }
    }

    override fun displayPaywall() {
        router.openPaywall()
    }

    override fun displayWinbackOffer() {
        router.openWinbackOffer()
    }

    /**
     * Each call replaces both the header's image and name and the whole topic list.
     */
    override fun displayCategoryList(
        categoryImage: String,
        categoryName: String,
        items: List<FreeSpeakingTopicListItem>
    ) {
        topicsListHeaderAdapter.setData(categoryImage, categoryName)
        freeSpeakingTopicListItemAdapter.submitList(items)
    }
}
