/*
 * Shows journey sections in a RecyclerView. Each row gets its name, image, lesson count and
 * description, and is styled as available or locked. Clicks go back through the two callbacks
 * passed to the constructor: one for the section card and one for the view-all button. ListAdapter
 * uses the diff callback so a newly submitted list rebinds only the rows that changed.
 */
package com.alralia.alralia.modules.journey.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.extensions.grayScale
import com.alralia.alralia.modules.journey.model.JourneyNextSectionItem
import com.alralia.alralia.modules.journey.model.JourneySectionResourcesHelper
import com.alralia.alralia.networking.DownloadImageTask

class JourneyNextSectionAdapter(
    private val onItemClicked: (JourneyNextSectionItem) -> Unit,
    private val onViewAllClicked: () -> Unit
) : ListAdapter<JourneyNextSectionItem, RecyclerView.ViewHolder>(ItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.journey_next_section_item, parent, false)

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as ViewHolder).bind(item)
    }

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val sectionDataContainer: View = itemView.findViewById(R.id.sectionDataContainer)
        private val sectionGlowView: ImageView = itemView.findViewById(R.id.sectionGlowView)
        private val viewAllButton: TextView = itemView.findViewById(R.id.viewAllButton)

        private val sectionNameView: TextView = itemView.findViewById(R.id.sectionNameView)
        private val sectionImageView: ImageView = itemView.findViewById(R.id.sectionImageView)
        private val lessonsCountView: TextView = itemView.findViewById(R.id.lessonsCountView)
        private val sectionDescriptionView: TextView = itemView.findViewById(R.id.sectionDescriptionView)

        fun bind(item: JourneyNextSectionItem) {
            // Listeners are set again on every bind because holders are recycled, and capturing
            // the current item ties each click to the row's present data.
            sectionDataContainer.setOnClickListener { onItemClicked(item) }
            viewAllButton.setOnClickListener { onViewAllClicked() }
            // The image download starts again on every bind, including rebinds of recycled rows.
            DownloadImageTask(sectionImageView).execute(item.image)
            sectionNameView.text = item.name
            // totalLessons is passed twice: first to pick the plural form, then as the format
            // argument. For example, 1 selects the singular string and fills in 1.
            lessonsCountView.text = itemView.resources.getQuantityString(
                R.plurals.common_plural_lessons,
                item.totalLessons,
                item.totalLessons
            )
            sectionDescriptionView.text = item.description
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            viewAllButton.visibility = if (item.showViewAllButton) View.VISIBLE else View.GONE

            // If no context is available, binding stops here and the available/locked styling
            // below is not applied.
            val context: Context = itemView.context ?: return

            // Both branches set the same background, glow, image and two text colors, so a
            // recycled holder does not keep styling from a row with the other availability.
            if (item.available) {
                // Available sections get a background and glow chosen by their position through
                // the resources helper.
                sectionDataContainer.setBackgroundResource(
                    JourneySectionResourcesHelper.getSectionBackgroundResource(item.position)
                )
                sectionGlowView.setImageResource(
                    JourneySectionResourcesHelper.getSectionGlowResource(item.position)
                )
                sectionImageView.grayScale(false)
                sectionNameView.setTextColor(context.getColor(R.color.text_label01))
                lessonsCountView.setTextColor(context.getColor(R.color.text_label01))
            } else {
                sectionDataContainer.setBackgroundResource(R.drawable.bg_section_background_locked)
                // Locked sections show a transparent glow, a grayscale image and the dimmer label
                // color.
                sectionGlowView.setImageResource(R.color.transparent)
                sectionImageView.grayScale(true)
                sectionNameView.setTextColor(context.getColor(R.color.text_label03))
                lessonsCountView.setTextColor(context.getColor(R.color.text_label03))
            }
        }
    }

    private class ItemDiffCallBack : DiffUtil.ItemCallback<JourneyNextSectionItem>() {
        override fun areItemsTheSame(
            oldItem: JourneyNextSectionItem,
            newItem: JourneyNextSectionItem
        ): Boolean {
            // Identity is the id alone, so a section whose other fields change is treated as an
            // update rather than as a removal plus an insertion.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: JourneyNextSectionItem,
            newItem: JourneyNextSectionItem
        ): Boolean {
            // Content equality relies on the item's equals method.
            return oldItem == newItem
        }
    }
}
