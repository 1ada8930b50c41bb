/*
 * Binds a chat message that shows a video card: cover image, title, duration and an optional
 * continue button. Each bind stores the item, hides every view and cancels pending runnables, then
 * starts a DownloadImageTask on the cover. The task's callback fills in the texts and picks a
 * path: autoplay schedules a play request and a delayed reveal, while manual play shows the icon
 * at once. The continue button reports playback as complete to the adapter and collapses itself
 * with a height animation.
 */
package com.alralia.alralia.modules.chatpractice.adapters.viewholders

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.networking.DownloadImageTask
import kotlin.math.roundToInt

class WatchVideoViewHolder(itemView: View, private val adapter: ChatMessageAdapter) : ChatMessageAdapter.ChatItemViewHolder(itemView) {
    private val coverImage = itemView.findViewById<ImageView>(R.id.coverImage)
    private val playIcon = itemView.findViewById<View>(R.id.playIcon)
    private val nameTextView = itemView.findViewById<TextView>(R.id.nameTextView)
    private val durationTextView = itemView.findViewById<TextView>(R.id.durationTextView)
    private val continueButton = itemView.findViewById<Button>(R.id.continueButton)

    /**
     * The callback reads this field rather than the bind parameter, so it always uses the most
     * recently bound message.
     */
    private var item: ChatMessageItem? = null
    /**
     * Both runnables are kept so cancelAutoplay can pull them off itemView's queue.
     */
    private var autoplayRunnable: Runnable? = null
    private var revealRunnable: Runnable? = null

    init {
        hideComponents()
    }

    override fun bind(item: ChatMessageItem) {
        this.item = item
        hideComponents()
        // Without this, a recycled holder could still fire a play request or reveal the button
        // from an earlier bind.
        cancelAutoplay()

        DownloadImageTask(coverImage).execute(item.coverImage, false) {
            if (this.item == null) {
                return@execute
            }

            // In autoplay, play is requested at 500 ms and at 1000 ms the icon, the continue
            // button and the tap handler appear.
            if (this.item!!.autoplay) {
                playIcon.visibility = View.GONE

                // Clears anything scheduled since bind, so at most one pair of runnables is
                // pending.
                cancelAutoplay()
                autoplayRunnable = Runnable {
                    adapter.onWatchVideoPlay(this.item!!.watchVideoId)
                }.also { itemView.postDelayed(it, 500) }

                revealRunnable = Runnable {
                    playIcon.visibility = View.VISIBLE
                    continueButton.visibility = View.VISIBLE

                    itemView.context?.let {
                        // Restores the 48dp height, because the collapse animation below leaves
                        // the button's layout height at 0.
                        continueButton.layoutParams = continueButton.layoutParams.apply {
                            height = UIHelper.dip2px(itemView.context, 48f)
                        }
                    }

                    itemView.setOnClickListener {
                        adapter.onWatchVideoPlay(this.item!!.watchVideoId)
                    }
                }.also { itemView.postDelayed(it, 1000) }
            } else {
                playIcon.visibility = View.VISIBLE
                itemView.setOnClickListener {
                    adapter.onWatchVideoPlay(this.item!!.watchVideoId)
                }
            }
            nameTextView.visibility = View.VISIBLE
            nameTextView.text = this.item!!.text

            durationTextView.visibility = View.VISIBLE
            // Duration is rounded to whole seconds (125.4 becomes 125) before formatting, and the
            // short minutes string is appended.
            durationTextView.text = "${UIHelper.formatSecondsTo_mm_ss(this.item!!.watchVideoDuration.roundToInt())} ${itemView.resources.getString(R.string.common_minutes_short)}"

            continueButton.setOnClickListener {
                // INVISIBLE keeps the button's space in the layout so the height animation can
                // shrink it visibly.
                adapter.onMessagePlaybackCompleted(bindingAdapterPosition)
                continueButton.visibility = View.INVISIBLE

                // Posting defers the read of measuredHeight until the queued layout work has run.
                continueButton.post {
                    // Every frame writes the animated height into layoutParams, going from the
                    // measured height to 0 over 200 ms.
                    val valueAnimator = ValueAnimator.ofInt(continueButton.measuredHeight, 0).setDuration(200)
                    valueAnimator.addUpdateListener {
                        continueButton.layoutParams = continueButton.layoutParams.apply {
                            height = it.animatedValue as Int
                        }
                    }
                    valueAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {  }

                        override fun onAnimationRepeat(animation: Animator) {  }

                        override fun onAnimationEnd(animation: Animator) {
                            // Once collapsed the button is removed from layout; a later autoplay
                            // reveal sets it back to 48dp.
                            continueButton.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator) {  }
                    })
                    valueAnimator.start()
                }
            }
        }
    }

    private fun hideComponents() {
        playIcon.visibility = View.GONE
        nameTextView.visibility = View.GONE
        durationTextView.visibility = View.GONE
        continueButton.visibility = View.GONE
    }

    /**
     * Nulling the references leaves nothing stale for the next cancel or schedule.
     */
    private fun cancelAutoplay() {
        itemView.removeCallbacks(autoplayRunnable)
        itemView.removeCallbacks(revealRunnable)
        autoplayRunnable = null
        revealRunnable = null
    }
}
