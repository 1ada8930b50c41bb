/*
 * Draws an episode row's background as a border view and an inner background view from an inflated
 * layout, and switches them among three looks. showDisabled uses flat colors, while showEnabled
 * and showActive set drawables; each call replaces whatever the previous one set.
 */
package com.alralia.alralia.modules.episodes.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.alralia.alralia.R

class EpisodeRowBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in init, which runs on every constructor overload generated by JvmOverloads.
     */
    private var borderView: View
    private var backgroundView: View

    init {
        inflate(context, R.layout.episode_row_background_view, this)
        borderView = findViewById(R.id.episodeRowBackgroundViewBorder)
        backgroundView = findViewById(R.id.episodeRowBackgroundViewBackground)
    }

    fun showDisabled() {
        // Setting a color replaces any background drawable left by showEnabled or showActive.
        borderView.setBackgroundColor(context.getColor(R.color.interface_int04))
        backgroundView.setBackgroundColor(context.getColor(R.color.bg_ui02))
    }

    fun showEnabled() {
        borderView.setBackgroundResource(R.drawable.ic_border_gradient)
        backgroundView.setBackgroundResource(R.drawable.ic_episode_background_gradient)
    }

    /**
     * Differs from showEnabled only in the border drawable; the inner background is the same.
     */
    fun showActive() {
        borderView.setBackgroundResource(R.drawable.gradient_border_yellow_blue_pink)
        backgroundView.setBackgroundResource(R.drawable.ic_episode_background_gradient)
    }
}
