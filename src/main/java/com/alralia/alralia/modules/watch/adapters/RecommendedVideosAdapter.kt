/*
 * Feeds recommended watch videos to a looping pager, inflating one card per page. Each card is
 * filled with a cover, a video title, a pack title and a start button. The button's label and icon
 * follow the video's availability and viewed state. Taps on the button go back through the
 * constructor callback.
 */
package com.alralia.alralia.modules.watch.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.alralia.alralia.R
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.watchpacks.RecommendedWatchVideo

class RecommendedVideosAdapter(itemList: List<RecommendedWatchVideo>, private val onStartClicked: (RecommendedWatchVideo) -> Unit): LoopingPagerAdapter<RecommendedWatchVideo>(itemList, true){

    override fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View {
        return LayoutInflater.from(container.context)
                .inflate(R.layout.recommended_watch_video_item, container, false)
    }

    override fun bindView(convertView: View, listPosition: Int, viewType: Int) {
        // Copying to a local lets Kotlin smart-cast the nullable list; with no list, the recycled
        // view is left unbound.
        val itemList = this.itemList
        if (itemList == null){
            return
        }

        val video = itemList.get(listPosition)
        if (video == null){
            return
        }

        //Cover image
        DownloadImageTask(
                convertView.findViewById(R.id.coverImage)
        ).execute(video.coverImage)

        //Start button
        convertView.findViewById<LinearLayout>(R.id.startButton).setOnClickListener({
            onStartClicked(video)
        })
        // Locked videos show the unlock label. Available ones read play, or play again once
        // viewed, so three labels come from two flags.
        convertView.findViewById<TextView>(R.id.startButtonText).setText(
                if (!video.available){
                    R.string.screen_journey_unlock
                } else {
                    if (video.viewed){
                        R.string.screen_watch_header_play_again
                    } else {
                        R.string.screen_watch_header_play
                    }
                }
        )
        // The icon depends on availability alone: play for available videos and the star for
        // locked ones, whether viewed or not.
        convertView.findViewById<ImageView>(R.id.startButtonLockIcon).setImageResource(
                if (video.available){
                    R.drawable.ic_play_black_24
                } else {
                    R.drawable.ic_journey_star
                }
        )

        //Video title
        convertView.findViewById<TextView>(R.id.watchVideoTitle).setText(video.name)

        //Pack title
        convertView.findViewById<TextView>(R.id.watchPackTitle).setText(video.pack?.title ?: "")
    }
}
