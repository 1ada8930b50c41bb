/*
 * Shows a list of EnglishLevelDetailsItem rows, each with a text resource and a Lottie animation,
 * and reveals them one at a time. ListAdapter diffs each submitted list with ItemDiffCallBack.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder passes the item at that
 * position to ViewHolder.bind. bind sets the content, then schedules a staggered fade-in followed
 * by playing the animation.
 */
package com.alralia.alralia.modules.englishlevel.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alralia.alralia.R
import com.alralia.alralia.modules.englishlevel.model.EnglishLevelDetailsItem

class EnglishLevelDetailsItemAdapter :
    ListAdapter<EnglishLevelDetailsItem, EnglishLevelDetailsItemAdapter.ViewHolder>(ItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.english_level_details_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bind(currentItem)
    }

    /**
     * Rows are matched by textResId, so two items with the same text resource count as the same
     * row. areContentsTheSame then uses data equality to decide whether that row must be rebound.
     */
    private class ItemDiffCallBack : DiffUtil.ItemCallback<EnglishLevelDetailsItem>() {
        override fun areItemsTheSame(oldItem: EnglishLevelDetailsItem, newItem: EnglishLevelDetailsItem): Boolean {
            return oldItem.textResId == newItem.textResId
        }

        override fun areContentsTheSame(oldItem: EnglishLevelDetailsItem, newItem: EnglishLevelDetailsItem): Boolean {
            return oldItem == newItem
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemAnimation: LottieAnimationView = itemView.findViewById(R.id.itemAnimation)
        private val itemTextView: TextView = itemView.findViewById(R.id.itemTextView)

        fun bind(item: EnglishLevelDetailsItem) {
            itemTextView.setText(item.textResId)
            itemAnimation.setAnimation(item.animation.source)

            // Each item fades in one after another, staggered by its position
            val delay: Long = (200L + bindingAdapterPosition * 1500L)
            // Example: position 0 starts at 200 ms and position 2 at 200 + 2 × 1500 = 3200 ms. The
            // delay counts from bind time, so rows bound later start later still.
            itemView.postDelayed({
                // Both animate() calls return the view's single ViewPropertyAnimator, so the 500
                // ms duration set here applies to the start below. withLayer draws the view
                // through a hardware layer while alpha changes.
                itemView.animate().alpha(1F).duration = 500L
                itemView.animate().withLayer().start()

                // The Lottie animation starts 300 ms after the fade begins, which is 500 ms after
                // bind for position 0.
                itemAnimation.postDelayed(
                    {
                        itemAnimation.playAnimation()
                    },
                    300,
                )
            }, delay)
        }
    }
}
