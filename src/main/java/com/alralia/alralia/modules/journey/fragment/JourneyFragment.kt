/*
 * Shows the learning journey as a vertical list and forwards every tap, scroll and result to the
 * interactor. The interactor answers through the display and notify methods, which either update
 * header views and the two list adapters or hand navigation to the router. The list is a
 * ConcatAdapter of journey items followed by next-section rows, so every position sent to or
 * received from the interactor counts across both. The interactor and router are lateinit and are
 * filled only through configure, so they must be set before any listener, receiver or lifecycle
 * callback reaches them. A muted looping ExoPlayer is shared with the items adapter and follows
 * resume, pause and destroy.
 */
package com.alralia.alralia.modules.journey.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.dailywords.widget.DailyWordsWidget
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.journey.JourneyConfigurator
import com.alralia.alralia.modules.journey.adapters.JourneyItemsAdapter
import com.alralia.alralia.modules.journey.adapters.JourneyNextSectionAdapter
import com.alralia.alralia.modules.journey.interactor.JourneyInteractorInput
import com.alralia.alralia.modules.journey.model.JourneyItem
import com.alralia.alralia.modules.journey.model.JourneyNextSectionItem
import com.alralia.alralia.modules.journey.model.JourneyScrollButtonState
import com.alralia.alralia.modules.journey.model.JourneySectionResourcesHelper
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback
import com.alralia.alralia.modules.journey.router.JourneyRouterInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.streak.StreakProgress

class JourneyFragment : Fragment(), JourneyFragmentInput {

    /**
     * Set only by configure; any call through these before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: JourneyInteractorInput
    private lateinit var router: JourneyRouterInput

    /**
     * View references are bound in configureView during onCreateView and are valid only after that
     * has run.
     */
    private lateinit var sectionNumberText: TextView
    private lateinit var sectionNameText: TextView
    private lateinit var streakButtonText: TextView
    private lateinit var streakButtonIcon: ImageView
    private lateinit var streakButton: LinearLayout
    private lateinit var favoritesButton: ImageButton
    private lateinit var profileButton: ImageButton
    private lateinit var sectionsButton: TextView
    private lateinit var loader: LinearLayout
    private lateinit var contentContainerView: LinearLayout
    private lateinit var journeyItemsRecyclerView: RecyclerView
    private lateinit var scrollButton: ImageButton
    /**
     * The back and front glow images form a crossfade pair that displaySectionData drives; only
     * their alphas and images change, never their order.
     */
    private lateinit var sectionGlowViewBack: ImageView

    private lateinit var sectionGlowViewFront: ImageView

    /**
     * Created in configureView, paused and played with the fragment, and released and nulled in
     * onDestroy; it stays null if there was no context when the view was built.
     */
    private var player: ExoPlayer? = null

    /**
     * Created in configureView, so displayJourneyItems and displayNextSections use safe calls and
     * do nothing before the view exists.
     */
    private var journeyItemsAdapter: JourneyItemsAdapter? = null
    private var journeyNextSectionAdapter: JourneyNextSectionAdapter? = null

    /**
     * Pixel offsets of a target row's top from the list's top edge, used by both scroll methods;
     * they stay 0 if configureView had no context. The unit offset is negative, so a unit header
     * stops 32dp above the top edge, while an ordinary item stops 48dp below it.
     */
    internal var itemScrollTopOffset = 0
    internal var unitScrollTopOffset = 0

    /**
     * Registration here is paired with unregistration in onDestroy, so the receiver lives for the
     * whole fragment, not just its view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerLocalBroadcastReceiver()
    }

    /**
     * The property localBroadcastReceiver is declared lower down, but property initializers run
     * during construction, before onCreate, so it is already non-null here.
     */
    private fun registerLocalBroadcastReceiver() {
        context?.let {
            val filter = IntentFilter()
            filter.addAction("ACTION_SELECTED_ENGLISH_LEVEL_CHANGED")
            // These two actions must match the branches in localBroadcastReceiver's when; an
            // action added only here would be received and ignored.
            filter.addAction("FIRST_PAYWALL_CLOSED_ACTION")
            LocalBroadcastManager
                .getInstance(requireContext())
                .registerReceiver(localBroadcastReceiver, filter)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Views are bound before the view is returned, so onViewCreated and later callbacks can
        // rely on the lateinit view fields.
        val view = inflater.inflate(R.layout.fragment_journey, container, false)
        configureView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after the view exists; the click and scroll listeners set in configureView reach
        // the interactor only on user input, which comes after this.
        JourneyConfigurator.configure(this)
    }

    /**
     * Binds every view, builds the player and both adapters, and registers listeners; it runs
     * again each time the view is recreated.
     */
    private fun configureView(rootView: View) {
        sectionNumberText = rootView.findViewById(R.id.sectionNumberText)
        sectionNameText = rootView.findViewById(R.id.sectionNameText)
        streakButtonText = rootView.findViewById(R.id.streakButtonText)
        streakButtonIcon = rootView.findViewById(R.id.streakButtonIcon)
        streakButton = rootView.findViewById(R.id.streakButton)
        streakButton.setOnClickListener {
            streakButton.performHapticFeedback()
            interactor.requestProfile(true)
        }
        favoritesButton = rootView.findViewById(R.id.favoritesButton)
        favoritesButton.setOnClickListener {
            favoritesButton.performHapticFeedback()
            interactor.requestFavoritesList()
        }
        profileButton = rootView.findViewById(R.id.profileButton)
        profileButton.setOnClickListener {
            profileButton.performHapticFeedback()
            interactor.requestProfile(false)
        }
        sectionsButton = rootView.findViewById(R.id.sectionsButton)
        sectionsButton.setOnClickListener {
            sectionsButton.performHapticFeedback()
            interactor.requestSectionsList()
        }
        loader = rootView.findViewById(R.id.loader)
        contentContainerView = rootView.findViewById(R.id.contentContainerView)
        journeyItemsRecyclerView = rootView.findViewById(R.id.journeyItemsRecyclerView)

        context?.let {
            // If the view is recreated while the fragment survives, the previous player is
            // released first, so only one player instance is held.
            player?.release()
            player = ExoPlayer.Builder(it).build().also {
                it.repeatMode = Player.REPEAT_MODE_ALL
                // Volume 0 with REPEAT_MODE_ALL gives silent, endlessly looping playback for the
                // adapter's previews.
                it.volume = 0f
            }
            // Converted from dp on each view build so the offsets follow the current display
            // density.
            unitScrollTopOffset = -UIHelper.dip2px(it, 32f)
            itemScrollTopOffset = UIHelper.dip2px(it, 48f)
        }
        // The player may be null here when no context was available, and the adapter receives it
        // as it is.
        journeyItemsAdapter = JourneyItemsAdapter(player) {
            journeyItemsRecyclerView.performHapticFeedback()
            interactor.openJourneyItem(it)
        }
        // The first callback asks for the next section with the tapped row; the second opens the
        // sections list, like the header button.
        journeyNextSectionAdapter = JourneyNextSectionAdapter({
            journeyItemsRecyclerView.performHapticFeedback()
            interactor.requestNextSection(it)
        }, {
            journeyItemsRecyclerView.performHapticFeedback()
            interactor.requestSectionsList()
        })
        // Journey items come first and next-section rows after them, so a position past the last
        // journey item refers to a next-section row.
        journeyItemsRecyclerView.adapter =
            ConcatAdapter(journeyItemsAdapter, journeyNextSectionAdapter)
        journeyItemsRecyclerView.layoutManager = LinearLayoutManager(context)

        // Fires on every scroll step, so the section header and scroll button are recomputed
        // continuously from the visible range.
        journeyItemsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (recyclerView.layoutManager as LinearLayoutManager).run {
                    // LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when nothing is
                    // visible, and that value is passed on unchanged.
                    val firstVisiblePosition = findFirstVisibleItemPosition()
                    val lastVisiblePosition = findLastVisibleItemPosition()
                    interactor.requestSectionData(firstVisiblePosition)
                    interactor.requestScrollButton(firstVisiblePosition, lastVisiblePosition)
                }
            }
        })

        scrollButton = rootView.findViewById(R.id.scrollButton)
        scrollButton.setOnClickListener {
            scrollButton.performHapticFeedback()
            // Asks the interactor for the current position rather than scrolling here; scrolling
            // happens later through the display scroll methods.
            interactor.requestCurrentPosition()
        }

        sectionGlowViewBack = rootView.findViewById(R.id.sectionGlowViewBack)
        sectionGlowViewFront = rootView.findViewById(R.id.sectionGlowViewFront)

        // Listeners on childFragmentManager with this fragment as lifecycle owner receive results
        // only from modals shown as child fragments, and only while the fragment is at least
        // started.
        childFragmentManager.setFragmentResultListener(
            "FIVE_STAR_RATE_MODAL_RESULT_KEY", this
        ) { _, bundle ->
            val rateResult = bundle.getInt("RATE_RESULT_PARAM", 1)
            interactor.sendFiveStarRateResult(rateResult)
        }
        childFragmentManager.setFragmentResultListener(
            "FIVE_STAR_RATE_MODAL_SKIP_KEY", this
        ) { _, _ ->
            interactor.sendFiveStarRateSkip()
        }
        childFragmentManager.setFragmentResultListener(
            "JOURNEY_LOCKED_ITEM_HINT_REQUEST_KEY", this
        ) { _, _ ->
            interactor.requestPaywall()
        }
        childFragmentManager.setFragmentResultListener(
            "DAILY_WORDS_WIDGET_MODAL_REQUEST_KEY", this
        ) { _, bundle ->
            val widgetCreated = bundle.getBoolean("DAILY_WORDS_WIDGET_MODAL_RESULT_PARAM", false)
            // Tracking comes first, then the five-star prompt, so the widget modal always leads
            // straight into the rating request, whatever its result.
            interactor.trackDailyWordsWidgetModalResult(widgetCreated)
            interactor.showFiveStarRateFeedback()
        }
    }

    /**
     * Posting to the main looper defers the read until queued work, such as a pending layout, has
     * run. The centre position is the integer mean of the first and last visible rows: with 4 and
     * 9 visible, (4 + 9) / 2 = 6.
     */
    override fun displayCurrentPosition() {
        Handler(Looper.getMainLooper()).post {
            (journeyItemsRecyclerView.layoutManager as LinearLayoutManager).run {
                interactor.requestScrollToCurrentItem(
                    (findFirstVisibleItemPosition() + findLastVisibleItemPosition()) / 2
                )
            }
        }
    }

    /**
     * Launchers are created as property initializers, meaning before the fragment is created,
     * which registerForActivityResult requires.
     */
    private val wordsToLearnResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            if (it.resultCode == Activity.RESULT_OK && data != null) {
                // Practice is requested only for RESULT_OK with a non-null, non-empty array of
                // word ids; any other outcome is dropped.
                data.getIntArrayExtra("WORDS_TO_LEARN_EXTRA")?.let { wordIds ->
                    if (wordIds.isNotEmpty()) interactor.requestSelectedWordsPractice(wordIds.toList())
                }
            }
        }

    private val practiceResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Runs for any result code, including cancel, so every return from a practice screen is
        // reported.
        interactor.setReturnedFromPractice()
    }

    private val sectionsListResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            if (it.resultCode == Activity.RESULT_OK && data != null) {
                // A missing extra yields -1, which is still passed to setCurrentSectionId.
                val sectionId = data.getIntExtra(
                    "SELECTED_SECTION_ID_EXTRA", -1
                )
                interactor.setCurrentSectionId(sectionId)
            }
        }

    override fun displayStreakDayCompleted(streakProgress: StreakProgress) {
        router.openStreakDayCompleted(streakProgress)
    }

    override fun displayFavoritesList() {
        router.openFavoritesList()
    }

    override fun notifyFirstLoadCompleted() {
        router.notifyFirstLoadCompleted()
    }

    override fun displayProfile(scrollToStreak: Boolean) {
        router.openProfile(scrollToStreak)
    }

    override fun displayDailyWordsWidgetModal() {
        // Modals are opened only while resumed; a request arriving at any other time is dropped,
        // not queued, here.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            router.openDailyWordsWidgetModal()
        }
    }

    override fun displaySectionsButton(currentSectionName: String) {
        // Shows the current section name on the button that opens the sections list.
        sectionsButton.text = currentSectionName
    }

    override fun displaySectionsList() {
        router.openSectionsList(sectionsListResultLauncher)
    }

    /**
     * Called from outside to inject collaborators; it must run before any interactor or router
     * call.
     */
    fun configure(interactor: JourneyInteractorInput, router: JourneyRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    override fun displayJourneyItems(items: List<JourneyItem>) {
        journeyItemsAdapter?.submitList(items)
    }

    override fun displayNextSections(items: List<JourneyNextSectionItem>) {
        journeyNextSectionAdapter?.submitList(items)
    }

    override fun displayPronunciation(packId: Int, unitId: Int?) {
        // Practice-type screens share practiceResultLauncher, so returning from any of them ends
        // in setReturnedFromPractice.
        router.openPronunciation(practiceResultLauncher, packId, unitId)
    }

    override fun displayEpisode(
        episodeId: Int,
        unitId: Int?,
        nonPauseMode: Boolean,
        useReadAndSpeakMode: Boolean,
        improveEpisodesPronunciation: Boolean,
    ) {
        router.openEpisode(
            practiceResultLauncher,
            episodeId,
            unitId,
            nonPauseMode,
            useReadAndSpeakMode,
            improveEpisodesPronunciation
        )
    }

    override fun displayEpisodeTips(episodeId: Int, unitId: Int?) {
        router.openEpisodeTips(practiceResultLauncher, episodeId, unitId)
    }

    override fun displayWatchVideo(videoId: Int, unitId: Int?) {
        router.openWatchVideo(practiceResultLauncher, videoId, unitId)
    }

    override fun displayChatPractice(chatId: Int, chatDifficulty: String, isFreeSpeaking: Boolean) {
        router.openChatPractice(practiceResultLauncher, chatId, chatDifficulty, isFreeSpeaking)
    }

    override fun displayWordsToLearn(journeyItemId: Int) {
        // Words to learn uses its own launcher, because its result carries word ids that can start
        // a practice.
        router.openWordsToLearn(wordsToLearnResultLauncher, journeyItemId)
    }

    override fun displayWordsPractice(journeyItemId: Int, journeyWordsType: String) {
        router.openWordsPractice(practiceResultLauncher, journeyItemId, journeyWordsType)
    }

    override fun displayLoaderState(visible: Boolean) {
        // Only the loader's visibility changes; the content container is left as it is.
        loader.isVisible = visible
    }

    override fun preloadPreviewImages(imageUrls: List<String>) {
        // Without a context no image is preloaded; each URL is handed to DownloadImageTask.preload
        // one by one.
        context?.let {
            imageUrls.forEach { url ->
                DownloadImageTask.preload(it, url)
            }
        }
    }

    override fun hideParentLoader() {
        router.hideParentLoader()
    }

    override fun displayFiveStarRateModal() {
        // Same resumed check as the other modals, so a rating request while paused is lost.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            router.openFiveStarRateModal()
        }
    }

    override fun displayFeedbackModal(
        dialogKind: FeedbackDialogKind,
        episodeId: Int,
        courseId: Int,
    ) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            router.openFeedbackModal(dialogKind, episodeId, courseId)
        }
    }

    override fun displayNewJourneyItemTextFeedback(feedbackData: NewJourneyItemFeedback) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            router.openNewJourneyItemTextFeedback(feedbackData)
        }
    }

    override fun displayJourneyFlowNotification(type: JourneyItem.Type) {
        // The banner is shown 300 ms later, and activity and lifecycle are checked when the delay
        // ends, not when it was requested.
        Handler(Looper.getMainLooper()).postDelayed({
            activity?.let {
                // Only four item types map to a message; any other type yields 0, and no banner is
                // shown for it.
                val helpMessageResId = when (type) {
                    JourneyItem.Type.EPISODES -> R.string.screen_today_start_first_episode
                    JourneyItem.Type.TIPS -> R.string.screen_today_check_out_helpful_tips
                    JourneyItem.Type.PHRASES -> R.string.screen_today_improve_your_accent
                    JourneyItem.Type.WATCH_VIDEO -> R.string.screen_today_learn_from_natives
                    else -> 0
                }
                if (helpMessageResId != 0 && it.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    // The banner is a pointer-style notice shown for 6000 ms.
                    InnerNotificationBanner.show(
                        it,
                        InnerNotificationBanner.NotificationType.POINTER,
                        6000L,
                        getString(helpMessageResId)
                    )
                }
            }
        }, 300)
    }

    override fun displayStreakButton(currentStreak: Int, streakActivated: Boolean) {
        streakButtonText.text = currentStreak.toString()
        // An active streak shows the coloured flame and an inactive one the gray flame; the count
        // is shown either way.
        streakButtonIcon.setImageResource(
            if (streakActivated) R.drawable.ic_flame_48 else R.drawable.ic_flame_gray_48
        )
    }

    /**
     * Switches between two header layouts. Each branch sets both streak constraints, so switching
     * back clears the anchor set by the other branch.
     */
    override fun displayHeader(isNewFlow: Boolean) {
        if (isNewFlow) {
            sectionNumberText.isVisible = false
            sectionNameText.isVisible = false
            favoritesButton.isVisible = false
            (streakButton.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToStart = ConstraintLayout.LayoutParams.UNSET
            }.also {
                // Reassigning layoutParams makes the view request a new layout; only mutating them
                // would not reposition the button.
                streakButton.layoutParams = it
            }
            sectionsButton.isVisible = true
        } else {
            sectionNumberText.isVisible = true
            sectionNameText.isVisible = true
            favoritesButton.isVisible = true

            (streakButton.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = ConstraintLayout.LayoutParams.UNSET
                endToStart = favoritesButton.id
            }.also {
                streakButton.layoutParams = it
            }

            sectionsButton.isVisible = false
        }
    }

    /**
     * Updates the header for a section, with an optional name fade and a glow crossfade, and can
     * give haptic feedback when the section changes.
     */
    override fun displaySectionData(
        sectionNumber: Int,
        sectionName: String,
        withHapticFeedback: Boolean,
        withSectionName: Boolean,
    ) {
        // Only the number is updated when withSectionName is false; the name text and its colour
        // keep their old values.
        sectionNumberText.text = "Section $sectionNumber"
        if (withSectionName) {
            // The name fades out over 200 ms, its text and colour are swapped while invisible,
            // then it fades back in over 200 ms.
            sectionNameText.animate().alpha(0f).setDuration(200).withLayer().withEndAction {
                sectionNameText.text = sectionName
                context?.let {
                    sectionNameText.setTextColor(
                        requireContext().getColor(
                            JourneySectionResourcesHelper.getColorResource(sectionNumber)
                        )
                    )
                }
                sectionNameText.animate().alpha(1f).setDuration(200).withLayer().start()
            }.start()
        }
        // The back layer takes the new glow and fades in over 300 ms while the front, still
        // showing the old glow, fades out over the same 300 ms.
        sectionGlowViewBack.setImageResource(
            JourneySectionResourcesHelper.getSectionGlowResource(
                sectionNumber
            )
        )
        sectionGlowViewBack.animate().alpha(1f).setDuration(300).withLayer().withEndAction {
            // When both fades end, the front takes the new glow and the back is hidden again; the
            // front's own end action restores it to full alpha, leaving the pair ready for the
            // next change.
            sectionGlowViewFront.setImageResource(
                JourneySectionResourcesHelper.getSectionGlowResource(
                    sectionNumber
                )
            )
            sectionGlowViewBack.alpha = 0f
        }.start()
        sectionGlowViewFront.animate().alpha(0f).setDuration(300).withLayer().withEndAction {
            sectionGlowViewFront.alpha = 1f
        }.start()
        if (withHapticFeedback) {
            sectionNumberText.performHapticFeedback()
        }
    }

    /**
     * Animates to a row and stops it at the configured offset from the top edge instead of at the
     * edge itself.
     */
    override fun displaySmoothScrollToPosition(
        index: Int,
        isUnitItem: Boolean,
    ) {
        try {
            val layoutManager = journeyItemsRecyclerView.layoutManager as? LinearLayoutManager
                ?: return

            val smoothScroller = object : LinearSmoothScroller(context) {
                override fun getVerticalSnapPreference(): Int {
                    // SNAP_TO_START aligns the row's top with the list's top before the offset is
                    // added.
                    return SNAP_TO_START
                }

                override fun calculateDyToMakeVisible(
                    view: View,
                    snapPreference: Int,
                ): Int {
                    val smoothScrollValue = if (isUnitItem) {
                        unitScrollTopOffset
                    } else {
                        itemScrollTopOffset
                    }
                    // The returned dy moves the row down when positive, so adding 48dp in pixels
                    // leaves an item that far below the top, and adding the negative unit offset
                    // lifts a unit header above it.
                    val result = super.calculateDyToMakeVisible(view, snapPreference)
                    return result + smoothScrollValue
                }
            }
            smoothScroller.targetPosition = index
            // A layout manager that is not a LinearLayoutManager makes the method return without
            // scrolling; any exception thrown while scrolling is caught, and the call then has no
            // effect.
            layoutManager.startSmoothScroll(smoothScroller)
        } catch (e: Exception) {
        }
    }

    override fun displayInstantScrollToPosition(index: Int, isUnitItem: Boolean) {
        try {
            val scrollValue = if (isUnitItem) {
                unitScrollTopOffset
            } else {
                itemScrollTopOffset
            }
            val layoutManager = journeyItemsRecyclerView.layoutManager as? LinearLayoutManager
                ?: return
            // scrollToPositionWithOffset jumps without animation and puts the row's top at the
            // same offset the smooth scroll produces.
            layoutManager.scrollToPositionWithOffset(index, scrollValue)
        } catch (e: Exception) {
        }
    }

    /**
     * One image serves both arrow directions: scaleY -1 flips it vertically to point down.
     */
    override fun displayScrollButton(buttonState: JourneyScrollButtonState) {
        when (buttonState) {
            JourneyScrollButtonState.NONE -> {
                scrollButton.isVisible = false
            }
            JourneyScrollButtonState.ARROW_UP -> {
                scrollButton.isVisible = true
                scrollButton.scaleY = 1f
            }
            JourneyScrollButtonState.ARROW_DOWN -> {
                scrollButton.isVisible = true
                scrollButton.scaleY = -1f
            }
            else -> {}
        }
    }

    override fun displayUnitCompleted(
        unitNumber: Int,
        showSectionCompleted: Boolean,
        sectionNumber: Int,
        sectionName: String,
        sectionImage: String,
        sectionLessons: Int,
    ) {
        // Arguments pass through unchanged; the router decides whether to show the
        // section-completed step from showSectionCompleted.
        router.openUnitCompleted(
            unitNumber,
            showSectionCompleted,
            sectionNumber,
            sectionName,
            sectionImage,
            sectionLessons
        )
    }

    override fun displayAchievement(achievement: AchievementItem) {
        router.openAchievement(achievement)
    }

    override fun displayFutureJourneyContentHint() {
        router.openFutureJourneyContentHint()
    }

    override fun displayLockedJourneyContentHint() {
        router.openLockedJourneyContentHint()
    }

    override fun onPause() {
        super.onPause()
        // The interactor is told first, then the preview player is paused.
        interactor.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // The widget picker capability is re-read on every resume and passed before
            // interactor.onResume, so the interactor works with the current value.
            interactor.setCanShowWidgetPicker(DailyWordsWidget.canShowWidgetPicker(requireContext()))
        }
        interactor.onResume()
        // Resumes the preview player paused in onPause; with no player, nothing plays.
        player?.play()
    }

    override fun displayPaywall() {
        router.openPaywall()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopped and released once, then nulled so that later pause and resume calls become
        // no-ops.
        player?.stop()
        player?.release()
        player = null
        context?.let {
            // Unregisters the receiver registered in onCreate; without a context the receiver
            // stays registered.
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(localBroadcastReceiver)
        }
    }

    private val localBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each received action is mapped to one interactor call; unknown actions fall through
            // and do nothing.
            when (intent.action) {
                "FIRST_PAYWALL_CLOSED_ACTION" ->
                    interactor.onFirstPaywallClosed()

                "ACTION_SELECTED_ENGLISH_LEVEL_CHANGED" ->
                    interactor.selectedEnglishLevelChanged()
            }
        }
    }
}
