/*
 * Shows a chat message made of one picture, with an optional button for moving on. bind loads
 * item.coverImage through Glide into a custom target, and when the image arrives that target
 * resizes the ImageView before showing it. The target is kept in a field, so the next bind on this
 * recycled holder cancels the earlier request first. Tapping the button reports the holder's
 * adapter position to adapter.onMessagePlaybackCompleted, then shrinks the button's height to zero
 * in an animation and hides it.
 */
package com.alralia.alralia.modules.chatpractice.adapters.viewholders

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem

class PictureViewHolder(itemView: View, private val adapter: ChatMessageAdapter) : ChatMessageAdapter.ChatItemViewHolder(itemView) {
    private val pictureImageView: ImageView = itemView.findViewById(R.id.pictureImageView)
    internal val continueButton: Button = itemView.findViewById(R.id.continueButton)
    private var item: ChatMessageItem? = null
    private var pictureTarget: CustomTarget<Drawable>? = null

    override fun bind(item: ChatMessageItem) {
        this.item = item

        // Clearing the last target cancels an older item's request, so a late result cannot
        // overwrite this item's picture; on the first bind the field is still null.
        Glide.with(pictureImageView).clear(pictureTarget)
        pictureTarget = Glide.with(pictureImageView)
            .load(item.coverImage)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Without a context the view keeps its current size, but the drawable is still
                    // shown below.
                    pictureImageView.context?.let { context ->
                        val srcWidth = UIHelper.dip2px(context, resource.intrinsicWidth.toFloat())
                        val srcHeight = UIHelper.dip2px(context, resource.intrinsicHeight.toFloat())
                        val maxWidth = UIHelper.dip2px(context, 300f)
                        val maxHeight = UIHelper.dip2px(context, 425f)
                        // The size from calculateSizeToFit is applied by mutating and reassigning
                        // the layout params, because reassigning makes the view lay itself out
                        // again at the new size.
                        val (width, height) = UIHelper.calculateSizeToFit(srcWidth, srcHeight, maxWidth, maxHeight)

                        pictureImageView.layoutParams = pictureImageView.layoutParams.apply {
                            this.width = width
                            this.height = height
                        }
                    }
                    pictureImageView.setImageDrawable(resource)
                }

                // Runs when Glide clears this target, as at the top of the next bind, so the view
                // stops holding the old drawable.
                override fun onLoadCleared(placeholder: Drawable?) {
                    pictureImageView.setImageDrawable(placeholder)
                }
            })

        if (item.autoplay) {
            itemView.context?.let {
                // The 48 dp height is set again on each bind because an earlier tap animates this
                // recycled button's layout height down to 0.
                continueButton.layoutParams = continueButton.layoutParams.apply {
                    height = UIHelper.dip2px(itemView.context, 48f)
                }
            }
            continueButton.visibility = View.VISIBLE
        } else continueButton.visibility = View.GONE

        continueButton.setOnClickListener {
            adapter.onMessagePlaybackCompleted.invoke(bindingAdapterPosition)

            // INVISIBLE keeps the button's space in the layout, so the posted animation still has
            // a height to shrink from; at 96 px measured, the height steps from 96 to 0 over 200
            // ms.
            continueButton.visibility = View.INVISIBLE
            continueButton.post {
                ValueAnimator.ofInt(continueButton.measuredHeight, 0).setDuration(200)
                    .apply {
                        addUpdateListener { valueAnimator ->
                            continueButton.layoutParams = continueButton.layoutParams.apply {
                                height = valueAnimator.animatedValue as Int
                            }
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                // The height is already 0 here; GONE takes the button out of the
                                // layout as well.
                                continueButton.visibility = View.GONE
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }
                    .start()
            }
        }
    }

    /**
     * Swaps the loaded drawable for a transparent colour resource, so the view no longer shows the
     * picture.
     */
    fun releaseResources() {
        pictureImageView.setImageResource(R.color.transparent)
    }
}
