/*
 * Drives the first-launch onboarding pager: it fetches the option lists, turns
 * firstLaunchHelper.screensScenario into page items, records the user's answers and saves each
 * answer as the user leaves its page. Five requests run concurrently on IO, and their results fill
 * the list fields that getFirstLaunchPages and the summary and personalization pages later read.
 * The view reports picks through onListItemsSelected, onNameChanged and onChangeTime, which only
 * update fields. requestNextStep then saves the current page's value through networking and
 * analytics and advances currentScreenIndex. STRUGGLES, VOCABULARY_TEST and NOTIFICATION_TIME hand
 * off to the presenter instead, and the flow moves on only when the matching completion callback
 * arrives. Past the last page, a finish event and an estimated-result ratio are sent.
 */
package com.alralia.alralia.modules.firstlaunch.interactor

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchHelper
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageType
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchSummaryListItem
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.modules.firstlaunch.networking.FirstLaunchNetworkingInput
import com.alralia.alralia.modules.firstlaunch.presenter.FirstLaunchPresenterInput
import com.alralia.alralia.networking.model.firstlaunch.HowDidYouFindAndAgeResponse
import com.alralia.alralia.networking.model.firstlaunch.HowsItem
import com.alralia.alralia.networking.model.firstlaunch.OnboardingReview
import com.alralia.alralia.networking.model.firstlaunch.Struggle
import com.alralia.alralia.networking.model.firstlaunch.Topic
import com.alralia.alralia.networking.model.firstlaunch.WhysItem
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime
import com.alralia.alralia.services.remoteconfig.RemoteConfigServiceInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FirstLaunchInteractor(
    internal val presenter: FirstLaunchPresenterInput,
    private val internalAnalytics: InternalAnalyticsInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    internal val networking: FirstLaunchNetworkingInput,
    private val remoteConfigService: RemoteConfigServiceInput,
    private val firstLaunchHelper: FirstLaunchHelper,
) : FirstLaunchInteractorInput, CoroutineScope by MainScope() {

    /**
     * Read once from remote config in init and only reported to analytics in initialize, so a
     * config change later in the session has no effect here.
     */
    private val abTest8: Boolean
    /**
     * Set by struggleTipsCompleted and reported as strugglesVideosCount when the flow finishes;
     * stays 0 if the tips screen never completes.
     */
    private var completedStrugglesCount: Int = 0

    /**
     * Position in firstLaunchHelper.screensScenario, changed only by moveToNextStep and prevStep;
     * lookups use getOrNull, so an index past the end reads as null.
     */
    private var currentScreenIndex: Int = 0
    private var notificationTime: DailyNotificationTime? = null
    /**
     * -1 means nothing picked; an empty selection in onListItemsSelected keeps the previous id, so
     * once set it is not reset to -1 here.
     */
    private var howDidYouFindId: Int = -1
    /**
     * Empty means the name step was skipped; requestSkipToNextStep clears it on the NAME page.
     */
    private var username = ""
    private var ageId: Int = -1
    internal var englishLevel = EnglishLevel.INTERMEDIATE
    private var practiceGoal = PracticeGoal.MINUTES_15
    private var selectedHows: List<Int> = emptyList()
    private var selectedWhys: List<Int> = emptyList()
    private var selectedTopics: List<Int> = emptyList()
    private var selectedStruggles: List<Int> = emptyList()

    /**
     * Option lists are empty until initialize's requests finish; a null response also leaves them
     * empty.
     */
    private var howDidYouFindItems: List<HowDidYouFindAndAgeResponse.Item> = emptyList()
    private var ageItems: List<HowDidYouFindAndAgeResponse.Item> = emptyList()
    private var hows: List<HowsItem> = emptyList()
    private var whys: List<WhysItem> = emptyList()
    private var struggles: List<Struggle> = emptyList()
    private var topics: List<Topic> = emptyList()
    private var reviews: List<OnboardingReview> = emptyList()

    /**
     * Taken when the interactor is built and used as the start of onboardingFlowTime in the finish
     * event.
     */
    private val startTimeMillis: Long = System.currentTimeMillis()
    /**
     * Pages that count toward the estimated-result ratio once passed; skippableStepsAnswered holds
     * the subset with an answer, and being sets, a revisited page is counted once.
     */
    private val skippableSteps = mutableSetOf<FirstLaunchPageType>()
    private val skippableStepsAnswered = mutableSetOf<FirstLaunchPageType>()

    init {
        abTest8 = remoteConfigService.getAbTest8()
    }

    //INTERACTOR INPUT
    override fun initialize() {
        // Runs in its own coroutine so the experiment event does not delay or depend on the data
        // fetch below.
        launch(Dispatchers.IO) {
            internalAnalytics.experimentAndroidSkipJourneyJan2025(abTest8)
        }
        launch(Dispatchers.IO) {
            // All five requests start before any await, so they run concurrently as children of
            // this IO coroutine; the total wait is roughly the slowest call.
            val firstLaunchDataDeferred = async { networking.getData() }
            val strugglesDeferred = async { networking.getStruggles() }
            val howsDeferred = async { networking.getFirstLaunchHows() }
            val whysDeferred = async { networking.getFirstLaunchWhys() }
            val howDidYouFindAndAgeDeferred = async { networking.getHowDidYouFindAndAge() }

            hows = howsDeferred.await()?.data ?: emptyList()
            whys = whysDeferred.await()?.data ?: emptyList()
            struggles = strugglesDeferred.await()?.data ?: emptyList()
            // Awaiting the same Deferred twice returns the stored result without a second request.
            topics = firstLaunchDataDeferred.await()?.topics ?: emptyList()
            reviews = firstLaunchDataDeferred.await()?.reviews ?: emptyList()

            howDidYouFindItems = howDidYouFindAndAgeDeferred.await()?.data?.howYouFind ?: emptyList()
            ageItems = howDidYouFindAndAgeDeferred.await()?.data?.age ?: emptyList()

            // Pages are built on the IO thread from the fields just assigned, then handed to the
            // presenter on Main.
            val firstLaunchPages = getFirstLaunchPages()
            withContext(Dispatchers.Main) { presenter.presentPager(firstLaunchPages) }
        }
    }

    /**
     * Maps each scenario entry to one page; the when is used as an expression, so it must cover
     * every FirstLaunchPageType and a new enum value needs a branch here. Current selections are
     * passed in so the helper can mark them, and in initialize these are still the defaults.
     */
    private fun getFirstLaunchPages(): List<FirstLaunchPageItem> {
        return firstLaunchHelper.screensScenario.map {
            when (it) {
                FirstLaunchPageType.HOW_DID_YOU_FIND -> {
                    FirstLaunchPageItem(
                        type = it,
                        items = firstLaunchHelper.getHowDidYouFindItems(
                            items = howDidYouFindItems,
                            selectedId = howDidYouFindId,
                        ),
                        itemsMatchParentWidth = true,
                        multiselect = false,
                    )
                }

                FirstLaunchPageType.NAME -> {
                    FirstLaunchPageItem(
                        type = it,
                        multiselect = false,
                        itemsMatchParentWidth = false,
                        items = listOf(),
                    )
                }

                FirstLaunchPageType.AGE -> {
                    FirstLaunchPageItem(
                        type = it,
                        items = firstLaunchHelper.getAgeItems(
                            items = ageItems,
                            selectedId = ageId,
                        ),
                        itemsMatchParentWidth = true,
                        multiselect = false,
                    )
                }

                FirstLaunchPageType.WELCOME_ABOARD -> {
                    FirstLaunchPageItem(
                        type = it,
                        multiselect = false,
                        itemsMatchParentWidth = false,
                        items = listOf(),
                    )
                }

                FirstLaunchPageType.ENGLISH_LEVEL -> {
                    FirstLaunchPageItem(
                        type = it,
                        items = firstLaunchHelper.getLevelsItems(selectedLevel = englishLevel),
                        itemsMatchParentWidth = true,
                        multiselect = false,
                    )
                }

                FirstLaunchPageType.HOWS -> {
                    FirstLaunchPageItem(
                        type = it,
                        items = firstLaunchHelper.getHowsItems(
                            hows = hows,
                            selectedHows = selectedHows
                        ),
                        itemsMatchParentWidth = true,
                        multiselect = true,
                    )
                }

                FirstLaunchPageType.WHYS -> {
                    FirstLaunchPageItem(
                        type = it,
                        items = firstLaunchHelper.getWhysItems(
                            whys = whys,
                            selectedWhys = selectedWhys
                        ),
                        itemsMatchParentWidth = true,
                        multiselect = true,
                    )
                }

                FirstLaunchPageType.GOOD_HANDS -> {
                    FirstLaunchPageItem(
                        type = it,
                        multiselect = true,
                        itemsMatchParentWidth = false,
                        items = listOf(),
                    )
                }

                FirstLaunchPageType.STRUGGLES -> {
                    FirstLaunchPageItem(
                        type = it,
                        items = firstLaunchHelper.getStruggleItems(
                            struggles = struggles,
                            selectedStruggles = selectedStruggles,
                        ),
                        itemsMatchParentWidth = true,
                        multiselect = true,
                    )
                }

                FirstLaunchPageType.VOCABULARY_TEST -> {
                    FirstLaunchPageItem(
                        type = it,
                        items = listOf(),
                        itemsMatchParentWidth = false,
                        multiselect = false,
                    )
                }

                FirstLaunchPageType.FAVORITE_TOPIC -> {
                    FirstLaunchPageItem(
                        type = it,
                        items = firstLaunchHelper.getTopicItems(
                            topics = topics,
                            selectedTopics = selectedTopics,
                        ),
                        itemsMatchParentWidth = false,
                        multiselect = true,
                    )
                }

                FirstLaunchPageType.GOOD_COMPANY -> {
                    FirstLaunchPageItem(
                        type = it,
                        multiselect = true,
                        itemsMatchParentWidth = false,
                        items = listOf(),
                    )
                }

                FirstLaunchPageType.PRACTICE_GOAL -> {
                    FirstLaunchPageItem(
                        type = it,
                        items = firstLaunchHelper.getPracticeGoalsItems(selectedGoal = practiceGoal),
                        itemsMatchParentWidth = true,
                        multiselect = false,
                    )
                }

                FirstLaunchPageType.NOTIFICATION_TIME -> {
                    FirstLaunchPageItem(
                        type = it,
                        multiselect = false,
                        itemsMatchParentWidth = false,
                        items = listOf(),
                    )
                }

                FirstLaunchPageType.SUMMARY -> {
                    FirstLaunchPageItem(
                        type = it,
                        multiselect = false,
                        itemsMatchParentWidth = false,
                        items = listOf(),
                    )
                }

                FirstLaunchPageType.PERSONALIZATION -> {
                    FirstLaunchPageItem(
                        type = it,
                        multiselect = true,
                        itemsMatchParentWidth = false,
                        items = firstLaunchHelper.getReviewItems(reviews = reviews),
                    )
                }
            }
        }
    }

    override fun requestSkipToNextStep() {
        // Only the NAME page is cleared on skip, so the NAME branch of requestNextStep sees an
        // empty name and records a skip. On any other page, skipping keeps whatever was already
        // selected.
        if (firstLaunchHelper.screensScenario.getOrNull(currentScreenIndex) == FirstLaunchPageType.NAME) {
            username = ""
        }
        requestNextStep()
    }

    override fun requestNextStep() {

        val currentStep = firstLaunchHelper.screensScenario.getOrNull(currentScreenIndex)
        // Finishes when the index is out of range or the current page's type equals the last
        // scenario entry's type.
        if (currentStep == null || currentStep == firstLaunchHelper.screensScenario.lastOrNull()) {
            //eventOnboardingFlowFinished
            launch(Dispatchers.IO) {
                // Sent from IO with the counts collected so far; selectedTopics.size counts the
                // user's picks, not the topics filled in on the personalization page.
                internalAnalytics.eventOnboardingFlowFinished(
                    onboardingFlowTime = System.currentTimeMillis() - startTimeMillis,
                    topicsCount = selectedTopics.size,
                    strugglesCount = selectedStruggles.size,
                    strugglesVideosCount = completedStrugglesCount,
                    name = username,
                    how = selectedHows,
                    why = selectedWhys,
                )
            }

            //present estimated result
            val answeredSkips =
                skippableStepsAnswered
                    .let { steps ->
                        if (localStorage.onboardingVideoCompleted) steps.size + 1
                        else steps.size
                    }
                    .toFloat() / (skippableSteps.size + 1)
            // Null when no age was chosen or the id is not among the fetched items.
            val ageTitle = ageItems.find { it.id == ageId }?.title
            // The -1 sentinel goes to the presenter as null.
            val howYouFindUsId = if (howDidYouFindId != -1) howDidYouFindId else null
            // The ratio is (answered skippable pages, plus 1 if the onboarding video was
            // completed) over (skippable pages + 1). For example, 7 skippable pages with 4
            // answered and the video completed give 5/8 = 0.625, or 4/8 = 0.5 without the video.
            // With both sets empty the denominator is 1, so it cannot divide by zero.
            presenter.presentEstimatedResults(
                practiceGoal,
                answeredSkips,
                ageTitle,
                howYouFindUsId,
                englishLevel.name
            )
            // The index is not advanced here, so calling again on the last page repeats the finish
            // event and the result screen.
            return
        }

        when (currentStep) {
            FirstLaunchPageType.HOW_DID_YOU_FIND -> {
                // Removing and then re-adding keeps the answered set in line with the current
                // selection when the page is passed again after going back.
                skippableSteps.add(currentStep)
                skippableStepsAnswered.remove(currentStep)
                // The id is copied before launching so the coroutine saves the value current at
                // the tap, even if the field changes before it runs.
                val selectedHowId = howDidYouFindId
                if (selectedHowId != -1) skippableStepsAnswered.add(currentStep)
                launch(Dispatchers.IO) {
                    if (selectedHowId == -1) return@launch
                    networking.saveHowYouFind(howYouFind = selectedHowId)
                    // The Mixpanel event fires only if the id matches a fetched item; the save
                    // above does not need that match.
                    howDidYouFindItems.find { it.id == selectedHowId }?.let {
                        mixpanelAnalytics.FIRST_LAUNCH_HOW_YOU_FIND_US_SELECTED(
                            it.id,
                            it.title,
                        )
                    }
                }
            }

            FirstLaunchPageType.NAME -> {
                skippableSteps.add(currentStep)
                skippableStepsAnswered.remove(currentStep)
                // The name is saved even when empty, so a skip also reaches the server as an empty
                // name.
                launch(Dispatchers.IO) {
                    networking.saveUsername(username)
                }
                // An empty name counts as a skip: the page is recorded as skippable but not
                // answered.
                if (username.isEmpty()) {
                    mixpanelAnalytics.FIRST_LAUNCH_SKIP()
                } else {
                    skippableStepsAnswered.add(currentStep)
                    mixpanelAnalytics.FIRST_LAUNCH_NAME_SENT()
                }
            }

            FirstLaunchPageType.AGE -> {
                // Like HOW_DID_YOU_FIND, the skippable-set updates here run on the calling
                // thread before moveToNextStep. -1 means no age was chosen, so
                // nothing is saved or tracked.
                skippableSteps.add(currentStep)
                skippableStepsAnswered.remove(currentStep)
                val selectedAgeId = ageId
                if (selectedAgeId != -1) skippableStepsAnswered.add(currentStep)
                launch(Dispatchers.IO) {
                    if (selectedAgeId == -1) return@launch
                    networking.saveAge(age = selectedAgeId)
                    ageItems.find { it.id == selectedAgeId }?.let {
                        mixpanelAnalytics.FIRST_LAUNCH_AGE_SELECTED(
                            it.id,
                            it.title,
                        )
                    }
                }
            }

            FirstLaunchPageType.ENGLISH_LEVEL -> {
                // The level is read when the coroutine runs, not when Continue is tapped. After
                // saving, the helper rebuilds the scenario for the new level on Main and the
                // presentation call runs. moveToNextStep below runs at once on the calling thread,
                // before this coroutine finishes.
                launch(Dispatchers.IO) {
                    networking.saveUsersLevel(level = englishLevel.name)
                    internalAnalytics.eventUsersLevel(
                        level = englishLevel
                    )
                    withContext(Dispatchers.Main) {
                        firstLaunchHelper.onEnglishLevelChanged(
                            newLevel = englishLevel,
                            oldScenario = firstLaunchHelper.screensScenario
                        )
                        PresentEnglishLevelCall(this@FirstLaunchInteractor)()
                    }
                }
                // Sent on the calling thread right away, before the save in the coroutine above.
                mixpanelAnalytics.FIRST_LAUNCH_LEVEL_SELECTED(englishLevel.toString())
            }

            // Same remove-then-add pattern as HOW_DID_YOU_FIND; an empty list marks the page as
            // skipped but still saves and sends the empty selection.
            FirstLaunchPageType.HOWS -> {
                skippableSteps.add(currentStep)
                skippableStepsAnswered.remove(currentStep)
                if (selectedHows.isNotEmpty()) {
                    skippableStepsAnswered.add(currentStep)
                }
                launch(Dispatchers.IO) {
                    networking.saveFirstLaunchHows(hows = selectedHows)
                }
                mixpanelAnalytics.FIRST_LAUNCH_SOURCE_OPTIONS_SELECTED(selectedHows)
            }

            FirstLaunchPageType.WHYS -> {
                skippableSteps.add(currentStep)
                skippableStepsAnswered.remove(currentStep)
                if (selectedWhys.isNotEmpty()) {
                    skippableStepsAnswered.add(currentStep)
                }
                launch(Dispatchers.IO) {
                    networking.saveFirstLaunchWhys(whys = selectedWhys)
                }
                mixpanelAnalytics.FIRST_LAUNCH_REASON_OPTIONS_SELECTED(selectedWhys)
            }

            // Not a skippable page. The pager does not advance here: tips for the selected
            // struggles are shown, and struggleTipsCompleted moves on.
            FirstLaunchPageType.STRUGGLES -> {
                launch(Dispatchers.IO) {
                    networking.saveUserStruggles(struggles = selectedStruggles)
                }
                mixpanelAnalytics.FIRST_LAUNCH_STRUGGLE_OPTIONS_SELECTED(selectedStruggles)
                // Tips follow the order of the fetched struggles list, not the order in which they
                // were selected.
                val selectedVideoTips = struggles
                    .filter { it.id in selectedStruggles }
                    .map { it.watchVideo }
                presenter.presentTips(tips = selectedVideoTips)
                return
            }

            // Counted as skippable, but it becomes answered only when vocabularyTestCompleted
            // receives true; the pager advances from that callback.
            FirstLaunchPageType.VOCABULARY_TEST -> {
                skippableSteps.add(currentStep)
                skippableStepsAnswered.remove(currentStep)
                presenter.presentVocabularyTest()
                return

            }

            // Same pattern as HOWS; the chosen ids also feed the personalization page.
            FirstLaunchPageType.FAVORITE_TOPIC -> {
                skippableSteps.add(currentStep)
                skippableStepsAnswered.remove(currentStep)
                if (selectedTopics.isNotEmpty()) {
                    skippableStepsAnswered.add(currentStep)
                }
                launch(Dispatchers.IO) {
                    networking.saveFavoriteTopics(ids = selectedTopics)
                }
                mixpanelAnalytics.FIRST_LAUNCH_TOPICS_SELECTED(selectedTopics)
            }

            // Not skippable; the goal always has a value, since it starts at MINUTES_15.
            FirstLaunchPageType.PRACTICE_GOAL -> {
                launch(Dispatchers.IO) {
                    networking.savePracticeGoal(practiceGoal = practiceGoal.toString())
                }
                mixpanelAnalytics.FIRST_LAUNCH_GOAL_SELECTED(practiceGoal.toString())
            }

            FirstLaunchPageType.NOTIFICATION_TIME -> {
                // Without a time from onChangeTime, Continue does nothing on this page. Otherwise
                // the time is stored locally before the permission prompt, because
                // notificationPermissionCompleted reads it back from local storage.
                val notificationTime = notificationTime ?: return
                localStorage.setDailyNotificationTime(notificationTime)
                presenter.requestNotificationPermission()
                mixpanelAnalytics.FIRST_LAUNCH_NOTIFICATIONS_TIME_SELECTED(notificationTime.toString())
                return
            }

            else -> Unit
        }
        // Reached by every branch that did not return, including pages with nothing to save.
        moveToNextStep()
    }

    /**
     * No upper bound check; once past the end, requestNextStep's getOrNull returns null and takes
     * the finish path.
     */
    private fun moveToNextStep() {
        currentScreenIndex++
        notifyScreenChanged()
    }

    override fun prevStep() {
        // Going back is blocked on the first question page and on the personalization page, where
        // the back button is also hidden.
        val currentStep = firstLaunchHelper.screensScenario.getOrNull(currentScreenIndex)
        if (
            currentStep != FirstLaunchPageType.HOW_DID_YOU_FIND
            && currentStep != FirstLaunchPageType.PERSONALIZATION
        ) {
            currentScreenIndex--
            notifyScreenChanged()
        }
    }

    /**
     * Every page starts from the same defaults (Continue enabled, Skip hidden, Back shown), and
     * the branches below override them.
     */
    override fun onPageSelected(position: Int) {
        presenter.presentContinueButtonEnabled(enabled = true)
        presenter.presentSkipButtonVisible(visible = false)
        presenter.presentBackButtonVisible(visible = true)

        // The welcome video is told to pause on every page change; if there is no WELCOME_ABOARD
        // page, indexOf gives -1 and that is what is passed.
        val welcomeAboardPageIndex = firstLaunchHelper.screensScenario.indexOf(FirstLaunchPageType.WELCOME_ABOARD)
        presenter.presentWelcomeVideoPause(position = welcomeAboardPageIndex)

        // Uses the pager's position, not currentScreenIndex, to choose the branch.
        when (firstLaunchHelper.screensScenario.getOrNull(position)) {
            FirstLaunchPageType.HOW_DID_YOU_FIND -> {
                presenter.presentBackButtonVisible(visible = false)
                presenter.presentHowDidYouFindStep()
            }

            FirstLaunchPageType.NAME -> {
                presenter.presentSkipButtonVisible(visible = true)
                presenter.presentNameStep(position = position)
            }

            FirstLaunchPageType.WELCOME_ABOARD -> {
                presenter.presentWelcomeVideoPlay(position = position)
                presenter.presentWelcomeAboardHeader(
                    position = position,
                    username = username,
                )
            }

            FirstLaunchPageType.GOOD_HANDS -> {
                presenter.presentGoodHandsStep(position = position)
            }

            FirstLaunchPageType.STRUGGLES -> {
                // Continue stays disabled until at least one struggle is picked;
                // onListItemsSelected keeps this in step.
                presenter.presentContinueButtonEnabled(enabled = selectedStruggles.isNotEmpty())
            }

            FirstLaunchPageType.GOOD_COMPANY -> {
                presenter.presentGoodCompanyStep(position = position)
            }

            FirstLaunchPageType.SUMMARY -> {
                // Inside each filter the name still refers to the id-list field, because the local
                // of the same name is in scope only after its declaration. Items follow the
                // fetched list order, and a missing image becomes an empty icon string.
                val selectedStruggles = struggles.filter {
                    it.id in selectedStruggles
                }.map {
                    FirstLaunchSummaryListItem(title = it.title, icon = it.image ?: "")
                }
                val selectedWhys = whys.filter {
                    it.id in selectedWhys
                }.map {
                    FirstLaunchSummaryListItem(title = it.title, icon = it.image ?: "")
                }
                val selectedTopics = topics.filter {
                    it.id in selectedTopics
                }.map {
                    FirstLaunchSummaryListItem(title = it.title, icon = it.icon ?: "")
                }
                val selectedSources = hows.filter {
                    it.id in selectedHows
                }.map {
                    FirstLaunchSummaryListItem(title = it.title, icon = it.image ?: "")
                }
                presenter.presentSummaryStep(
                    position = position,
                    username = username,
                    englishLevel = englishLevel,
                    practiceGoal = practiceGoal,
                    currentLanguage = localStorage.getCurrentLanguage(),
                    currentLanguageName = localStorage.getCurrentLanguageName(),
                    struggleItems = selectedStruggles,
                    whysItems = selectedWhys,
                    topicItems = selectedTopics,
                    howsItems = selectedSources,
                )
            }

            FirstLaunchPageType.PERSONALIZATION -> {
                // The flag is written each time this page is selected, marking onboarding as done
                // before results are shown.
                localStorage.setOnboardingIsNeeded(false)
                // Topic objects rather than ids are kept, so the fill loop below can compare them
                // with topics entries.
                val selectedTopics = topics.filter {
                    it.id in selectedTopics
                }.toMutableList()
                // Tops up to min(3, distinct topics) with random unpicked topics. For example, 1
                // pick and 5 distinct topics grows to 3, and 0 picks with 2 distinct topics stops
                // at 2. The bound never exceeds what exists, so the loop can end.
                if (selectedTopics.size < 3 && topics.isNotEmpty()) {
                    // fill up with random topics, bounded by the number of distinct topics available
                    while (selectedTopics.size < minOf(3, topics.distinct().size)) {
                        val topic = topics.random()
                        if (!selectedTopics.contains(topic)) selectedTopics.add(topic)
                    }
                }
                presenter.presentBackButtonVisible(visible = false)
                // Passes currentScreenIndex rather than position. With more than 3 picks, a random
                // 3 are shown.
                presenter.presentPersonalizingStep(
                    position = currentScreenIndex,
                    topics = selectedTopics.shuffled().take(3),
                )
                mixpanelAnalytics.FIRST_LAUNCH_START_PERSONALIZATION()
            }

            else -> Unit
        }
    }

    /**
     * Called when the struggle tips finish, and it advances past STRUGGLES itself, since
     * requestNextStep returned without moving.
     */
    override fun struggleTipsCompleted(completedStrugglesCount: Int) {
        this.completedStrugglesCount = completedStrugglesCount
        moveToNextStep()
    }

    /**
     * Only a completed test marks VOCABULARY_TEST as answered; the pager advances either way.
     */
    override fun vocabularyTestCompleted(testCompleted: Boolean) {
        if (testCompleted) {
            skippableStepsAnswered.add(FirstLaunchPageType.VOCABULARY_TEST)
        }
        moveToNextStep()
    }

    /**
     * The choice is stored locally at once, the server save and event run on IO, and the pager
     * advances whether or not permission was granted.
     */
    override fun notificationPermissionCompleted(granted: Boolean) {
        localStorage.setNotificationIsEnabled(granted)
        launch(Dispatchers.IO) {
            networking.saveNotifications(
                enabled = granted,
                time = localStorage.getDailyNotificationTime().toString()
            )
            internalAnalytics.eventNotificationEnabled(enabled = granted)
        }
        moveToNextStep()
    }

    /**
     * Single-choice pages take the first item and keep the previous value if the list is empty.
     * Multi-choice pages replace the whole list, so an empty list clears them.
     */
    override fun onListItemsSelected(pageType: FirstLaunchPageType, selectedItems: List<FirstLaunchListItem>) {
        when (pageType) {
            FirstLaunchPageType.HOW_DID_YOU_FIND -> {
                howDidYouFindId = selectedItems.firstOrNull()?.id ?: howDidYouFindId
            }

            FirstLaunchPageType.AGE -> {
                ageId = selectedItems.firstOrNull()?.id ?: ageId
            }

            FirstLaunchPageType.ENGLISH_LEVEL -> {
                val valueName = selectedItems.firstOrNull()?.value
                // The item's value is matched against enum names; an unknown or missing value
                // keeps the current level.
                englishLevel = EnglishLevel.entries.find { it.name == valueName } ?: englishLevel
            }

            FirstLaunchPageType.HOWS -> {
                selectedHows = selectedItems.map { it.id }
            }

            FirstLaunchPageType.WHYS -> {
                selectedWhys = selectedItems.map { it.id }
            }

            FirstLaunchPageType.STRUGGLES -> {
                selectedStruggles = selectedItems.map { it.id }
                // Re-evaluated on every change, so removing the last struggle disables Continue
                // again.
                presenter.presentContinueButtonEnabled(selectedStruggles.isNotEmpty())
            }

            FirstLaunchPageType.FAVORITE_TOPIC -> {
                selectedTopics = selectedItems.map { it.id }
            }

            FirstLaunchPageType.PRACTICE_GOAL -> {
                val valueName = selectedItems.firstOrNull()?.value
                // Same name matching as the English level; unmatched values keep the current goal.
                practiceGoal = PracticeGoal.entries.find { it.name == valueName } ?: practiceGoal
            }

            else -> Unit
        }
    }

    /**
     * Only stored here; it is written to local storage when Continue is tapped on the
     * NOTIFICATION_TIME page.
     */
    override fun onChangeTime(h: Int, m: Int) {
        notificationTime = DailyNotificationTime(hours = h, minutes = m)
    }

    override fun onNameChanged(name: String) {
        // Text changes are ignored unless the current page is NAME. Continue needs at least two
        // characters: "A" leaves it disabled, "Al" enables it.
        if (firstLaunchHelper.screensScenario.getOrNull(currentScreenIndex) == FirstLaunchPageType.NAME) {
            username = name
            presenter.presentContinueButtonEnabled(enabled = name.length > 1)
        }
    }

    override fun onKeyboardStateChanged(visible: Boolean) {
        // Forwards keyboard visibility together with the current index so the presenter can adjust
        // the page shown.
        presenter.presentKeyboardStateChanged(
            position = currentScreenIndex,
            visible = visible,
        )
    }

    //INTERNAL
    private fun notifyScreenChanged() {
        // The only place the presenter learns the new index; both moveToNextStep and prevStep go
        // through it.
        presenter.presentScreen(index = currentScreenIndex)
    }
}
