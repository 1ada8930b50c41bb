/*
 * Shows achievement items in a RecyclerView and picks one of three layouts per item: an award row
 * for LOSCAR_AWARDS items, a progress card for other kinds, and a see-more tile for items flagged
 * isSeeMoreItem. getItemViewType reads the type from currentList, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the item at that position to the holder's bind. List
 * changes go through ListAdapter with the diff callback below. Clicks reach the caller through the
 * two constructor lambdas, and centerItems widens the award and progress rows to full width.
 */
package com.alralia.alralia.modules.myprogress.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.modules.myprogress.model.AchievementState
import com.alralia.alralia.networking.DownloadImageTask
import java.util.Locale
import kotlin.math.roundToInt

class AchievementsAdapter(
    private val onSeeMoreClicked: (kind: AchievementKind) -> Unit = {},
    private val onItemClicked: (item: AchievementItem) -> Unit = {},
    private val centerItems: Boolean = false,
) : ListAdapter<AchievementItem, RecyclerView.ViewHolder>(AchievementsDiffCallBack()) {

    // View type codes. getItemViewType returns them and onCreateViewHolder inflates a layout from
    // them, so these values must match in both places.
    companion object {
        private const val TYPE_ITEM_LOSCAR_AWARD = 0
        private const val TYPE_ITEM_ACHIEVEMENT = 1
        private const val TYPE_ITEM_SEE_MORE = 2
    }

    private class AchievementsDiffCallBack : DiffUtil.ItemCallback<AchievementItem>() {
        override fun areItemsTheSame(
            oldItem: AchievementItem,
            newItem: AchievementItem
        ): Boolean {
            // Items are the same when both the course and the level match
            return oldItem.courseId == newItem.courseId && oldItem.level == newItem.level
        }

        /**
         * Uses the item's equals, so a matching item whose amounts or state changed is rebound in
         * place rather than replaced.
         */
        override fun areContentsTheSame(
            oldItem: AchievementItem,
            newItem: AchievementItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    private inner class SeeMoreItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val borderView: ImageView = itemView.findViewById(R.id.borderView)
        private val seeMoreText: TextView = itemView.findViewById(R.id.seeMoreText)

        fun bind(
            item: AchievementItem
        ) {
            // The border and the text both report the item's kind, so a tap on either opens the
            // full list for that category.
            borderView.setOnClickListener {
                onSeeMoreClicked(item.kind)
            }
            seeMoreText.setOnClickListener {
                onSeeMoreClicked(item.kind)
            }
            // Award tiles get a 52dp top margin and other kinds get 14dp. The dp value is
            // converted to pixels for the current screen density.
            val topMarginDip = if (item.kind == AchievementKind.LOSCAR_AWARDS) 52f else 14f

            (borderView.layoutParams as ConstraintLayout.LayoutParams).let {
                it.topMargin = UIHelper.dip2px(itemView.context, topMarginDip)
                borderView.layoutParams = it
            }
            // Award tiles sit flush at the start with 0dp, while other kinds get a 16dp left
            // margin.
            val startMarginDip = if (item.kind == AchievementKind.LOSCAR_AWARDS) 0f else 16f
            (borderView.layoutParams as ConstraintLayout.LayoutParams).let {
                it.leftMargin = UIHelper.dip2px(itemView.context, startMarginDip)
                borderView.layoutParams = it
            }
        }
    }

    private inner class AchievementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val achievementLogo: ImageView = itemView.findViewById(R.id.achievementLogo)
        private val achievementUnit: TextView = itemView.findViewById(R.id.achievementUnit)
        private val achievementProgress: GradientProgress =
            itemView.findViewById(R.id.achievementProgress)
        private val achievementCurrent: TextView = itemView.findViewById(R.id.achievementCurrent)
        private val achievementTotal: TextView = itemView.findViewById(R.id.achievementTotal)
        private val slash: TextView = itemView.findViewById(R.id.slash)

        fun bind(
            item: AchievementItem
        ) {

            // The listener is set again on each bind. A recycled holder therefore reports the item
            // it shows now, and only completed items give haptic feedback.
            itemView.setOnClickListener {
                if (item.state == AchievementState.COMPLETED) {
                    itemView.performHapticFeedback()
                }
                onItemClicked(item)
            }
            // Starts loading the item's image URL or path into the logo view.
            DownloadImageTask(achievementLogo).execute(item.image)

            // UNSPEAKABLE items show the lowercased "learned" string instead of a plural unit.
            if (item.kind == AchievementKind.UNSPEAKABLE) {
                achievementUnit.text = itemView.resources.getString(R.string.screen_words_progress_amount_learned).lowercase(
                    Locale.ROOT)
            } else {
                // 0 marks kinds with no plural unit. For those kinds the unit text is not set in
                // this branch.
                val unitStringRes = when (item.kind) {
                    AchievementKind.SPEAKING_MASTER -> R.plurals.common_plural_words
                    AchievementKind.LORD_OF_TIME -> R.plurals.common_plural_minutes
                    AchievementKind.STREAKS_POWER -> R.plurals.common_plural_days
                    AchievementKind.PRONUNCIATION_GURU -> R.plurals.common_plural_phrases
                    else -> 0
                }

                if (unitStringRes != 0) {
                    // Started items use the plural form for many, otherwise the total decides it
                    val quantity =
                        if (item.currentAmount == 0 || item.state == AchievementState.COMPLETED) {
                            item.totalAmount
                        } else {
                            100
                        }
                    achievementUnit.text = itemView.resources.getQuantityString(
                        unitStringRes, quantity, ""
                    ).trim()
                }
            }

            // Completed and locked items are pinned to the ends of the scale. A started item
            // scales getProgress() by 100, so 0.25 becomes 25.
            achievementProgress.setProgress(
                when (item.state) {
                    AchievementState.COMPLETED -> 100f
                    AchievementState.LOCKED -> 0f
                    AchievementState.STARTED -> item.getProgress() * 100
                }
            )

            // Locked items show only the target, such as "50". Started items with some progress
            // show "3 / 50", and with none only "50". Completed items show the total in the
            // current-amount field with no slash.
            when (item.state) {
                AchievementState.LOCKED -> {
                    slash.visibility = View.GONE
                    achievementCurrent.visibility = View.GONE
                    achievementTotal.visibility = View.VISIBLE
                    achievementTotal.text = item.totalAmount.toString()
                }

                AchievementState.STARTED -> {
                    if (item.currentAmount > 0) {
                        slash.visibility = View.VISIBLE
                        achievementCurrent.visibility = View.VISIBLE
                        achievementCurrent.text = item.currentAmount.toString()
                        achievementTotal.visibility = View.VISIBLE
                        achievementTotal.text = item.totalAmount.toString()
                    } else {
                        slash.visibility = View.GONE
                        achievementCurrent.visibility = View.GONE
                        achievementTotal.visibility = View.VISIBLE
                        achievementTotal.text = item.totalAmount.toString()
                    }

                }

                AchievementState.COMPLETED -> {
                    slash.visibility = View.GONE
                    achievementTotal.visibility = View.GONE
                    achievementCurrent.visibility = View.VISIBLE
                    achievementCurrent.text = item.totalAmount.toString()
                }
            }
        }
    }

    private inner class LoscarAwardsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val loscarProgress: ImageView = itemView.findViewById(R.id.loscarProgress)
        private val courseLogo: ImageView = itemView.findViewById(R.id.courseLogo)

        fun bind(
            item: AchievementItem
        ) {
            // Award rows always give haptic feedback on tap, whatever their state.
            itemView.setOnClickListener {
                itemView.performHapticFeedback()
                onItemClicked(item)
            }
            // Image level range is 0..10000
            loscarProgress.setImageLevel((item.getProgress() * 10000).roundToInt())
            DownloadImageTask(courseLogo).execute(item.image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM_LOSCAR_AWARD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.my_progress_loscar_awards_item, parent, false)
                // With centerItems the inflated row fills the parent's width. The see-more tile
                // below keeps its layout width.
                if (centerItems) {
                    view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                LoscarAwardsViewHolder(view)
            }

            TYPE_ITEM_ACHIEVEMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.my_progress_achievements_item, parent, false)
                if (centerItems) {
                    view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                AchievementViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.my_progress_see_more_item, parent, false)
                SeeMoreItemViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder's class. Each branch reads the same position, because the view
        // type already decided which holder was created.
        if (holder is LoscarAwardsViewHolder) {
            val loscarItem = getItem(position)
            holder.bind(loscarItem)
        } else if (holder is AchievementViewHolder) {
            val achievementItem = getItem(position)
            holder.bind(achievementItem)
        } else if (holder is SeeMoreItemViewHolder) {
            val seeMoreItem = getItem(position)
            holder.bind(seeMoreItem)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The see-more flag is checked first, so a see-more item of kind LOSCAR_AWARDS still gets
        // the see-more tile.
        return if (currentList[position].isSeeMoreItem) {
            TYPE_ITEM_SEE_MORE
        } else if (currentList[position].kind == AchievementKind.LOSCAR_AWARDS) {
            TYPE_ITEM_LOSCAR_AWARD
        } else {
            TYPE_ITEM_ACHIEVEMENT
        }
    }

    // Position of the item just before the first unfinished one, or 0
    fun getInProgressItemPosition(): Int {
        // If the progresses are [1, 1, 0.5], indexOfFirst returns 2 and the method returns 1. When
        // every item is complete, indexOfFirst gives -1, which equals NO_POSITION, so the result
        // is 0.
        return currentList.indexOfFirst { it.getProgress() < 1f }.let {
            if (it == RecyclerView.NO_POSITION || it == 0) 0 else it - 1
        }
    }
}
