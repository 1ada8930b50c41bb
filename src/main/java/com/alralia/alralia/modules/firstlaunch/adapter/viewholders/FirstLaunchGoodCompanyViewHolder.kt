/*
 * Plays an entry animation in which three views fade in and slide down one after another. bind
 * does nothing, so the animation runs only when playAnimation is called.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.view.View
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem

class FirstLaunchGoodCompanyViewHolder(
	itemView: View
) : FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {

	private val usersView = itemView.findViewById<View>(R.id.usersView)
	private val ratingsView = itemView.findViewById<View>(R.id.ratingsView)
	private val averageRatingView = itemView.findViewById<View>(R.id.averageRatingView)

	fun playAnimation() {
		val context = itemView.context ?: return

		// The offset is negative, so the views start 140dp above their place and move down to
		// zero.
		val initialOffset = -UIHelper.dip2px(context, 140f)
		// Running animations are cancelled before the reset so a replay always starts from the
		// hidden pose.
		usersView.animate().cancel()
		usersView.alpha = 0f
		usersView.translationY = initialOffset.toFloat()

		ratingsView.animate().cancel()
		ratingsView.alpha = 0f
		ratingsView.translationY = initialOffset.toFloat()

		averageRatingView.animate().cancel()
		averageRatingView.alpha = 0f
		averageRatingView.translationY = initialOffset.toFloat()

		// Views slide in one after another
		usersView.animate().alpha(1f).translationY(0f)
			.setDuration(500).withLayer().withEndAction {
				// Each view starts only in its predecessor's end action, so the run takes 300 + 3
				// × 500 = 1800ms and the delay applies to the first view alone.
				ratingsView.animate().alpha(1f).translationY(0f)
					.setDuration(500).withLayer().withEndAction {
						averageRatingView.animate().alpha(1f).translationY(0f)
							.setDuration(500).withLayer().start()
					}.start()
			}.setStartDelay(300).start()
	}

	override fun bind(item: FirstLaunchPageItem) {

	}
}
