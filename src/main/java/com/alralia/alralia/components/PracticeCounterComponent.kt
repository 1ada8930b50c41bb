/*
 * Plays a video under a title and subtitle and reports through Callback how playback ended. init
 * registers a prepared listener that scales the video view and starts playback. start supplies the
 * texts, the source and the callback, and nothing plays until it is called. Completion and skip
 * hide the video after notifying, while close only stops it.
 */
package com.alralia.alralia.components

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.alralia.alralia.R

class PracticeCounterComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun onCompleted()

        fun onSkipClicked()

        fun onCloseClicked()
    }

    private lateinit var counterVideoView: VideoView
    private lateinit var counterCloseButton: ImageButton
    private lateinit var counterTitle: TextView
    private lateinit var counterSubtitle: TextView
    private lateinit var counterSkipButton: TextView

    init {
        inflate(context, R.layout.practice_counter_component, this)

        counterVideoView = findViewById(R.id.counterVideoView)
        counterCloseButton = findViewById(R.id.counterCloseButton)
        counterTitle = findViewById(R.id.counterTitle)
        counterSubtitle = findViewById(R.id.counterSubtitle)
        counterSkipButton = findViewById(R.id.counterSkipButton)

        counterVideoView.setOnPreparedListener { player ->
            // AutoFit functionality
            var videoRatio: Float = player.videoWidth / player.videoHeight
                .toFloat()
            var screenRatio: Float = counterVideoView.width / counterVideoView.height
                .toFloat()
            var scaleX = videoRatio / screenRatio
            if (scaleX >= 1f) {
                counterVideoView.scaleX = scaleX
            } else {
                counterVideoView.scaleY = 1f / scaleX
            }
            // END AutoFit

            counterVideoView.start()
        }
    }

    /**
     * Each call replaces all three listeners, so only the latest callback is notified.
     */
    fun start(title: String, subtitle: String, filepath: String, callback: Callback) {
        counterTitle.text = title
        counterSubtitle.text = subtitle
        counterVideoView.setVideoURI(Uri.parse(filepath))

        counterVideoView.setOnCompletionListener {
            callback.onCompleted()
            counterVideoView.visibility = View.GONE
        }
        counterCloseButton.setOnClickListener {
            counterVideoView.stopPlayback()
            callback.onCloseClicked()
        }
        counterSkipButton.setOnClickListener {
            counterVideoView.stopPlayback()
            callback.onSkipClicked()
            counterVideoView.visibility = View.GONE
        }
    }
}
