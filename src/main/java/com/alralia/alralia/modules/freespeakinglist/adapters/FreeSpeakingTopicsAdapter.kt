/*
 * Shows free-speaking topics as list rows and reports a tap as the row's adapter position, leaving
 * the caller to map that position to a topic. ListAdapter keeps the submitted list, and
 * FreeSpeakingTopicDiffCallBack matches rows by id and compares their contents with equals. Each
 * changed row goes through onBindViewHolder into FreeSpeakingTopicViewHolder.bind. Binding
 * downloads the topic and category images, fills in the texts, and switches between an unlocked
 * look with goal progress and a star and a locked look that shows only the lock icon.
 */
package com.alralia.alralia.modules.freespeakinglist.adapters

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
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingTopicItem
import com.alralia.alralia.networking.DownloadImageTask

internal class FreeSpeakingTopicsAdapter(
    private val onClick: (Int) -> Unit
) : ListAdapter<FreeSpeakingTopicItem, RecyclerView.ViewHolder>(FreeSpeakingTopicDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.free_speaking_topic_item, parent, false)
        return FreeSpeakingTopicViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only creates FreeSpeakingTopicViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as FreeSpeakingTopicViewHolder).bind(item)
    }

    private class FreeSpeakingTopicDiffCallBack : DiffUtil.ItemCallback<FreeSpeakingTopicItem>() {
        override fun areItemsTheSame(
            oldItem: FreeSpeakingTopicItem,
            newItem: FreeSpeakingTopicItem
        ): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: FreeSpeakingTopicItem,
            newItem: FreeSpeakingTopicItem
        ): Boolean = oldItem == newItem
    }

    private inner class FreeSpeakingTopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val freeSpeakingCategoryImage: ImageView = itemView.findViewById(R.id.freeSpeakingCategoryImage)
        private val freeSpeakingCategoryName: TextView = itemView.findViewById(R.id.freeSpeakingCategoryName)
        private val freeSpeakingGoalsProgress: DashedCircularProgressView = itemView.findViewById(R.id.freeSpeakingGoalsProgress)
        private val freeSpeakingGoalsStar: ImageView = itemView.findViewById(R.id.freeSpeakingGoalsStar)
        private val freeSpeakingTopicImage: ImageView = itemView.findViewById(R.id.freeSpeakingTopicImage)
        private val freeSpeakingTopicDescription: TextView = itemView.findViewById(R.id.freeSpeakingTopicDescription)
        private val lockIcon: View = itemView.findViewById(R.id.lockIcon)

        fun bind(item: FreeSpeakingTopicItem) {
            itemView.setOnClickListener {
                // The position is read when the tap happens rather than at bind time, so moves
                // made after binding are reflected. During a removal it can be
                // RecyclerView.NO_POSITION, which is -1.
                onClick(bindingAdapterPosition)
            }

            DownloadImageTask(freeSpeakingTopicImage).execute(item.image)
            DownloadImageTask(freeSpeakingCategoryImage).execute(item.categorySmallImage)

            freeSpeakingTopicDescription.text = item.description
            freeSpeakingCategoryName.text = item.categoryName

            // Every visibility is set in both branches because a recycled holder may still show
            // the locked or unlocked state of the topic it held before.
            if (item.available) {
                lockIcon.visibility = View.GONE
                freeSpeakingGoalsProgress.visibility = View.VISIBLE
                freeSpeakingGoalsStar.visibility = View.VISIBLE
                freeSpeakingGoalsProgress.setDashCount(item.goalsCount)
                freeSpeakingGoalsProgress.progress = item.goalsPassed
                // The star is yellow once at least one goal is passed; a goalsPassed of 0 gives
                // the label02 star instead.
                freeSpeakingGoalsStar.setImageResource(
                    if (item.goalsPassed > 0) {
                        R.drawable.ic_star_24_yellow
                    } else {
                        R.drawable.ic_star_24_label02
                    }
                )
            } else {
                lockIcon.visibility = View.VISIBLE
                freeSpeakingGoalsProgress.visibility = View.GONE
                freeSpeakingGoalsStar.visibility = View.GONE
            }
        }
    }
}
