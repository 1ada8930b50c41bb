/*
 * Shows one header row with an optional icon, a title and a close button. setData stores the icon
 * URL and title in adapter fields and refreshes position 0. The holder reads those fields each
 * time it binds, and the close button calls the constructor callback.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.networking.DownloadImageTask

class FreeSpeakingTopicListHeaderAdapter(private val onCloseClickListener : () -> (Unit)) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Empty until setData is called, and an empty URL makes bind hide the icon instead of loading
     * it.
     */
    private var toolbarImageUrl: String = ""
    private var toolbarTitle: String = ""

    fun setData(image: String, text: String) {
        this.toolbarImageUrl = image
        this.toolbarTitle = text
        // getItemCount is fixed at 1, so refreshing position 0 redraws the whole header with the
        // new values.
        notifyItemChanged(0)
    }

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val closeButton: ImageButton = itemView.findViewById(R.id.closeButton)
        private val iconImage: ImageView = itemView.findViewById(R.id.iconImage)
        private val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)

        init{
            // Wired once per holder rather than in bind, since the callback does not depend on
            // bound data.
            closeButton.setOnClickListener {
                onCloseClickListener()
            }
        }

        fun bind() {
            // Each bind with a URL starts a new download into the icon. For example, after
            // setData("", "Topics") the icon is GONE and only the title shows.
            if(toolbarImageUrl.length > 0){
                iconImage.visibility = View.VISIBLE
                val downloadImageTask = DownloadImageTask(iconImage)
                downloadImageTask.execute(toolbarImageUrl)
            }
            else
                iconImage.visibility = View.GONE
            titleLabel.text = toolbarTitle
        }
    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.free_speaking_topic_list_header,
                parent,
                false
            )
        )
    }

}
