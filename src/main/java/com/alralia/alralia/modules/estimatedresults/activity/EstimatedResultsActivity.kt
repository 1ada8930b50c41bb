/*
 * Shows the estimated results as horizontally paged cards and sends user actions to the
 * interactor, which calls back through EstimatedResultsActivityInput. onCreate inflates the
 * layout, has the configurator inject the interactor and router, wires the views and only then
 * calls initialize, so the lateinit fields are set before any use. Paging drives two Lottie views:
 * a wave scrubbed by scroll position and a looping pulse that plays only while a page is settled.
 * Requests for the paywall or to close go interactor, then this activity, then router.
 */
package com.alralia.alralia.modules.estimatedresults.activity

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.estimatedresults.EstimatedResultsConfigurator
import com.alralia.alralia.modules.estimatedresults.adapter.EstimatedResultItemAdapter
import com.alralia.alralia.modules.estimatedresults.interactor.EstimatedResultsInteractorInput
import com.alralia.alralia.modules.estimatedresults.model.EstimatedResultItem
import com.alralia.alralia.modules.estimatedresults.router.EstimatedResultsRouterInput

class EstimatedResultsActivity : LocalizedActivity(), EstimatedResultsActivityInput {
    private val viewAdapter = EstimatedResultItemAdapter()
    private lateinit var interactor: EstimatedResultsInteractorInput
    private lateinit var router: EstimatedResultsRouterInput

    private lateinit var resultsPager: ViewPager2
    private lateinit var prevButton: ImageButton
    private lateinit var tabLayout: TabLayout
    private lateinit var pulseAnimation: LottieAnimationView
    private lateinit var waveAnimation: LottieAnimationView

    /**
     * Indexed by page position, so page 0 uses the first file, page 1 the second, and so on.
     */
    private val pulseAnimationSources = listOf(
        "PulseBlue.json",
        "PulseGreen.json",
        "PulsePink.json",
        "PulseYellow.json"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_estimated_results)

        EstimatedResultsConfigurator.configure(this)

        configureView()
        interactor.initialize()
    }

    fun configure(interactor: EstimatedResultsInteractorInput, router: EstimatedResultsRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Back is handled like the previous button, so the interactor decides whether to page back or
     * leave.
     */
    override fun onBackPressed() = interactor.requestPrevious()

    private fun configureView() {
        findViewById<Button>(R.id.continueButton).setOnClickListener { interactor.requestNext() }
        prevButton = findViewById<ImageButton>(R.id.prevButton).apply { setOnClickListener { interactor.requestPrevious() } }

        resultsPager = findViewById(R.id.resultsPager)
        tabLayout = findViewById(R.id.tabLayout)

        (resultsPager.getChildAt(0) as RecyclerView).apply {
            overScrollMode = View.OVER_SCROLL_NEVER
        }

        // Converts 12dp with the system density, e.g. density 2.0 gives 24 px between pages.
        val pageMarginPx = (12 * Resources.getSystem().displayMetrics.density).toInt()
        val pageTransformer = MarginPageTransformer(pageMarginPx)

        resultsPager.apply {
            setPageTransformer(pageTransformer)

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Maps the scroll position to the wave's 0..1 progress; halfway from page 1 to
                    // page 2 gives (1 + 0.5) / 3 = 0.5, and page 3 at rest gives 1.0.
                    waveAnimation.progress = (position + positionOffset) / 3
                    // A zero offset means the pager has come to rest on a page, so that page's
                    // pulse is loaded and restarted; any movement stops, rewinds and hides it.
                    if (positionOffset == 0f) {
                        pulseAnimation.apply {
                            setAnimation(pulseAnimationSources[position])
                            playAnimation()
                            visibility = View.VISIBLE
                        }
                        // Null when the holder is not laid out, in which case the card animation
                        // is skipped.
                        getViewHolder(position)?.playAnimation()
                    } else {
                        pulseAnimation.pauseAnimation()
                        pulseAnimation.progress = 0f
                        pulseAnimation.visibility = View.GONE
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    resultsPager.performHapticFeedback()
                    // Hides the back arrow on the first page only.
                    prevButton.visibility = if (position == 0) View.GONE else View.VISIBLE
                    interactor.onPageSelected(position)
                }
            })

            adapter = viewAdapter
        }

        // An empty tab configurator gives one untitled tab per page, kept in step with the pager.
        TabLayoutMediator(tabLayout, resultsPager) { _, _ -> }.attach()

        // Loops without end until a scroll pauses it.
        pulseAnimation = findViewById<LottieAnimationView>(R.id.pulseAnimation).apply {
            setAnimation(pulseAnimationSources[0])
            repeatMode = LottieDrawable.RESTART
            repeatCount = LottieDrawable.INFINITE
        }

        waveAnimation = findViewById<LottieAnimationView>(R.id.waveAnimation).apply {
            setAnimation("FirstLaunchWave.json")
        }
    }

    private fun getViewHolder(position: Int): EstimatedResultItemAdapter.EstimatedResultItemViewHolder? {
        // Child 0 of a ViewPager2 is its internal RecyclerView, which owns the page view holders.
        val recyclerView = resultsPager[0] as RecyclerView
        return recyclerView.findViewHolderForAdapterPosition(position) as? EstimatedResultItemAdapter.EstimatedResultItemViewHolder
    }

    override fun displayPaywall() {
        resultsPager.performHapticFeedback()
        router.openPaywall()
    }

    override fun closeActivity() {
        resultsPager.performHapticFeedback()
        router.closeActivity()
    }

    override fun displayEstimatedResults(items: List<EstimatedResultItem>) {
        // Keeps every other page bound, e.g. 4 items give a limit of 3, so view holders exist for
        // getViewHolder.
        resultsPager.offscreenPageLimit = items.size - 1
        viewAdapter.submitList(items)
    }

    override fun displayNext() {
        // Setting currentItem scrolls the pager, which then fires the page callbacks above.
        resultsPager.currentItem++
    }

    override fun displayPrevious() {
        resultsPager.currentItem--
    }

    companion object {
        const val PRACTICE_GOAL_EXTRA = "PRACTICE_GOAL_EXTRA"
        const val ENGAGEMENT_RATE_EXTRA = "ENGAGEMENT_RATE_EXTRA"
        const val AGE_EXTRA = "AGE_EXTRA"
        const val HOW_EXTRA = "HOW_EXTRA"
        const val USER_LEVEL_EXTRA = "USER_LEVEL_EXTRA"
    }
}
