/*
 * Binds one episode-info row from an EpisodeInfoItem. configure first resets the progress texts,
 * then sets the icon, title, percentage or tips counter, a randomly chosen description, the
 * connector line colors and the background, and finally calls changeExpandState so that active
 * rows open. The item, expandable and expanded fields are shared state: configure writes item and
 * expandable before the container tap handler and changeExpandState read them, so configure must
 * run before any expansion. changeExpandState only switches which of the preview text,
 * description, background image and progress block are visible. setOnClickListener sends taps on
 * the expanded area to a callback, separate from the container tap that toggles expansion.
 */
package com.alralia.alralia.modules.episodeinfo.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.helpers.StringRandomizer
import com.alralia.alralia.modules.episodeinfo.model.EpisodeInfoItem

/**
 * Holders are recycled, so configure clears both percentage texts and the progress bar first;
 * otherwise a row without a percent would keep the previous row's values.
 */
class EpisodeInfoButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val TAG = "EpisodeInfoButtonViewHolder"
    }

    private val icon: ImageView = itemView.findViewById(R.id.icon)
    private val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
    private val progressPercentPreview: TextView = itemView.findViewById(R.id.progressPercentPreview)
    private val chevron: ImageView = itemView.findViewById(R.id.chevron)
    private val progressContainer: ViewGroup = itemView.findViewById(R.id.progressContainer)
    private val progress: ProgressBar = itemView.findViewById(R.id.progress)
    private val progressPercent: TextView = itemView.findViewById(R.id.progressPercent)
    private val descriptionActive: TextView = itemView.findViewById(R.id.descriptionActive)
    private val descriptionCompleted: TextView = itemView.findViewById(R.id.descriptionCompleted)
    private val arrowIcon: ImageView = itemView.findViewById(R.id.arrowIcon)
    private val status: ImageView = itemView.findViewById(R.id.status)
    private val topLine: View = itemView.findViewById(R.id.topLine)
    private val bottomLine: View = itemView.findViewById(R.id.bottomLine)
    private val container: View = itemView.findViewById(R.id.container)
    private val backgroundImage: ImageView = itemView.findViewById(R.id.backgroundImage)
    private val expandedInfo: LinearLayout = itemView.findViewById(R.id.expandedInfo)

    /**
     * Set by configure. changeExpandState does nothing while this is null.
     */
    private var item: EpisodeInfoItem? = null
    /**
     * False only for disabled items. It blocks expanding, but collapsing is still allowed.
     */
    private var expandable = false
    /**
     * Current expansion. Container taps flip it, and configure resets it to whether the item is
     * active.
     */
    private var expanded = false


    fun configure(item: EpisodeInfoItem) {
        this.item = item
        progressPercentPreview.text = ""
        progressPercent.text = ""
        progress.progress = 0

        expandable = item.state != EpisodeInfoItem.ButtonState.disabled

        icon.setImageResource(item.type.icon)
        icon.setColorFilter(ContextCompat.getColor(itemView.context, item.state.titleColor))

        titleLabel.text = itemView.resources.getString(item.type.title)
        titleLabel.setTextColor(ContextCompat.getColor(itemView.context, item.state.titleColor))

        chevron.visibility = if (expandable) View.VISIBLE else View.GONE

        // The listener is replaced on every bind and reads the fields when tapped, so it always
        // acts on the item bound last.
        container.setOnClickListener {
            if (expandable) {
                changeExpandState(!expanded)
            }
        }

        if (item.percent != null) {
            val percent = item.percent!!
            // With RTL resources the percent sign is placed before the number instead of after it.
            val percentageString = if (itemView.resources.isRtl()) {
                "%$percent"
            } else {
                "$percent%"
            }
            progressPercentPreview.text = percentageString
            progressPercent.text = percentageString
            // toInt drops any fractional part of the percent.
            progress.progress = percent.toInt()
        }

        // Enabled tips rows with at least one tip show a done/total counter instead, which
        // overwrites any percentage text set above. A null tipsCount counts as 0, and in RTL the
        // two numbers swap order.
        if (item.type == EpisodeInfoItem.ButtonType.tips && item.state != EpisodeInfoItem.ButtonState.disabled && (item.tipsCount
                ?: 0) > 0
        ) {
            progressPercentPreview.text = if (itemView.resources.isRtl()) {
                "${item.tipsCount}/${item.tipsWithProgress}"
            } else {
                "${item.tipsWithProgress}/${item.tipsCount}"
            }
        }

        // Only action rows below 80 turn red, and a null percent counts as 0. For example, percent
        // 79 on an action row gives warnings_red, while 79 on a training row gives text_label07.
        progressPercentPreview.setTextColor(
            (if ((item.percent
                    ?: 0) < 80 && item.type == EpisodeInfoItem.ButtonType.action
            ) R.color.warnings_red else R.color.text_label07).let {
                itemView.context.getColor(it)
            }
        )
        // Uses the same threshold as the preview, but the normal color is text_label01.
        progressPercent.setTextColor(
            (if ((item.percent
                    ?: 0) < 80 && item.type == EpisodeInfoItem.ButtonType.action
            ) R.color.warnings_red else R.color.text_label01).let {
                itemView.context.getColor(it)
            }
        )

        // Without a percent the row shows the type's default description. With a percent it shows
        // a random feedback message picked by score band.
        if (item.percent == null) {
            descriptionActive.text = itemView.resources.getString(item.type.defaultDescription)
            descriptionCompleted.text = ""
        } else {
            descriptionActive.text = ""
            // Pronunciation uses three bands: below 30 is level 1, 30 up to 70 is level 2, and 70
            // or more is level 3. For example, 65 picks a level 2 text.
            descriptionCompleted.text = if (item.type == EpisodeInfoItem.ButtonType.pronunciation) {
                when {
                    item.percent!! < 30 -> StringRandomizer.getRandom(itemView.resources.getStringArray(
                        R.array.screen_pronunciation_score_text_level_1
                    ))
                    item.percent!! < 70 -> StringRandomizer.getRandom(itemView.resources.getStringArray(
                        R.array.screen_pronunciation_score_text_level_2
                    ))
                    else -> StringRandomizer.getRandom(itemView.resources.getStringArray(
                        R.array.screen_pronunciation_score_text_level_3))
                }
            } else {
                // Other types share an 80 threshold. Training uses the practice texts and every
                // other type uses the oscar texts.
                if (item.percent!! < 80) {
                    if (item.type == EpisodeInfoItem.ButtonType.training) {
                        StringRandomizer.getRandom(itemView.resources.getStringArray(R.array.episode_info_practice_failure))
                    } else {
                        StringRandomizer.getRandom(itemView.resources.getStringArray(R.array.episode_info_oscar_failure))
                    }
                } else {
                    if (item.type == EpisodeInfoItem.ButtonType.training) {
                        StringRandomizer.getRandom(itemView.resources.getStringArray(R.array.episode_info_practice_success))
                    } else {
                        StringRandomizer.getRandom(itemView.resources.getStringArray(R.array.episode_info_oscar_success))
                    }
                }
            }
        }

        status.setImageResource(item.state.icon)
        // Training rows hide the top connector and action rows hide the bottom one.
        topLine.visibility = if (item.type == EpisodeInfoItem.ButtonType.training) {
            View.GONE
        } else {
            View.VISIBLE
        }
        bottomLine.visibility = if (item.type == EpisodeInfoItem.ButtonType.action) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The top line color depends on this row's state and the previous row's state. Completed
        // after completed gives interface_int01. Completed after active or enabled, or
        // active/enabled after any state except disabled, gives dark_blue_border_solid. Everything
        // else gives interface_int04.
        topLine.setBackgroundResource(
            when {
                item.state == EpisodeInfoItem.ButtonState.completed -> {
                    when {
                        item.prevItemState == EpisodeInfoItem.ButtonState.completed -> R.color.interface_int01
                        (item.prevItemState == EpisodeInfoItem.ButtonState.active || item.prevItemState == EpisodeInfoItem.ButtonState.enabled) -> R.color.dark_blue_border_solid
                        else -> R.color.interface_int04
                    }
                }
                item.state == EpisodeInfoItem.ButtonState.active || item.state == EpisodeInfoItem.ButtonState.enabled -> {
                    if (item.prevItemState == EpisodeInfoItem.ButtonState.disabled) {
                        R.color.interface_int04
                    } else {
                        R.color.dark_blue_border_solid
                    }
                }
                else -> R.color.interface_int04
            }
        )
        // Mirrors the top line's rules, but uses nextItemState.
        bottomLine.setBackgroundResource(
            when {
                item.state == EpisodeInfoItem.ButtonState.completed -> {
                    when {
                        item.nextItemState == EpisodeInfoItem.ButtonState.completed -> R.color.interface_int01
                        (item.nextItemState == EpisodeInfoItem.ButtonState.active || item.nextItemState == EpisodeInfoItem.ButtonState.enabled) -> R.color.dark_blue_border_solid
                        else -> R.color.interface_int04
                    }
                }
                item.state == EpisodeInfoItem.ButtonState.active || item.state == EpisodeInfoItem.ButtonState.enabled -> {
                    if (item.nextItemState == EpisodeInfoItem.ButtonState.disabled) {
                        R.color.interface_int04
                    } else {
                        R.color.dark_blue_border_solid
                    }
                }
                else -> R.color.interface_int04
            }
        )

        backgroundImage.setImageResource(item.type.backgroundImage)

        // Must run after item is set, because it reads item.percent and tipsCount to choose
        // visibility. Only active rows start expanded.
        changeExpandState(item.state == EpisodeInfoItem.ButtonState.active)
        container.setBackgroundResource(item.state.backgroundColor)
        arrowIcon.setImageResource(item.state.arrowIcon)

        // Non-tips rows are reset to 0 so that a recycled holder does not keep the tips row's id.
        if (item.type == EpisodeInfoItem.ButtonType.tips) {
            itemView.id = 999
        } else {
            itemView.id = 0
        }

    }

    /**
     * The callback goes on expandedInfo, which is visible only while the row is expanded.
     */
    fun setOnClickListener(listener: (() -> Unit)) {
        itemView.findViewById<LinearLayout>(R.id.expandedInfo).setOnClickListener {
            listener.invoke()
        }
    }

    /**
     * Refuses to expand a non-expandable row but always allows collapsing. It also requires
     * configure to have set item.
     */
    private fun changeExpandState(expand: Boolean) {
        if (!expandable && expand) {
            return
        }
        if (this.item == null) {
            return
        }
        expanded = expand

        expandedInfo.visibility = if (expand) View.VISIBLE else View.GONE
        // An expanded row without a percent shows the background image and default description.
        // With a percent it shows the progress block instead.
        backgroundImage.visibility =
            if (expanded && this.item!!.percent == null) View.VISIBLE else View.GONE
        descriptionActive.visibility =
            if (expanded && this.item!!.percent == null) View.VISIBLE else View.GONE
        // A collapsed row shows the one-line preview when it has a percent or a tips count.
        progressPercentPreview.visibility = if (!expanded && (this.item!!.percent != null || this.item!!.tipsCount != null)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        progressContainer.visibility =
            if (expanded && this.item!!.percent != null) View.VISIBLE else View.GONE
        // The chevron is flipped while the row is expanded.
        chevron.rotation = if (expanded) 180f else 0f
    }
}
