/*
 * Shows a vertical list of achievements, where each row has a logo, a level, a progress bar, a
 * kind title and a stats line. setData hands the items to a ListAdapter, and its view holders do
 * all the formatting in bind, picking string resources by AchievementKind. The stats line puts the
 * current and total amounts into a localized sentence and flips their order for right-to-left
 * resources. It then finds that amount inside the finished text to color it white.
 */
package com.alralia.alralia.modules.unitcompleted.components

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.networking.DownloadImageTask

class AwardProgressComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val awardProgressText: TextView
    private val awardProgressRecyclerView: RecyclerView

    init {
        // The inflated layout is attached to this view itself, so the findViewById calls below can
        // only succeed after this line.
        LayoutInflater.from(context).inflate(R.layout.award_progress_component, this)

        this.setBackgroundResource(R.drawable.bg_award_progress_gradient)

        awardProgressText = findViewById(R.id.awardProgressText)
        awardProgressRecyclerView = findViewById(R.id.awardProgressRecyclerView)

        // The layout manager and the 24 dp spacer are set once here; adding the decoration in
        // setData would stack one more spacer on every call.
        awardProgressRecyclerView.layoutManager = LinearLayoutManager(context)
        awardProgressRecyclerView.addItemDecoration(
            RecyclerViewSpacerItemDecoration(
                spacing = UIHelper.dip2px(context, 24f)
            )
        )
    }

    /**
     * Each call installs a new adapter, so DiffUtil never compares against an earlier list and the
     * items are shown exactly as given; an empty list shows no rows.
     */
    fun setData(items: List<AchievementItem>) {
        awardProgressRecyclerView.adapter = AwardProgressAdapter().also { it.submitList(items) }
    }

    /**
     * Rows are read through getItem, so the list passed to submitList is the adapter's only data.
     */
    private class AwardProgressAdapter(
    ) : ListAdapter<AchievementItem, AwardProgressAdapter.AwardProgressViewHolder>(AchievementsDiffCallBack()) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AwardProgressViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.award_progress_item, parent, false)
            return AwardProgressViewHolder(view)
        }

        override fun onBindViewHolder(holder: AwardProgressViewHolder, position: Int) {
            holder.bind(getItem(position))
        }

        private class AchievementsDiffCallBack : DiffUtil.ItemCallback<AchievementItem>() {
            /**
             * Row identity is the courseId alone; whether the content changed is decided by equals
             * below.
             */
            override fun areItemsTheSame(oldItem: AchievementItem, newItem: AchievementItem): Boolean {
                return oldItem.courseId == newItem.courseId
            }

            override fun areContentsTheSame(oldItem: AchievementItem, newItem: AchievementItem): Boolean {
                return oldItem == newItem
            }
        }

        private inner class AwardProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Child views are looked up once per holder and reused on every bind.
             */
            private val awardLogo: ImageView = itemView.findViewById(R.id.awardLogo)
            private val awardLevel: TextView = itemView.findViewById(R.id.awardLevel)
            private val awardProgress: GradientProgress = itemView.findViewById(R.id.awardProgress)
            private val awardKind: TextView = itemView.findViewById(R.id.awardKind)
            private val awardStats: TextView = itemView.findViewById(R.id.awardStats)

            fun bind(item: AchievementItem) {
                // The logo is fetched from the item's image through DownloadImageTask into this
                // row's ImageView.
                DownloadImageTask(awardLogo).execute(item.image)
                awardLevel.text =
                    itemView.resources.getString(R.string.achievements_level, item.level)
                awardProgress.setProgress(item.getProgress() * 100)
                // A title of 0 marks a kind with no title string, and in that case awardKind is
                // not written at all.
                val title = when (item.kind) {
                    AchievementKind.LOSCAR_AWARDS -> 0
                    AchievementKind.UNSPEAKABLE -> R.string.achievements_word_wizard_title
                    AchievementKind.SPEAKING_MASTER -> R.string.achievements_speaking_master_title
                    AchievementKind.LORD_OF_TIME -> R.string.achievements_lord_of_time_title
                    AchievementKind.PRONUNCIATION_GURU -> R.string.achievements_pronunciation_guru_title
                    AchievementKind.STREAKS_POWER -> R.string.achievements_streak_power_title
                }
                if (title != 0) {
                    awardKind.text = itemView.resources.getString(title)
                }

                // For currentAmount 3 and totalAmount 10 this gives "3/10", or "10/3" when the
                // resources are right-to-left.
                val convertedCurrentAmount = if (itemView.resources.isRtl()) {
                    "${item.totalAmount}/${item.currentAmount}"
                } else {
                    "${item.currentAmount}/${item.totalAmount}"
                }
                // Each kind wraps the amount string in its own sentence, while LOSCAR_AWARDS gets
                // empty text.
                val text = when (item.kind) {
                    AchievementKind.LOSCAR_AWARDS -> ""
                    AchievementKind.UNSPEAKABLE -> "$convertedCurrentAmount ${
                        itemView.resources.getString(
                            R.string.screen_words_progress_amount_learned
                        ).lowercase()
                    }"
                    // The plural form is picked by totalAmount and the amount string is only the
                    // format argument, so a total of 1 selects the quantity-one form even when the
                    // text reads "0/1".
                    AchievementKind.SPEAKING_MASTER -> itemView.resources.getString(
                        R.string.achievements_speaking_master_result, itemView.resources.getQuantityString(
                            R.plurals.common_plural_unique_words,
                            item.totalAmount,
                            convertedCurrentAmount
                        )
                    )
                    AchievementKind.LORD_OF_TIME -> itemView.resources.getString(
                        R.string.achievements_lord_of_time_result, itemView.resources.getQuantityString(
                            R.plurals.common_plural_minutes,
                            item.totalAmount,
                            convertedCurrentAmount
                        )
                    )
                    AchievementKind.PRONUNCIATION_GURU -> itemView.resources.getString(
                        R.string.achievements_pronunciation_guru_result, itemView.resources.getQuantityString(
                            R.plurals.common_plural_phrases,
                            item.totalAmount,
                            convertedCurrentAmount
                        )
                    )
                    AchievementKind.STREAKS_POWER -> itemView.resources.getString(
                        R.string.achievements_streak_power_result,
                        itemView.resources.getQuantityString(
                            R.plurals.common_plural_days,
                            item.totalAmount,
                            convertedCurrentAmount
                        )
                    )
                }
                // The amount is searched for in the finished text because the localized sentence
                // decides where it lands; for LOSCAR_AWARDS the empty text gives -1 and no span.
                val spannableString = SpannableString(text)
                val index = spannableString.indexOf(convertedCurrentAmount)
                // Highlight the amount only when it occurs in the text
                if (index >= 0) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the
                    // white color.
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.WHITE), index, index + convertedCurrentAmount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // BufferType.SPANNABLE keeps the color span when the TextView stores the text.
                awardStats.setText(spannableString, TextView.BufferType.SPANNABLE)
            }
        }
    }
}
