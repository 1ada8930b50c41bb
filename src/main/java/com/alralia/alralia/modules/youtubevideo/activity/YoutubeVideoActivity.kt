/*
 * Plays a single video with its cover image and a loader. The player view is revealed once
 * playback starts, and the layout and system bars adapt to the device orientation. onCreate fixes
 * the order: inflate the layout, let the configurator inject the interactor and router, look up
 * the views, and only then initialize the interactor. Taps on the close button go to the
 * interactor, while close() calls arriving through the activity interface go to the router.
 */
package com.alralia.alralia.modules.youtubevideo.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.modules.youtubevideo.YoutubeVideoConfigurator
import com.alralia.alralia.modules.youtubevideo.interactor.YoutubeVideoInteractorInput
import com.alralia.alralia.modules.youtubevideo.router.YoutubeVideoRouterInput
import com.alralia.alralia.networking.DownloadImageTask
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubeVideoActivity : LocalizedActivity(), YoutubeVideoActivityInput {

    /**
     * Assigned by configure() during onCreate; reading either field before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: YoutubeVideoInteractorInput
    private lateinit var router: YoutubeVideoRouterInput

    private var closeButton: ImageButton? = null
    private lateinit var videoCoverImage: ImageView
    internal var youTubePlayerView: YouTubePlayerView? = null
    internal lateinit var loader: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_video)
        // This must run before interactor.initialize(), which reads the lateinit interactor, and
        // before the close button can be tapped.
        YoutubeVideoConfigurator.configure(this)
        configureView()
        interactor.initialize()
    }

    fun configure(interactor: YoutubeVideoInteractorInput, router: YoutubeVideoRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView(){
        closeButton = findViewById<ImageButton>(R.id.closeButton).apply {
            setOnClickListener {
                interactor.close()
            }
        }

        youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtube_player_view).apply {
            // Registering the player view as an observer lets it follow this activity's lifecycle
            // events.
            lifecycle.addObserver(this)
        }
        videoCoverImage = findViewById<ImageView>(R.id.videoCoverImage)
        loader = findViewById<View>(R.id.loader)
        // Applies the starting orientation once, because onConfigurationChanged only reports later
        // changes.
        updateUIByOrientation(resources.configuration.orientation)

    }

    private fun updateUIByOrientation(orientation: Int) {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Any orientation value other than portrait or landscape leaves the button, the player
        // size and the system bars as they are.
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Portrait mode
                closeButton?.visibility = View.VISIBLE
                youTubePlayerView?.wrapContent()
                windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
                windowInsetsController.show(WindowInsetsCompat.Type.navigationBars())
            }
            // Fullscreen-style layout: the close button is removed from the layout, the player
            // fills its parent, and the status and navigation bars are hidden.
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Landscape mode
                closeButton?.visibility = View.GONE
                youTubePlayerView?.matchParent()
                windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
                windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateUIByOrientation(newConfig.orientation)
    }

    override fun close() {
        router.close()
    }

    override fun displayVideo(videoId: String, videoCover: String) {
        // Starts loading the cover into videoCoverImage independently of the player, which is
        // still preparing at this point.
        DownloadImageTask(videoCoverImage).execute(videoCover, false)
        // Loading waits for the player's onReady callback and starts the given video at second 0.
        youTubePlayerView?.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                youTubePlayer.loadVideo(videoId, 0f)
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                super.onStateChange(youTubePlayer, state)
                // Only the PLAYING state changes visibility: it hides the loader and shows the
                // player. Buffering, pausing or ending leave both views unchanged.
                if (state == PlayerConstants.PlayerState.PLAYING) {
                    loader.visibility = View.GONE
                    youTubePlayerView?.visibility = View.VISIBLE
                }
            }
        })
        
    }

    /**
     * Intent extra keys: the list router writes them and YoutubeVideoConfigurator reads them back.
     */
    companion object {
        const val VIDEO_ID_EXTRA = "VIDEO_ID_EXTRA"
        const val VIDEO_COVER_EXTRA = "VIDEO_COVER_EXTRA"
    }
}
