/*
 * Shows a journey as a scrolling list in which each JourneyItem becomes one of four row layouts: a
 * plain unit header, a numbered unit header, a compact task row or a large task card.
 * getItemViewType picks the layout from the item's type and state, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder passes the item to that holder's bind. Large cards share
 * the single ExoPlayer given to the constructor: each bind that shows a video runs playCoverVideo,
 * which stops the player and moves its output to that card's TextureView, so the card bound most
 * recently gets the video. Locked large cards run a countdown timer that onViewRecycled stops once
 * the row leaves the screen.
 */
package com.alralia.alralia.modules.journey.adapters

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.net.Uri
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.startOfDay
import com.alralia.alralia.extensions.tomorrow
import com.alralia.alralia.helpers.CountDownTimerHelper
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.journey.model.JourneyItem
import com.alralia.alralia.modules.journey.model.JourneySectionResourcesHelper
import com.alralia.alralia.networking.DownloadImageTask
import com.bumptech.glide.Glide
import java.util.Date

/**
 * The player may be null, and then every video call is skipped. onItemClick receives the bound
 * item when a compact or large task row is tapped; unit headers set no click listener.
 */
class JourneyItemsAdapter(
    private val player: ExoPlayer?,
    private val onItemClick: (JourneyItem) -> Unit
) : ListAdapter<JourneyItem, RecyclerView.ViewHolder>(JourneyItemDiffCallBack()) {

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder; they only
     * need to be distinct.
     */
    companion object {
        private const val TYPE_UNIT = 0
        private const val TYPE_UNIT_NEW = 1
        private const val TYPE_NORMAL_ITEM = 2
        private const val TYPE_LARGE_ITEM = 3
    }

    /**
     * Treats two items as the same row when their position fields match, so items with duplicate
     * positions are matched as one by DiffUtil; a changed row is redrawn when equals reports a
     * difference.
     */
    private class JourneyItemDiffCallBack : DiffUtil.ItemCallback<JourneyItem>() {
        override fun areItemsTheSame(oldItem: JourneyItem, newItem: JourneyItem): Boolean {
            return oldItem.position == newItem.position
        }

        override fun areContentsTheSame(oldItem: JourneyItem, newItem: JourneyItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Unit types are tested first, so a unit header never becomes a card whatever its state. A
     * task gets the large card only when it is CURRENT or LOCKED and either has both preview
     * strings or is one of four types. For example, a LOCKED WORDS item with empty previews gives
     * TYPE_LARGE_ITEM, while a COMPLETED item with both previews gives TYPE_NORMAL_ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        val item = currentList[position]
        return if (item.type == JourneyItem.Type.UNIT) {
            TYPE_UNIT
        } else if (item.type == JourneyItem.Type.UNIT_NEW) {
            TYPE_UNIT_NEW
        } else if ((item.state == JourneyItem.State.CURRENT || item.state == JourneyItem.State.LOCKED) &&
            ((item.largePreviewVideo.isNotEmpty() && item.largePreviewImage.isNotEmpty()) ||
            item.type == JourneyItem.Type.PHRASES ||
            item.type == JourneyItem.Type.FREE_SPEAKING ||
            item.type == JourneyItem.Type.WORDS ||
            item.type == JourneyItem.Type.WORDS_IN_PROGRESS)
        ) {
            TYPE_LARGE_ITEM
        } else {
            TYPE_NORMAL_ITEM
        }
    }

    /**
     * Every branch inflates with attachToRoot false because RecyclerView attaches the view itself.
     * The else branch covers TYPE_NORMAL_ITEM and any other code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            TYPE_UNIT -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.journey_unit_view, parent, false)
                JourneyUnitViewHolder(view)
            }
            TYPE_UNIT_NEW -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.journey_unit_new_view, parent, false)
                JourneyNewUnitViewHolder(view)
            }
            TYPE_LARGE_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.journey_large_item_view, parent, false)
                JourneyLargeItemViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.journey_normal_item_view, parent, false)
                JourneyNormalItemViewHolder(view)
            }
        }
    }

    /**
     * Each holder resets all the views it changes in bind, because holders are reused for items of
     * the same view type but in different states.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        when (holder) {
            is JourneyUnitViewHolder -> {
                holder.bind(item)
            }
            is JourneyNewUnitViewHolder -> {
                holder.bind(item)
            }
            is JourneyNormalItemViewHolder -> {
                holder.bind(item)
            }
            is JourneyLargeItemViewHolder -> {
                holder.bind(item)
            }
        }
    }

    /**
     * Stops the countdown so its tick listener no longer writes into the timer text of a view
     * about to be reused.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is JourneyLargeItemViewHolder) {
            holder.stopLockedContentTimer()
        }
    }

    /**
     * Plain unit header: a vertical line above the "Unit N" label, plus a trail image when the
     * path turns right.
     */
    private inner class JourneyUnitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val lineView: ImageView = itemView.findViewById(R.id.lineView)
        private val unitTextView: TextView = itemView.findViewById(R.id.unitTextView)
        private val trailImageView: ImageView = itemView.findViewById(R.id.trailImageView)
        private val unitContainer: ConstraintLayout = itemView.findViewById(R.id.unitContainer)
        
        @SuppressLint("SetTextI18n")
        fun bind(item: JourneyItem) {
            val context = itemView.context ?: return

            // Only unit 1 of section 1 takes the short 60dp header; every other unit takes 88dp.
            // For TO_RIGHT trails the line is 65dp tall so the trail image shows below it; for
            // other trails it fills the full 88dp.
            if (item.unitNumber == 1 && item.sectionNumber == 1) {
                // First unit, don't draw line, don't draw trail
                val layoutParams = unitContainer.layoutParams
                layoutParams.height = UIHelper.dip2px(context, 60f)
                unitContainer.layoutParams = layoutParams

                lineView.visibility = View.GONE
                trailImageView.visibility = View.GONE
            } else {
                // Regular unit draw line
                val unitContainerLayoutParams = unitContainer.layoutParams
                unitContainerLayoutParams.height = UIHelper.dip2px(context, 88f)
                unitContainer.layoutParams = unitContainerLayoutParams

                lineView.visibility = View.VISIBLE

                val lineViewLayoutParams = lineView.layoutParams
                lineViewLayoutParams.height = if (item.trailType == JourneyItem.TrailType.TO_RIGHT)
                    UIHelper.dip2px(context, 65f)
                else UIHelper.dip2px(context, 88f)

                lineView.layoutParams = lineViewLayoutParams

                // Draw trail image only when the trail turns right
                trailImageView.visibility = if (item.trailType == JourneyItem.TrailType.TO_RIGHT)
                    View.VISIBLE
                else View.GONE
            }

            // The label colour follows the section through JourneySectionResourcesHelper; the line
            // uses the locked drawable only for FUTURE units.
            unitTextView.text = "Unit ${item.unitNumber}"
            unitTextView.setTextColor(context.getColor(JourneySectionResourcesHelper.getColorResource(item.sectionNumber)))
            if (item.state == JourneyItem.State.FUTURE) {
                lineView.setImageResource(R.drawable.journey_unit_line_locked)
            } else {
                lineView.setImageResource(R.drawable.journey_unit_line_available)
            }
        }
    }

    /**
     * Numbered unit header: a number ring and unit name between a top and a bottom line, with a
     * trail image below.
     */
    private inner class JourneyNewUnitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val topLineView: ImageView = itemView.findViewById(R.id.topLineView)
        private val bottomLineView: ImageView = itemView.findViewById(R.id.bottomLineView)
        private val unitNumberTextView: TextView = itemView.findViewById(R.id.unitNumberTextView)
        private val unitNameTextView: TextView = itemView.findViewById(R.id.unitNameTextView)
        private val trailImageView: ImageView = itemView.findViewById(R.id.trailImageView)

        fun bind(item: JourneyItem) {
            val context = itemView.context ?: return

            // Unit 1 of any section hides its top line, not only the first unit overall.
            if (item.unitNumber == 1) {
                // Don't draw top line on the first unit
                topLineView.visibility = View.GONE
            } else {
                topLineView.visibility = View.VISIBLE
            }

            unitNumberTextView.text = item.unitNumber.toString()
            unitNameTextView.text = item.unitName

            // FUTURE units grey out all three lines, the ring and both labels. Other states take
            // their line, ring and name colours from the section, and their trail curves right
            // only for TO_RIGHT.
            if (item.state == JourneyItem.State.FUTURE) {
                // Future unit
                trailImageView.setImageResource(R.drawable.journey_item_line_locked)
                topLineView.setImageResource(R.drawable.journey_item_line_locked)
                bottomLineView.setImageResource(R.drawable.journey_item_line_locked)
                unitNumberTextView.setTextColor(context.getColor(R.color.text_label04))
                unitNumberTextView.setBackgroundResource(R.drawable.journey_unit_ring_locked)
                unitNameTextView.setTextColor(context.getColor(R.color.text_label04))
            } else {
                if (item.trailType == JourneyItem.TrailType.TO_RIGHT) {
                    trailImageView.setImageResource(R.drawable.journey_item_curve_right_available)
                } else {
                    trailImageView.setImageResource(R.drawable.journey_item_line_available)
                }
                topLineView.setImageResource(JourneySectionResourcesHelper.getTopLineResource(item.sectionNumber))
                bottomLineView.setImageResource(JourneySectionResourcesHelper.getBottomLineResource(item.sectionNumber))
                unitNumberTextView.setTextColor(context.getColor(R.color.text_label01))
                unitNumberTextView.setBackgroundResource(JourneySectionResourcesHelper.getUnitRingResource(item.sectionNumber))
                unitNameTextView.setTextColor(context.getColor(JourneySectionResourcesHelper.getColorResource(item.sectionNumber)))
            }
        }
    }

    /**
     * Compact task row. CURRENT and LOCKED tasks use this layout only when getItemViewType did not
     * pick the large card, and then are drawn enlarged with a start button.
     */
    private inner class JourneyNormalItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val logoBorder: View = itemView.findViewById(R.id.logoBorder)
        private val itemBorder: View = itemView.findViewById(R.id.itemBorder)
        private val itemImageView: ImageView = itemView.findViewById(R.id.itemImageView)
        private val itemImageBackground: View = itemView.findViewById(R.id.itemImageBackground)
        private val itemImageContainer: CardView = itemView.findViewById(R.id.itemImageContainer)
        private val typeContainer: LinearLayout = itemView.findViewById(R.id.typeContainer)
        private val typeTextView: TextView = itemView.findViewById(R.id.typeTextView)
        private val completedTick: View = itemView.findViewById(R.id.completedTick)
        private val startButton: LinearLayout = itemView.findViewById(R.id.startButton)
        private val startButtonLockIcon: ImageView = itemView.findViewById(R.id.startButtonLockIcon)
        private val startButtonText: TextView = itemView.findViewById(R.id.startButtonText)
        private val trailImageView: ImageView = itemView.findViewById(R.id.trailImageView)

        fun bind(item: JourneyItem) {
            // The click listener is set before the context check, so the row stays tappable even
            // if binding returns early.
            itemView.setOnClickListener {
                onItemClick(item)
            }

            val context = itemView.context ?: return

            // NONE hides the trail and then reaches the empty else branch, so the old drawable
            // stays in the hidden view. TO_LEFT uses one drawable in every state, while STRAIGHT
            // and TO_RIGHT switch to locked art for FUTURE items.
            trailImageView.visibility = if (item.trailType == JourneyItem.TrailType.NONE)
                View.GONE else View.VISIBLE
            when (item.trailType) {
                JourneyItem.TrailType.STRAIGHT -> trailImageView.setImageResource(
                    if (item.state == JourneyItem.State.FUTURE)
                        R.drawable.journey_item_line_locked
                    else R.drawable.journey_item_line_available
                )
                JourneyItem.TrailType.TO_LEFT -> trailImageView.setImageResource(R.drawable.journey_item_curve_left)
                JourneyItem.TrailType.TO_RIGHT -> trailImageView.setImageResource(
                    if (item.state == JourneyItem.State.FUTURE)
                        R.drawable.journey_item_curve_right_locked
                    else R.drawable.journey_item_curve_right_available
                )
                else -> {}
            }

            typeTextView.setText(item.type.titleTextRes)
            // Expanded form: a 100dp image with a 50dp corner radius, which makes it a circle,
            // pushed to 48dp from the start, with the type label at 16dp. The start button reads
            // unlock with a lock icon for LOCKED and start for CURRENT.
            if (item.state == JourneyItem.State.CURRENT || item.state == JourneyItem.State.LOCKED) {
                itemBorder.visibility = View.VISIBLE

                var layoutParams = typeContainer.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.marginStart = UIHelper.dip2px(context, 16f)
                typeContainer.layoutParams = layoutParams

                val itemImageContainerLayoutParams = itemImageContainer.layoutParams as ConstraintLayout.LayoutParams
                itemImageContainerLayoutParams.width = UIHelper.dip2px(context, 100f)
                itemImageContainerLayoutParams.height = UIHelper.dip2px(context, 100f)
                itemImageContainerLayoutParams.marginStart = UIHelper.dip2px(context, 48f)
                itemImageContainer.layoutParams = itemImageContainerLayoutParams
                itemImageContainer.radius = UIHelper.dip2px(context, 50f).toFloat()

                if (item.state == JourneyItem.State.LOCKED) {
                    startButtonLockIcon.visibility = View.VISIBLE
                    startButtonText.setText(R.string.screen_journey_unlock)
                } else {
                    startButtonLockIcon.visibility = View.GONE
                    startButtonText.setText(R.string.personalizing_button_start)
                }
                startButton.visibility = View.VISIBLE
            } else {
                // Collapsed form for all other states: a 64dp circle (radius 32dp) at 40dp, the
                // label at 26dp, and no start button.
                itemBorder.visibility = View.GONE

                val layoutParams = typeContainer.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.marginStart = UIHelper.dip2px(context, 26f)
                typeContainer.layoutParams = layoutParams

                val itemImageContainerLayoutParams = itemImageContainer.layoutParams as ConstraintLayout.LayoutParams
                itemImageContainerLayoutParams.width = UIHelper.dip2px(context, 64f)
                itemImageContainerLayoutParams.height = UIHelper.dip2px(context, 64f)
                itemImageContainerLayoutParams.marginStart = UIHelper.dip2px(context, 40f)
                itemImageContainer.layoutParams = itemImageContainerLayoutParams
                itemImageContainer.radius = UIHelper.dip2px(context, 32f).toFloat()

                startButton.visibility = View.GONE
            }

            // Both completed states show the tick and the logo border; COMPLETED_LOCKED is also
            // dimmed by the block below.
            if (item.state == JourneyItem.State.COMPLETED || item.state == JourneyItem.State.COMPLETED_LOCKED) {
                completedTick.visibility = View.VISIBLE
                logoBorder.visibility = View.VISIBLE
            } else {
                completedTick.visibility = View.GONE
                logoBorder.visibility = View.GONE
            }

            itemImageView.setImageResource(item.type.icon32Res)
            itemImageBackground.setBackgroundResource(item.type.backgroundRes)

            // FUTURE and COMPLETED_LOCKED tasks lose the coloured icon background, draw the icon
            // at half opacity and use the text_label04 colour; every other state restores full
            // opacity.
            if (item.state == JourneyItem.State.FUTURE ||
                item.state == JourneyItem.State.COMPLETED_LOCKED) {
                // Future task
                itemImageBackground.visibility = View.GONE
                itemImageView.alpha = 0.5f
                typeTextView.setTextColor(context.getColor(R.color.text_label04))
            } else {
                // Available task
                itemImageBackground.visibility = View.VISIBLE
                itemImageView.alpha = 1.0f
                typeTextView.setTextColor(context.getColor(R.color.text_label01))
            }
        }
    }

    /**
     * Large task card with a video area and a preview image, a type label, a start button and, for
     * locked items, a countdown. timer belongs to this holder and keeps running between binds
     * until stopLockedContentTimer or a non-LOCKED bind stops it.
     */
    private inner class JourneyLargeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val videoTexture: TextureView = itemView.findViewById(R.id.videoTexture)
        private val itemImageView: ImageView = itemView.findViewById(R.id.itemImageView)
        private val starsImage: ImageView = itemView.findViewById(R.id.starsImage)
        private val completionsText: TextView = itemView.findViewById(R.id.completionsText)
        private val typeTextView: TextView = itemView.findViewById(R.id.typeTextView)
        private val startButtonLockIcon: ImageView = itemView.findViewById(R.id.startButtonLockIcon)
        private val startButtonText: TextView = itemView.findViewById(R.id.startButtonText)
        val timerTextView: TextView = itemView.findViewById(R.id.timerTextView)
        private val trailImageView: ImageView = itemView.findViewById(R.id.trailImageView)
        private val timer = CountDownTimerHelper()

        fun bind(item: JourneyItem) {
            itemView.setOnClickListener {
                onItemClick(item)
            }

            val context = itemView.context ?: return

            // Video insets are 14dp for the bundled cover videos and 0 otherwise; 75dp is the top
            // margin of the free-speaking image.
            val smallMargin = UIHelper.dip2px(context, 14f)
            val largeMargin = UIHelper.dip2px(context, 75f)

            trailImageView.visibility = if (item.trailType == JourneyItem.TrailType.NONE)
                View.GONE else View.VISIBLE

            // Scale type and top margin are reset on every bind because the FREE_SPEAKING branch
            // changes them and the holder may be reused for another type.
            itemImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            var itemImageViewLayoutParams = itemImageView.layoutParams as MarginLayoutParams
            itemImageViewLayoutParams.topMargin = 0
            itemImageView.layoutParams = itemImageViewLayoutParams

            // PHRASES and WORDS cards play a video bundled in the app's raw resources, addressed
            // by an android.resource URI built from the resource id. Glide's pending load is
            // cleared and the image set to transparent so a preview left from an earlier item does
            // not cover the inset video.
            if (item.type == JourneyItem.Type.PHRASES) {

                var videoTextureLayoutParams = videoTexture.layoutParams as MarginLayoutParams
                videoTextureLayoutParams.marginStart = smallMargin
                videoTextureLayoutParams.marginEnd = smallMargin
                videoTextureLayoutParams.topMargin = smallMargin
                videoTextureLayoutParams.bottomMargin = smallMargin
                videoTexture.layoutParams = videoTextureLayoutParams

                Glide.with(itemImageView).clear(itemImageView)
                itemImageView.setImageResource(R.color.transparent)

                val videoUri = Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .path(R.raw.pronunciation_cover_video.toString())
                    .build()

                playCoverVideo(videoTexture, videoUri)

            } else if (item.type == JourneyItem.Type.WORDS ||
                item.type == JourneyItem.Type.WORDS_IN_PROGRESS) {

                var videoTextureLayoutParams = videoTexture.layoutParams as MarginLayoutParams
                videoTextureLayoutParams.marginStart = smallMargin
                videoTextureLayoutParams.marginEnd = smallMargin
                videoTextureLayoutParams.topMargin = smallMargin
                videoTextureLayoutParams.bottomMargin = smallMargin
                videoTexture.layoutParams = videoTextureLayoutParams

                Glide.with(itemImageView).clear(itemImageView)
                itemImageView.setImageResource(R.color.transparent)

                val videoUri = Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .path(R.raw.words_cover_video.toString())
                    .build()

                playCoverVideo(videoTexture, videoUri)

            } else if (item.type == JourneyItem.Type.FREE_SPEAKING) {

                // The preview image is fitted, not cropped, and pushed down 75dp. The texture is
                // given full-bleed margins before it is detached from the player.
                itemImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                itemImageViewLayoutParams = itemImageView.layoutParams as MarginLayoutParams
                itemImageViewLayoutParams.topMargin = largeMargin
                itemImageView.layoutParams = itemImageViewLayoutParams

                var videoTextureLayoutParams = videoTexture.layoutParams as MarginLayoutParams
                videoTextureLayoutParams.marginStart = 0
                videoTextureLayoutParams.marginEnd = 0
                videoTextureLayoutParams.topMargin = 0
                videoTextureLayoutParams.bottomMargin = 0
                videoTexture.layoutParams = videoTextureLayoutParams

                // This item has no cover video. Only this holder's texture is detached, so a
                // holder still on screen keeps playing the shared player.
                player?.clearVideoTextureView(videoTexture)

                // The downloaded preview replaces whatever image this reused holder showed before.
                DownloadImageTask(itemImageView)
                    .execute(item.largePreviewImage)

            } else {
                // Reached only by items that getItemViewType sent here for having both
                // largePreviewImage and largePreviewVideo, so both strings are non-empty. The
                // preview image loads while the remote video starts.
                var videoTextureLayoutParams = videoTexture.layoutParams as MarginLayoutParams
                videoTextureLayoutParams.marginStart = 0
                videoTextureLayoutParams.marginEnd = 0
                videoTextureLayoutParams.topMargin = 0
                videoTextureLayoutParams.bottomMargin = 0
                videoTexture.layoutParams = videoTextureLayoutParams

                DownloadImageTask(itemImageView)
                    .execute(item.largePreviewImage, false)

                val videoUri = Uri.parse(item.largePreviewVideo)

                playCoverVideo(videoTexture, videoUri)
            }

            // Title text, colour and leading 24dp icon all come from the item's type.
            typeTextView.setText(item.type.titleTextRes)
            typeTextView.setTextColor(context.getColor(item.type.titleColorRes))
            typeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.type.icon24Res,0,0,0)

            // The listener is replaced on each bind so ticks update this holder's current timer
            // text. Values are printed without zero padding, for example "5 : 3 : 9".
            timer.setOnTickListener { hours, minutes, seconds, _ ->
                timerTextView.text = "$hours : $minutes : $seconds"
            }

            // LOCKED cards count down to the time given by tomorrow.startOfDay. For example, if
            // that moment is two hours away, the first argument is 7,200,000 ms. Other states hide
            // the timer and stop it, since the holder may still be counting for an earlier locked
            // item.
            if (item.state == JourneyItem.State.LOCKED) {
                startButtonLockIcon.visibility = View.VISIBLE
                startButtonText.setText(R.string.screen_journey_unlock)
                timerTextView.visibility = View.VISIBLE
                val currentTime = System.currentTimeMillis()
                val targetTime = Date().tomorrow.startOfDay.time
                timer.start(targetTime - currentTime, 1800000)
            } else {
                startButtonLockIcon.visibility = View.GONE
                startButtonText.setText(R.string.personalizing_button_start)
                timerTextView.visibility = View.GONE
                stopLockedContentTimer()
            }

            // Stars and the completions text appear only when this holder sits at adapter position
            // 1 and the item is in section 1. The position is read at bind time, so it comes from
            // the list as it was when bound.
            if (bindingAdapterPosition == 1 && item.sectionNumber == 1) {
                starsImage.visibility = View.VISIBLE
                completionsText.visibility = View.VISIBLE
            } else {
                starsImage.visibility = View.GONE
                completionsText.visibility = View.GONE
            }
        }

        /**
         * Called from onViewRecycled as well as from bind; it stops only this holder's timer.
         */
        fun stopLockedContentTimer() {
            timer.stop()
        }
    }

    /**
     * Stopping first removes the previous output surface, so the player never renders to two
     * cards. The texture is attached before the media item is set and prepared, so playback starts
     * on the new card. Every call is skipped when the player is null.
     */
    private fun playCoverVideo(textureView: TextureView, uri: Uri) {
        stopCoverVideo()

        player?.setVideoTextureView(textureView)
        player?.setMediaItem(MediaItem.fromUri(uri))
        player?.prepare()
        player?.play()
    }

    /**
     * Clears whatever surface the player currently renders to, which may belong to a different
     * holder than the one being bound, then stops playback.
     */
    private fun stopCoverVideo() {
        player?.clearVideoSurface()
        player?.stop()
    }
}
