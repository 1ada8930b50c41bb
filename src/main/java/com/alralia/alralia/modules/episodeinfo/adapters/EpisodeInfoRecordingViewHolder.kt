/*
 * Holds a recording row whose whole item view forwards taps to a single callback.
 */
package com.alralia.alralia.modules.episodeinfo.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EpisodeInfoRecordingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setOnClickListener(listener: (() -> Unit)) {
        itemView.setOnClickListener {
            listener.invoke()
        }
    }
}
