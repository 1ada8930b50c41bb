/*
 * Displays YouTube videos as a RecyclerView list with one cover image per row. Lists given to
 * submitList are diffed through YoutubeVideoDiffCallBack, so only changed rows rebind. Each bind
 * wires the cover's click to onItemClicked and passes the cover view and the item's image to
 * DownloadImageTask.
 */
package com.alralia.alralia.modules.youtubelist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

class YoutubeListVideoAdapter(
    private val onItemClicked: (YoutubeVideo) -> Unit
) :
    ListAdapter<YoutubeVideo, RecyclerView.ViewHolder>(YoutubeVideoDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.youtube_list_item, parent, false)

        return YoutubeVideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        (holder as YoutubeVideoViewHolder).bind(item)
    }

    private inner class YoutubeVideoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val videoCoverImage: ImageView = itemView.findViewById(R.id.videoCoverImage)

        fun bind(item: YoutubeVideo) {
            // Set again on every bind so that a recycled row reports its current item rather than
            // an earlier one.
            videoCoverImage.setOnClickListener {
                onItemClicked(item)
            }

            DownloadImageTask(videoCoverImage).execute(item.image)
        }
    }

    private class YoutubeVideoDiffCallBack : DiffUtil.ItemCallback<YoutubeVideo>() {

        override fun areItemsTheSame(
            oldItem: YoutubeVideo,
            newItem: YoutubeVideo
        ): Boolean {
            // Rows match by videoId, so a video with the same id but changed fields is updated in
            // place rather than removed and reinserted.
            return oldItem.videoId == newItem.videoId
        }

        override fun areContentsTheSame(
            oldItem: YoutubeVideo,
            newItem: YoutubeVideo
        ): Boolean {
            return oldItem == newItem
        }
    }
}
