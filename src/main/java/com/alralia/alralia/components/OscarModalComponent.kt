/*
 * Shows progress toward an Oscar mode as two pairs of containers: a compact widget and an expanded
 * view for progress, and the same pair for the unlocked state. configure is the entry point. It
 * hides every container, derives a 0 to 100 percentage and pushes it to both
 * OscarProgressComponent instances. It then fills all texts and makes at most one container
 * visible. Taps and close buttons switch within a pair, and configure rewires the progress
 * handlers on each call.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.isRtl
import kotlin.math.min

class OscarModalComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The fields form a progress pair and an unlocked pair, each with a compact widget and an
     * expanded view. All are bound once in init from the inflated layout.
     */
    private lateinit var oscarContainerProgressWidget: RelativeLayout
    private lateinit var oscarContainerProgressWidgetDescription: TextView
    private lateinit var oscarContainerProgressWidgetTitle: TextView
    private lateinit var oscarContainerProgressView: LinearLayout
    private lateinit var closeOscarContainerProgressView: ImageButton
    private lateinit var oscarContainerProgressViewDescription: TextView
    private lateinit var oscarContainerProgressViewTitle: TextView
    private lateinit var oscarContainerView: LinearLayout
    private lateinit var closeOscarContainerView: ImageButton
    private lateinit var oscarContainerViewDescription: TextView
    private lateinit var oscarContainerWidget: LinearLayout
    private lateinit var oscarContainerWidgetDescription: TextView
    private lateinit var oscarProgress: OscarProgressComponent
    private lateinit var oscarProgressWidget: OscarProgressComponent

    /**
     * The listener is read when a tap fires rather than captured, so setting it before or after
     * configure both take effect.
     */
    private var onEarnedLoscarClicked: (() -> Unit)? = null

    init {
        inflate(context, R.layout.oscar_modal_component, this)

        oscarContainerProgressWidget = findViewById(R.id.oscarContainerProgressWidget)
        oscarContainerProgressWidgetDescription = findViewById(R.id.oscarContainerProgressWidgetDescription)
        oscarContainerProgressWidgetTitle = findViewById(R.id.oscarContainerProgressWidgetTitle)
        oscarContainerProgressView = findViewById(R.id.oscarContainerProgressView)
        closeOscarContainerProgressView = findViewById(R.id.closeOscarContainerProgressView)
        oscarContainerProgressViewDescription = findViewById(R.id.oscarContainerProgressViewDescription)
        oscarContainerProgressViewTitle = findViewById(R.id.oscarContainerProgressViewTitle)
        oscarContainerView = findViewById(R.id.oscarContainerView)
        closeOscarContainerView = findViewById(R.id.closeOscarContainerView)
        oscarContainerViewDescription = findViewById(R.id.oscarContainerViewDescription)
        oscarContainerWidget = findViewById(R.id.oscarContainerWidget)
        oscarContainerWidgetDescription = findViewById(R.id.oscarContainerWidgetDescription)
        oscarProgress = findViewById(R.id.oscarProgress)
        oscarProgressWidget = findViewById(R.id.oscarProgressWidget)

        // Passing false shows the expanded view and true shows the compact widget. So a tap on a
        // compact container expands it and a close button collapses it, and each toggle leaves
        // exactly one member of the pair visible.
        oscarContainerProgressWidget.setOnClickListener { showProgressView(false) }
        oscarContainerWidget.setOnClickListener { showUnlockedView(false) }
        closeOscarContainerProgressView.setOnClickListener { showProgressView(true) }
        closeOscarContainerView.setOnClickListener { showUnlockedView(true) }
    }

    fun setOnEarnedLoscarClickedListener(listener: () -> Unit) {
        onEarnedLoscarClicked = listener
    }

    private fun showProgressView(isWidget: Boolean) {
        if (isWidget) {
            oscarContainerProgressWidget.visibility = View.VISIBLE
            oscarContainerProgressView.visibility = View.GONE
        } else {
            oscarContainerProgressWidget.visibility = View.GONE
            oscarContainerProgressView.visibility = View.VISIBLE
        }
    }

    private fun showUnlockedView(isWidget: Boolean) {
        if (isWidget) {
            oscarContainerWidget.visibility = View.VISIBLE
            oscarContainerView.visibility = View.GONE
        } else {
            oscarContainerWidget.visibility = View.GONE
            oscarContainerView.visibility = View.VISIBLE
        }
    }

    /**
     * Clears every container so that a pair shown by an earlier configure does not linger. If
     * neither branch at the end of configure applies, the component stays empty.
     */
    private fun hideAll() {
        oscarContainerProgressWidget.visibility = View.GONE
        oscarContainerWidget.visibility = View.GONE
        oscarContainerView.visibility = View.GONE
        oscarContainerProgressView.visibility = View.GONE
    }

    /**
     * Returns a whole percentage. hasOscar forces 100; otherwise it is count over total, capped at
     * 100 and truncated, so 3 of 8 gives 37.5 and then 37, and 9 of 8 gives 100. With a total of
     * 0, double division yields infinity for a positive count, which is capped to 100, and NaN for
     * a zero count, which toInt turns into 0.
     */
    private fun progressCalculate(count: Int, total: Int, hasOscar: Boolean): Int {
        if (hasOscar) {
            return 100
        }
        return min(count.toDouble() * 100 / total, 100.0).toInt()
    }

    fun configure(oscarModeUnlocked: Boolean, episodesOscarModeCountTotal: Int, episodesCountTotal: Int, hasOscar: Boolean, isWidget: Boolean) {
        hideAll()

        val progress = progressCalculate(episodesOscarModeCountTotal, episodesCountTotal, hasOscar)
        oscarProgress.setProgress(progress)
        oscarProgressWidget.setProgress(progress)

        // Right-to-left layouts swap the order, so 3 of 8 renders as "8/3" instead of "3/8".
        val progressText = if (resources.isRtl())
            "$episodesCountTotal/$episodesOscarModeCountTotal"
        else
            "$episodesOscarModeCountTotal/$episodesCountTotal";

        val oscarModeLabel = context.getString(R.string.episode_info_oscar_mode_title)
        val oscarMiniWidget = context.getString(R.string.screen_episodes_modal_episode_oscar_progress_miniwidget)
        val oscarModeCompleted = context.getString(R.string.screen_episodes_modal_episode_oscar_progress_description_completed)
        val oscarUnlocked = context.getString(R.string.screen_episodes_modal_episode_oscar_unlocked_miniwidget)
        // At 100 both descriptions use the completed string. Otherwise the count text and the mode
        // label are passed as format arguments.
        val widgetDescription = if (progress == 100) oscarModeCompleted else String.format(oscarMiniWidget, progressText, oscarModeLabel)

        oscarContainerProgressWidgetDescription.text = widgetDescription
        val statusTitle = if (progress == 100)
            context.getString(R.string.screen_episodes_modal_episode_oscar_progress_title_bravo)
        else
            context.getString(R.string.screen_episodes_modal_episode_oscar_progress_title)
        oscarContainerProgressWidgetTitle.text = statusTitle

        val oscarCurrentDescription = context.getString(R.string.screen_episodes_modal_episode_oscar_progress_description)
        val viewDescription = if (progress == 100) oscarModeCompleted else String.format(oscarCurrentDescription, progressText, oscarModeLabel)

        oscarContainerProgressViewDescription.text = viewDescription
        oscarContainerProgressViewTitle.text = statusTitle

        // The unlocked texts depend only on the mode label and are filled on every call, whichever
        // pair ends up shown.
        val oscarUnlockedDescription = context.getString(R.string.screen_episodes_modal_episode_oscar_unlocked_description)
        oscarContainerViewDescription.text = String.format(oscarUnlockedDescription, oscarModeLabel)
        oscarContainerWidgetDescription.text = String.format(oscarUnlocked, oscarModeLabel)

        // The unlocked pair shows only while progress is exactly 0. Any positive progress shows
        // the progress pair instead, even when unlocked. isWidget picks the compact or expanded
        // member, and a mode that is not unlocked with 0 progress leaves everything hidden.
        if (oscarModeUnlocked && progress == 0) {
            showUnlockedView(isWidget)
        } else if (progress > 0) {
            showProgressView(isWidget)
        }

        // These replace the expand-on-tap listener from init, so at 100 a tap on the compact
        // widget calls the earned listener instead of expanding. If no listener was set, the tap
        // does nothing. A later configure below 100 restores the expand listener.
        if (progress == 100) {
            oscarContainerProgressWidget.setOnClickListener { onEarnedLoscarClicked?.invoke() }
            oscarContainerProgressView.setOnClickListener { onEarnedLoscarClicked?.invoke() }
        } else {
            oscarContainerProgressWidget.setOnClickListener { showProgressView(false) }
            // setOnClickListener marks a view clickable even when given null. Clickable is
            // therefore cleared afterwards so the expanded view stops taking taps left over from a
            // configure at 100.
            oscarContainerProgressView.setOnClickListener(null)
            oscarContainerProgressView.isClickable = false
        }
    }
}
