/*
 * Shows the phrase packs in a grid below a filter header and passes user actions on to the
 * interactor. Results come back through the display methods, which either update the adapters or
 * hand navigation to the router. onCreate attaches swipe-to-close for left-to-right layouts, lets
 * the configurator inject the interactor and router, and then builds the views. Both injected
 * fields are lateinit, so any callback that fires before configuration would throw. The chosen
 * content filter comes back through a result launcher that is registered when the activity is
 * constructed, and it is then passed to the interactor.
 */
package com.alralia.alralia.modules.phrasepacklist.activity

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.SpeakListHeaderAdapter
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.contentfilter.activity.ContentFilterResultContract
import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.phrasepacklist.PhrasePackListConfigurator
import com.alralia.alralia.modules.phrasepacklist.adapters.PhrasePackListItemAdapter
import com.alralia.alralia.modules.phrasepacklist.interactor.PhrasePackListInteractorInput
import com.alralia.alralia.modules.phrasepacklist.model.PhrasePackListItem
import com.alralia.alralia.modules.phrasepacklist.router.PhrasePackListRouterInput
import com.alralia.alralia.modules.speak.model.SpeakPracticeType
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.r0adkll.slidr.Slidr

class PhrasePackListActivity : LocalizedActivity(), PhrasePackListActivityInput
{
    private lateinit var interactor : PhrasePackListInteractorInput
    private lateinit var router : PhrasePackListRouterInput
    private lateinit var loader: View
    private lateinit var phrasePackListRecyclerView: RecyclerView
    private lateinit var phrasePackListItemAdapter: PhrasePackListItemAdapter
    private lateinit var phrasePackListHeaderAdapter: SpeakListHeaderAdapter

    // The activity result API requires registration before the activity starts, and a property
    // initializer runs early enough for that. A null result is ignored, so the current filter is
    // left as it was.
    private val contentFilterPickerLauncher: ActivityResultLauncher<ContentFilterRequest> = registerForActivityResult(ContentFilterResultContract()) { result ->
        result?.let {
            interactor.updateContentFilter(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrase_pack_list)
        if (!resources.isRtl()) {
            Slidr.attach(this);
        }
        // Configuration has to come before configureView, because the header and item callbacks
        // read the interactor.
        PhrasePackListConfigurator.configure(this)
        configureView()
    }

    fun configure(
        interactor: PhrasePackListInteractorInput,
        router : PhrasePackListRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)
        val layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false).apply {
            // Position 0 is the start of the concatenated list and spans both columns. Every later
            // item takes one column, so the packs sit two to a row.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (position) {
                        0 -> 2
                        else -> 1
                    }
                }
            }
        }
        phrasePackListRecyclerView = findViewById(R.id.phrasePackListRecyclerView)
        phrasePackListRecyclerView.layoutManager = layoutManager
        // With no item animator, list and header updates redraw at once and show no change
        // animations.
        phrasePackListRecyclerView.itemAnimator = null

        phrasePackListHeaderAdapter = SpeakListHeaderAdapter(
            onCloseClicked = { interactor.close() },
            onRemoveFiltersClicked = { interactor.removeContentFilters() },
            onFilterClicked = { interactor.requestContentFilterPicker(it) }
        ).apply {
            setData(SpeakPracticeType.PRONUNCIATION, true)
        }

        phrasePackListItemAdapter = PhrasePackListItemAdapter(
            onItemClicked = {
                phrasePackListRecyclerView.performHapticFeedback()
                interactor.requestPhrasePack(it)
            }
        )

        // The header adapter comes first so its rows appear before the packs; the span lookup
        // above assumes the header is at position 0.
        phrasePackListRecyclerView.adapter = ConcatAdapter(phrasePackListHeaderAdapter, phrasePackListItemAdapter)
    }

    override fun onResume() {
        super.onResume()
        // The interactor is told about every resume, including the first one that follows
        // onCreate.
        interactor.onResume()
    }

    override fun close() {
        router.close()
    }

    override fun displayPhrasePack(packId: Int) {
        router.openPhrasePack(packId)
    }

    override fun displayPhrasePacks(packs: List<PhrasePackListItem>) {
        phrasePackListItemAdapter.submitList(packs)
        // The loader is hidden only when a pack list arrives, so it stays visible until the first
        // result.
        loader.visibility = View.GONE
    }

    override fun displayAchievement(achievement: AchievementItem) {
        router.openAchievement(achievement)
    }

    override fun displayStreakDayCompleted(streakProgress: StreakProgress) {
        router.openStreakDayCompleted(streakProgress)
    }

    override fun displayPaywall() {
        router.openPaywall()
    }

    override fun displayContentFilterPicker(contentFilterRequest: ContentFilterRequest) {
        // The router receives this activity's launcher, so the picker's result comes back to the
        // callback registered above.
        router.openContentFilterPicker(contentFilterPickerLauncher, contentFilterRequest)
    }

    override fun displayContentFilter(contentFilter: ContentFilter) {
        phrasePackListHeaderAdapter.setFilter(contentFilter)
    }
}
