/*
 * Shows difficulty levels as swipeable cards in a ViewPager2 and returns the chosen level's id to
 * the caller. onCreate inflates the layout, lets the configurator inject the interactor and
 * router, binds the views, and only then calls initialize. User actions such as swipes, arrow
 * taps, continue and close go to the interactor. The interface's display methods fill the pager,
 * move the semicircle indicator and set the activity result.
 */
package com.alralia.alralia.modules.wordsdifficulty.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.SemicircleProgress
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.listeners.TouchClickListener
import com.alralia.alralia.modules.wordsdifficulty.WordsDifficultyConfigurator
import com.alralia.alralia.modules.wordsdifficulty.adapters.WordsDifficultyAdapter
import com.alralia.alralia.modules.wordsdifficulty.interactor.WordsDifficultyInteractorInput
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.modules.wordsdifficulty.router.WordsDifficultyRouterInput
import kotlin.math.abs
import kotlin.math.min

class WordsDifficultyActivity : LocalizedActivity(), WordsDifficultyActivityInput {
    companion object {
        const val SELECTED_WORDS_DIFFICULTY_ID_EXTRA = "SELECTED_WORDS_DIFFICULTY_ID_EXTRA"
        const val WORDS_DIFFICULTY_ITEMS_EXTRA = "WORDS_DIFFICULTY_ITEMS_EXTRA"
    }

    private lateinit var interactor: WordsDifficultyInteractorInput
    private lateinit var router: WordsDifficultyRouterInput

    private lateinit var prevDifficultyButton: View
    private lateinit var nextDifficultyButton: View
    private lateinit var difficultyIndicator: SemicircleProgress
    private lateinit var difficultyLabel: View
    private lateinit var difficultyPager: ViewPager2
    private lateinit var continueButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_words_difficulty)
        WordsDifficultyConfigurator.configure(this)
        configureView()
        // This call must follow configureView, because the page callback reads the lateinit arrow,
        // indicator and label views that configureView assigns.
        interactor.initialize()
    }

    fun configure(interactor: WordsDifficultyInteractorInput, router: WordsDifficultyRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { interactor.requestToClose() }
        continueButton = findViewById<Button>(R.id.continueButton).apply {
            setOnClickListener {
                continueButton.performHapticFeedback()
                // The result is requested before the close request, so it is already set when the
                // screen goes away.
                interactor.requestSelectedResult()
                interactor.requestToClose()
            }
        }
        difficultyPager = findViewById<ViewPager2>(R.id.difficultyPager).apply {
            (getChildAt(0) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
            // Keeps one neighbouring page on each side laid out, so the transformer can also fade
            // their borders.
            offscreenPageLimit = 1
            // Converts 24 dp to pixels with the system density, e.g. 24 * 2.0 = 48 px on a
            // density-2 screen.
            val pageMarginPx = (24 * Resources.getSystem().displayMetrics.density).toInt()
            val pageTransformer = CompositePageTransformer()
            pageTransformer.addTransformer(MarginPageTransformer(pageMarginPx))
            // Fade the gradient border out as the page moves away from the center
            pageTransformer.addTransformer { page, position ->
                val borderAlpha = 1 - min(1f, abs(position))
                page.findViewById<View>(R.id.gradientBorderView).alpha = borderAlpha
            }
            setPageTransformer(pageTransformer)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Suppresses the haptic tick for the first selection, which comes from the pager
                // being positioned rather than from a swipe.
                private var isFirstTimeSelected = true

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    if (isFirstTimeSelected) {
                        isFirstTimeSelected = false
                    } else {
                        difficultyPager.performHapticFeedback()
                    }

                    // INVISIBLE hides the arrows at the ends but keeps their layout space, so the
                    // arrow row does not shift.
                    if (position == 0)
                        prevDifficultyButton.visibility = View.INVISIBLE
                    else
                        prevDifficultyButton.visibility = View.VISIBLE

                    // With no adapter, itemCount counts as 0, so lastIndex is -1. The last page
                    // carries no selectable level. With 4 items, positions 0–2 show the indicator
                    // and continue button and report their index to the interactor, while position
                    // 3 hides them and reports nothing.
                    val lastIndex = (difficultyPager.adapter?.itemCount ?: 0) - 1
                    if (position == lastIndex) {
                        nextDifficultyButton.visibility = View.INVISIBLE
                        difficultyIndicator.visibility = View.GONE
                        difficultyLabel.visibility = View.GONE
                        continueButton.visibility = View.GONE
                    } else {
                        nextDifficultyButton.visibility = View.VISIBLE
                        difficultyIndicator.visibility = View.VISIBLE
                        difficultyLabel.visibility = View.VISIBLE
                        continueButton.visibility = View.VISIBLE
                        interactor.setCurrentDifficultyIndex(position)
                    }
                }
            })
        }
        prevDifficultyButton = findViewById(R.id.prevDifficultyButton)
        // The onTouch lambda forwards the event to the pager so a drag starting on the arrow still
        // moves the cards, and onClick steps back one page.
        prevDifficultyButton.setOnTouchListener(
            TouchClickListener(
                context = this,
                onTouch = { difficultyPager.dispatchTouchEvent(it) },
                onClick = { difficultyPager.currentItem -= 1 })
        )
        nextDifficultyButton = findViewById(R.id.nextDifficultyButton)
        nextDifficultyButton.setOnTouchListener(
            TouchClickListener(
                context = this,
                onTouch = { difficultyPager.dispatchTouchEvent(it) },
                onClick = { difficultyPager.currentItem += 1 })
        )
        difficultyIndicator = findViewById(R.id.difficultyIndicator)
        difficultyLabel = findViewById(R.id.difficultyLabel)
    }

    override fun close() {
        router.close()
    }

    override fun displayDifficultyItems(
        items: List<WordsDifficultyItem>,
        currentItemPosition: Int,
    ) {
        // Items at 0..n-1 give a max of n-1, and progress is position+1. So with 4 items the max
        // is 3, and position 2 already fills the indicator, matching the last page having no
        // level.
        difficultyIndicator.max = items.size - 1
        difficultyPager.adapter = WordsDifficultyAdapter(items)
        difficultyPager.setCurrentItem(currentItemPosition, false)
    }

    override fun displaySelectedResult(selectedId: Int) {
        val resultIntent = Intent().apply {
            putExtra(SELECTED_WORDS_DIFFICULTY_ID_EXTRA, selectedId)
        }

        // This only stores the result, and the caller receives it once the activity finishes.
        setResult(Activity.RESULT_OK, resultIntent)
    }

    override fun displayDifficultyIndicator(currentItemPosition: Int) {
        difficultyIndicator.progress = (currentItemPosition + 1).toFloat()
    }
}
