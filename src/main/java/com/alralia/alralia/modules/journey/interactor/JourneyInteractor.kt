/*
 * Loads the learning journey, builds the scrollable list behind the journey screen, and turns user
 * actions on it into presenter calls. onResume is the main entry. It fetches the flow version
 * once, then loads or refreshes the items on the IO dispatcher. After that it decides on the Main
 * dispatcher whether to show a congratulation, a feedback prompt or a locked-content hint. The
 * nested sections, units and items are flattened into one list, where each unit gets its own
 * header row followed by its items, and one highlighted row marks the user's position. The open*
 * methods record the last opened item, setReturnedFromPractice must be called before the next
 * onResume, and the rating, feedback and analytics calls then refer to that recorded item.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.journey.model.JourneyData
import com.alralia.alralia.modules.journey.model.JourneyFlowData
import com.alralia.alralia.modules.journey.model.JourneyFlowType
import com.alralia.alralia.modules.journey.model.JourneyItem
import com.alralia.alralia.modules.journey.model.JourneyNextSectionItem
import com.alralia.alralia.modules.journey.model.JourneyScrollButtonState
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback
import com.alralia.alralia.modules.journey.networking.JourneyNetworkingInput
import com.alralia.alralia.modules.journey.presenter.JourneyPresenterInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.networking.model.feedbacks.JourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.NewJourneyItemFeedbackRequestData
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.internal_v2.model.PracticeRateSource
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.JourneySectionType
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput
import com.alralia.alralia.services.remoteconfig.RemoteConfigServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the screen's input interface, and its coroutine scope comes from MainScope. So a
 * launch without an explicit dispatcher runs on Main, and network work is moved to Dispatchers.IO
 * by hand.
 */
class JourneyInteractor(internal val presenter: JourneyPresenterInput,
                        private val localStorage: LocalStorageInput,
                        private val paywallService: PaywallServiceInput,
                        private val journeyNetworking: JourneyNetworkingInput,
                        private val remoteConfigService: RemoteConfigServiceInput,
                        internal val mixpanelAnalytics: MixpanelAnalyticsInput,
                        internal val internalAnalytics: InternalAnalyticsInput,
                        private val internalAnalyticsV2: InternalAnalyticsV2Input
) : JourneyInteractorInput, CoroutineScope by MainScope() {

    /**
     * Its id keys every per-user flag read from or written to local storage below.
     */
    private val user: UserInput = User()

    /**
     * Points to the element of journeyItems at highlightedIndex. Both are reassigned together on
     * each rebuild and advanced together in checkCurrentItem.
     */
    internal var highlightedItem: JourneyItem? = null
    /**
     * The row above it (highlightedIndex - 1) gets special trail and scroll handling. When no row
     * qualifies, this stays 0 and highlightedItem is null.
     */
    private var highlightedIndex = 0

    /**
     * Card for the following section. It is null when the loaded data has no next section, and is
     * then presented as an empty list.
     */
    private var nextSectionItem: JourneyNextSectionItem? = null

    /**
     * The first scroll to the current row jumps instantly. Later scrolls animate. A change of
     * English level resets this.
     */
    private var isFirstScroll = true
    internal var isJourneyScreenVisible = false
    /**
     * Holds the item types whose flow notification was already shown. This limits each type to one
     * notification until the server asks for a congratulation, which clears the set.
     */
    private val shownJourneyNotifications = mutableSetOf<JourneyItem.Type>()

    /**
     * Maps a row to the cover image URL that is preloaded for upcoming rows.
     */
    private val imagesToCacheMapper = fun(i: JourneyItem): String = i.coverImage
    /**
     * Keeps only rows with a non-blank cover image that are not old-flow unit headers.
     */
    private val imagesToCacheFilter = fun(i: JourneyItem): Boolean {
        return !i.coverImage.isBlank() && i.type != JourneyItem.Type.UNIT
    }

    /**
     * Set only by openEpisode. The old-flow feedback uses both ids to ask whether the episode's
     * course is finished.
     */
    internal var lastEpisodeId: Int? = null
    internal var lastCourseId: Int? = null

    // Values cached from the previous journey data
    internal var currentSectionName = ""
    /**
     * Copied from each successful load. In V3, onResume snapshots these before reloading so the
     * section-completed congratulation can show the section just finished.
     */
    private var currentSectionImage = ""
    private var currentSectionLessons = 0
    /**
     * Makes the tab-opened analytics event go out at most once for this interactor.
     */
    private var journeyTabOpenedEventTracked = false

    // Section selected by the user and the section currently in progress
    private var selectedSectionId = -1
    /**
     * A value of -1 means no section is chosen. When the selected id is -1 or equals this one, the
     * default in-progress section is fetched, and both ids are taken from the response.
     */
    private var inProgressSectionId = -1
    /**
     * Set from outside. The daily-words widget modal is offered only while this is true.
     */
    private var canShowWidgetPicker = false

    /**
     * The row most recently opened, or just completed in the old flow. Rating, skip, feedback and
     * words-practice calls act on it.
     */
    private var lastOpenedJourneyItem : JourneyItem? = null
    /**
     * Raised by setReturnedFromPractice and cleared at the end of each onResume pass. Only the
     * resume that follows a practice can show congratulations or feedback.
     */
    private var returningFromPractice = false
    /**
     * Starts at -1, so the first section header is presented without the new-section flag.
     */
    private var visibleSectionNumber = -1

    /**
     * Fetched lazily in onResume. While it is null, every V3 check below is false and the old-flow
     * paths run.
     */
    internal var journeyFlowData: JourneyFlowData? = null
    /**
     * The flattened list that is presented. It is replaced as a whole on each load, and copied row
     * by row when checkCurrentItem advances the highlight.
     */
    private var journeyItems = listOf<JourneyItem>()
    /**
     * Kept so a new resume can cancel an initialization that is still running before it starts its
     * own.
     */
    private var initializationJob: Job? = null

    /**
     * The visibility flag gates hints, notifications, the course feedback modal and tab analytics.
     */
    override fun onPause() {
        isJourneyScreenVisible = false
    }

    /**
     * Consecutive resumes restart the work instead of stacking it, because the previous job is
     * cancelled first.
     */
    override fun onResume() {
        isJourneyScreenVisible = true
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            // A null result leaves the field null, so the fetch is tried again on the next resume.
            if (journeyFlowData == null) journeyFlowData = journeyNetworking.getJourneyFlowVersion()

            // The loader and header are shown on Main before any list request goes out.
            withContext(Dispatchers.Main) {
                presenter.presentLoaderState(true)
                onResumeHeader()
            }

            // An empty list means nothing was loaded yet. This runs the first-load path, which
            // sends the launch-time analytics, jumps to the current row and checks achievements.
            if (journeyItems.isEmpty()) {
                updateAllJourneyItems(true)
                returningFromPractice = false
            } else {
                // Old flows ask the server whether the highlighted item changed instead of
                // reloading everything.
                if (journeyFlowData?.currentFlow != JourneyFlowType.V3) {
                    checkCurrentItem()
                    returningFromPractice = false
                } else {
                    // The V3 path snapshots the position and section details, reloads, and then
                    // compares. The difference shows whether a unit or section was finished during
                    // practice.
                    val cachedHighlightedIndex = highlightedIndex
                    val cachedLastUnitNumber = highlightedItem?.unitNumber ?: 0
                    val cachedLastSectionNumber = highlightedItem?.sectionNumber ?: 0
                    val cachedLastSectionName = currentSectionName
                    val cachedLastSectionImage = currentSectionImage
                    val cachedLastSectionLessons = currentSectionLessons

                    updateAllJourneyItems(false)

                    val currentItemUnitNumber = highlightedItem?.unitNumber ?: 0
                    val currentItemSectionNumber = highlightedItem?.sectionNumber ?: 0

                    withContext(Dispatchers.Main) {
                        if (returningFromPractice) {
                            // Example: the cached unit is 2 in section 1, and after the reload the
                            // highlight is unit 1 of section 2. This congratulates with
                            // unitsPassedCount 2 and the section flag set. A cached 0 means there
                            // was no highlighted row, so nothing is shown.
                            if (currentItemUnitNumber != cachedLastUnitNumber && cachedLastUnitNumber != 0) {
                                showUnitCompletedCongratulation(
                                    cachedLastUnitNumber,
                                    currentItemSectionNumber != cachedLastSectionNumber && cachedLastSectionNumber != 0,
                                    cachedLastSectionNumber,
                                    cachedLastSectionName,
                                    cachedLastSectionImage,
                                    cachedLastSectionLessons
                                )
                            }
                        }

                        if (returningFromPractice && cachedHighlightedIndex != highlightedIndex) // If progress was made
                            checkNewJourneyFeedbackNeeded() // Presents the widget modal or the five star rate feedback
                        else
                            checkLockedItem() // Presents the locked content hint if needed
                    }
                    // Cleared only after the comparisons above have used it.
                    returningFromPractice = false
                }
            }
        }
    }

    /**
     * Clearing both section ids makes the reload fetch the section now in progress for the new
     * level. The presenter is told to show the current position at once.
     */
    override fun selectedEnglishLevelChanged() {
        isFirstScroll = true
        presenter.presentCurrentPosition()
        launch(Dispatchers.IO) {
            isFirstScroll = true
            selectedSectionId = -1
            inProgressSectionId = -1
            updateAllJourneyItems(false)
        }
    }

    override fun setCanShowWidgetPicker(canShowWidgetPicker: Boolean) {
        this.canShowWidgetPicker = canShowWidgetPicker
    }

    override fun setReturnedFromPractice() {
        returningFromPractice = true
    }

    /**
     * Ignores -1 and a repeat of the current choice. It only clears the list and shows the loader.
     * The actual fetch happens on the next updateAllJourneyItems, which requestNextSection
     * triggers through onResume.
     */
    override fun setCurrentSectionId(selectedSectionId: Int) {
        if (selectedSectionId == -1 || selectedSectionId == this.selectedSectionId) return

        this.selectedSectionId = selectedSectionId
        presenter.presentJourneyItems(listOf())
        presenter.presentNextSections(listOf())
        presenter.presentLoaderState(true)
    }

    /**
     * Old-flow refresh. It sends the highlighted row's unit id, type name and state name. It then
     * either keeps the list, reloads it, or marks the row done and moves the highlight forward
     * before reloading.
     */
    private suspend fun checkCurrentItem() {

        coroutineScope {
            highlightedItem ?: return@coroutineScope // Return if no last CURRENT item found

            // This needs a highlighted row, which the guard above ensures.
            val data = journeyNetworking.checkJourneyUpdates(
                    highlightedItem!!.unitId, highlightedItem!!.type.name, highlightedItem!!.state.name
            )
            if (data == null || !data.modified) { // No updates found, no need to modify journey
                withContext(Dispatchers.Main) {
                    presenter.presentCurrentPosition()
                    requestJourneyFlowNotification()
                }
                // This fetches the old-flow journey again only to refresh the status buttons,
                // since the list itself is unchanged.
                updateStatusButtonsOldFlow()
                withContext(Dispatchers.Main) {
                    checkLockedItem()
                }
                return@coroutineScope
            }

            if (data.current == JourneyItem.State.CURRENT.name) { // Current item was not completed, but probably updated
                updateAllJourneyItems(false)
                return@coroutineScope
            } else { // Current item was completed, update journey
                // Runs as a child coroutine, so the completion event does not delay the list
                // update.
                launch { mixpanelAnalytics.JOURNEY_ITEM_COMPLETED() }
                // The completed row becomes the last opened item, so the feedback check at the end
                // of this branch refers to it.
                highlightedItem!!.state = JourneyItem.State.COMPLETED
                lastOpenedJourneyItem = highlightedItem
                // Clone list and all items to notify unit change
                journeyItems = journeyItems.map {it.copy()}
                journeyItems.getOrNull(highlightedIndex - 1)?.trailType =
                        JourneyItem.TrailType.STRAIGHT // Fix trail type (for unit items)
                // Example: the row at index 4 is completed and index 5 is a unit header. The
                // header is marked completed as well, and index 6 becomes highlighted with the
                // state the server sent as next.
                highlightedIndex++
                highlightedItem = journeyItems.getOrNull(highlightedIndex)
                // Unit header reached, mark it completed and move to the next item
                if (highlightedItem?.type == JourneyItem.Type.UNIT ||
                        highlightedItem?.type == JourneyItem.Type.UNIT_NEW) {
                    highlightedItem?.state = JourneyItem.State.COMPLETED
                    journeyItems.getOrNull(highlightedIndex-1)?.trailType =
                            JourneyItem.TrailType.STRAIGHT // Fix trail type (for unit items)
                    highlightedIndex++
                    highlightedItem = journeyItems.getOrNull(highlightedIndex)
                }
                // A missing next state is parsed from an empty string.
                highlightedItem?.state = JourneyItem.parseItemState(data.next ?: "")
                // Update trail types around the highlighted item
                journeyItems.getOrNull(highlightedIndex)?.trailType = JourneyItem.TrailType.TO_LEFT
                journeyItems.getOrNull(highlightedIndex - 1)?.trailType = JourneyItem.TrailType.TO_RIGHT
                journeyItems.lastOrNull()?.trailType = JourneyItem.TrailType.NONE

                // The target is one row past the highlight. It animates when the highlight is
                // below the top and jumps when it is at index 0.
                withContext(Dispatchers.Main) {
                    presenter.presentLoaderState(false)
                    if (highlightedIndex > 0) presenter.presentSmoothScrollToPosition(highlightedIndex+1, false)
                    else presenter.presentInstantScrollToPosition(highlightedIndex+1, false)
                }
                // A full reload follows, so the local edits above only bridge the time until the
                // server list replaces them.
                updateAllJourneyItems(false)
                withContext(Dispatchers.Main) { checkOldJourneyFeedbackNeeded() }
            }
        }
    }

    /**
     * Fetches the journey for the current flow, and on success rebuilds journeyItems, the
     * highlight, the trails and the next-section card before presenting them. The loader is hidden
     * whether or not the fetch succeeds.
     */
    private suspend fun updateAllJourneyItems(firstLoad: Boolean) {

        val isUseNewJourneyVersion = journeyFlowData?.currentFlow == JourneyFlowType.V3
        val journeyData : JourneyData? = when (isUseNewJourneyVersion) {
            true -> {
                // Fetches the default in-progress section when nothing is selected or the
                // selection is that section, and adopts its id for both fields. Any other
                // selection is fetched by id.
                if (selectedSectionId == -1 || selectedSectionId == inProgressSectionId)
                    journeyNetworking.getJourneysNewFlow()?.let {
                        selectedSectionId = it.journeySections.currentSection.id
                        inProgressSectionId = selectedSectionId
                        JourneyData(it)
                    }
                else journeyNetworking.getJourneysNewFlow(selectedSectionId)?.let {JourneyData(it)}
            }
            false -> journeyNetworking.getJourneysOldFlow()?.let {JourneyData(it)}
        }

        // Requested on every load, whatever the journey result is.
        journeyNetworking.startStreakChallenge()

        if (firstLoad) {
            // Example: a last launch 2500 ms ago gives 2.5 seconds.
            val secondsFromAppOpen = (System.currentTimeMillis() - localStorage.lastLaunchTimeMillis).toFloat() / 1000
            mixpanelAnalytics.APPLICATION_SHOWN_FIRST_SCREEN(Source.JOURNEY, secondsFromAppOpen)
        }

        // A failed fetch keeps the previous list and highlight untouched.
        if (journeyData != null) {

            currentSectionName = journeyData.currentSectionName
            currentSectionImage = journeyData.currentSectionImage
            currentSectionLessons = journeyData.currentSectionLessons

            val newJourneyItems = mutableListOf<JourneyItem>()
            // Old flows number sections 1, 2, 3 in response order. V3 uses the position the server
            // sends.
            var sectionNumber = 0
            journeyData.journeySections.forEach { section ->
                sectionNumber += 1
                var unitNumber = 0
                // Each section contains list of units
                section.units.forEach { unit ->
                    unitNumber += 1
                    // The header row for each unit takes its state from the unit's first item. An
                    // empty unit parses an empty string.
                    newJourneyItems.add(JourneyItem(
                            type = if (isUseNewJourneyVersion) JourneyItem.Type.UNIT_NEW else JourneyItem.Type.UNIT,
                            state = JourneyItem.parseItemState(unit.items.firstOrNull()?.state.orEmpty()),
                            unitNumber = unitNumber,
                            unitName = unit.name.orEmpty(),
                            sectionNumber = if (isUseNewJourneyVersion) section.position else sectionNumber,
                            sectionName = section.name
                    ))
                    unit.items.forEach { newJourneyItem ->
                        val isGuidedSpeaking = newJourneyItem.isGuidedSpeaking ?: false
                        newJourneyItems.add(
                                JourneyItem(
                                        type = JourneyItem.parseItemType(newJourneyItem.type, isGuidedSpeaking, isUseNewJourneyVersion),
                                        state = JourneyItem.parseItemState(newJourneyItem.state),
                                        id = newJourneyItem.id,
                                        itemId = newJourneyItem.itemId,
                                        unitId = unit.id,
                                        courseId = newJourneyItem.courseId,
                                        unitNumber = unitNumber,
                                        unitName = unit.name.orEmpty(),
                                        sectionNumber = if (isUseNewJourneyVersion) section.position else sectionNumber,
                                        sectionName = section.name,
                                        coverImage = newJourneyItem.coverImage ?: "",
                                        coverVideo = newJourneyItem.coverVideo ?: "",
                                        largePreviewImage = newJourneyItem.largePreviewImage ?: "",
                                        largePreviewVideo = newJourneyItem.largePreviewVideo ?: "",
                                        isLoscarMode = newJourneyItem.isLoscarMode ?: false,
                                        englishLevel = newJourneyItem.englishLevel ?: ChatDifficulty.BEGINNER.toString(),
                                        isGuidedSpeaking = isGuidedSpeaking,
                                        started = newJourneyItem.started ?: false,
                                        useReadAndSpeakMode = newJourneyItem.useReadAndSpeakMode ?: false,
                                        improveEpisodesPronunciation = newJourneyItem.improveEpisodesPronunciation ?: false
                                )
                        )
                    }
                }
            }
            // The scan keeps the last row that is CURRENT or LOCKED, so a later locked row wins
            // over an earlier current one. With no match, the index stays 0 and the item stays
            // null.
            highlightedIndex = 0
            highlightedItem = null

            newJourneyItems.forEachIndexed { index, item ->
                item.position = index
                if (item.state == JourneyItem.State.CURRENT ||
                        item.state == JourneyItem.State.LOCKED
                ) {
                    highlightedIndex = index
                    highlightedItem = item
                }
            }
            // At index 0, the row above does not exist, so getOrNull skips it.
            newJourneyItems.getOrNull(highlightedIndex)?.trailType = JourneyItem.TrailType.TO_LEFT
            newJourneyItems.getOrNull(highlightedIndex - 1)?.trailType =
                    JourneyItem.TrailType.TO_RIGHT
            // This runs after the highlight trails, so it can overwrite the last row's trail. With
            // a next section, the trail turns left if the highlight is the last row and right
            // otherwise. Without one, there is no trail.
            newJourneyItems.lastOrNull()?.trailType =
                    if (journeyData.nextSection != null) {
                        if (highlightedIndex == newJourneyItems.size - 1)
                            JourneyItem.TrailType.TO_LEFT else JourneyItem.TrailType.TO_RIGHT
                    } else
                        JourneyItem.TrailType.NONE

            journeyItems = newJourneyItems

            // Unit headers are ignored. A list with no other rows counts as completed, because all
            // is true on an empty list.
            val allItemsCompleted = getAllItemsCompleted(newJourneyItems)
            nextSectionItem = journeyData.nextSection?.let { JourneyNextSectionItem(it, allItemsCompleted, true) }

            // Looks at most 3 rows from the highlight on and preloads up to 2 cover images among
            // them. Example: with a header, an episode with a cover and a words row with a blank
            // cover, one URL is preloaded.
            val nextEpisodesToCache = journeyItems
                    .asSequence()
                    .drop(highlightedIndex)
                    .take(3)
                    .filter(imagesToCacheFilter)
                    .take(2)
                    .map(imagesToCacheMapper)
                    .toList()
            presenter.preloadPreviewImages(nextEpisodesToCache)

            // Clearing the set lets each item type's flow notification be shown again.
            if (journeyData.congratulationNeeded) shownJourneyNotifications.clear()

            trackJourneyTabOpenedEvent(isUseNewJourneyVersion, allItemsCompleted)

            // Presentation runs on Main after the model fields are updated.
            withContext(Dispatchers.Main) {
                showJourneyItems()
                updateAllJourneyItemsData(journeyData)
            }
        }

        // This also runs after a failed fetch, so the loader is hidden in every case.
        withContext(Dispatchers.Main) {
            presenter.presentLoaderState(false)
            updateAllJourneyItemsLoader(firstLoad)
            if (firstLoad) {
                presenter.presentInstantScrollToPosition(highlightedIndex, false)
                // Achievements are checked on each first load until local storage records that the
                // achievements screen was seen.
                if (!localStorage.hasSeenAchievementsScreen) checkNewAchievements()
            }
        }
    }

    /**
     * True when every non-header row is COMPLETED or COMPLETED_LOCKED.
     */
    private fun getAllItemsCompleted(items: List<JourneyItem>) : Boolean {
        return items
                .filter { it.type != JourneyItem.Type.UNIT && it.type != JourneyItem.Type.UNIT_NEW }
                .all {it.state == JourneyItem.State.COMPLETED || it.state == JourneyItem.State.COMPLETED_LOCKED}
    }

    /**
     * Skipped while the screen is hidden, so an event missed during a hidden load can still go out
     * on a later visible load.
     */
    private fun trackJourneyTabOpenedEvent(isNewJourney: Boolean, allItemsCompleted: Boolean) {
        if (!isJourneyScreenVisible || journeyTabOpenedEventTracked) return

        journeyTabOpenedEventTracked = true
        if (isNewJourney) {
            // In V3, a section whose rows are all done is reported as old, and any other section
            // as current. Old flows send no section type.
            mixpanelAnalytics.JOURNEY_TAB_OPENED(if (allItemsCompleted) JourneySectionType.OLD else JourneySectionType.CURRENT)
        } else {
            mixpanelAnalytics.JOURNEY_TAB_OPENED(null)
        }
    }

    /**
     * The hint appears only when the screen is visible and the highlighted row is locked.
     */
    private fun checkLockedItem() {
        if (!isJourneyScreenVisible) return
        if (highlightedItem?.state == JourneyItem.State.LOCKED) {
            presenter.presentLockedJourneyContentHint()
        }
    }

    /**
     * The old-flow journey is fetched again only to refresh the status buttons.
     */
    private suspend fun updateStatusButtonsOldFlow() {
        // A null response leaves the buttons as they are.
        journeyNetworking.getJourneysOldFlow()?.let { data ->
            withContext(Dispatchers.Main) {
                presentStatusButtonsOldFlow(data)
            }
        }
    }

    /**
     * The unit event is always sent. The section event is added only when a section was also
     * finished. The presenter gets the cached section details.
     */
    internal fun showUnitCompletedCongratulation(
            unitsPassedCount: Int,
            showSectionCompleted: Boolean,
            sectionNumber: Int,
            sectionName: String,
            sectionImage: String,
            sectionLessons: Int
    ) {
        mixpanelAnalytics.JOURNEY_UNIT_COMPLETED()
        if (showSectionCompleted) {
            mixpanelAnalytics.JOURNEY_SECTION_COMPLETED()
        }
        presenter.presentUnitCompleted(
                unitsPassedCount, showSectionCompleted, sectionNumber, sectionName, sectionImage, sectionLessons
        )
    }

    /**
     * Presents the rows, the next-section card (empty when null), and the current position, in
     * that order, and then offers the notification for the highlighted type.
     */
    internal fun showJourneyItems() {
        presenter.presentJourneyItems(journeyItems)
        presenter.presentNextSections(listOfNotNull(nextSectionItem))
        presenter.presentCurrentPosition()
        requestJourneyFlowNotification()
    }

    /**
     * V3 post-practice prompt. It shows the widget modal at the 1st, 16th, 31st … words practice
     * when that count's flag is unset and the last opened row is a words row. Every other case
     * gets the five-star modal. Example: a count of 16 gives 15 % 15 == 0. A count of 0 gives -1,
     * so no modal.
     */
    private fun checkNewJourneyFeedbackNeeded() {
        val wordsPracticeCount = localStorage.getWordsPracticeCount(user.id)
        val widgetModalNeeded = (wordsPracticeCount - 1) % 15 == 0 &&
            !localStorage.getDailyWordsWidgetModalShown(user.id, wordsPracticeCount)
        if (canShowWidgetPicker && widgetModalNeeded) {
            when (lastOpenedJourneyItem?.type) {
                JourneyItem.Type.WORDS -> {
                    // The flag is stored per user and per count, so each milestone count shows the
                    // modal once.
                    localStorage.setDailyWordsWidgetModalShown(user.id, wordsPracticeCount, true)
                    presenter.presentDailyWordsWidgetModal()
                    return
                }
                JourneyItem.Type.WORDS_IN_PROGRESS -> {
                    localStorage.setDailyWordsWidgetModalShown(user.id, wordsPracticeCount, true)
                    presenter.presentDailyWordsWidgetModal()
                    return
                }
                else -> {}
            }
        }
        showFiveStarRateFeedback()
    }

    /**
     * Old-flow post-practice prompt, with the rules checked in order. An episode in unit 1 of
     * section 1 gets no prompt. Tips there get a one-off episode feedback, then five stars. No
     * opened episode gets five stars. An unprompted course gets an async completion check.
     * Anything else gets five stars.
     */
    private fun checkOldJourneyFeedbackNeeded() {
        val oldListItem = lastOpenedJourneyItem
        if (oldListItem != null && oldListItem.unitNumber == 1
                && oldListItem.sectionNumber == 1
                && oldListItem.type == JourneyItem.Type.EPISODES
        ) return

        if (oldListItem != null && oldListItem.unitNumber == 1 && oldListItem.sectionNumber == 1
                && oldListItem.type == JourneyItem.Type.TIPS
        ) {
            if (!localStorage.getOneOffUserFeedbackShown(user.id)) { // Present Button Feedback
                localStorage.setOneOffUserFeedbackShown(user.id, true)
                // Index 1 is the row right after the first unit header. Missing ids fall back to
                // 0.
                val episodeItem = journeyItems.getOrNull(1)
                presenter.presentFeedbackModal(FeedbackDialogKind.FEEDBACK_EPISODE,
                        episodeItem?.id ?: 0, episodeItem?.courseId ?: 0)
                return
            } else { // Show 5 star rate feedback
                showFiveStarRateFeedback()
                return
            }
        }

        if (lastEpisodeId == null || lastCourseId == null) {
            showFiveStarRateFeedback()
            return
        }

        // While the course prompt has not been shown, this path returns without five stars, even
        // if the course later turns out unfinished.
        if (!localStorage.getCourseUserFeedbackShown(user.id, lastCourseId.toString())) {
            launch(Dispatchers.IO) {
                val response = journeyNetworking.checkCourseIsCompleted(lastCourseId!!)
                if (response == null || !response.coursePassed) { // Request course state failed OR course NOT passed - do nothing
                    withContext(Dispatchers.Main) {
                    }
                } else { // Course is completed
                    localStorage.setCourseUserFeedbackShown(user.id, lastCourseId.toString(), true)
                    withContext(Dispatchers.Main) {
                        // The flag is saved before this visibility check, so a completion found
                        // while the tab is hidden is not offered again.
                        if (isJourneyScreenVisible) { // If Journey tab is open - show 'Course passed' feedback
                            presenter.presentFeedbackModal(FeedbackDialogKind.FEEDBACK_COURSE,
                                    lastEpisodeId!!, lastCourseId!!)
                        }
                    }
                }
            }
            return
        }

        showFiveStarRateFeedback()
    }

    /**
     * Sends a rating for the last opened row, picking the request format by flow, and then records
     * the rate in analytics. With no last opened row, nothing is sent to the backend.
     */
    override fun sendFiveStarRateResult(result: Int) {
        if (this.lastOpenedJourneyItem != null) {
            if (journeyFlowData?.currentFlow == JourneyFlowType.V3) {
                // Ratings of 4 and 5 are sent directly. Lower ratings open the text feedback, which
                // carries the rating.
                if (result > 3) { // Send rate directly to Backend
                    // Runs on IO. Any result from the send is not read here.
                    launch(Dispatchers.IO) {
                        journeyNetworking.sendNewJourneyItemFeedback(
                                NewJourneyItemFeedbackRequestData(
                                        unit = lastOpenedJourneyItem!!.unitId,
                                        item = lastOpenedJourneyItem!!.itemId,
                                        text = null,
                                        rate = result,
                                        currentGlobalPosition = -1,
                                        episodeTips = lastOpenedJourneyItem!!.type == JourneyItem.Type.TIPS,
                                        skipped = false,
                                        appVersion = "10.5.0",
                                        appName = "Lola Speak",
                                ))
                    }
                } else { // Open Text Feedback screen
                    // The rating goes along to the text feedback screen, which submits it with the
                    // text.
                    presenter.presentNewJourneyItemTextFeedback(
                            NewJourneyItemFeedback(
                                    unitId = lastOpenedJourneyItem!!.unitId,
                                    itemId = lastOpenedJourneyItem!!.itemId,
                                    rate = result,
                                    currentGlobalPosition = -1,
                                    episodeTips = lastOpenedJourneyItem!!.type == JourneyItem.Type.TIPS,
                            ))
                }
            } else { // Old Journey flow
                // Old flows send every rating straight away, with the row type's analytics value.
                launch(Dispatchers.IO) {
                    journeyNetworking.sendJourneyItemFeedback(
                            JourneyItemFeedbackRequestData(
                                    unitId = lastOpenedJourneyItem!!.unitId,
                                    type = lastOpenedJourneyItem!!.type.analyticsValue,
                                    rate = result,
                                    appVersion = "10.5.0",
                                    appName = "Lola Speak",
                            )
                    )
                }
            }
        }

        // This is reached even without a last opened row. The tracker itself then sends nothing.
        trackPracticeRateEvent(selectedStarIndex = result)
    }

    /**
     * Only V3 reports a skip to the backend. Old flows record the skip in analytics only.
     */
    override fun sendFiveStarRateSkip() {
        if (lastOpenedJourneyItem != null) {
            if (journeyFlowData?.currentFlow == JourneyFlowType.V3) { // Send skip directly to Backend, because User ignored value selection
                launch(Dispatchers.IO) {
                    journeyNetworking.sendNewJourneyItemFeedback(
                            NewJourneyItemFeedbackRequestData(
                                    unit = lastOpenedJourneyItem!!.unitId,
                                    item = lastOpenedJourneyItem!!.itemId,
                                    text = null,
                                    rate = null,
                                    currentGlobalPosition = -1,
                                    episodeTips = lastOpenedJourneyItem!!.type == JourneyItem.Type.TIPS,
                                    skipped = true,
                                    appVersion = "10.5.0",
                                    appName = "Lola Speak",
                            )
                    )
                }
            }
        }

        trackPracticeRateEvent(selectedStarIndex = null)
    }

    /**
     * The last opened row is read when the IO coroutine runs, not when this is called. An item
     * opened in between would be reported instead.
     */
    private fun trackPracticeRateEvent(selectedStarIndex: Int?) {
        launch(Dispatchers.IO) {
            if (lastOpenedJourneyItem != null) {
                internalAnalyticsV2.practiceRate(
                        source = PracticeRateSource.JOURNEY,
                        rate = selectedStarIndex,
                        journeyItemId = lastOpenedJourneyItem!!.itemId,
                        journeyPracticeType = lastOpenedJourneyItem!!.type.name
                )
            }
        }
    }

    override fun requestProfile(scrollToStreak: Boolean) {
        presenter.presentProfile(scrollToStreak)
    }

    /**
     * Acts only when the last opened row is a plain WORDS row. Marking it started makes the next
     * openWords go straight to practice.
     */
    override fun requestSelectedWordsPractice(wordsToLearn: List<Int>) {
        if (lastOpenedJourneyItem != null) {
            if (lastOpenedJourneyItem?.type == JourneyItem.Type.WORDS) {
                lastOpenedJourneyItem?.started = true
                presenter.presentWordsPractice(lastOpenedJourneyItem!!.id, "WORDS")
            }
        }
    }

    override fun trackDailyWordsWidgetModalResult(result: Boolean) {
        if (result) mixpanelAnalytics.WIDGET_ADD(Source.JOURNEY) else mixpanelAnalytics.WIDGET_SKIP(Source.JOURNEY)
    }

    override fun requestSectionsList() {
        presenter.presentSectionsList()
    }

    /**
     * An available section is selected and loaded through onResume. An unavailable one shows the
     * future-content hint.
     */
    override fun requestNextSection(nextSection: JourneyNextSectionItem) {
        if (nextSection.available) {
            setCurrentSectionId(nextSection.id)
            onResume()
        } else presenter.presentFutureJourneyContentHint()
    }

    /**
     * With the remote flag on, this opens the first non-header row. It goes through
     * openJourneyItem, so a locked row leads to the paywall again.
     */
    override fun onFirstPaywallClosed() {
        if (remoteConfigService.getAbTest8()) {
            journeyItems.find { it.type != JourneyItem.Type.UNIT && it.type != JourneyItem.Type.UNIT_NEW }.also {
                if (it != null) openJourneyItem(it)
            }
        }
    }

    override fun showFiveStarRateFeedback() {
        presenter.presentFiveStarRateModal()
    }

    /**
     * Runs on IO and stops quietly when the response is null. It turns the completed entries into
     * achievement items and passes them with the response to the overload on Main.
     */
    internal fun checkNewAchievements() {
        launch(Dispatchers.IO) {
            val response = journeyNetworking.getAchievementsProgress() ?: return@launch
            val earnedAwards = response.completed.map { AchievementItem(model = it) }
            withContext(Dispatchers.Main) {
                checkNewAchievements(response, earnedAwards.toMutableList())
            }
        }
    }

    /**
     * Old flows only. The notification shows when the screen is visible and this row type was not
     * notified since the set was last cleared.
     */
    private fun requestJourneyFlowNotification() {
        if (!isJourneyScreenVisible) return
        val item = highlightedItem
        if (journeyFlowData?.currentFlow != JourneyFlowType.V3 &&
                item != null && !shownJourneyNotifications.contains(item.type)) {
            presenter.presentJourneyFlowNotification(item.type)
            shownJourneyNotifications.add(item.type)
        }
    }

    /**
     * Presents the header only when the first visible row belongs to a different section than last
     * time. The last argument is true only for the V2 flow.
     */
    override fun requestSectionData(firstVisibleItemPosition: Int) {
        val firstVisibleItem = journeyItems.getOrNull(firstVisibleItemPosition) ?: return
        if (visibleSectionNumber == firstVisibleItem.sectionNumber) return

        val showNewSection = visibleSectionNumber != -1
        visibleSectionNumber = firstVisibleItem.sectionNumber
        presenter.presentSectionData(firstVisibleItem.sectionNumber, firstVisibleItem.sectionName,
                showNewSection, journeyFlowData?.currentFlow == JourneyFlowType.V2)
    }

    /**
     * When the row above the highlight is a unit header, the target is that header, so it scrolls
     * into view together with the row. Distances of 20 rows or more first jump to 20 rows short of
     * the target, then animate.
     */
    override fun requestScrollToCurrentItem(fromPosition: Int) {
        val upperItem = journeyItems.getOrNull(highlightedIndex -1)
        val isUnitScrolled = (upperItem?.type == JourneyItem.Type.UNIT || upperItem?.type == JourneyItem.Type.UNIT_NEW)
        val targetPosition = if (isUnitScrolled) highlightedIndex - 1 else highlightedIndex
        val scrollDirection = Math.signum((targetPosition - fromPosition).toFloat()).toInt()

        if (isFirstScroll) {
            presenter.presentInstantScrollToPosition(targetPosition, isUnitScrolled)
            isFirstScroll = false
        } else if (abs(targetPosition - fromPosition) < 20) {
            presenter.presentSmoothScrollToPosition(targetPosition, isUnitScrolled)
        } else {
            // Example: from 5 to target 50, the direction is +1, so it jumps to 30 and then
            // scrolls to 50. From 60 to 10, it jumps to 30 and then scrolls up to 10.
            val tempScrollPosition = targetPosition - (scrollDirection * 20)
            presenter.presentInstantScrollToPosition(tempScrollPosition, isUnitScrolled)
            presenter.presentSmoothScrollToPosition(targetPosition, isUnitScrolled)
        }
    }

    /**
     * Example: with visible rows 10 to 20, a highlight at 25 shows the down arrow, and one at 10
     * or above shows the up arrow. No highlighted row means no button.
     */
    override fun requestScrollButton(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int) {
        val scrollButtonState = when {
            highlightedItem == null -> JourneyScrollButtonState.NONE
            highlightedIndex <= firstVisibleItemPosition -> JourneyScrollButtonState.ARROW_UP
            highlightedIndex > lastVisibleItemPosition -> JourneyScrollButtonState.ARROW_DOWN
            else -> JourneyScrollButtonState.NONE
        }
        presenter.presentScrollButton(scrollButtonState)
    }

    override fun requestCurrentPosition() {
        presenter.presentCurrentPosition()
    }

    override fun requestFavoritesList() {
        presenter.presentFavoritesList()
    }

    /**
     * Current and completed rows open by type, and other types do nothing. Locked rows, including
     * completed ones, open the paywall. Future rows show a hint. Any other state is ignored.
     */
    override fun openJourneyItem(item: JourneyItem) {
        when (item.state) {
            JourneyItem.State.CURRENT, JourneyItem.State.COMPLETED -> {
                when (item.type) {
                    JourneyItem.Type.WORDS, JourneyItem.Type.WORDS_IN_PROGRESS -> openWords(item)
                    JourneyItem.Type.EPISODES -> openEpisode(item)
                    JourneyItem.Type.TIPS -> openEpisodeTips(item)
                    JourneyItem.Type.PHRASES -> openPronunciation(item)
                    JourneyItem.Type.WATCH_VIDEO -> openWatchVideo(item)
                    JourneyItem.Type.CHATS, JourneyItem.Type.GUIDED_SPEAKING, JourneyItem.Type.FREE_SPEAKING -> openChatPractice(item)
                    else -> return
                }
            }
            JourneyItem.State.LOCKED, JourneyItem.State.COMPLETED_LOCKED -> requestPaywall()
            JourneyItem.State.FUTURE -> presenter.presentFutureJourneyContentHint()
            else -> {}
        }
    }

    override fun requestPaywall() {
        presenter.presentPaywall()
    }

    /**
     * A started words row goes straight to practice with its type name. Otherwise the
     * words-to-learn screen opens first.
     */
    private fun openWords(journeyItem: JourneyItem) {
        lastOpenedJourneyItem = journeyItem
        if (journeyItem.started) {
            presenter.presentWordsPractice(journeyItem.id, if (journeyItem.type == JourneyItem.Type.WORDS) "WORDS" else "WORDS_IN_PROGRESS")
        } else {
            presenter.presentWordsToLearn(journeyItem.id)
        }
    }

    /**
     * Stores the episode and course ids for the old-flow course feedback. The unit id is passed
     * only outside V3.
     */
    private fun openEpisode(journeyItem: JourneyItem) {
        lastEpisodeId = journeyItem.id
        lastCourseId = journeyItem.courseId
        lastOpenedJourneyItem = journeyItem
        presenter.presentEpisode(
                journeyItem.id,
                if (journeyFlowData?.currentFlow != JourneyFlowType.V3) journeyItem.unitId else null,
                journeyItem.isLoscarMode,
                journeyItem.useReadAndSpeakMode,
                journeyItem.improveEpisodesPronunciation
        )
    }

    /**
     * In V3, tips progress is saved on IO before the screen opens. Outside V3, the unit id serves
     * as the segment id instead.
     */
    private fun openEpisodeTips(journeyItem: JourneyItem) {
        lastOpenedJourneyItem = journeyItem
        val segmentId = if (journeyFlowData?.currentFlow == JourneyFlowType.V3) null else journeyItem.unitId
        launch(Dispatchers.IO) {
            if (journeyFlowData?.currentFlow == JourneyFlowType.V3) {
                journeyNetworking.saveJourneyV3ItemProgress(journeyItem.itemId, includeTips = true)
            }
            withContext (Dispatchers.Main){
                presenter.presentEpisodeTips(journeyItem.id, segmentId)
            }
        }
    }

    /**
     * The unit id is passed only outside V3, as in openEpisode.
     */
    private fun openPronunciation(journeyItem: JourneyItem) {
        lastOpenedJourneyItem = journeyItem
        presenter.presentPronunciation(journeyItem.id,
                if (journeyFlowData?.currentFlow != JourneyFlowType.V3) journeyItem.unitId else null)
    }

    /**
     * Same sequence as openEpisodeTips, but the saved V3 progress leaves tips out.
     */
    private fun openWatchVideo(journeyItem: JourneyItem) {
        lastOpenedJourneyItem = journeyItem
        val segmentId = if (journeyFlowData?.currentFlow == JourneyFlowType.V3) null else journeyItem.unitId
        launch(Dispatchers.IO) {
            if (journeyFlowData?.currentFlow == JourneyFlowType.V3) {
                journeyNetworking.saveJourneyV3ItemProgress(journeyItem.itemId, includeTips = false)
            }
            withContext(Dispatchers.Main) {
                presenter.presentWatchVideo(journeyItem.id, segmentId)
            }
        }
    }

    private fun openChatPractice(journeyItem: JourneyItem) {
        lastOpenedJourneyItem = journeyItem
        // A guided-speaking row overrides the row's own level with the guided-speaking difficulty.
        // Only FREE_SPEAKING rows set the free-speaking flag.
        val englishLevel = if (journeyItem.isGuidedSpeaking) ChatDifficulty.GUIDED_SPEAKING.toString() else journeyItem.englishLevel
        val isFreeSpeaking = journeyItem.type == JourneyItem.Type.FREE_SPEAKING
        presenter.presentChatPractice(journeyItem.id, englishLevel, isFreeSpeaking)
    }
}
