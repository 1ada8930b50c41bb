/*
 * Screen that shows a two-column grid of free-speaking categories and a paged carousel of topics
 * with a start-chat button. User actions go to the interactor: close, page changes, taps on the
 * centred topic, the start button and category taps. The interactor answers through the display*
 * and close methods, which update the adapters, loader and button or pass navigation to the
 * router. The configurator must inject interactor and router before any listener or onResume runs,
 * because both are lateinit and throw if read before assignment.
 */
package com.alralia.alralia.modules.freespeakinglist.activity

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.listeners.TouchClickListener
import com.alralia.alralia.modules.freespeakinglist.FreeSpeakingListConfigurator
import com.alralia.alralia.modules.freespeakinglist.adapters.FreeSpeakingCategoryListItemAdapter
import com.alralia.alralia.modules.freespeakinglist.adapters.FreeSpeakingTopicsAdapter
import com.alralia.alralia.modules.freespeakinglist.interactor.FreeSpeakingListInteractorInput
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingCategoryListItem
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingTopicItem
import com.alralia.alralia.modules.freespeakinglist.router.FreeSpeakingListRouterInput
import com.r0adkll.slidr.Slidr

class FreeSpeakingListActivity : LocalizedActivity(), FreeSpeakingListActivityInput {
    private lateinit var interactor: FreeSpeakingListInteractorInput
    private lateinit var router: FreeSpeakingListRouterInput
    private lateinit var loader: FrameLayout
    private lateinit var freeSpeakingTopicsPager: ViewPager2
    private lateinit var freeSpeakingTopicsAdapter: FreeSpeakingTopicsAdapter
    private lateinit var freeSpeakingTopicPrev: View
    private lateinit var freeSpeakingTopicNext: View
    private lateinit var startChatButton: View
    private lateinit var startChatButtonLockIcon: ImageView
    private lateinit var startChatButtonText: TextView
    private lateinit var categoriesRecyclerView: RecyclerView
    private lateinit var freeSpeakingCategoryListItemAdapter: FreeSpeakingCategoryListItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_free_speaking_list)

        // Swipe-to-dismiss is attached only when the layout direction is left-to-right.
        if (!resources.isRtl()) Slidr.attach(this)

        // Runs before configureView so that interactor and router are assigned before any view
        // callback can reach them.
        FreeSpeakingListConfigurator.configure(this)

        configureView()
    }

    /**
     * Injection point used by the configurator; it is expected once per activity, before the first
     * interactor or router call.
     */
    fun configure(
        interactor: FreeSpeakingListInteractorInput,
        router: FreeSpeakingListRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)

        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.close()
        }

        freeSpeakingTopicsPager = findViewById(R.id.freeSpeakingTopicsPager)
        freeSpeakingTopicsPager.offscreenPageLimit = 1
        (freeSpeakingTopicsPager.getChildAt(0) as RecyclerView).run {
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
        // 16 dp converted to pixels with the system density, for example density 2.75 gives a 44
        // px gap between pages.
        freeSpeakingTopicsPager.setPageTransformer(
            MarginPageTransformer((16 * Resources.getSystem().displayMetrics.density).toInt())
        )
        // The callback reads freeSpeakingTopicPrev and freeSpeakingTopicNext, which are assigned
        // below; this works because no page is selected until the adapter is attached further
        // down.
        freeSpeakingTopicsPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                interactor.setCurrentFreeSpeakingTopic(position)
                freeSpeakingTopicsPager.performHapticFeedback()

                // Arrows hide at the ends: with 3 topics, position 0 hides prev and position 2
                // hides next, and a single topic hides both.
                if (position == 0) {
                    freeSpeakingTopicPrev.visibility = View.INVISIBLE
                } else {
                    freeSpeakingTopicPrev.visibility = View.VISIBLE
                }
                // With no adapter the count falls back to 0, giving -1, so next is never hidden in
                // that case.
                if (position == (((freeSpeakingTopicsPager.adapter?.itemCount ?: 0) - 1))) {
                    freeSpeakingTopicNext.visibility = View.INVISIBLE
                } else {
                    freeSpeakingTopicNext.visibility = View.VISIBLE
                }
            }
        })

        freeSpeakingTopicPrev = findViewById<View>(R.id.freeSpeakingTopicPrev)
        freeSpeakingTopicNext = findViewById<View>(R.id.freeSpeakingTopicNext)

        // The first lambda passes the arrow's motion events on to the pager, so a drag that starts
        // on the arrow can still move it; the second steps one page back.
        freeSpeakingTopicPrev.setOnTouchListener(
            TouchClickListener(
                this,
                { motionEvent ->
                    freeSpeakingTopicsPager.dispatchTouchEvent(motionEvent)
                },
                {
                    freeSpeakingTopicsPager.setCurrentItem(freeSpeakingTopicsPager.currentItem - 1)
                }
            )
        )
        // Same arrangement as the prev arrow, but stepping one page forward.
        freeSpeakingTopicNext.setOnTouchListener(
            TouchClickListener(
                this,
                { motionEvent ->
                    freeSpeakingTopicsPager.dispatchTouchEvent(motionEvent)
                },
                {
                    freeSpeakingTopicsPager.setCurrentItem(freeSpeakingTopicsPager.currentItem + 1)
                }
            )
        )

        // A tap starts the chat only on the centred page; a tap on a partly visible neighbour page
        // is ignored.
        freeSpeakingTopicsAdapter = FreeSpeakingTopicsAdapter(
            { position ->
                if (freeSpeakingTopicsPager.currentItem == position) {
                    freeSpeakingTopicsPager.performHapticFeedback()
                    interactor.startSelectedChat()
                }
            }
        )
        freeSpeakingTopicsPager.adapter = freeSpeakingTopicsAdapter

        startChatButton = findViewById(R.id.startChatButton)
        startChatButton.setOnClickListener {
            startChatButton.performHapticFeedback()
            interactor.startSelectedChat()
        }
        startChatButtonLockIcon = findViewById(R.id.startChatButtonLockIcon)
        startChatButtonText = findViewById(R.id.startChatButtonText)

        categoriesRecyclerView = findViewById(R.id.categoriesRecyclerView)
        // With no item animator, submitList updates swap cells without change animations.
        categoriesRecyclerView.itemAnimator = null
        categoriesRecyclerView.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        freeSpeakingCategoryListItemAdapter = FreeSpeakingCategoryListItemAdapter(
            { categoryListItem ->
                categoriesRecyclerView.performHapticFeedback()
                interactor.requestCategoryTopics(categoryListItem)
            }
        )
        categoriesRecyclerView.adapter = freeSpeakingCategoryListItemAdapter
    }

    override fun onResume() {
        super.onResume()

        // Lets the interactor refresh on every return to this screen, for example after a chat or
        // the paywall closes.
        interactor.onResume()
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden loader takes no layout space.
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displayCategoriesList(items: List<FreeSpeakingCategoryListItem>) {
        freeSpeakingCategoryListItemAdapter.submitList(items)
    }

    override fun displayCategoryTopics(category: FreeSpeakingCategoryListItem) {
        router.openCategoryTopics(category)
    }

    override fun displayFeedbackModal(topicId: Int) {
        // The modal opens only while the activity is resumed; a request that arrives in any other
        // state is dropped, not queued.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            router.openFeedbackModal(topicId)
        }
    }

    /**
     * buttonTextKey is used as a string resource id; the lock icon shows when the chat is not
     * available.
     */
    override fun displayStartChatButton(buttonTextKey: Int, available: Boolean) {
        startChatButtonText.setText(buttonTextKey)
        startChatButtonLockIcon.visibility = if (available) View.GONE else View.VISIBLE
    }

    override fun displayChatPractice(chatId: Int, chatDifficulty: String) {
        router.openChatPractice(chatId, chatDifficulty)
    }

    override fun displayPaywall() {
        router.openPaywall()
    }

    override fun displayTopics(
        topics: List<FreeSpeakingTopicItem>,
        selectedPosition: Int
    ) {
        // The selection is applied in the commit callback and posted to the pager, so it runs only
        // after the new list is in place and the pager has had a chance to lay it out; setting it
        // earlier could target a position the adapter does not yet hold.
        freeSpeakingTopicsAdapter.submitList(topics) {
            freeSpeakingTopicsPager.post {
                freeSpeakingTopicsPager.setCurrentItem(selectedPosition)
            }
        }
    }
}
