/*
 * Shows journey sections as rows in a RecyclerView and passes the tapped section to the
 * onItemClicked callback. New lists go through ListAdapter, and ItemDiffCallBack matches old and
 * new rows by id, then compares them with equals to decide which rows to rebind. Each view holder
 * looks up its child views once, and bind restyles them for the item's state. Locked rows turn
 * gray, other rows take resources chosen from item.position by JourneySectionResourcesHelper,
 * completed rows show a tinted badge and the current row shows a progress bar.
 */
package com.alralia.alralia.modules.journeysectionslist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.extensions.grayScale
import com.alralia.alralia.modules.journey.model.JourneySectionResourcesHelper
import com.alralia.alralia.modules.journeysectionslist.model.JourneySectionsListItem
import com.alralia.alralia.networking.DownloadImageTask

/**
 * The callback gets the item bound to the row whose data container was tapped.
 */
class JourneySectionsListItemAdapter(
    private val onItemClicked: (JourneySectionsListItem) -> Unit,
) : ListAdapter<JourneySectionsListItem, RecyclerView.ViewHolder>(ItemDiffCallBack()) {

    /**
     * Every row uses one layout, so viewType is not read. Passing false for attachToRoot leaves
     * adding the view to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.journey_sections_list_item, parent, false)
        return JourneySectionsListItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        (holder as JourneySectionsListItemViewHolder).bind(item)
    }

    /**
     * The class is inner so bind can reach the adapter's onItemClicked callback.
     */
    private inner class JourneySectionsListItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val sectionListLineView: ImageView = itemView.findViewById(R.id.sectionListLineView)
        private val sectionDataContainer: View = itemView.findViewById(R.id.sectionDataContainer)
        private val sectionGlowView: ImageView = itemView.findViewById(R.id.sectionGlowView)
        private val sectionCompletedView: View = itemView.findViewById(R.id.sectionCompletedView)
        private val sectionNameView: TextView = itemView.findViewById(R.id.sectionNameView)
        private val sectionImageView: ImageView = itemView.findViewById(R.id.sectionImageView)
        private val lessonsCountView: TextView = itemView.findViewById(R.id.lessonsCountView)
        private val sectionDescriptionView: TextView =
            itemView.findViewById(R.id.sectionDescriptionView)
        private val sectionProgressView: GradientProgress =
            itemView.findViewById(R.id.sectionProgressView)

        fun bind(item: JourneySectionsListItem) {
            // The listener is replaced on every bind, so a recycled row reports the item it now
            // shows, not the one it showed before.
            sectionDataContainer.setOnClickListener {
                onItemClicked(item)
            }

            val context = itemView.context ?: return

            DownloadImageTask(sectionImageView).execute(item.image)

            // The connecting line is hidden above the first section
            sectionListLineView.isVisible = when (bindingAdapterPosition) {
                0 -> false
                else -> true
            }

            sectionNameView.text = item.name
            // The first totalLessons picks the plural form and the second fills the format
            // argument. For example, 1 selects the singular form and 5 selects the plural one.
            lessonsCountView.text = itemView.resources.getQuantityString(
                R.plurals.common_plural_lessons,
                item.totalLessons,
                item.totalLessons,
            )
            sectionDescriptionView.text = item.description

            // Both branches set the line image, background, glow, grayscale and both text colors.
            // Without that, a recycled row could keep the styling of the state it showed before.
            if (item.state == JourneySectionsListItem.State.LOCKED) {
                sectionListLineView.setImageResource(R.drawable.journey_unit_line_locked)
                sectionDataContainer.setBackgroundResource(R.drawable.bg_section_background_locked)
                sectionGlowView.setImageResource(R.color.transparent)
                sectionImageView.grayScale(true)
                sectionNameView.setTextColor(context.getColor(R.color.text_label03))
                lessonsCountView.setTextColor(context.getColor(R.color.text_label03))
            } else {
                // Resources are chosen from item.position, the section's own value, and not from
                // the row's adapter position.
                sectionListLineView.setImageResource(
                    JourneySectionResourcesHelper.getTopLineResource(
                        item.position
                    )
                )
                sectionDataContainer.setBackgroundResource(
                    JourneySectionResourcesHelper.getSectionBackgroundResource(
                        item.position
                    )
                )
                sectionGlowView.setImageResource(
                    JourneySectionResourcesHelper.getSectionGlowResource(
                        item.position
                    )
                )
                sectionImageView.grayScale(false)
                sectionNameView.setTextColor(context.getColor(R.color.text_label01))
                lessonsCountView.setTextColor(context.getColor(R.color.text_label01))
            }

            // The completed badge is tinted with the color resource JourneySectionResourcesHelper
            // returns for item.position. It is hidden for every other state.
            if (item.state == JourneySectionsListItem.State.COMPLETED) {
                sectionCompletedView.isVisible = true
                sectionCompletedView.backgroundTintList = ContextCompat.getColorStateList(
                    context,
                    JourneySectionResourcesHelper.getColorResource(item.position)
                )
            } else {
                sectionCompletedView.isVisible = false
            }

            if (item.state == JourneySectionsListItem.State.CURRENT) {
                sectionProgressView.isVisible = true
                // Percentage of completed lessons; NaN (0 of 0) falls back to 0
                val progress = ((item.completedLessons / item.totalLessons.toFloat()) * 100)
                    .let { if (it.isNaN()) 0f else it }
                // With 3 of 12 lessons completed, progress is 0.25 × 100 = 25f.
                sectionProgressView.setProgress(progress, 0L)
            } else {
                sectionProgressView.isVisible = false
            }
        }
    }

    private class ItemDiffCallBack : DiffUtil.ItemCallback<JourneySectionsListItem>() {
        /**
         * Rows count as the same section when their ids match, even if other fields changed.
         */
        override fun areItemsTheSame(
            oldItem: JourneySectionsListItem,
            newItem: JourneySectionsListItem,
        ): Boolean = oldItem.id == newItem.id

        /**
         * Uses equals on the items. When it returns false, the row is rebound through
         * onBindViewHolder.
         */
        override fun areContentsTheSame(
            oldItem: JourneySectionsListItem,
            newItem: JourneySectionsListItem,
        ): Boolean = oldItem == newItem
    }
}
