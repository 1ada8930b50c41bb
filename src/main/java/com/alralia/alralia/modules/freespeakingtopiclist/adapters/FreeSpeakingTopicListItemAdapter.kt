/*
 * Renders topic rows from the submitted list. DiffUtil matches rows by id and rebinds them when
 * the items are no longer equal. Each bind sets the row click to report its item and starts an
 * image download. It then sets the description and shows either the lock or the goals progress and
 * star.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.DashedCircularProgressView
import com.alralia.alralia.modules.freespeakingtopiclist.model.FreeSpeakingTopicListItem
import com.alralia.alralia.networking.DownloadImageTask

class FreeSpeakingTopicListItemAdapter(
    private val onItemClicked: (FreeSpeakingTopicListItem) -> Unit
) :  ListAdapter<FreeSpeakingTopicListItem, RecyclerView.ViewHolder>(ItemDiffCallBack())
{
    /**
     * Same id means the same row, even if moved or changed. Contents are compared with the item's
     * equals, so a change in any compared field, such as goalsPassed, triggers a rebind.
     */
    private class ItemDiffCallBack : DiffUtil.ItemCallback<FreeSpeakingTopicListItem>(){
        override fun areItemsTheSame(oldItem: FreeSpeakingTopicListItem, newItem: FreeSpeakingTopicListItem): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: FreeSpeakingTopicListItem, newItem: FreeSpeakingTopicListItem): Boolean =
            oldItem == newItem
    }

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val topicImage: ImageView = itemView.findViewById(R.id.topicImage)
        private val topicDescription: TextView = itemView.findViewById(R.id.topicDescription)
        private val topicGoalsProgress: DashedCircularProgressView = itemView.findViewById(R.id.topicGoalsProgress)
        private val topicGoalsStar: ImageView = itemView.findViewById(R.id.topicGoalsStar)
        private val lockIcon: View = itemView.findViewById(R.id.lockIcon)

        fun bind(item: FreeSpeakingTopicListItem) {
            // Re-set on every bind because holders are recycled, and a listener set once would
            // report a stale item.
            itemView.setOnClickListener {
                onItemClicked(item)
            }

            // A download starts on every bind, including rebinds of a recycled holder, using
            // item.image as the source.
            val downloadImageTask = DownloadImageTask(topicImage)
            downloadImageTask.execute(item.image)

            topicDescription.text = item.description

            // Both branches set all three visibilities, so a recycled holder never keeps the
            // previous item's lock or goal views.
            if(item.available){
                lockIcon.visibility = View.GONE
                topicGoalsProgress.visibility = View.VISIBLE
                topicGoalsStar.visibility = View.VISIBLE

                // The dash count comes from goalsCount before progress is set from goalsPassed,
                // e.g. 5 dashes with progress 2.
                topicGoalsProgress.setDashCount(item.goalsCount)
                topicGoalsProgress.progress = item.goalsPassed
                // Any passed goal shows the yellow star; with none passed, the label02 star is
                // shown.
                if(item.goalsPassed > 0){
                    topicGoalsStar.setImageResource(R.drawable.ic_star_24_yellow)
                }
                else{
                    topicGoalsStar.setImageResource(R.drawable.ic_star_24_label02)
                }
            }
            else{
                // Locked topics show only the lock, and their goal values are not applied to the
                // hidden views.
                lockIcon.visibility = View.VISIBLE
                topicGoalsProgress.visibility = View.GONE
                topicGoalsStar.visibility = View.GONE
            }


        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem reads from the list most recently submitted through submitList.
        val currentItem = getItem(position)
        (holder as ViewHolder).bind(currentItem!!)
    }

    /**
     * Only one view type exists, so viewType is not used and every row inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.free_speaking_topic_list_item,
                parent,
                false
            )
        )
    }

}
