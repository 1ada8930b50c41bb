/*
 * Feeds review entries into a looping view pager. For each page it inflates the review layout and
 * fills in the avatar, name and text. The avatar is downloaded from the item's icon URL, the name
 * comes from label, and the body comes from value.
 */
package com.alralia.alralia.modules.firstlaunch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem
import com.alralia.alralia.networking.DownloadImageTask

class FirstLaunchReviewsAdapter(itemList: List<FirstLaunchListItem>): LoopingPagerAdapter<FirstLaunchListItem>(itemList, true) {

    override fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View {
        return LayoutInflater.from(container.context).inflate(R.layout.first_launch_review_item, container, false)
    }

    override fun bindView(
        convertView: View,
        listPosition: Int,
        viewType: Int
    ) {
        // If the inherited item list is null, or the item at this position is null, the view is
        // left as it was.
        itemList?.get(listPosition)?.let {
            val avatar = convertView.findViewById<ImageView>(R.id.avatar)
            val name = convertView.findViewById<TextView>(R.id.name)
            val text = convertView.findViewById<TextView>(R.id.text)
            // Clearing the image first stops a reused page from showing the previous reviewer's
            // avatar while the new download is still in progress.
            avatar.setImageResource(0)
            DownloadImageTask(avatar).execute(it.iconUrl)
            name.text = it.label
            text.text = it.value
        }
    }
}
