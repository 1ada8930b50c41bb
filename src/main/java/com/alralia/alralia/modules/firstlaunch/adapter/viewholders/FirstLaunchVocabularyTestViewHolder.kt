/*
 * Holds the vocabulary test page; bind ignores the page item, so only the inflated layout is
 * shown.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.view.View

import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem

class FirstLaunchVocabularyTestViewHolder(itemView: View) : FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {
    override fun bind(item: FirstLaunchPageItem) {
    }
}
