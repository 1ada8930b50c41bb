/*
 * Shows speaking-practice items in a RecyclerView, giving each item one of four row layouts picked
 * from its practice type. getItemViewType passes the type's enum ordinal to RecyclerView.
 * onCreateViewHolder turns that ordinal back into a layout and a matching holder, and
 * onBindViewHolder picks the holder by its class so each one fills its own views. Every holder
 * sends row clicks to the constructor's onItemClicked callback and starts DownloadImageTask for
 * its images. ItemDiffCallBack lets ListAdapter work out row changes when a new list is submitted.
 */
package com.alralia.alralia.modules.speak.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.speak.model.SpeakListItem
import com.alralia.alralia.modules.speak.model.SpeakPracticeType
import com.alralia.alralia.networking.DownloadImageTask

/**
 * onItemClicked receives the bound SpeakListItem itself, not its position, so the callback needs
 * no lookup in the current list.
 */
class SpeakListItemAdapter(private val onItemClicked: (listItem: SpeakListItem) -> Unit) :
    ListAdapter<SpeakListItem, RecyclerView.ViewHolder>(ItemDiffCallBack()) {

    /**
     * viewType is always a value from getItemViewType, so the ordinals here must match the ones it
     * returns. Reordering the enum keeps them in step because both sides read ordinal.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Any SpeakPracticeType other than these four reaches the else branch and throws
        // IllegalArgumentException when its row is first created.
        return when (viewType) {
            SpeakPracticeType.FREE_SPEAKING.ordinal -> {
                val view = inflater.inflate(R.layout.free_speaking_speak_list_item, parent, false)
                FreeSpeakingItemViewHolder(view)
            }
            SpeakPracticeType.READING_CHATS.ordinal -> {
                val view = inflater.inflate(R.layout.reading_chat_speak_list_item, parent, false)
                ReadingChatItemViewHolder(view)
            }
            SpeakPracticeType.EXPERIENCES.ordinal -> {
                val view = inflater.inflate(R.layout.course_speak_list_item, parent, false)
                CourseItemViewHolder(view)
            }
            SpeakPracticeType.PRONUNCIATION.ordinal -> {
                val view = inflater.inflate(R.layout.pronunciation_speak_list_item, parent, false)
                PronunciationItemViewHolder(view)
            }
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // The when has no else branch because onCreateViewHolder only ever builds these four
        // holder classes, so every holder passed here has a branch.
        when (holder) {
            is FreeSpeakingItemViewHolder -> {
                holder.bind(listItem = item)
            }
            is ReadingChatItemViewHolder -> {
                holder.bind(listItem = item)
            }
            is CourseItemViewHolder -> {
                holder.bind(listItem = item)
            }
            is PronunciationItemViewHolder -> {
                holder.bind(listItem = item)
            }
        }
    }

    /**
     * The type comes from the item at this position, so one list can mix all four row layouts.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    private inner class FreeSpeakingItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val coverImage: ImageView = itemView.findViewById(R.id.coverImage)
        private val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
        private val completedIcon: View = itemView.findViewById(R.id.completedIcon)
        private val lockedIcon: View = itemView.findViewById(R.id.lockedIcon)

        fun bind(listItem: SpeakListItem) {
            // The listener is replaced on each bind, so a recycled row reports the item it now
            // shows, not the one it showed before.
            itemView.setOnClickListener {
                onItemClicked(listItem)
            }
            DownloadImageTask(coverImage).execute(listItem.coverImage)

            // Cycle through three backgrounds based on the item's position
            val backgroundDrawable = when (listItem.position % 3) {
                // An item whose position is 4 gives 4 % 3 = 1 and gets the second background. A
                // negative position gives a negative remainder and falls to else.
                0 -> {
                    R.drawable.free_speaking_speak_list_item_bg_1
                }
                1 -> {
                    R.drawable.free_speaking_speak_list_item_bg_2
                }
                else -> {
                    R.drawable.free_speaking_speak_list_item_bg_3
                }
            }

            coverImage.setBackgroundResource(backgroundDrawable)
            titleLabel.text = listItem.title

            // The completed and locked icons are set independently, so a completed item that is
            // not available shows both.
            completedIcon.visibility = if (listItem.completed) { View.VISIBLE } else { View.GONE }
            lockedIcon.visibility = if (listItem.available) { View.GONE } else { View.VISIBLE }
        }
    }

    /**
     * Works like the free-speaking row but without the rotating background.
     */
    private inner class PronunciationItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val coverImage: ImageView = itemView.findViewById(R.id.coverImage)
        private val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
        private val completedIcon: View = itemView.findViewById(R.id.completedIcon)
        private val lockedIcon: View = itemView.findViewById(R.id.lockedIcon)

        fun bind(listItem: SpeakListItem) {
            itemView.setOnClickListener {
                onItemClicked(listItem)
            }
            DownloadImageTask(coverImage).execute(listItem.coverImage)

            titleLabel.text = listItem.title

            completedIcon.visibility = if (listItem.completed) { View.VISIBLE } else { View.GONE }
            lockedIcon.visibility = if (listItem.available) { View.GONE } else { View.VISIBLE }
        }
    }

    /**
     * The item's title fills the partner name and its subtitle fills the topic title, and the
     * cover image URL goes into the logo.
     */
    private inner class ReadingChatItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val logoView: ImageView = itemView.findViewById(R.id.logoView)
        private val partnerNameView: TextView = itemView.findViewById(R.id.partnerNameView)
        private val topicTitleView: TextView = itemView.findViewById(R.id.topicTitleView)
        private val completedIcon: View = itemView.findViewById(R.id.completedIcon)
        private val lockedIcon: View = itemView.findViewById(R.id.lockedIcon)

        fun bind(listItem: SpeakListItem) {
            itemView.setOnClickListener {
                onItemClicked(listItem)
            }
            DownloadImageTask(logoView).execute(listItem.coverImage)

            partnerNameView.text = listItem.title
            topicTitleView.text = listItem.subtitle

            completedIcon.visibility = if (listItem.completed) { View.VISIBLE } else { View.GONE }
            lockedIcon.visibility = if (listItem.available) { View.GONE } else { View.VISIBLE }
        }
    }

    /**
     * Unlike the other rows, this one has no locked icon, so the item's availability is not shown
     * here.
     */
    private inner class CourseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val poster: ImageView = itemView.findViewById(R.id.poster)
        private val oscarContainer: View = itemView.findViewById(R.id.oscarContainer)
        private val titleImage: ImageView = itemView.findViewById(R.id.titleImage)
        private val progressLabel: TextView = itemView.findViewById(R.id.progressLabel)
        private val completedIcon: View = itemView.findViewById(R.id.completedIcon)

        fun bind(listItem: SpeakListItem) {
            itemView.setOnClickListener {
                onItemClicked(listItem)
            }
            
            // Two separate tasks load the title artwork and the poster from two fields of the
            // item.
            DownloadImageTask(titleImage).execute(listItem.titleImage)
            DownloadImageTask(poster).execute(listItem.coverImage)
            completedIcon.visibility = if (listItem.completed) { View.VISIBLE } else { View.GONE }
            // The oscar container follows hasLoscar and is hidden when it is false.
            oscarContainer.visibility = if (listItem.hasLoscar) { View.VISIBLE } else { View.GONE }
            // The plural form is chosen from totalCount only, so the suffix agrees with the total
            // and not with the completed count. For example, a total of 1 picks the singular form
            // even when 0 are done.
            val episodesSuffix = itemView.context.resources
                .getQuantityString(
                    R.plurals.screen_courses_row_episodes,
                    listItem.totalCount
                )

            // With 3 of 10 done, left-to-right builds "3/10" and right-to-left builds "10/3".
            // In right-to-left layouts the counts are swapped so the progress reads correctly
            progressLabel.text = if (itemView.resources.isRtl()) {
                "${listItem.totalCount}/${listItem.completedCount} $episodesSuffix"
            } else {
                "${listItem.completedCount}/${listItem.totalCount} $episodesSuffix"
            }

        }
    }

    /**
     * Used by ListAdapter to compare the old and new lists when a new list is submitted.
     */
    private class ItemDiffCallBack : DiffUtil.ItemCallback<SpeakListItem>() {

        /**
         * Items count as the same row when their ids match, so a changed title or progress updates
         * the row in place instead of removing and re-adding it.
         */
        override fun areItemsTheSame(oldItem: SpeakListItem, newItem: SpeakListItem): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Relies on SpeakListItem's equals. Any difference it detects between items with the same
         * id makes the row bind again.
         */
        override fun areContentsTheSame(oldItem: SpeakListItem, newItem: SpeakListItem): Boolean {
            return oldItem == newItem
        }
    }

}
