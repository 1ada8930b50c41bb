/*
 * Shows one speak practice section as a FrameLayout: an icon and title picked from a
 * SpeakPracticeType, an "all" button and a horizontal list of items. The init block inflates the
 * layout, reads the type from XML attributes, then finds and wires each view. Callers then pass
 * items through setItems and register the two click callbacks. The click handlers read the stored
 * listener only at click time, so listeners may be set before or after items. Each click plays
 * haptic feedback first and skips the callback when no listener is set.
 */
package com.alralia.alralia.modules.speak.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.speak.adapters.SpeakListItemAdapter
import com.alralia.alralia.modules.speak.model.SpeakListItem
import com.alralia.alralia.modules.speak.model.SpeakPracticeType

class SpeakSectionComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kept when attrs is null or the attribute is absent or negative.
     */
    private var speakPracticeType: SpeakPracticeType = SpeakPracticeType.FREE_SPEAKING
    private var speakListItems: List<SpeakListItem> = listOf()

    private val iconImage: ImageView
    private val titleLabel: TextView
    private val allButton: TextView
    private val itemsRecyclerView: RecyclerView
    private val speakListItemAdapter: SpeakListItemAdapter

    private var onAllClickListener: (() -> Unit)? = null
    private var onItemClickListener: ((SpeakListItem) -> Unit)? = null

    init {
        inflate(context, R.layout.speak_section_component, this)

        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, R.styleable.SpeakSectionComponent, defStyleAttr, 0)

            // The int is an index into SpeakPracticeType.values(): the default -1 falls back to
            // FREE_SPEAKING, while 1 selects the second constant.
            speakPracticeType = typedArray.getInt(R.styleable.SpeakSectionComponent_speakPracticeType, -1)
                .takeIf { it >= 0 }?.let { index -> SpeakPracticeType.values()[index] }
                ?: SpeakPracticeType.FREE_SPEAKING

            // Recycled only after the type is read, since the typed array must not be used
            // afterwards.
            typedArray.recycle()
        }

        iconImage = findViewById(R.id.iconImage)
        iconImage.setImageResource(speakPracticeType.iconRes)

        titleLabel = findViewById(R.id.titleLabel)
        titleLabel.setText(speakPracticeType.titleRes)

        allButton = findViewById(R.id.allButton)
        allButton.setOnClickListener {
            allButton.performHapticFeedback()
            onAllClickListener?.invoke()
        }

        itemsRecyclerView = findViewById(R.id.itemsRecyclerView)
        // With no animator, list changes appear without item animations.
        itemsRecyclerView.itemAnimator = null
        itemsRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The 16dp gap between items is converted to pixels for this screen's density.
        itemsRecyclerView.addItemDecoration(RecyclerViewSpacerItemDecoration(horizontalSpacing = UIHelper.dip2px(context, 16f)))

        speakListItemAdapter = SpeakListItemAdapter { item ->
            itemsRecyclerView.performHapticFeedback()
            onItemClickListener?.invoke(item)
        }

        itemsRecyclerView.adapter = speakListItemAdapter
    }

    fun setItems(items: List<SpeakListItem>) {
        // Kotlin's != compares list contents, so an equal list skips resubmission and the scroll
        // back.
        if (speakListItems != items) {
            speakListItems = items
            speakListItemAdapter.submitList(speakListItems) {
                // The callback runs once the diff is committed, and posting defers the scroll
                // until after layout.
                itemsRecyclerView.post {
                    itemsRecyclerView.smoothScrollToPosition(0) // Scroll back to the first item
                }
            }
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    fun setOnAllClickListener(listener: () -> Unit) {
        onAllClickListener = listener
    }

    fun setOnItemClickListener(listener: (SpeakListItem) -> Unit) {
        onItemClickListener = listener
    }
}
