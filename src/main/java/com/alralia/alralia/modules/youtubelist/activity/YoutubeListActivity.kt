/*
 * Screen that lists YouTube videos under a closable header. onCreate inflates the layout, lets the
 * user swipe to dismiss in left-to-right layouts, and has the configurator inject interactor and
 * router. It then binds the views and finally starts the interactor. Clicks on a video or on close
 * go to the interactor. The interactor answers through the YoutubeListActivityInput display
 * methods, which update the loader and the list or hand navigation to the router.
 */
package com.alralia.alralia.modules.youtubelist.activity

import android.os.Bundle
import android.widget.LinearLayout

import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.components.GenericListHeaderAdapter
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.youtubelist.YoutubeListConfigurator
import com.alralia.alralia.modules.youtubelist.adapters.YoutubeListVideoAdapter
import com.alralia.alralia.modules.youtubelist.interactor.YoutubeListInteractorInput
import com.alralia.alralia.modules.youtubelist.router.YoutubeListRouterInput
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo
import com.r0adkll.slidr.Slidr

class YoutubeListActivity : LocalizedActivity(), YoutubeListActivityInput {
    private lateinit var interactor: YoutubeListInteractorInput
    private lateinit var router: YoutubeListRouterInput

    private lateinit var loader: LinearLayout
    private lateinit var videoRecyclerView: RecyclerView

    private lateinit var youtubeListVideoAdapter: YoutubeListVideoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_list)
        // Slidr swipe-to-dismiss is attached only when the layout direction is not right-to-left.
        if (!resources.isRtl()) Slidr.attach(this)
        YoutubeListConfigurator.configure(this)
        configureView()
        // Initialization comes last so that any display callback it triggers finds loader and the
        // adapter already assigned. Touching those lateinit fields earlier would throw
        // UninitializedPropertyAccessException.
        interactor.initialize()
    }

    /**
     * Called by YoutubeListConfigurator during onCreate, before configureView and initialize use
     * these fields.
     */
    fun configure(
        interactor: YoutubeListInteractorInput,
        router: YoutubeListRouterInput,
    ) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Requires setContentView to have run, since findViewById searches the inflated layout.
     */
    private fun configureView() {
        loader = findViewById(R.id.loader)
        videoRecyclerView = findViewById(R.id.videoRecyclerView)

        videoRecyclerView.layoutManager = LinearLayoutManager(this)
        youtubeListVideoAdapter = YoutubeListVideoAdapter { video ->
            interactor.requestYoutubeVideo(video)
        }

        val youtubeListHeaderAdapter = GenericListHeaderAdapter(onCloseClickListener = { interactor.close() })
        youtubeListHeaderAdapter.setTitleText(getString(R.string.screen_watch_youtube_playlist_title))

        // ConcatAdapter puts the header's rows first and the video rows after them in one list.
        // New video lists go only to youtubeListVideoAdapter, so the header stays in place.
        videoRecyclerView.adapter = ConcatAdapter(
            youtubeListHeaderAdapter,
            youtubeListVideoAdapter
        )
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.isVisible = visible
    }

    override fun displayVideoList(items: List<YoutubeVideo>) {
        youtubeListVideoAdapter.submitList(items)
    }

    override fun displayYoutubeVideo(youtubeVideo: YoutubeVideo) {
        router.openYoutubeVideo(youtubeVideo)
    }
}
