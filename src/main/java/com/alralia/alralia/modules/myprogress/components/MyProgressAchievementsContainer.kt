/*
 * A framed card that inflates its own layout of a clickable header with a title, a description and
 * a content frame, then places any later child views inside that frame. Styled attributes supply
 * the background, the title and the description once at creation. Callers can change either text
 * through the two properties and register a single callback for header clicks.
 */
package com.alralia.alralia.modules.myprogress.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alralia.alralia.R

class MyProgressAchievementsContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds at most one callback; setting a new one replaces the old, and a header click does
     * nothing while this is null.
     */
    private var headerClickListener: (() -> Unit)? = null

    private val contentContainer: FrameLayout?
    private val headerTextView: TextView
    private val descriptionTextView: TextView
    private val headerContainer: LinearLayout

    init {

        // Inflation must come before the findViewById calls below, since those views only exist
        // once the layout is attached to this frame.
        LayoutInflater.from(context).inflate(R.layout.my_progress_achievements_container, this, true)

        contentContainer = findViewById(R.id.contentContainer)
        headerTextView = findViewById(R.id.headerTextView)
        descriptionTextView = findViewById(R.id.descriptionTextView)
        headerContainer = findViewById(R.id.headerContainer)

        // The field is read at click time, so a callback set later through
        // setOnHeaderClickListener still takes effect.
        headerContainer.setOnClickListener {
            headerClickListener?.invoke()
        }

        // A view built in code has no attribute set, so it keeps the FrameLayout background and
        // whatever texts the layout gives.
        attrs?.let { attrSet ->
            context.obtainStyledAttributes(
                attrSet, R.styleable.MyProgressAchievementsContainer, defStyleAttr, 0
            ).apply {
                // Falls back to the gradient drawable when the attribute is absent.
                val backgroundResource = getResourceId(
                    R.styleable.MyProgressAchievementsContainer_achievementsBackground,
                    R.drawable.my_progress_unique_words_gradient_bg
                )
                setBackgroundResource(backgroundResource)
                // getString returns null for a missing attribute, which leaves the text empty.
                headerTextView.text = getString(
                    R.styleable.MyProgressAchievementsContainer_headerText
                )
                descriptionTextView.text = getString(
                    R.styleable.MyProgressAchievementsContainer_descriptionText
                )
                // Returns the typed array to the system pool; it must not be read after this.
                recycle()
            }
        }
    }

    /**
     * Reports an empty sequence instead of null when the text view holds no text.
     */
    var headerText: CharSequence
        get() = headerTextView.text ?: ""
        set(value) {
            headerTextView.text = value
        }

    var descriptionText: CharSequence
        get() = descriptionTextView.text ?: ""
        set(value) {
            descriptionTextView.text = value
        }

    fun setOnHeaderClickListener(listener: () -> Unit) {
        headerClickListener = listener
    }

    // Views inflated before contentContainer is assigned go into this frame itself;
    // children added afterwards are placed inside the content container.
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Copying the field to a local lets Kotlin smart-cast it to non-null in the else branch.
        val contentContainer = this.contentContainer
        if (contentContainer == null) {
            super.addView(child, index, params)
        } else {
            contentContainer.addView(child, index, params)
        }
    }
}
