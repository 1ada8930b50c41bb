/*
 * Feeds a list of EpisodeInfoItem rows to a RecyclerView, using each item's type to choose between
 * the recording layout and the standard button layout. onBindViewHolder configures button holders
 * and routes taps on their expanded area to the listener method matching the item's type.
 * Recording rows report onRecordingRequested. update swaps the whole list and redraws every row.
 */
package com.alralia.alralia.modules.episodeinfo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.episodeinfo.model.EpisodeInfoItem

class EpisodeInfoViewAdapter(
    context: Context,
    private var data: List<EpisodeInfoItem>,
    private val listener: OnItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the recording type's view type gets the recording layout; every other value falls
        // through to the button layout.
        return if (viewType == EpisodeInfoItem.ButtonType.recording.getItemViewType()) {
            EpisodeInfoRecordingViewHolder(inflater.inflate(R.layout.episode_info_recycler_row_recording, parent, false))
        } else {
            EpisodeInfoButtonViewHolder(inflater.inflate(R.layout.episode_info_recycler_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EpisodeInfoButtonViewHolder) {
            holder.configure(data[position])
            // The lambda reads data at the bound position when tapped. Types other than the four
            // listed do nothing.
            holder.setOnClickListener {
                when (data[position].type) {
                    EpisodeInfoItem.ButtonType.training -> {
                        listener.onPracticeRequested()
                    }
                    EpisodeInfoItem.ButtonType.pronunciation -> {
                        listener.onPronunciationRequested()
                    }
                    EpisodeInfoItem.ButtonType.tips -> {
                        listener.onTipsRequested()
                    }
                    EpisodeInfoItem.ButtonType.action -> {
                        listener.onOscarRequested()
                    }
                    else -> {}
                }
            }
        }
        if (holder is EpisodeInfoRecordingViewHolder) {
            holder.setOnClickListener {
                listener.onRecordingRequested()
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The type's own mapping decides the view type, so onCreateViewHolder must compare against the
     * same mapping.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].type.getItemViewType()
    }

    /**
     * Replaces the list reference and signals a full change, so every visible row is rebound
     * without per-item diffing.
     */
    fun update(data: List<EpisodeInfoItem>) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Callbacks implemented by the adapter's owner, one for each row action.
     */
    interface OnItemClickListener {
        fun onPracticeRequested()
        fun onPronunciationRequested()
        fun onTipsRequested()
        fun onRecordingRequested()
        fun onOscarRequested()
    }
}
