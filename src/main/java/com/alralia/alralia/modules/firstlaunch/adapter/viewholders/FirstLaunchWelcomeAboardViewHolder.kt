/*
 * Runs one pager page that loops a muted video from a raw resource and shows a greeting that can
 * highlight a name. bind creates a new ExoPlayer, attaches it to the SurfaceView and prepares the
 * media without starting it. playVideo starts it only after an item is bound, pauseVideo pauses
 * only while it plays, and releaseResources frees it. The adapter must call bind before playVideo
 * and call releaseResources when the page goes away.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.content.ContentResolver
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.SurfaceView
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem

class FirstLaunchWelcomeAboardViewHolder(itemView: View) : FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {

    /**
     * Null until bind and again after releaseResources; every use is a safe call, so control calls
     * in those states do nothing.
     */
    private var player: ExoPlayer? = null

    private val welcomeTextView: TextView = itemView.findViewById(R.id.welcomeTextView)
    private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    private val videoTexture: SurfaceView = itemView.findViewById(R.id.videoTexture)

    private var item: FirstLaunchPageItem? = null

    /**
     * The title is set once per holder, with the personal-plan string formatted into the
     * create-plan string.
     */
    init {
        itemView.context?.let { context ->
            titleTextView.text = context.getString(R.string.onboarding_welcome_screen_create_plan,  context.getString(R.string.onboarding_welcome_screen_personal_plan))
        }
    }

    override fun bind(item: FirstLaunchPageItem) {
        this.item = item

        if(itemView.context != null) {
            player = ExoPlayer.Builder(itemView.context).build()
            // Loops the single item forever; volume 0 mutes it.
            player?.repeatMode = Player.REPEAT_MODE_ONE
            player?.volume = 0f
            player?.setVideoSurfaceView(videoTexture)

            // Builds an android.resource URI whose path is the numeric raw resource id.
            val mediaItem = MediaItem.fromUri(Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).path(R.raw.onboarding_graph.toString()).build())
            player?.setMediaItem(mediaItem)
            player?.prepare()
        }
    }

    fun pauseVideo() {
       if(player?.isPlaying == true) {
           player?.pause()
       }
    }

    fun playVideo() {
        // Play is gated on a bound item so the page cannot start before bind has prepared a
        // player.
        if(item != null) {
            player?.play()
        }
    }

    fun releaseResources() {
        // Detaches the surface and stops before release; nulling the field turns later calls into
        // no-ops.
        player?.clearVideoSurface()
        player?.stop()
        player?.release()
        player = null
    }

    fun updateWelcomeText(name: String) {
        val context = itemView.context ?: return

        // An empty name falls back to the greeting without a name.
        if(name.isNullOrEmpty()) {
            welcomeTextView.text = context.getString(R.string.onboarding_welcome_screen_greetings)
        } else {
            val welcomeText = context.getString(R.string.onboarding_welcome_screen_greetings_with_name, name)
            val spannableString = SpannableString(welcomeText)
            // Highlight the name inside the greeting
            val startIndex = welcomeText.indexOf(name)
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_label01)), startIndex, startIndex + name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            welcomeTextView.setText(spannableString, TextView.BufferType.SPANNABLE)
        }
    }
}
