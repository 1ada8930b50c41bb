/*
 * Displays courses as clickable list rows, with cover and title images, a completed mark, an award
 * badge, an episode count label and a progress bar. The ListAdapter diffs each newly submitted
 * list with ItemDiffCallBack, so only rows whose course changed are rebound. Each bind loads the
 * two images, sets both visibility flags, formats the label and converts the episode counts into a
 * percentage for the progress bar.
 */
package com.alralia.alralia.modules.courselist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.speak.Course

class CourseListItemAdapter(
    private val onItemClicked: ((Course) -> Unit)
) : ListAdapter<Course, RecyclerView.ViewHolder>(ItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.speak_course_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The cast always holds because onCreateViewHolder only ever creates this ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(getItem(position))
    }

    /**
     * Courses are matched by id and compared with equals, so a course whose fields change but
     * whose id stays the same is redrawn in place rather than removed and inserted again.
     */
    private class ItemDiffCallBack : DiffUtil.ItemCallback<Course>(){
        override fun areItemsTheSame(oldItem: Course, newItem: Course): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Course, newItem: Course): Boolean {
            return oldItem == newItem
        }

    }

    /**
     * Inner so that bind can reach the adapter's onItemClicked callback.
     */
    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val poster: ImageView = itemView.findViewById(R.id.poster)
        private val oscarContainer: ViewGroup = itemView.findViewById(R.id.oscarContainer)
        private val progressLabel: TextView = itemView.findViewById(R.id.progressLabel)
        private val titleImage: ImageView = itemView.findViewById(R.id.titleImage)
        private val progressBar: GradientProgress = itemView.findViewById(R.id.progress)
        private val completedIcon: View = itemView.findViewById(R.id.completedIcon)

        fun bind(item: Course){
            // The listener is replaced on every bind, so a recycled row reports the course it
            // shows now and not an earlier one.
            itemView.setOnClickListener { onItemClicked(item) }

            // A null or empty URL clears the view (and a pending load), so a recycled row shows no
            // other course's image.
            DownloadImageTask(titleImage).execute(item.titleImage)
            DownloadImageTask(poster).execute(item.coverImage)

            completedIcon.visibility = if(item.completed) View.VISIBLE else View.GONE
            oscarContainer.visibility = if(item.hasLoscar) View.VISIBLE else View.GONE
            // The plural form follows the total episode count, not the completed count.
            val completedLevelPlural = itemView.context.resources.getQuantityString(R.plurals.screen_courses_row_episodes, item.episodesCount)
            // The order of the counts is swapped for right-to-left resources: with 3 of 10
            // episodes done the label starts "10/3" there and "3/10" otherwise.
            progressLabel.text = if (itemView.resources.isRtl()) {
                "${item.episodesCount}/${item.completedEpisodesCount} $completedLevelPlural"
            } else{
                "${item.completedEpisodesCount}/${item.episodesCount} $completedLevelPlural"
            }

            // Float division gives a percentage, e.g. 3 of 10 gives 30; a course with 0 of 0
            // episodes gives NaN, which is reset to 0 below.
            var progress = (item.completedEpisodesCount.toFloat()/item.episodesCount.toFloat())*100
            if(java.lang.Float.isNaN(progress)){
                progress = 0F
            }
            progressBar.setProgress(progress, 0L)
        }
    }
}
