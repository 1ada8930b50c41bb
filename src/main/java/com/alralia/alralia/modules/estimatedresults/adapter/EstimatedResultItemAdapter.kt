/*
 * Shows a list of estimated results, one row per EstimatedResultItem, through a ListAdapter that
 * diffs each submitted list in the background and rebinds only the rows that changed. Rows are
 * matched by their position field and redrawn when equals reports a difference. Each holder fills
 * its views in bind, showing either a number with a plural description or, when the value is zero,
 * a single closing text. It also keeps the bound item so that playAnimation can later fade in the
 * texts and pop them in the item's color. The animation runs at most once per holder instance.
 */
package com.alralia.alralia.modules.estimatedresults.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.modules.estimatedresults.model.EstimatedResultItem

private class ItemDiffCallBack : DiffUtil.ItemCallback<EstimatedResultItem>() {
    override fun areItemsTheSame(oldItem: EstimatedResultItem, newItem: EstimatedResultItem): Boolean {
        // Identity is the item's position field, so two items with the same position count as one
        // row whose contents may change.
        return oldItem.position == newItem.position
    }

    override fun areContentsTheSame(oldItem: EstimatedResultItem, newItem: EstimatedResultItem): Boolean {
        // Any inequality by equals makes the row rebind with the new item.
        return oldItem == newItem
    }
}

class EstimatedResultItemAdapter : ListAdapter<EstimatedResultItem, RecyclerView.ViewHolder>(ItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.estimated_result_item,
            parent,
            false
        )
        return EstimatedResultItemViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates EstimatedResultItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as EstimatedResultItemViewHolder).bind(item)
    }

    inner class EstimatedResultItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private var item: EstimatedResultItem? = null
        private val periodText: TextView = itemView.findViewById(R.id.periodText)
        private val resultValueText: TextView = itemView.findViewById(R.id.resultValueText)
        private val resultDescriptionText: TextView = itemView.findViewById(R.id.resultDescriptionText)
        private val resultDescriptionLastText: TextView = itemView.findViewById(R.id.resultDescriptionLastText)
        private val coverImage: ImageView = itemView.findViewById(R.id.coverImage)
        private val learnToText: TextView = itemView.findViewById(R.id.learnToText)
        /**
         * Set on the first playAnimation call and never cleared in this class, so later calls on
         * the same holder do nothing, even after it is rebound.
         */
        private var animationPlayed = false

        fun bind(item: EstimatedResultItem) {
            // Kept so the animation end actions can read the item's resultColor after bind has
            // returned.
            this.item = item
            val context = itemView.context ?: return
            // periodRes is a format string resource filled in with periodValue.
            periodText.text = context.getString(item.periodRes, item.periodValue)
            // A nonzero value shows the number and its plural description and hides the closing
            // text, while zero shows only the closing text. For resultValue 3, the value text
            // reads 3 and getQuantityString picks the plural form for 3 from resultDescription.
            if (item.resultValue != 0) {
                resultDescriptionLastText.visibility = View.GONE
                resultValueText.visibility = View.VISIBLE
                resultDescriptionText.visibility = View.VISIBLE
                resultValueText.text = item.resultValue.toString()
                resultDescriptionText.text =
                    context.resources.getQuantityString(item.resultDescription, item.resultValue)
            } else {
                resultDescriptionLastText.visibility = View.VISIBLE
                resultValueText.visibility = View.GONE
                resultDescriptionText.visibility = View.GONE
            }
            coverImage.setImageResource(item.coverImage)
            learnToText.setText(item.learnToText)
        }

        fun playAnimation() {
            if (!animationPlayed) {
                animationPlayed = true
                // All three views are animated regardless of which branch bind chose, so the views
                // bind set to GONE still animate but stay unseen.
                resultDescriptionText.animate()
                    .alpha(1.0f)
                    .setDuration(200)
                    .withLayer()
                    .start()

                // Scales the number up over 100 ms, then the end action recolors it and scales it
                // back over another 100 ms, 200 ms in total.
                resultValueText.animate()
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setDuration(100)
                    .withLayer()
                    .withEndAction {
                        this.item?.run {
                            // Color.parseColor throws IllegalArgumentException if resultColor is
                            // not a color string it accepts.
                            resultValueText.setTextColor(Color.parseColor(resultColor))
                            resultValueText.animate()
                                .scaleX(1.0f).scaleY(1.0f)
                                .setDuration(100)
                                .withLayer()
                                .start()
                        }
                    }.start()

                // The closing text fades in over 200 ms, then pops to 1.2 and back, recoloring at
                // the peak, about 400 ms in all.
                resultDescriptionLastText.animate().alpha(1.0f)
                    .setDuration(200)
                    .withLayer()
                    .withEndAction {
                        resultDescriptionLastText.animate()
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .setDuration(100)
                            .withLayer()
                            .withEndAction {
                                this.item?.run {
                                    resultDescriptionLastText.setTextColor(Color.parseColor(resultColor))
                                    resultDescriptionLastText.animate()
                                        .scaleX(1.0f).scaleY(1.0f)
                                        .setDuration(100)
                                        .withLayer()
                                        .start()
                                }
                            }
                            .start()
                    }
                    .start()
            }
        }

    }
}
