/*
 * Plays a muted bundled video while the phase text, topic cards and a percentage counter follow
 * its progress, then replaces the topic area with a sliding, auto-scrolling reviews pager. The
 * player is built and prepared in init. startPersonalizing stores the topics, scales the video
 * surface and starts playback after a short delay. A player listener then starts a polling loop
 * that reads the playback position and fires one-shot callbacks at fixed percentages. When
 * playback ends, the holder shows the reviews, tells the parent adapter and releases the player.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.content.ContentResolver
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.airbnb.lottie.LottieAnimationView
import com.asksira.loopingviewpager.LoopingViewPager
import com.google.android.material.tabs.TabLayout
import com.alralia.alralia.R
import com.alralia.alralia.extensions.invisible
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchReviewsAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.firstlaunch.Topic
import kotlin.math.roundToInt

class FirstLaunchPersonalisationViewHolder(itemView: View, private val parentAdapter: FirstLaunchPageAdapter) : FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {
    companion object {
        /**
         * Delay between progress reads, so the counter refreshes about 25 times per second while
         * the video plays.
         */
        private const val POLL_INTERVAL_MS = 40L
    }
    private val progressAnimation: LottieAnimationView = itemView.findViewById(R.id.progressAnimation)
    private val phaseTextView: TextView = itemView.findViewById(R.id.phaseTextView)
    private val progressTextView: TextView = itemView.findViewById(R.id.progressTextView)
    private val creatingProgramTextView: TextView = itemView.findViewById(R.id.creatingProgramTextView)
    private val topicContainer: View = itemView.findViewById(R.id.topicContainer)
    private val topicCardView: View = itemView.findViewById(R.id.topicCardView)
    private val topicImage: ImageView = itemView.findViewById(R.id.topicImage)
    private val topicTitle: TextView = itemView.findViewById(R.id.topicTitle)
    private val reviewsContainer: View = itemView.findViewById(R.id.reviewsContainer)
    private val reviewsPager: LoopingViewPager = itemView.findViewById(R.id.reviewsPager)
    private val reviewsPageIndicator: TabLayout = itemView.findViewById(R.id.reviewsPageIndicator)
    private val videoSurfaceView: SurfaceView = itemView.findViewById(R.id.videoSurfaceView)
    /**
     * Built and prepared in init, then released inside its own listener once playback reaches the
     * end.
     */
    private val player: ExoPlayer
    private val textColorWhite = itemView.context.getColor(R.color.text_label01)
    private val textColorRed = itemView.context.getColor(R.color.bittersweet)
    private val textColorGreen = itemView.context.getColor(R.color.inchworm)
    private val textColorBlue = itemView.context.getColor(R.color.maya_blue)

    /**
     * Stays null until startPersonalizing sets it. The callbacks use getOrNull, so any of the
     * first three topics that is missing is skipped.
     */
    private var topics: List<Topic>? = null
    /**
     * Each percent callback is nullable so updateCurrentPlayerProgress can run it once and then
     * clear it. The progress values checked there are 29, 59, 72 and 85.
     */
    private var callback30Percent: (() -> Unit)? = { animatePhaseText(R.string.personalizing_adding_chats, textColorBlue) }
    /**
     * Shows the interests phase together with the first topic card. The 73 and 86 callbacks swap
     * in the second and third topics.
     */
    private var callback60Percent: (() -> Unit)? = {
        animatePhaseText(R.string.personalizing_adding_interests, textColorRed)
        animateTopic(topics?.getOrNull(0))
    }
    private var callback73Percent: (() -> Unit)? = {
        animateTopic(topics?.getOrNull(1))
    }
    private var callback86Percent: (() -> Unit)? = {
        animateTopic(topics?.getOrNull(2))
    }

    init {
        // Play and pause of this animation follow the video in onIsPlayingChanged, so the bar only
        // moves while the video plays.
        progressAnimation.setAnimation("progressbar_slow.json")

        reviewsPager.pageMargin = UIHelper.dip2px(itemView.context, 34F)

        player = ExoPlayer.Builder(itemView.context).build()

        player.apply {
            setVideoSurfaceView(videoSurfaceView)
            // With repeat off, STATE_ENDED is reached once and the end-of-video handler runs a
            // single time. Playback waits for startPersonalizing to call play.
            repeatMode = Player.REPEAT_MODE_OFF
            playWhenReady = false
            volume = 0F
            addListener(object : Player.Listener {
                // Called when a video starts or stops playing.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) {
                        progressAnimation.playAnimation()
                        // Each time playback starts, this begins a new polling chain, which stops
                        // itself once the player is no longer playing.
                        itemView.postDelayed({
                            updateCurrentPlayerProgress()
                        }, POLL_INTERVAL_MS)
                    }
                    else {
                        progressAnimation.pauseAnimation()
                    }
                }

                // Handles the end of the video
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        // Set to 100 directly because the last poll can land below it, for example
                        // at 98, before playback ends.
                        progressTextView.text = "100"
                        creatingProgramTextView.invisible()
                        animatePhaseText(R.string.personalizing_program_created, textColorWhite)
                        topicContainer
                            .animate()
                            .alpha(0f)
                            .setDuration(200)
                            .withLayer()
                            .withEndAction {
                                topicContainer.visibility = View.GONE
                                reviewsContainer.visibility = View.VISIBLE
                                // Moves the pager one full width to the right so the following
                                // animation slides it in from the right edge.
                                reviewsPager.translationX = reviewsPager.width.toFloat()
                                reviewsPager
                                    .animate()
                                    .translationX(0f)
                                    .setStartDelay(100)
                                    .setDuration(300)
                                    .withLayer()
                                    .withEndAction {
                                        reviewsPager.resumeAutoScroll()
                                    }
                                    .start()
                            }
                            .start()
                        // Runs as soon as the end is reached, without waiting for the fade and
                        // slide animations to finish.
                        parentAdapter.onPersonalizationComplete()
                        // The video does not repeat, so the player is not needed after this.
                        player.release()
                    }
                }
            })
        }

        // Builds an android.resource URI from the raw video's resource id. prepare buffers it now,
        // so the later play call does not start from an unloaded player.
        val uri = Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).path(R.raw.first_launch_personalizing_video.toString()).build()
        player.apply {
            setMediaItem(MediaItem.fromUri(uri))
            prepare()
        }
    }

    override fun bind(item: FirstLaunchPageItem) {
        reviewsPager.apply {
            // prevents destroying their views when they're scrolled off screen + a bit more
            // num of pages + some on each side
            offscreenPageLimit = item.items.size + 1
            adapter = FirstLaunchReviewsAdapter(item.items)
            // Starts at index 1 and keeps auto-scroll paused until the end-of-video reveal resumes
            // it.
            currentItem = 1
            pauseAutoScroll()
        }

        // Setup the custom tab indicator
        val context = itemView.context ?: return
        reviewsPageIndicator.setupWithViewPager(reviewsPager)
        // Skips the first and last tab, indices 0 and tabCount - 1, so only the tabs between them
        // get the dot image.
        for (i in 1 until reviewsPageIndicator.tabCount - 1) {
            // Converts 8 dp to pixels for each dot's width and height.
            val tabSize = UIHelper.dip2px(context, 8F)
            val imageView = ImageView(context)
            imageView.layoutParams = ViewGroup.LayoutParams(tabSize, tabSize)
            imageView.setImageResource(R.drawable.tab_selector)
            reviewsPageIndicator.getTabAt(i)?.customView = imageView
        }

        // Prevents the user from selecting a new page by tapping on a tab
        reviewsPageIndicator.touchables.forEach {
            it.isClickable = false
        }
    }

    fun startPersonalizing(topics: List<Topic>) {
        this.topics = topics

        val videoAspectRatio = 0.46182266f
        // Uses the measured size, so the surface must already be laid out with non-zero width and
        // height when this runs.
        val screenAspectRatio = videoSurfaceView.width.toFloat() / videoSurfaceView.height.toFloat()

        // scale the surface so the video fills it while keeping its aspect ratio
        val scaleFactor = videoAspectRatio / screenAspectRatio
        // Example: a 1080x1920 surface gives 0.5625, so the factor is about 0.821. That is below
        // 1, so scaleY becomes about 1.218.
        if (scaleFactor >= 1) {
            videoSurfaceView.scaleX = scaleFactor
        }
        else {
            videoSurfaceView.scaleY = (1 / scaleFactor)
        }

        // start the video and the first phase text together after a short delay
        itemView.postDelayed({
            player.play()
            animatePhaseText(R.string.personalizing_choosing_episodes, textColorGreen)
        }, 300)

    }

    private fun animatePhaseText(string: Int, textColor: Int) {
        // Resets to faded and 80% size so each call replays the full fade-in and grow from the
        // same start.
        phaseTextView.alpha = 0F
        phaseTextView.scaleX = 0.8F
        phaseTextView.scaleY = 0.8F
        phaseTextView.setText(string)
        phaseTextView.setTextColor(textColor)
        phaseTextView
            .animate()
            .setDuration(300)
            .alpha(1F)
            .scaleX(1F)
            .scaleY(1F)
            .withLayer()
            .start()
    }

    private fun animateTopic(topic: Topic?) {
        // Null comes from getOrNull when fewer topics were supplied than this callback needs.
        if (topic == null) return

        topicContainer
            .animate()
            .alpha(0f)
            .setDuration(200)
            .withLayer()
            .withEndAction {
                // The download starts only after the fade-out ends, so the previous topic's image
                // stays hidden while it is being replaced.
                DownloadImageTask(topicImage).execute(topic.coverImage, false)

                // Sets the container visible each time, since it is faded to alpha 0 first and
                // faded back in below.
                topicContainer.visibility = View.VISIBLE
                topicTitle.text = topic.title

                topicCardView.scaleX = 0.7f
                topicCardView.scaleY = 0.7f
                topicCardView
                    .animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .withLayer()
                    .start()

                topicContainer
                    .animate()
                    .alpha(1f)
                    .setDuration(200)
                    .withLayer()
                    .start()
            }
            .start()
    }

    private fun updateCurrentPlayerProgress() {
        // stop polling the player if it's over
        if (!player.isPlaying || player.duration <= 0) return

        // Example: a position of 5900 ms in a 10000 ms video gives 59.
        val progress = ((player.currentPosition.toFloat() / player.duration.toFloat()) * 100).roundToInt()
        progressTextView.text = progress.toString()

        // Only the highest band reached runs on each poll. If a poll first sees a value already in
        // a higher band, the lower callback is never invoked, because higher branches always match
        // first.
        when {
            progress >= 85 -> {
                callback86Percent?.invoke()
                callback86Percent = null
            }
            progress >= 72 -> {
                callback73Percent?.invoke()
                callback73Percent = null
            }
            progress >= 59 -> {
                callback60Percent?.invoke()
                callback60Percent = null
            }
            progress >= 29 -> {
                callback30Percent?.invoke()
                callback30Percent = null
            }
        }

        // Schedules the next read. The chain ends only through the early return at the top.
        itemView.postDelayed({
            updateCurrentPlayerProgress()
        }, POLL_INTERVAL_MS)
    }
}
