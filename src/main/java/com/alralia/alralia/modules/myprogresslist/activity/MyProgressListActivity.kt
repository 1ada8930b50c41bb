/*
 * Shows one category of achievements as a three-column grid under a full-width title header, and
 * forwards taps and closing to the interactor and navigation to the router. onCreate attaches a
 * swipe-back gesture for left-to-right layouts and lets MyProgressListConfigurator inject the
 * interactor and the router. It then builds the grid and starts the interactor.
 * displayAchievements chooses the header title and padding from the kind of the first item.
 */
package com.alralia.alralia.modules.myprogresslist.activity

import android.os.Bundle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GenericListHeaderAdapter
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.myprogress.adapters.AchievementsAdapter
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.modules.myprogresslist.MyProgressListConfigurator
import com.alralia.alralia.modules.myprogresslist.interactor.MyProgressListInteractorInput
import com.alralia.alralia.modules.myprogresslist.router.MyProgressListRouterInput
import com.r0adkll.slidr.Slidr

class MyProgressListActivity : LocalizedActivity(), MyProgressListActivityInput {

    // Interactor
    private lateinit var interactor: MyProgressListInteractorInput

    // Router
    private lateinit var router: MyProgressListRouterInput

    companion object {
        const val ACHIEVEMENTS_LIST_EXTRA = "ACHIEVEMENTS_LIST_EXTRA"
    }

    // Adapters
    private lateinit var achievementsHeaderAdapter: GenericListHeaderAdapter

    // RecyclerView
    private lateinit var achievementsRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_progress_list)

        if (!resources.isRtl()) {
            // Swipe-back through Slidr is attached only when the layout is not right-to-left.
            Slidr.attach(this)
        }

        // Configure Activity
        MyProgressListConfigurator.configure(activity = this)

        // Configure View Class
        configureView()

        // Initialize Interactor
        interactor.initialize()
    }

    /**
     * Called by MyProgressListConfigurator; both lateinit fields stay unset until then, so reading
     * them earlier throws UninitializedPropertyAccessException.
     */
    fun configure(interactor: MyProgressListInteractorInput, router: MyProgressListRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        achievementsRecyclerView = findViewById(R.id.awardsRecyclerView)
        val gridLayoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        // The header spans the full row, achievements take one column each
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions count across the ConcatAdapter, so position 0 is always the header and
                // achievement n sits at position n + 1; with 3 columns, positions 1 to 3 form the
                // first achievements row.
                return if (position == 0) {
                    3
                } else {
                    1
                }
            }
        }
        achievementsRecyclerView.layoutManager = gridLayoutManager
        // The lambda reads interactor only when the header's callback runs, not when the adapter
        // is built.
        achievementsHeaderAdapter = GenericListHeaderAdapter { interactor.close() }
    }

    /**
     * MyProgressListActivityInput
     * --------------------------------
     *
     * */

    override fun close() {
        router.close()
    }

    override fun displayAchievements(items: List<AchievementItem>) {
        // An empty list falls back to LOSCAR_AWARDS, which gives the Loscar title and no extra
        // bottom padding.
        val kind = items.firstOrNull()?.kind ?: AchievementKind.LOSCAR_AWARDS
        if (kind != AchievementKind.LOSCAR_AWARDS) {
            // Only non-Loscar categories get 40dp of bottom padding, converted to pixels by
            // UIHelper.dip2px.
            achievementsRecyclerView.setPadding(0, 0, 0, UIHelper.dip2px(this, 40f))
        }
        val spacing = UIHelper.dip2px(this, 40f)
        achievementsRecyclerView.addItemDecoration(RecyclerViewSpacerItemDecoration(spacing, includeEdge = true))
        // Used as an expression, so this when must cover every AchievementKind, and a new kind
        // will not compile until it gets a title here.
        val title = when (kind) {
            AchievementKind.LOSCAR_AWARDS -> resources.getString(R.string.screen_profile_progress_hall_of_fame_loscar_awards)
            AchievementKind.STREAKS_POWER -> resources.getString(R.string.achievements_streak_power_title)
            AchievementKind.LORD_OF_TIME -> resources.getString(R.string.achievements_lord_of_time_title)
            AchievementKind.SPEAKING_MASTER -> resources.getString(R.string.achievements_speaking_master_title)
            AchievementKind.PRONUNCIATION_GURU -> resources.getString(R.string.achievements_pronunciation_guru_title)
            AchievementKind.UNSPEAKABLE -> resources.getString(R.string.achievements_word_wizard_title)
        }

        achievementsHeaderAdapter.setTitleText(title)

        val achievementsAdapter = AchievementsAdapter(onItemClicked = { interactor.openAchievement(it) }, centerItems = true)
        // The header adapter goes first so that it takes position 0, which the span lookup in
        // configureView relies on.
        achievementsRecyclerView.adapter = ConcatAdapter(achievementsHeaderAdapter, achievementsAdapter)
        achievementsAdapter.submitList(items)
    }

    override fun displayCourse(courseId: Int) {
        // Navigation is handed to the router; the activity holds no launch logic of its own.
        router.openCourse(courseId)
    }

    override fun displayAchievement(item: AchievementItem) {
        router.openAchievement(item = item)
    }
}
