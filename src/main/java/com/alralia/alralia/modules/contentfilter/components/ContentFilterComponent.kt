/*
 * Builds a filter bar with a level button, a category button and a remove-filters button, all
 * inflated from one layout into this FrameLayout. The host registers callbacks through the two
 * setter methods. A filter button tap passes its ContentFilterKind, and a remove tap fires after
 * the bar has reset itself. setFilter marks one kind as active and leaves the other kind's button
 * untouched, so both can be active together. Only the remove action restores both buttons to their
 * default state.
 */
package com.alralia.alralia.modules.contentfilter.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterKind
import com.alralia.alralia.networking.DownloadImageTask

class ContentFilterComponent : FrameLayout {

  private lateinit var removeFiltersButton: ImageButton

  private lateinit var levelButton: LinearLayout
  private lateinit var levelImage: ImageView
  private lateinit var levelText: TextView
  private lateinit var levelChevron: ImageView

  private lateinit var categoryButton: LinearLayout
  private lateinit var categoryImage: ImageView
  private lateinit var categoryText: TextView
  private lateinit var categoryChevron: ImageView

  /**
   * Both callbacks stay null until a setter runs, so until then taps only give haptic feedback.
   */
  private var onRemoveButtonClicked: (() -> Unit)? = null
  private var onFilterButtonClicked: ((ContentFilterKind) -> Unit)? = null

  /**
   * JvmOverloads creates the one-argument and two-argument constructors that code and XML
   * inflation need; the views are looked up right after inflation.
   */
  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
    val speakFilterComponentView =
        LayoutInflater.from(context).inflate(R.layout.speak_filter_component, this)
    removeFiltersButton = speakFilterComponentView.findViewById(R.id.removeFiltersButton)
    removeFiltersButton.setOnClickListener {
      removeFiltersButton.performHapticFeedback()
      // The reset runs before the callback, so the listener already sees the cleared bar.
      resetFilters()
      onRemoveButtonClicked?.invoke()
    }
    levelButton = speakFilterComponentView.findViewById(R.id.levelButton)
    levelButton.setOnClickListener {
      levelButton.performHapticFeedback()
      onFilterButtonClicked?.invoke(ContentFilterKind.LEVEL)
    }
    levelImage = speakFilterComponentView.findViewById(R.id.levelImage)
    levelText = speakFilterComponentView.findViewById(R.id.levelText)
    levelChevron = speakFilterComponentView.findViewById(R.id.levelChevron)
    categoryButton = speakFilterComponentView.findViewById(R.id.categoryButton)
    categoryButton.setOnClickListener {
      categoryButton.performHapticFeedback()
      onFilterButtonClicked?.invoke(ContentFilterKind.CATEGORY)
    }
    categoryImage = speakFilterComponentView.findViewById(R.id.categoryImage)
    categoryText = speakFilterComponentView.findViewById(R.id.categoryText)
    categoryChevron = speakFilterComponentView.findViewById(R.id.categoryChevron)
  }

  /**
   * This returns both buttons to the unselected look: chevron shown, image hidden and blanked,
   * normal background, and the all-levels or all-categories label. It also hides the remove
   * button.
   */
  private fun resetFilters() {
    removeFiltersButton.visibility = GONE

    levelChevron.visibility = VISIBLE
    levelImage.visibility = GONE
    // Setting a transparent color drops the previous level image, so a hidden view does not keep
    // the old drawable.
    levelImage.setImageResource(R.color.transparent)
    levelButton.setBackgroundResource(R.drawable.filter_component_normal_background)
    levelText.setText(R.string.screen_speak_filter_all_levels)

    categoryChevron.visibility = VISIBLE
    categoryImage.visibility = GONE
    categoryImage.setImageResource(R.color.transparent)
    categoryButton.setBackgroundResource(R.drawable.filter_component_normal_background)
    categoryText.setText(R.string.screen_speak_filter_all_categories)
  }

  /**
   * Only the branch for contentFilter.kind is changed. For example, after a LEVEL filter, setting
   * a CATEGORY filter keeps the level button active.
   */
  fun setFilter(contentFilter: ContentFilter) {
    // The remove button appears as soon as any filter is applied.
    removeFiltersButton.visibility = VISIBLE

    when (contentFilter.kind) {
      ContentFilterKind.LEVEL -> {
        // The chevron and the image swap places, so an active button shows the chosen image
        // instead of the dropdown arrow.
        levelChevron.visibility = GONE
        levelImage.visibility = VISIBLE
        levelImage.setImageResource(contentFilter.imageResId)
        levelButton.setBackgroundResource(R.drawable.filter_component_active_background)
        levelText.setText(contentFilter.titleResId)
      }
      ContentFilterKind.CATEGORY -> {
        categoryChevron.visibility = GONE
        categoryImage.visibility = VISIBLE
        // The category image comes from the filter's URL through DownloadImageTask, while a level
        // image comes from a local resource.
        DownloadImageTask(categoryImage).execute(contentFilter.imageUrl)
        categoryButton.setBackgroundResource(R.drawable.filter_component_active_background)
        categoryText.text = contentFilter.titleText
      }
    }
  }

  fun setOnRemoveButtonClickListener(listener: () -> Unit) {
    onRemoveButtonClicked = listener
  }

  fun setOnFilterButtonClickListener(listener: (ContentFilterKind) -> Unit) {
    onFilterButtonClicked = listener
  }

  override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
    // This asks every ancestor to stop intercepting the gesture on each event that reaches this
    // view, so a scrolling parent cannot take over touches that start on the bar.
    parent.requestDisallowInterceptTouchEvent(true)
    return super.onInterceptTouchEvent(e)
  }
}
