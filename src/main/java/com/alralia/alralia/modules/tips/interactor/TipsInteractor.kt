/*
 * Runs a tips player screen that plays a list of short videos, each split into timed segments,
 * where some segments ask the user to repeat a phrase into the microphone. The tip list comes from
 * the launching intent or from the network on an IO coroutine. Playback then starts on the main
 * thread, after a permission request when any segment needs recognition. The player reports its
 * position through setProgress, which maps the time to a segment and moves the shared state
 * between playing, paused, waiting for recognition and recognition. Navigation requests seek
 * inside the current timeline or switch tips. Finishing the last tip saves progress and then
 * either offers the next video or closes, while recognizer callbacks store hypotheses and
 * highlight matched words.
 */
package com.alralia.alralia.modules.tips.interactor

import android.util.Log
import com.danikula.videocache.HttpProxyCacheServer
import com.alralia.alralia.extensions.getRecognizedWordsIndices
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.practice.model.PracticeState
import com.alralia.alralia.modules.tips.model.TipsPlaybackSpeed
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.modules.tips.networking.TipsNetworkingInput
import com.alralia.alralia.modules.tips.presenter.TipsPresenterInput
import com.alralia.alralia.networking.model.episodetips.TipsData
import com.alralia.alralia.networking.model.practice.SegmentData
import com.alralia.alralia.networking.model.tips.TipData
import com.alralia.alralia.networking.model.tips.TipsProgressRequestData
import com.alralia.alralia.networking.model.watchvideo.WatchVideoProgressRequestData
import com.alralia.alralia.notifications.ScheduledNotificationContentHelper
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.recognizer.RecognizerInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Delegating CoroutineScope to MainScope makes every bare launch run on the main thread, so
 * network and analytics calls switch to Dispatchers.IO explicitly.
 */
class TipsInteractor(
    internal val presenter: TipsPresenterInput,
    private val tipsNetworking: TipsNetworkingInput,
    private val internalAnalytics: InternalAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    private val proxy: HttpProxyCacheServer,
    private val recognizer: RecognizerInput,
    private val tipId: Int,
    private val unitId: Int?,
    private val episodeId: Int,
    private val source: Source,
    internal val tipsSource: TipsSource,
    private val intentTipsData: TipsData?,
    private val showSettings: Boolean,
    private val showFavorites: Boolean,
) : CoroutineScope by MainScope(),
    TipsInteractorInput,
    RecognizerInput.Callback {

    /**
     * Stays null until initialize finishes loading, and is replaced when the next recommended
     * video is requested.
     */
    internal var tipsData: TipsData? = null
    private val user: UserInput = User()

    /**
     * Last position reported by the player, compared directly against segment startTime and
     * endTime values.
     */
    private var progress = 0
    /**
     * Counts forward and backward rewinds since the last finished tip; it is sent with
     * TIPS_FINISHED and then reset to zero.
     */
    private var seekAmount = 0
    /**
     * -1 means the position is not inside any segment of the current tip's timeline.
     */
    private var currentSegmentIndex = -1
    private var currentTipIndex = 0
    /**
     * Holds the recognizer index that was last congratulated, so repeated hypotheses for the same
     * index congratulate only once.
     */
    private var lastCongratulatedIndex: Int? = null
    private var state = PracticeState.PAUSED
    private var subtitlesEnabled = localStorage.subtitlesEnabled()
    /**
     * Translations stay off when the current language is "en", even if the stored setting is on.
     */
    private var translationsEnabled = localStorage.translationsEnabled() && localStorage.currentLanguage != "en"
    /**
     * Maps each recognizer index (the segment index passed to recognizer.start) to its latest
     * hypothesis; playIndex clears it for each new tip.
     */
    private val recognizedPhrases = HashMap<Int, String>()
    private var playbackSpeed = TipsPlaybackSpeed.NORMAL
    private val practiceSessionId = UUID.randomUUID().toString()
    /**
     * A set of tip ids, so finishing the same tip twice still counts once in closeModule.
     */
    private val finishedTips = mutableSetOf<Int>()
    private val isStruggles = source == Source.STRUGGLE_TIPS

    internal var nextVideoModalVisible = false

    /**
     * Null when no data is loaded or currentTipIndex is outside the tips list.
     */
    private val tipData: TipData?
        get() = tipsData?.tips?.getOrNull(currentTipIndex)

    /**
     * Null while currentSegmentIndex is -1 or the tip has no timeline.
     */
    private val segmentData: SegmentData?
        get() = if (currentSegmentIndex >= 0) tipData?.timeline?.get(currentSegmentIndex) else null

    /**
     * Registers as recognizer listener and shows the optional buttons before loading. Analytics
     * are sent only after startPlayingTips has run on the main thread.
     */
    override fun initialize() {
        recognizer.setListener(this)
        presenter.presentSettingsButton(showSettings)
        presenter.presentFavoritesButton(showFavorites)
        launch(Dispatchers.IO) {
            // Data handed in by the intent takes precedence; only when it is null is the network
            // asked, with the request picked by tipsSource.
            tipsData = intentTipsData
                ?: when (tipsSource) {
                    TipsSource.EPISODE_TIPS -> {
                        // Episode tips opened from a journey unit use the journey-specific request
                        // with the unit id.
                        if (unitId != null) {
                            tipsNetworking.getEpisodeTipsFromJourney(episodeId, unitId)
                        } else {
                            tipsNetworking.getEpisodeTips(episodeId)
                        }
                    }
                    TipsSource.TIP -> {
                        tipsNetworking.getTip(tipId)
                    }
                    TipsSource.JOURNEY_VIDEO,
                    TipsSource.INBOX_VIDEO,
                    TipsSource.WATCH_VIDEO -> {
                        tipsNetworking.getWatchVideo(tipId)
                    }
                }
            withContext(Dispatchers.Main) {
                startPlayingTips()
            }
            // Local copy so the nullable property can be smart-cast for the analytics calls.
            val tipsData = this@TipsInteractor.tipsData
            // Struggle tips never send open analytics; INBOX_VIDEO and TIP sources fall into the
            // else branch and send nothing.
            if (!isStruggles && tipsData != null) {
                val isJourney = source == Source.JOURNEY
                when (tipsSource) {
                    TipsSource.EPISODE_TIPS ->
                        internalAnalyticsV2.tipsOpen(
                            tipsData.tips.map { tip -> tip.id },
                            episodeId,
                            practiceSessionId,
                            isJourney
                        )
                    TipsSource.JOURNEY_VIDEO,
                    TipsSource.WATCH_VIDEO ->
                        internalAnalyticsV2.watchVideoStart(
                            tipId,
                            practiceSessionId,
                            isJourney
                        )
                    else ->
                        Unit
                }
            }
        }
    }

    /**
     * Resets to the first tip in the paused state; if loading produced no data, the module closes
     * instead.
     */
    internal fun startPlayingTips() {
        tipsData?.let { tipsData ->
            tipsData.nextVideo?.let { presenter.bindNextVideoModalData(it) }
            currentTipIndex = 0
            state = PracticeState.PAUSED
            val segments = tipsData.tips.flatMap { it.timeline.orEmpty() }
            // The permission request is made only when some segment of any tip needs recognition;
            // otherwise playback starts immediately through onPermissionsGranted.
            if (segments.any { it.recognition }) {
                presenter.presentPermissionsRequest()
            } else {
                onPermissionsGranted()
            }
        } ?: closeModule()
    }

    /**
     * Plays the tip at currentTipIndex, which startPlayingTips has set to 0. The tip count and
     * tapping the screen sides to seek are offered only when there are two or more tips.
     */
    override fun onPermissionsGranted() {
        tipsData?.let { tipsData ->
            val count = tipsData.tips.count()
            if (count > 1) {
                presenter.presentTipsCount(count)
            }
            presenter.setSeekByTouchingScreenSides(count > 1)
            playIndex(currentTipIndex)
        }
    }

    /**
     * Hides the modal and stops its timer before replaying the same data from the first tip.
     */
    override fun playAgain() {
        nextVideoModalVisible = false
        requestStopNextVideoTimer()
        presenter.hideNextVideoModal()
        startPlayingTips()
    }

    /**
     * Fetches the next video by id, replaces tipsData with it and restarts playback from its first
     * tip on the main thread.
     */
    override fun requestNextRecommendedVideo() {
        nextVideoModalVisible = false
        requestStopNextVideoTimer()
        presenter.hideNextVideoModal()
        presenter.presentLoaderState(true)
        tipsData?.nextVideo?.let { nextVideo ->
            launch(Dispatchers.IO) {
                tipsData = tipsNetworking.getWatchVideo(nextVideo.id)
                withContext(Dispatchers.Main) { startPlayingTips() }
            }
        }
    }

    /**
     * The countdown runs only while the next-video modal is showing.
     */
    override fun requestStartNextVideoTimer() {
        if (nextVideoModalVisible) {
            presenter.startNextVideoTimer()
        }
    }

    override fun requestStopNextVideoTimer() {
        presenter.stopNextVideoTimer()
    }

    /**
     * Works only when the current segment has a pronunciation. The favorites source is chosen from
     * the pair of opening source and tipsSource.
     */
    override fun requestAddToFavorites() {
        segmentData?.let { segmentData ->
            segmentData.pronunciation?.let { pronunciation ->
                val favoritedSource = when {
                    // For example, source JOURNEY with EPISODE_TIPS gives JOURNEY_TIP; any pair
                    // not listed falls through to WATCH_TIP.
                    source == Source.JOURNEY && tipsSource == TipsSource.EPISODE_TIPS -> FavoritesWordsAddedSource.JOURNEY_TIP
                    source == Source.JOURNEY && tipsSource == TipsSource.JOURNEY_VIDEO -> FavoritesWordsAddedSource.JOURNEY_VIDEO
                    source == Source.INBOX && tipsSource == TipsSource.INBOX_VIDEO -> FavoritesWordsAddedSource.INBOX_TIP
                    source == Source.PRONUNCIATION_DETAILS && tipsSource == TipsSource.WATCH_VIDEO -> FavoritesWordsAddedSource.PRONUNCIATION_DETAILS_TIP
                    source == Source.EPISODE_INFO && tipsSource == TipsSource.EPISODE_TIPS -> FavoritesWordsAddedSource.SPEAK_EPISODE_TIP
                    else -> FavoritesWordsAddedSource.WATCH_TIP
                }
                presenter.presentFavoritesScreen(
                    phraseId = pronunciation.id,
                    phraseText = segmentData.subtitlesSource,
                    phraseTranslation = segmentData.subtitlesTarget,
                    wordsAddedSource = favoritedSource,
                    tipId = tipData?.id ?: -1,
                    episodeId = episodeId
                )
            }
        }
    }

    /**
     * Resumes through requestPlay, so nothing happens while the next-video modal or a recognition
     * state is active.
     */
    override fun favoritesClosed() {
        requestPlay()
    }

    /**
     * Returns the first segment whose inclusive start-to-end range contains the time, 0 when there
     * is no current tip, and -1 when no segment matches.
     */
    private fun findSegmentIndex(milliseconds: Int): Int {
        val tipData = tipData ?: return 0
        tipData.timeline.orEmpty().forEachIndexed { index, segment ->
            if (segment.startTime <= milliseconds && segment.endTime >= milliseconds) return index
        }
        return -1
    }

    private fun playIndex(idx: Int) {
        // The index must lie in 0 until the tip count; with 3 tips, only 0, 1 and 2 are played.
        if (tipsData != null && tipData != null && idx >= 0 && idx <= tipsData!!.tips.count().dec()) {
            // Per-tip state is reset before switching, so segment tracking, congratulations and
            // stored hypotheses never carry over to the new tip.
            currentSegmentIndex = -1
            lastCongratulatedIndex = null
            currentTipIndex = idx
            recognizedPhrases.clear()
            presenter.presentLoaderState(true)
            val tipData = tipData!!
            val video = tipData.video.orEmpty()
            // The video URL goes through the HttpProxyCacheServer, so the player reads it through
            // the local caching proxy.
            val videoProxy = proxy.getProxyUrl(video)
            presenter.presentVideo(videoProxy)
            presenter.presentTitle(tipData.name)
            // Only the first tip reports the screen's own source; later tips report PREVIOUS_TIPS.
            mixpanelAnalytics.TIPS_STARTED(tipsData!!.episodeName, tipData.name, if (idx == 0) source else Source.PREVIOUS_TIPS)
            recognizer.stop()

            launch(Dispatchers.IO) {
                // Re-reads the current tip when the coroutine runs and saves it as started, not
                // finished.
                this@TipsInteractor.tipData!!.let {
                    // TIP and EPISODE_TIPS save tip progress; the video sources save watch
                    // progress tagged with the source name.
                    if (tipsSource != TipsSource.TIP && tipsSource != TipsSource.EPISODE_TIPS) {
                        tipsNetworking.saveWatchProgress(
                            WatchVideoProgressRequestData(
                                it.id,
                                false,
                                tipsSource.name,
                                unitId
                            )
                        )
                    } else {
                        tipsNetworking.saveTipProgress(
                            TipsProgressRequestData(
                                it.id,
                                false,
                                unitId
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Shows the loader before asking the presenter to seek.
     */
    private fun seekVideoTo(position: Int) {
        presenter.presentLoaderState(true)
        presenter.seekVideoTo(position)
    }

    private fun setState(state: PracticeState) {
        // Update play/pause state.
        val wasPaused = this.state == PracticeState.PAUSED || this.state == PracticeState.WAITING_FOR_RECOGNITION
        val paused = state == PracticeState.PAUSED || state == PracticeState.WAITING_FOR_RECOGNITION
        this.state = state
        presenter.presentState(state)
        // play or pause is sent only when the paused-ness actually changes, not on every state
        // update.
        if (paused != wasPaused) {
            if (paused) {
                presenter.pause()
            } else {
                presenter.play()
            }
        }

        // Update TTS button state.
        if (state == PracticeState.WAITING_FOR_RECOGNITION) {
            presenter.presentTextToSpeechEnabled(true)
        } else {
            presenter.presentTextToSpeechEnabled(false)
        }

        // Start / stop mic.
        if (state == PracticeState.RECOGNITION) {
            val word = segmentData?.subtitlesSource.orEmpty()
            // The recording file is named from the segment id and segment index, and the index
            // comes back in onRecognized as the key of recognizedPhrases.
            recognizer.start(
                fileName = "${segmentData?.id}-$currentSegmentIndex",
                index = currentSegmentIndex,
                rateIsSlower = false,
                phrase = word
            )
            // The favorites button is disabled while the microphone is recording.
            presenter.presentFavoritesButtonState(false)
        } else {
            recognizer.stop()
        }
    }

    /**
     * Used when the position falls between segments: playback continues and subtitles are
     * presented with subtitles and translations turned off.
     */
    private fun setEmptySegment() {
        setState(PracticeState.PLAYING)
        presenter.presentSubtitles(segmentData, false, false)
        recognizer.stop()
    }

    /**
     * Reports how far the position is through a recognition segment as a percentage; for a segment
     * from 2000 to 4000 at time 3000 it reports 50.
     */
    private fun calculateRecognitionProgress(time: Int) {
        val segment = segmentData ?: return
        if (!segment.recognition) return
        val duration = segment.endTime - segment.startTime
        val elapsed = time - segment.startTime
        val progressPercent = elapsed.toFloat() * 100f / duration.toFloat()
        presenter.presentRecognitionProgress(progressPercent)
    }

    /**
     * Ignored while the next-video modal is showing or while recognition is waiting or running.
     */
    override fun requestPlay() {
        if (nextVideoModalVisible) return
        if (state == PracticeState.WAITING_FOR_RECOGNITION || state == PracticeState.RECOGNITION) return
        setState(PracticeState.PLAYING)
    }

    /**
     * Pausing is refused during the recognition states, so the user cannot leave them this way.
     */
    override fun requestPause() {
        if (state == PracticeState.WAITING_FOR_RECOGNITION || state == PracticeState.RECOGNITION) return
        setState(PracticeState.PAUSED)
    }

    /**
     * Starts the microphone for the current segment with no state checks.
     */
    override fun requestRecognition() {
        setState(PracticeState.RECOGNITION)
    }

    /**
     * Pauses and clears the segment first. If the position is still before the tip's last
     * recognition segment, it jumps there instead of leaving the tip.
     */
    override fun requestNextVideo() {
        val tipData = tipData ?: return

        presenter.hideSubtitles()
        currentSegmentIndex = -1
        setState(PracticeState.PAUSED)

        val last = tipData.timeline.orEmpty().lastOrNull { it.recognition }
        // For example, with the last recognition segment starting at 8000 and progress 5000, the
        // video seeks to 8000.
        if (progress < (last?.startTime ?: 0) && last != null) {
            seekVideoTo(last.startTime)
            return
        }

        // True on the last tip or when no data is loaded; with 3 tips, index 2 gives true, which
        // makes saveTipWasFinished show the modal or close.
        val watchCompleted = tipsData?.tips?.count()?.let { currentTipIndex >= it.dec() } ?: true
        saveTipWasFinished(watchCompleted)
        if (!watchCompleted) playIndex(currentTipIndex + 1)
    }

    /**
     * Moves to the start of the next segment; from index -1 this is the first segment. Past the
     * last segment, it finishes the tip like requestNextVideo.
     */
    override fun requestRewindForward() {
        val tipData = tipData ?: return
        seekAmount++
        presenter.hideSubtitles()
        setState(PracticeState.PAUSED)

        val timeline = tipData.timeline.orEmpty()
        if (currentSegmentIndex < timeline.count() - 1) {
            seekVideoTo(timeline[currentSegmentIndex + 1].startTime)
            return
        }

        val watchCompleted = tipsData?.tips?.count()?.let { currentTipIndex >= it.dec() } ?: true
        saveTipWasFinished(watchCompleted)
        if (!watchCompleted) {
            playIndex(currentTipIndex + 1)
        }
    }

    /**
     * Works in three stages: back to the last recognition segment of the current tip, then to the
     * previous tip, then to the start of the first tip.
     */
    override fun requestPrevVideo() {
        presenter.hideSubtitles()
        val tipData = tipData
        // Seek back to the last pronouncing segment.
        val lastPronouncingPosition = tipData?.timeline?.lastOrNull { it.recognition }?.startTime
        // For example, with the last recognition segment at 8000 and progress 9000, the video
        // seeks back to 8000; this stage is skipped while waiting for recognition.
        if (progress > (lastPronouncingPosition ?: 0) && state != PracticeState.WAITING_FOR_RECOGNITION) {
            currentSegmentIndex = -1
            setState(PracticeState.PAUSED)
            if (lastPronouncingPosition != null) {
                seekVideoTo(lastPronouncingPosition)
                return
            }
        }

        // Load prev.
        if (currentTipIndex != 0 && state != PracticeState.WAITING_FOR_RECOGNITION) {
            currentSegmentIndex = -1
            setState(PracticeState.PAUSED)
            playIndex(currentTipIndex - 1)
            // After playIndex, this.tipData already points to the previous tip, so the seek
            // targets its first recognition segment.
            this.tipData?.timeline?.firstOrNull { it.recognition }?.startTime?.let { seekVideoTo(it) }
            return
        }

        // First in the list - load first tip and from start.
        currentSegmentIndex = -1
        setState(PracticeState.PAUSED)
        seekVideoTo(0)
        currentSegmentIndex = -1
        setState(PracticeState.PLAYING)
    }

    /**
     * Moves to the start of the previous segment; from segment 0 or -1 it goes to the previous
     * tip, or restarts the first tip.
     */
    override fun requestRewindBackward() {
        seekAmount++
        presenter.hideSubtitles()
        setState(PracticeState.PAUSED)

        if (currentSegmentIndex > 0) {
            val position = tipData?.timeline?.getOrNull(currentSegmentIndex - 1)?.startTime
            if (position != null) {
                seekVideoTo(position)
                return
            }
        }

        // Load prev.
        if (currentTipIndex != 0 && state != PracticeState.WAITING_FOR_RECOGNITION) {
            currentSegmentIndex = -1
            setState(PracticeState.PAUSED)
            playIndex(currentTipIndex - 1)
            // tipData now refers to the tip just loaded, so the seek lands on its last segment.
            tipData?.timeline?.lastOrNull()?.startTime?.let { seekVideoTo(it) }
            return
        }

        // First in the list - load first tip and from start.
        currentSegmentIndex = -1
        setState(PracticeState.PAUSED)
        seekVideoTo(0)
        currentSegmentIndex = -1
        setState(PracticeState.PLAYING)
    }

    override fun setProgress(progress: Int, duration: Int) {
        this.progress = progress
        // Progress is sent in hundred-thousandths of the duration: 30000 of 60000 gives 50000.
        presenter.presentProgress(currentTipIndex, (progress.toFloat() * 100000f / duration.toFloat()).toInt())
        calculateRecognitionProgress(progress)

        // Check if segment is changed.
        val newSegmentIndex = tipData?.timeline?.indexOfFirst { progress >= it.startTime && progress <= it.endTime } ?: -1
        // Segment logic runs only when the segment changes, so each segment entry changes state
        // once and not on every progress tick.
        if (currentSegmentIndex == newSegmentIndex) return
        currentSegmentIndex = newSegmentIndex

        if (newSegmentIndex == -1) {
            setEmptySegment()
            return
        }

        val segment = segmentData ?: return
        presenter.presentSubtitles(segment, subtitlesEnabled, translationsEnabled)
        // The slow-down tooltip shows at most once per user, on entering segment index 3, outside
        // struggle tips and when the speed is not already slow.
        val showSlowDownTooltip = source != Source.STRUGGLE_TIPS &&
            currentSegmentIndex == 3 &&
            playbackSpeed != TipsPlaybackSpeed.SLOW &&
            !localStorage.getTipsSlowDownTooltipShown(user.id)
        if (showSlowDownTooltip) { localStorage.setTipsSlowDownTooltipShown(user.id, true) }
        // A recognition segment always waits for the user. Otherwise the tooltip pauses the video,
        // and a plain segment keeps it playing.
        if (segment.recognition) {
            setState(PracticeState.WAITING_FOR_RECOGNITION)
        } else if (showSlowDownTooltip) {
            setState(PracticeState.PAUSED)
            presenter.presentSlowDownTooltip()
        } else {
            setState(PracticeState.PLAYING)
        }
    }

    /**
     * Cycles to the following speed and passes it to the presenter to apply.
     */
    override fun requestUpdateSpeed() {
        playbackSpeed = playbackSpeed.next
        presenter.presentRateState(playbackSpeed)
    }

    /**
     * Pauses and stops the next-video timer first. The menu shows the stored settings, and offers
     * translations only when the language is not "en".
     */
    override fun requestSettingsMenu() {
        requestPause()
        requestStopNextVideoTimer()
        presenter.presentSettingsMenu(
            subtitles = localStorage.subtitlesEnabled(),
            translations = localStorage.translationsEnabled(),
            translationIsNeeded = localStorage.currentLanguage != "en",
        )
    }

    /**
     * The field affects the next presented subtitles, and the stored value is what the settings
     * menu shows.
     */
    override fun requestChangeSubtitlesState(value: Boolean) {
        subtitlesEnabled = value
        localStorage.setSubtitlesEnabled(value)
    }

    override fun requestChangeTranslationsState(value: Boolean) {
        translationsEnabled = value
        localStorage.setTranslationsEnabled(value)
    }

    /**
     * Records the tip as finished, sends finish analytics with the rewind count and the
     * per-segment results, then saves completed progress on IO. When shouldCloseModule is true it
     * also decides between the next-video modal and closing.
     */
    private fun saveTipWasFinished(shouldCloseModule: Boolean) {
        val tipData = tipData ?: return

        finishedTips.add(tipData.id)
        // seekAmount is reset right after being reported, so the next tip starts its count at
        // zero.
        mixpanelAnalytics.TIPS_FINISHED(tipsData?.episodeName, tipData.name, if (currentTipIndex == 0) source else Source.PREVIOUS_TIPS, seekAmount)
        seekAmount = 0
        trackUserSegmentFinishedEvent()
        if (shouldCloseModule) {
            presenter.presentLoaderState(false)
        }

        launch(Dispatchers.IO) {
            tipData.let {
                if (tipsSource != TipsSource.TIP && tipsSource != TipsSource.EPISODE_TIPS) {
                    tipsNetworking.saveWatchProgress(
                        WatchVideoProgressRequestData(
                            it.id,
                            true,
                            tipsSource.name,
                            unitId
                        )
                    )
                    internalAnalytics.eventWatchVideoFinished()
                } else {
                    tipsNetworking.saveTipProgress(
                        TipsProgressRequestData(
                            it.id,
                            true,
                            unitId
                        )
                    )
                    internalAnalytics.eventTipFinished()
                }
            }

            // Tips that are not the last stop here, because playIndex has already started the next
            // tip.
            if (!shouldCloseModule) return@launch

            withContext(Dispatchers.Main) {
                // Journey videos never offer a next video; without a nextVideo the module closes.
                if (tipsSource != TipsSource.JOURNEY_VIDEO && tipsData?.nextVideo != null) {
                    nextVideoModalVisible = true
                    presenter.showNextVideoModal()
                    presenter.startNextVideoTimer()
                } else {
                    closeModule()
                }
            }

            // V2 finish analytics run after the modal or close decision and are skipped for
            // struggle tips.
            if (!isStruggles) {
                when (tipsSource) {
                    TipsSource.EPISODE_TIPS -> internalAnalyticsV2.tipsFinish(practiceSessionId)
                    TipsSource.JOURNEY_VIDEO,
                    TipsSource.WATCH_VIDEO -> internalAnalyticsV2.watchVideoFinish(practiceSessionId)
                    else -> Unit
                }
            }
        }

        // Runs synchronously, before the IO coroutine above has finished.
        ScheduledNotificationContentHelper.updateLastActivity(localStorage)
    }

    /**
     * Closes first, then sends close analytics on IO with a progress ratio; struggle tips and the
     * other sources send nothing.
     */
    override fun closeButtonClicked() {
        closeModule()
        launch(Dispatchers.IO) {
            val tipsData = tipsData
            if (!isStruggles && tipsData != null) {
                when (tipsSource) {
                    TipsSource.EPISODE_TIPS -> {
                        val progressPercentage = if (tipsData.tips.any()) {
                            // Share of tips finished; for example, 2 of 4 gives 0.5, and an empty
                            // list gives 0.
                            finishedTips.count().toFloat() / tipsData.tips.count()
                        } else {
                            0F
                        }
                        internalAnalyticsV2.tipsClose(
                            practiceSessionId,
                            progressPercentage
                        )
                    }
                    TipsSource.JOURNEY_VIDEO,
                    TipsSource.WATCH_VIDEO -> {
                        val tipData = tipsData.tips.firstOrNull()
                        val progressPercentage = if (tipData != null) {
                            // The position is divided by 1000 before dividing by the tip duration;
                            // progress 30000 with duration 60 gives 0.5.
                            progress / 1000F / tipData.duration
                        } else {
                            0F
                        }
                        internalAnalyticsV2.watchVideoClose(
                            practiceSessionId,
                            progressPercentage
                        )
                    }
                    else -> Unit
                }
            }

        }
    }

    /**
     * Hands back the number of distinct finished tips before asking the presenter to close.
     */
    override fun closeModule() {
        presenter.setFinishedTipsCountResult(finishedTips.size)
        presenter.closeModule()
    }

    override fun onWordClicked(word: String) {
        presenter.presentTextToSpeech(word)
    }

    override fun reportIssue() {
        // Tip id 0 is sent when no tip is current; the three video sources report as WATCH_VIDEOS
        // and all others as TIPS.
        presenter.presentIssueReportModal(
            tipData?.id ?: 0,
            if (tipsSource in listOf(TipsSource.JOURNEY_VIDEO, TipsSource.WATCH_VIDEO, TipsSource.INBOX_VIDEO)) {
                IssueReportSource.WATCH_VIDEOS
            } else {
                IssueReportSource.TIPS
            }
        )
    }

    /**
     * Sends one TIPS_SEGMENT_FINISHED event for each stored non-empty hypothesis whose index is
     * inside the current timeline, pairing the expected text with what was heard.
     */
    private fun trackUserSegmentFinishedEvent() {
        val tipData = tipData ?: return
        val timeline = tipData.timeline.orEmpty()
        val recognized = recognizedPhrases
            .filter { it.value.isNotEmpty() && it.key >= 0 && it.key < timeline.size }
        recognized.forEach { (index, recognizedWord) ->
            mixpanelAnalytics.TIPS_SEGMENT_FINISHED(
                tipData.name,
                tipsData?.episodeName,
                index,
                0,
                timeline[index].subtitlesSource,
                recognizedWord
            )
        }
    }

    // Recognizer.

    override fun onRecognized(index: Int, hypothesis: String) {
        // Hypotheses are ignored unless the current segment asks for recognition.
        val segment = segmentData ?: return
        if (!segment.recognition) return

        recognizedPhrases[index] = hypothesis
        // The word indices of the subtitle text matched by the hypothesis are passed to the
        // presenter for highlighting.
        val subtitlesSourceIndices = segment.subtitlesSource.getRecognizedWordsIndices(hypothesis)
        presenter.presentRecognitionPhrases(subtitlesSourceIndices)

        // Congratulations come only when every word matches; for "how are you", three matched
        // indices are needed.
        val isCongratulationsTime = subtitlesSourceIndices.count() == segment.subtitlesSource.orEmpty().trim().split(" ").count()
        if (!isCongratulationsTime) return

        // Congratulates once per recognizer index, even if more complete hypotheses arrive for it.
        if (lastCongratulatedIndex == null || lastCongratulatedIndex != index) {
            lastCongratulatedIndex = index
            presenter.congratulate()
        }
    }

    /**
     * Recognizer errors are only logged and do not change playback state.
     */
    override fun onError(error: String) {
        Log.e(TAG, error)
    }

    override fun onUserSpeechAmplitude(amplitude: Int) {
    }

    /**
     * Toggles the speaking animation as the recognizer detects speech.
     */
    override fun onUserIsSpeaking(isSpeaking: Boolean) {
        presenter.presentRecognitionAnimation(isSpeaking)
    }

    override fun onFileRecorded(index: Int, filepath: String) {
    }

    override fun onRecognitionStart() {
    }

    companion object {
        /**
         * Log tag used by onError.
         */
        const val TAG = "TipsInteractor"
    }
}
