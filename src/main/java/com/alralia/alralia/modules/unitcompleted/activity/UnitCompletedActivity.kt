/*
 * Shows the result of a finished unit as a swipeable series of pages, with one non-clickable tab
 * per page as a position indicator. Configuration order matters: onCreate sets the layout, lets
 * the configurator inject the interactor and router, binds views, and only then starts the
 * interactor. That interactor later calls back into displayViewPager, close or shareAchievement.
 * User actions such as continue, close and share go to the interactor, and navigation requests
 * coming back are passed to the router. Page positions are mirrored in right-to-left layouts so
 * that tab selection and button labels follow reading order.
 */
package com.alralia.alralia.modules.unitcompleted.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.RtlViewPager
import com.alralia.alralia.components.ViewPagerAdapter
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.achievementaward.components.AchievementAwardComponent
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.unitcompleted.UnitCompletedConfigurator
import com.alralia.alralia.modules.unitcompleted.components.AwardProgressComponent
import com.alralia.alralia.modules.unitcompleted.components.SectionCompletedComponent
import com.alralia.alralia.modules.unitcompleted.components.UnitCompletedComponent
import com.alralia.alralia.modules.unitcompleted.interactor.UnitCompletedInteractorInput
import com.alralia.alralia.modules.unitcompleted.model.SectionData
import com.alralia.alralia.modules.unitcompleted.router.UnitCompletedRouterInput

/**
 * The lateinit fields are assigned in configure and configureView, and reading any of them earlier
 * throws.
 */
class UnitCompletedActivity : LocalizedActivity(), UnitCompletedActivityInput {

    private lateinit var interactor: UnitCompletedInteractorInput
    private lateinit var router: UnitCompletedRouterInput
    private lateinit var viewPager: RtlViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var continueButton: Button
    private lateinit var loader: ViewGroup

    companion object {
        const val UNIT_NUMBER_EXTRA = "UNIT_NUMBER_EXTRA"
        const val SHOW_SECTION_COMPLETED_EXTRA = "SHOW_SECTION_COMPLETED_EXTRA"
        const val SECTION_NUMBER_EXTRA = "SECTION_NUMBER_EXTRA"
        const val SECTION_NAME_EXTRA = "SECTION_NAME_EXTRA"
        const val SECTION_IMAGE_EXTRA = "SECTION_IMAGE_EXTRA"
        const val SECTION_LESSONS_EXTRA = "SECTION_LESSONS_EXTRA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_unit_completed)

        UnitCompletedConfigurator.configure(activity = this)

        configureView()

        // This comes last because the interactor may call displayViewPager, which needs the views
        // bound above.
        interactor.initialize()
    }

    /**
     * Called by the configurator during onCreate and not meant to be called again.
     */
    fun configure(interactor: UnitCompletedInteractorInput, router: UnitCompletedRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        viewPager = findViewById(R.id.viewPager)
        // The listener only fires after a page change, so tabLayout and continueButton are
        // assigned by then, even though they are bound below.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val itemCount = viewPager.adapter?.count ?: 0
                // In RTL the pager position is mirrored. For example, with 4 pages, position 0
                // maps to page 3, the last one, so tab 3 is selected and the button reads close.
                val pagePosition = if (resources.isRtl()) itemCount - 1 - position else position
                tabLayout.getTabAt(pagePosition)?.select()

                continueButton.text = getText(
                    if (pagePosition < itemCount - 1) {
                        R.string.screen_practice_guide_control_next
                    } else {
                        R.string.screen_practice_modal_exit_button_close
                    }
                )

                // The interactor receives the raw pager position, not the mirrored one.
                interactor.onPageSelected(position, itemCount)
            }
        })

        tabLayout = findViewById(R.id.tabLayout)

        continueButton = findViewById(R.id.continueButton)
        continueButton.setOnClickListener {
            val itemCount = viewPager.adapter?.count ?: 0
            // The same mirroring decides whether the current page is the last one in reading
            // order. For example, in LTR with 3 pages and currentItem 2, the index is 2, so the
            // button closes the screen.
            val index = if (resources.isRtl()) (itemCount - 1) - viewPager.currentItem else viewPager.currentItem

            if (index < itemCount - 1) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                interactor.close()
            }
        }

        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.close()
        }

        loader = findViewById(R.id.loader)
    }

    override fun close() {
        router.close()
    }

    override fun shareAchievement(shareImageUrl: String) {
        router.openShareAchievement(shareImageUrl)
    }

    /**
     * The page order is fixed: the unit page, then the section page if sectionData is present,
     * then one page per earned award, then one progress page if any awards are still in progress.
     */
    override fun displayViewPager(
        unitNumber: Int,
        unitCompletedShareImageUrl: String,
        sectionData: SectionData?,
        earnedAwards: List<AchievementItem>,
        awardsInProgress: List<AchievementItem>,
    ) {
        val pages = mutableListOf<View>()

        val unitCompletedComponent = UnitCompletedComponent(this)
        unitCompletedComponent.setCountText(unitNumber)
        // Sharing uses the image URL passed in, and the interactor decides what to do with it.
        unitCompletedComponent.setOnShareClickListener {
            interactor.shareUnitCompleted(unitCompletedShareImageUrl)
        }
        pages.add(unitCompletedComponent)

        if (sectionData != null) {
            val sectionCompletedComponent = SectionCompletedComponent(this)
            sectionCompletedComponent.setData(sectionData)
            pages.add(sectionCompletedComponent)
        }

        for (item in earnedAwards) {
            val achievementAwardComponent = AchievementAwardComponent(this)
            achievementAwardComponent.showShareButton(true)
            achievementAwardComponent.setOnShareClickListener {
                interactor.shareAchievement(item)
            }
            achievementAwardComponent.showTitle(false)
            achievementAwardComponent.setLogo(item.bigImage)
            achievementAwardComponent.setKind(item.kind)
            achievementAwardComponent.setLevel(item.level)
            achievementAwardComponent.setResult(item.kind, item.totalAmount)
            pages.add(achievementAwardComponent)
        }

        // The progress page is created only when there is something to show, so an empty list adds
        // no page.
        val awardProgressComponent = if (awardsInProgress.isNotEmpty()) {
            AwardProgressComponent(this)
        } else {
            null
        }

        awardProgressComponent?.setData(awardsInProgress)
        awardProgressComponent?.let {
            pages.add(it)
        }

        // One tab per page keeps tab indices aligned with the page positions used in
        // onPageSelected.
        repeat(times = pages.size) {
            tabLayout.addTab(tabLayout.newTab())
        }

        // Tabs only indicate the page; navigation goes through the pager and buttons
        tabLayout.touchables.forEach {
            it.isClickable = false
        }

        // Keeping pages.size - 1 off-screen pages keeps every page alive. With a single page this
        // is 0, which ViewPager raises to its minimum of 1.
        viewPager.offscreenPageLimit = pages.size - 1
        viewPager.adapter = ViewPagerAdapter(pages, resources.isRtl())

        // Posting waits until the pager has been laid out with the new adapter, then jumps to item
        // 0 without animation before the loader is hidden.
        viewPager.post {
            viewPager.setCurrentItem(0, false)
            loader.visibility = View.GONE
        }
    }
}
