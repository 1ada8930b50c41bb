/*
 * Plays a staged reveal of three circles, three texts and five images. playAnimation first calls
 * resetViewState, which cancels running animations and puts each view in a start pose: invisible,
 * with circles rotated -180 degrees and texts and images shrunk. It then starts animations with
 * fixed start delays that form one timeline. The top group starts at 300ms, the top text at
 * 800/900ms, the left group at 1400ms, the left text at 1800/1900ms, the right group at 2500ms and
 * the right text at 2900/3000ms. bind is empty, so only playAnimation drives this holder.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.view.View
import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem

class FirstLaunchGoodHandsViewHolder(
	itemView: View
) : FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {

	private val circleTop = itemView.findViewById<View>(R.id.circleTop)
	private val circleLeft = itemView.findViewById<View>(R.id.circleLeft)
	private val circleRight = itemView.findViewById<View>(R.id.circleRight)

	private val topText = itemView.findViewById<View>(R.id.topText)
	private val leftText = itemView.findViewById<View>(R.id.leftText)
	private val rightText = itemView.findViewById<View>(R.id.rightText)

	private val lolaImage = itemView.findViewById<View>(R.id.lolaImage)
	private val boyImage = itemView.findViewById<View>(R.id.boyImage)
	private val girlImage = itemView.findViewById<View>(R.id.girlImage)
	private val gptImage = itemView.findViewById<View>(R.id.gptImage)
	private val harvardImage = itemView.findViewById<View>(R.id.harvardImage)

	fun playAnimation() {
		// The reset must run first, or a replay would resume from wherever the last run stopped.
		resetViewState()
		// Each start() launches the property queued just before it with the duration and delay set
		// at that moment, so the alpha fades over 600ms while the rotation below runs 1000ms.
		circleTop.animate().alpha(1f).setDuration(600).setStartDelay(300).withLayer().start()
		circleTop.animate().rotation(0f).setDuration(1000).setStartDelay(300).withLayer().start()

		lolaImage.animate().alpha(1f).setDuration(400).setStartDelay(300).withLayer().start()
		lolaImage.animate().scaleY(1f).setDuration(1000).setStartDelay(300).withLayer().start()
		lolaImage.animate().scaleX(1f).setDuration(1000).setStartDelay(300).withLayer().start()

		boyImage.animate().alpha(1f).setDuration(400).setStartDelay(300).withLayer().start()
		boyImage.animate().scaleY(1f).setDuration(1000).setStartDelay(300).withLayer().start()
		boyImage.animate().scaleX(1f).setDuration(1000).setStartDelay(300).withLayer().start()

		girlImage.animate().alpha(1f).setDuration(400).setStartDelay(300).withLayer().start()
		girlImage.animate().scaleX(1f).setDuration(1000).setStartDelay(300).withLayer().start()
		girlImage.animate().scaleY(1f).setDuration(1000).setStartDelay(300).withLayer().start()

		// Text fades from 800ms but grows from 900ms, so its scale from 0.8 to 1 ends at 1400ms,
		// when the left group begins.
		topText.animate().alpha(1f).setDuration(400).setStartDelay(800).withLayer().start()
		topText.animate().scaleX(1f).setDuration(500).setStartDelay(900).withLayer().start()
		topText.animate().scaleY(1f).setDuration(500).setStartDelay(900).withLayer().start()

		circleLeft.animate().alpha(1f).setDuration(600).setStartDelay(1400).withLayer().start()
		circleLeft.animate().rotation(0f).setDuration(1000).setStartDelay(1400).withLayer().start()

		// This image starts at scale 0, not 0.5, so it grows from nothing over 800ms.
		gptImage.animate().alpha(1f).setDuration(400).setStartDelay(1400).withLayer().start()
		gptImage.animate().scaleX(1f).setDuration(800).setStartDelay(1400).withLayer().start()
		gptImage.animate().scaleY(1f).setDuration(800).setStartDelay(1400).withLayer().start()

		// Same pattern as the top text: the scale ends at 1900 + 500 = 2400ms, just before the
		// right group at 2500ms.
		leftText.animate().alpha(1f).setDuration(400).setStartDelay(1800).withLayer().start()
		leftText.animate().scaleX(1f).setDuration(500).setStartDelay(1900).withLayer().start()
		leftText.animate().scaleY(1f).setDuration(500).setStartDelay(1900).withLayer().start()

		circleRight.animate().alpha(1f).setDuration(600).setStartDelay(2500).withLayer().start()
		circleRight.animate().rotation(0f).setDuration(1000).setStartDelay(2500).withLayer().start()

		harvardImage.animate().alpha(1f).setDuration(400).setStartDelay(2500).withLayer().start()
		harvardImage.animate().scaleX(1f).setDuration(800).setStartDelay(2500).withLayer().start()
		harvardImage.animate().scaleY(1f).setDuration(800).setStartDelay(2500).withLayer().start()

		// The last scale ends at 3000 + 500 = 3500ms, which is the length of the whole reveal.
		rightText.animate().alpha(1f).setDuration(400).setStartDelay(2900).withLayer().start()
		rightText.animate().scaleX(1f).setDuration(500).setStartDelay(3000).withLayer().start()
		rightText.animate().scaleY(1f).setDuration(500).setStartDelay(3000).withLayer().start()

	}

	/**
	 * Each pose here is undone by a target in playAnimation (alpha 1, rotation 0, scale 1), so a
	 * circle turns a half rotation and texts grow by a quarter of their reset size.
	 */
	private fun resetViewState() {
		circleTop.animate().cancel()
		circleTop.alpha = 0f
		circleTop.rotation = -180f

		circleLeft.animate().cancel()
		circleLeft.alpha = 0f
		circleLeft.rotation = -180f

		circleRight.animate().cancel()
		circleRight.alpha = 0f
		circleRight.rotation = -180f


		topText.animate().cancel()
		topText.alpha = 0f
		topText.scaleX = 0.8f
		topText.scaleY = 0.8f

		leftText.animate().cancel()
		leftText.alpha = 0f
		leftText.scaleX = 0.8f
		leftText.scaleY = 0.8f

		rightText.animate().cancel()
		rightText.alpha = 0f
		rightText.scaleX = 0.8f
		rightText.scaleY = 0.8f


		lolaImage.animate().cancel()
		lolaImage.alpha = 0f
		lolaImage.scaleX = 0.5f
		lolaImage.scaleY = 0.5f

		boyImage.animate().cancel()
		boyImage.alpha = 0f
		boyImage.scaleX = 0.5f
		boyImage.scaleY = 0.5f

		girlImage.animate().cancel()
		girlImage.alpha = 0f
		girlImage.scaleX = 0.5f
		girlImage.scaleY = 0.5f

		gptImage.animate().cancel()
		gptImage.alpha = 0f
		gptImage.scaleX = 0f
		gptImage.scaleY = 0f

		harvardImage.animate().cancel()
		harvardImage.alpha = 0f
		harvardImage.scaleX = 0f
		harvardImage.scaleY = 0f
	}

	/**
	 * Nothing is bound from the item, so this page shows the same content every time.
	 */
	override fun bind(item: FirstLaunchPageItem) {

	}
}
