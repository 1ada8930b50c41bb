/*
 * Shows a chat message that plays a muted, looping video on a TextureView, with a cover picture
 * and an optional button for moving on. bind stores the item, sets up the button, loads the cover
 * through Glide with the same size fitting as the picture message, and builds an ExoPlayer. bind
 * does not start playback: playVideo and pauseVideo are called on the holder afterwards. Before
 * bind or after releaseResources, the player and item are null, so those two calls do nothing.
 */
package com.alralia.alralia.modules.chatpractice.adapters.viewholders

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem

class VideoLoopViewHolder(itemView: View, private val adapter: ChatMessageAdapter) :
    ChatMessageAdapter.ChatItemViewHolder(itemView) {
    private val coverImage: ImageView = itemView.findViewById(R.id.coverImage)
    private val videoTexture: TextureView = itemView.findViewById(R.id.videoTexture)
    internal val continueButton: Button = itemView.findViewById(R.id.continueButton)
    /**
     * Kept so that playVideo, called after bind, can read videoSource.
     */
    private var item: ChatMessageItem? = null
    /**
     * Null before bind and after releaseResources; every use goes through a safe call.
     */
    private var player: ExoPlayer? = null
    private var coverTarget: CustomTarget<Drawable>? = null

    override fun bind(item: ChatMessageItem) {
        this.item = item

        // The 48 dp height is restored because a previous tap on this recycled button animated its
        // layout height to 0.
        if (item.autoplay) {
            itemView.context?.let {
                continueButton.layoutParams = continueButton.layoutParams.apply {
                    height = UIHelper.dip2px(itemView.context, 48f)
                }
            }
            continueButton.visibility = View.VISIBLE
        } else continueButton.visibility = View.GONE

        continueButton.setOnClickListener {
            adapter.onMessagePlaybackCompleted.invoke(bindingAdapterPosition)

            // INVISIBLE keeps the layout slot, so the posted animation can shrink measuredHeight
            // to 0 over 200 ms before GONE removes it.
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
                                continueButton.visibility = View.GONE
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }
                    .start()
            }
        }

        // Cancels the cover request of the item this holder showed before, so a late result cannot
        // replace the new cover.
        coverTarget?.let { Glide.with(coverImage).clear(it) }
        coverTarget = Glide.with(coverImage)
            .load(item.coverImage)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    coverImage.context?.let { context ->
                        val srcWidth = UIHelper.dip2px(context, resource.intrinsicWidth.toFloat())
                        val srcHeight = UIHelper.dip2px(context, resource.intrinsicHeight.toFloat())
                        val maxWidth = UIHelper.dip2px(context, 300f)
                        val maxHeight = UIHelper.dip2px(context, 425f)
                        // The result is destructured into width and height, and reassigning the
                        // layout params makes the cover take that size.
                        val (width, height) = UIHelper.calculateSizeToFit(srcWidth, srcHeight, maxWidth, maxHeight)

                        coverImage.layoutParams = coverImage.layoutParams.apply {
                            this.width = width
                            this.height = height
                        }
                    }
                    coverImage.setImageDrawable(resource)
                }

                // Glide calls this when the target is cleared on the next bind, so the old
                // drawable is dropped.
                override fun onLoadCleared(placeholder: Drawable?) {
                    coverImage.setImageDrawable(placeholder)
                }
            })

        itemView.context?.let {
            player = ExoPlayer.Builder(itemView.context).build().apply {
                // REPEAT_MODE_ONE replays the single media item without end, and volume 0 keeps it
                // silent.
                repeatMode = Player.REPEAT_MODE_ONE
                volume = 0f
                setVideoTextureView(videoTexture)
            }
        }
    }

    fun pauseVideo() {
        // stop is called only while playing; playVideo afterwards sets the media item and prepares
        // again, so the stopped player can still be reused.
        if (player?.isPlaying == true) player?.stop()
    }

    fun playVideo() {
        // If bind has not run yet, item is null and nothing is played.
        val mediaItem = item?.let {
            MediaItem.fromUri(Uri.parse(it.videoSource))
        }

        mediaItem?.let {
            player?.setMediaItem(it)
            player?.prepare()
            player?.play()
        }
    }

    fun releaseResources() {
        coverImage.setImageResource(R.color.transparent)
        // The video surface is detached and playback stopped before release frees the player.
        player?.apply {
            clearVideoSurface()
            stop()
            release()
        }
        // Nulling the field turns later pauseVideo and playVideo calls into no-ops until the next
        // bind builds a new player.
        player = null
    }
}
