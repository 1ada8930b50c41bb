/*
 * Shows an episode's title and action list, sends each tap to the interactor, and passes each
 * navigation request coming back to the router. onCreate binds the views before the configurator
 * injects the interactor and router. This order is fine because the close button listener only
 * reads the interactor when clicked. onResume then asks the interactor to refresh. While the
 * loading overlay is visible, all touches are swallowed.
 */
package com.alralia.alralia.modules.episodeinfo.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.modules.episodeinfo.EpisodeInfoConfigurator
import com.alralia.alralia.modules.episodeinfo.adapters.EpisodeInfoViewAdapter
import com.alralia.alralia.modules.episodeinfo.interactor.EpisodeInfoInteractorInput
import com.alralia.alralia.modules.episodeinfo.model.EpisodeInfoItem
import com.alralia.alralia.modules.episodeinfo.router.EpisodeInfoRouterInput
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source

class EpisodeInfoActivity : LocalizedActivity(), EpisodeInfoActivityInput,
    EpisodeInfoViewAdapter.OnItemClickListener {

    // Views
    private lateinit var recyclerView: RecyclerView
    private lateinit var titleLabel: TextView
    private lateinit var loader: LinearLayout
    private lateinit var closeButton: ImageButton

    // Other
    private var adapter: EpisodeInfoViewAdapter? = null
    /**
     * Both are set by configure, which EpisodeInfoConfigurator calls from onCreate; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: EpisodeInfoInteractorInput
    private lateinit var router: EpisodeInfoRouterInput

    // MARK: - Activity lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_episode_info)

        // Configuration
        configureView()
        // Must run inside onCreate so the interactor is set before onResume calls it.
        EpisodeInfoConfigurator.configure(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the list can be reloaded; displayButtons then
        // reuses the existing adapter.
        interactor.onResume()
    }

    // MARK: - Configuration

    fun configure(interactor: EpisodeInfoInteractorInput, router: EpisodeInfoRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        recyclerView = findViewById(R.id.recyclerView)
        titleLabel = findViewById(R.id.titleLabel)
        loader = findViewById(R.id.loader)
        closeButton = findViewById(R.id.closeButton)

        closeButton.setOnClickListener { interactor.requestCloseActivity() }
    }

    // MARK: - Interface

    override fun displayButtons(title: String, list: List<EpisodeInfoItem>) {
        titleLabel.text = title
        // Hiding the loader also lets touches through again, as dispatchTouchEvent checks this
        // visibility.
        loader.visibility = View.GONE

        // The adapter and layout manager are created only on the first call; later calls, such as
        // reloads after onResume, only replace the adapter's data.
        if (adapter == null) {
            adapter = EpisodeInfoViewAdapter(this, list, this)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
        } else {
            adapter?.update(list)
        }
    }

    override fun displayPractice(episodeId: Int, source: Source) {
        router.openPractice(episodeId, source)
    }

    override fun displayTips(episodeId: Int) {
        router.openTips(episodeId)
    }

    override fun displayOscar(episodeId: Int) {
        router.openOscar(episodeId)
    }

    override fun displayLoader() {
        // From here until displayButtons hides the loader again, dispatchTouchEvent rejects every
        // touch.
        loader.visibility = View.VISIBLE
    }

    override fun displayReview(episode: EpisodeInfoData) {
        router.openReview(episode)
    }

    override fun displayPronunciation(episodeId: Int) {
        router.openPronunciation(episodeId)
    }

    override fun displayAchievement(item: AchievementItem) {
        router.openAchievement(item)
    }

    override fun displayFeedbackModal(
        dialogKind: FeedbackDialogKind,
        episodeId: Int,
        courseId: Int
    ) {
        // The feedback modal is only opened while the activity is resumed
        if (this@EpisodeInfoActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            router.openFeedbackModal(dialogKind,episodeId, courseId)
        }
    }

    override fun closeActivity() {
        router.close()
    }

    override fun displayStreakDayCompleted(streakProgress: StreakProgress) {
        router.openStreakDayCompleted(streakProgress)
    }

    // MARK: - Adapter callbacks

    override fun onPracticeRequested() {
        interactor.onPracticeRequested()
    }

    override fun onOscarRequested() {
        interactor.onOscarRequested()
    }

    override fun onTipsRequested() {
        interactor.onTipsRequested()
    }

    override fun onPronunciationRequested() {
        interactor.onPronunciationRequested()
    }

    override fun onRecordingRequested() {
        interactor.onRecordingRequested()
    }

    // MARK: - Touch handling

    /**
     * Blocking touch interception when loading overlay is active
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning false without calling super keeps the event from reaching any view, so list
        // items and the close button ignore taps while loading.
        return if (loader.visibility == View.GONE) {
            super.dispatchTouchEvent(ev)
        } else {
            false
        }
    }

    companion object {
        const val TAG = "EpisodeInfoActivity"
    }
}
