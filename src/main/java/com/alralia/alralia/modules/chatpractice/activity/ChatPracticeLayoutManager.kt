/*
 * A vertical linear layout manager with reverse layout turned on, so items are laid out from the
 * bottom edge upward, and extra layout space is derived from the activity's screen height.
 */
package com.alralia.alralia.modules.chatpractice.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.extensions.screenSize

internal class ChatPracticeLayoutManager(private val activity: ChatPracticeActivity) :
    LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true) {
    // Lays out half a screen height of extra items beyond both edges.
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Integer division drops any remainder, so a 1921-pixel height gives 960 pixels for each
        // edge.
        val halfScreenHeight = activity.screenSize.height / 2
        extraLayoutSpace[0] = halfScreenHeight
        extraLayoutSpace[1] = halfScreenHeight
    }
}
