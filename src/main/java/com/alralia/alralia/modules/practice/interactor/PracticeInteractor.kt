/*
 * Runs one video practice session: it loads an episode's timeline, follows video position to find
 * the active segment, and switches between playing, paused, waiting-for-recognition and
 * recognition states, telling the presenter what to show at each step. Playback ticks enter
 * through setVideoProgress, which picks the segment by time and calls applySegmentModifiers to set
 * subtitles, practice mode and state; user actions such as pause, rewind, speed and menus change
 * the same shared state. Speech results arrive through the recognizer callback and are stored per
 * segment index; recorded audio goes on to pronunciation scoring, upload and progress saving. When
 * the video ends, per-phrase word matches are averaged into a quality score that is shown, saved
 * and reported.
 */
package com.alralia.alralia.modules.practice.interactor

import android.util.Log
import com.danikula.videocache.HttpProxyCacheServer
import com.google.firebase.auth.FirebaseAuth
import com.alralia.alralia.extensions.cleaned
import com.alralia.alralia.extensions.getRecognizedWordsIndices
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.practice.model.PracticeMode
import com.alralia.alralia.modules.practice.model.PracticeState
import com.alralia.alralia.modules.practice.networking.PracticeNetworkingInput
import com.alralia.alralia.modules.practice.presenter.PracticePresenterInput
import com.alralia.alralia.modules.practice.services.ShuffleRandomizer
import com.alralia.alralia.modules.practice.services.SubtitlesService
import com.alralia.alralia.networking.UploadService
import com.alralia.alralia.networking.model.common.AlignedTextItem
import com.alralia.alralia.networking.model.practice.EpisodeData
import com.alralia.alralia.networking.model.practice.EpisodeProgressRequest
import com.alralia.alralia.networking.model.practice.SegmentData
import com.alralia.alralia.networking.model.practice.SegmentProgress
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.networking.model.pronunciation.PronunciationProgressRequestData
import com.alralia.alralia.notifications.ScheduledNotificationContentHelper
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.EpisodeMode
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsResult
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsType
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.analytics.mixpanel.model.TrainingSetting
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.pronunciation.PronunciationServiceType
import com.alralia.alralia.services.pronunciation.model.PronunciationResponse
import com.alralia.alralia.services.recognizer.RecognizerInput
import com.alralia.alralia.services.remoteconfig.RemoteConfigServiceInput
import com.alralia.alralia.services.remoteconfig.model.VideoPracticeWizardSpeedSettings
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import io.sentry.Sentry
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegates CoroutineScope to MainScope, so a plain launch starts on the main thread; network and
 * upload work switches to Dispatchers.IO explicitly.
 */
class PracticeInteractor(
        private val presenter: PracticePresenterInput,
        private val recognizer: RecognizerInput,
        private val pronunciationService: PronunciationServiceType,
        private val networking: PracticeNetworkingInput,
        private val episodeId: Int,
        private val unitId: Int?,
        private val nonePauseMode: Boolean,
        private val useReadAndSpeakMode: Boolean,
        private val improveEpisodesPronunciation: Boolean,
        private val activitySource: Source,
        private val remoteConfigService: RemoteConfigServiceInput,
        private val internalAnalytics: InternalAnalyticsInput,
        private val internalAnalyticsV2: InternalAnalyticsV2Input,
        private val mixpanelAnalytics: MixpanelAnalyticsInput,
        private val localStorage: LocalStorageInput,
        private val proxy: HttpProxyCacheServer
) : PracticeInteractorInput, CoroutineScope by MainScope() {
    companion object {
        private const val TAG = "PracticeInteractor"

        private const val WIZARD_ID_PRESS_TO_SPEAK = "pressToSpeak"
        private const val WIZARD_ID_SUBTITLES_SETTINGS_HOLLYWOOD = "subtitlesSettingsHollywood"

        private const val FIRST_EPISODE_NAME = "Remember yesterday?"
    }

    /**
     * Null until the IO load in initialize finishes; methods that need the timeline return early
     * while it is null.
     */
    private var episode: EpisodeData? = null
    /**
     * Index into episode.timeline of the active segment; -1 before the first segment is reached.
     */
    private var currentIndex: Int = -1
    private var currentPracticeMode = PracticeMode.READ_SPEAK
    private var currentPracticeState = PracticeState.PLAYING
    /**
     * Playback position to return to before recognition or after the favorites screen. It is set
     * when a segment starts waiting for recognition and by requestAddToFavorites, and it is
     * consumed once by requestRecognition or favoritesClosed.
     */
    private var needToSeekTo: Int? = null
    /**
     * Set by a rewind that stays on the same segment, so that the next progress tick reapplies
     * that segment even though its index is unchanged.
     */
    private var wasRewind = false
    private var shuffleMode: Boolean = true
    /**
     * Pronunciation results keyed by phrase id (not segment index); openRewardScreen averages
     * their values.
     */
    private var phrasesResults: HashMap<Int, PronunciationProgressRequestData> = hashMapOf()
    internal val subtitlesService = SubtitlesService(localStorage.currentLanguage) { subtitles ->
        presenter.presentSubtitles(subtitles)
    }
    /**
     * Latest recognizer hypothesis per timeline index; getQuality scores only the segments that
     * have an entry here.
     */
    private val recognizedPhrases: HashMap<Int, String> = hashMapOf()
    private val recordedFiles: HashMap<Int, String> = hashMapOf()
    /**
     * Segment whose recognition last started; numberOfAttempts is reset whenever recognition
     * starts on a different segment.
     */
    private var lastRecognitionSegmentIndex = -1
    private val pronunciationSettings = remoteConfigService.getPronunciationSettings()
    internal val segmentProgressList: MutableList<SegmentProgress> = mutableListOf()
    private val practiceSessionId = UUID.randomUUID()
            .toString()
    /**
     * Counts recognition segments entered, whether or not the user was recognized; shuffle mode
     * changes the mode only after this is above zero.
     */
    private var recognizedSegments = 0
    private val randomizer = ShuffleRandomizer()
    private var progress: Int = 0
    private var currentSegmentTime: Int = 0
    private var currentSegmentStartTime: Int = 0
    private var videoPracticeWizardSpeedSettings: VideoPracticeWizardSpeedSettings? = null
    private var lastWordWasNotRecognized: Boolean = false
    private var rateIsSlower: Boolean = false
    private var wasNotRecognized: Boolean = false
    /**
     * Automatic replays of a failed interactive segment; setVideoProgress allows at most two.
     */
    private var numberOfAttempts = 0
    private var currentAlignedTextItem: AlignedTextItem? = null
    /**
     * True from a seek request until notifySeekingCompleted; onRecognized records hypotheses but
     * does not present them while this is set.
     */
    private var seeking: Boolean = false
    private var settingMenuOpened: Boolean = false
    private var closeMenuOpened: Boolean = false
    private val user: UserInput = User()

    /**
     * Runs after every property above is initialized, so the listener and the load can rely on
     * subtitlesService and the other fields.
     */
    init {
        setRecognizerListener()
        initialize()
    }

    fun initialize() {
        // Picks a random server from the remote list, or an empty URL when the list is empty.
        pronunciationService.setServerUrl(remoteConfigService.getAndroidPronunciationServers()
                .randomOrNull() ?: "")
        if (nonePauseMode) presenter.presentModesSetting(false)
        // The load runs on IO; when data or its video URL is missing, the episode is left before
        // any UI is set up.
        launch(Dispatchers.IO) {
            val data = if (activitySource != Source.JOURNEY || unitId == null) {
                networking.getData(episodeId)
            } else {
                networking.getData(episodeId, unitId)
            }
            if (data == null) {
                presenter.leaveEpisode()
                return@launch
            }
            episode = data

            // Replaces the remote video URL with the caching proxy's URL before the player
            // receives it.
            data.video = proxy.getProxyUrl(data.video ?: run {
                presenter.leaveEpisode()
                return@launch
            })

            internalAnalyticsV2.episodeStart(episodeId, nonePauseMode, practiceSessionId, activitySource == Source.JOURNEY)

            // Back on the main thread so that mode setup and presenter calls touch UI state only
            // from there.
            withContext(Dispatchers.Main) {
                requestInitialPracticeMode()
                presenter.presentCounter(data.name, nonePauseMode)
                presenter.prepareAudioTracks(data.timeline)
                // The episode with this exact name plays a bundled local video and hides the
                // favorites button.
                if (data.name == FIRST_EPISODE_NAME) {
                    presenter.presentFirstEpisodeLocalVideo()
                } else {
                    presenter.presentVideo(data.video)
                }
                presenter.presentFavoritesButton(data.name != FIRST_EPISODE_NAME)
                subtitlesService.setTranslationSubtitlesEnabledSetting(localStorage.translationsEnabled())
                subtitlesService.setActorSubtitlesEnabledSetting(localStorage.subtitlesEnabled())
                mixpanelAnalytics.EPISODE_START(data.name, data.courseTitle, if (nonePauseMode) EpisodeMode.ACTION else EpisodeMode.PRACTICE,
                        activitySource)
            }
        }
        // Assigned synchronously, before the launched load can finish, so the wizard checks that
        // use it with !! can read it once progress ticks begin.
        videoPracticeWizardSpeedSettings = remoteConfigService.getVideoPracticeWizardSpeedSettings()
    }

    /**
     * Called for each playback position update and drives segment changes. A tick with no covering
     * segment clears the subtitles. Leaving an unrecognized interactive segment rewinds to it for
     * up to two more tries. Reaching a new index, or the same index after a rewind, applies that
     * segment's settings.
     */
    override fun setVideoProgress(milliseconds: Int) {
        val episode = this.episode ?: return
        progress = milliseconds
        // episode.duration is in seconds here, as requestLeavingEpisode divides milliseconds by
        // 1000 before dividing by it.
        presenter.presentCurrentProgress((ceil(milliseconds * 1000 / episode.duration))
                .toInt())

        val foundIndex = findSegmentIndex(milliseconds)
        // Time into the current segment; requestPause and requestRewindBackward use it to decide
        // whether to seek back or step to the previous segment.
        currentSegmentTime = milliseconds - currentSegmentStartTime
        setCurrentSegmentProgress(milliseconds, foundIndex)
        when {
            // No segment at the current position
            foundIndex < 0 -> setEmptySegment()

            // Need to repeat last recognizable segment
            foundIndex != currentIndex && currentSegmentIsInteractive() && wasNotRecognized && numberOfAttempts < 2 -> {
                numberOfAttempts++
                requestRewindBackward()
            }

            // Next segment found
            foundIndex != currentIndex || wasRewind -> {
                Log.d(">>>>>", currentIndex.toString())
                wasRewind = false
                currentIndex = foundIndex
                currentAlignedTextItem = null
                applySegmentModifiers()
                // Counts toward the too-fast wizard only when the previous phrase missed its last
                // word at normal speed.
                if (lastWordWasNotRecognized && !rateIsSlower) {
                    checkTooFastWizard()
                }
                lastWordWasNotRecognized = false
                checkModeTooltipAndPlay()
            }
        }
    }

    private fun checkModeTooltipAndPlay() {
        // Shown once per user, and only when the user can choose modes (pause mode, no forced
        // read-and-speak).
        if (!nonePauseMode && !useReadAndSpeakMode && episode?.readAndSpeakOnly != true && !localStorage.getPracticeModeTooltipShown(user.id)) {
            localStorage.setPracticeModeTooltipShown(user.id, true)
            requestPause()
            presenter.presentPracticeModeTooltip()
        }
    }

    /**
     * Counts phrases with a missed last word per user. When the count reaches the remote
     * threshold, it resets to 0, the show count goes up and the wizard opens. With a threshold of
     * 3, the third such phrase shows it.
     */
    private fun checkTooFastWizard() {
        var count = localStorage.getUnrecognizedPhrasesCount(user.id)
        localStorage.setUnrecognizedPhrasesCount(user.id, ++count)
        if (count == videoPracticeWizardSpeedSettings!!.phrasesCountToShowWizardAfter) {
            localStorage.setUnrecognizedPhrasesCount(user.id, 0)
            var showsCount = localStorage.getTooFastWizardShowsCount(user.id)
            localStorage.setTooFastWizardShowsCount(user.id, ++showsCount)
            showTooFastWizard()
        }
    }

    private fun showTooFastWizard() {
        requestPause()
        presenter.presentTooFastWizard(true)
    }

    /**
     * Uses the stored mode and shuffle flag unless read-and-speak is forced by the caller or by
     * the episode, in which case shuffle is off and the mode setting is hidden.
     */
    internal fun requestInitialPracticeMode() {
        if (!useReadAndSpeakMode && episode?.readAndSpeakOnly != true) {
            currentPracticeMode = localStorage.currentPracticeMode
            shuffleMode = localStorage.shufflePracticeMode
        } else {
            currentPracticeMode = PracticeMode.READ_SPEAK
            shuffleMode = false
            presenter.presentModesSetting(false)
        }
        presenter.presentCurrentMode(currentPracticeMode)
        presenter.presentShuffleMode(shuffleMode)
    }

    /**
     * Persists the new mode and applies it to the subtitles. Switching during active recognition
     * pauses into WAITING_FOR_RECOGNITION, so the user restarts speaking under the new mode.
     */
    override fun setPracticeMode(mode: PracticeMode) {
        if (mode == currentPracticeMode) return
        currentPracticeMode = mode
        localStorage.currentPracticeMode = mode
        subtitlesService.setMode(currentPracticeMode)
        presenter.presentCurrentMode(currentPracticeMode)
        if (currentPracticeState == PracticeState.RECOGNITION) requestPause()
        mixpanelAnalytics.EPISODE_TRAINING_SETTING(episode?.name, episode?.courseTitle, currentIndex, getTrainingSetting())
    }

    /**
     * PLAYING becomes PAUSED and RECOGNITION becomes WAITING_FOR_RECOGNITION; any other state
     * returns without stopping the recognizer or seeking.
     */
    override fun requestPause() {
        when (currentPracticeState) {
            PracticeState.PLAYING -> currentPracticeState = PracticeState.PAUSED
            PracticeState.RECOGNITION -> currentPracticeState = PracticeState.WAITING_FOR_RECOGNITION
            else -> return
        }
        recognizer.stop()
        presenter.presentCurrentState(currentPracticeState, currentPracticeMode)
        // Rewinds to the start of the current segment once playback has moved into it, so resuming
        // replays the whole phrase.
        if (currentSegmentTime > 0) seekVideoTo(getCurrentSegmentStartTime())
    }

    override fun requestPlay() {
        // While waiting for recognition, playback resumes only through requestRecognition, not
        // here.
        if (currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION) return
        currentPracticeState = PracticeState.PLAYING
        presenter.presentCurrentState(currentPracticeState, currentPracticeMode)
    }

    override fun destroyServices() {
        recognizer.destroy()
        presenter.destroy()
    }

    override fun setActivityPaused() {
        requestPause()
    }

    override fun setActivityStop() {
        destroyServices()
    }

    /**
     * Starts listening for the current segment: clears its old hypothesis and highlights, seeks
     * back to a stored position if one is pending, and resets the attempt count when the segment
     * differs from the last one recognized.
     */
    override fun requestRecognition() {
        if (currentIndex < 0 || episode == null) return
        recognizedPhrases.remove(currentIndex)
        presenter.presentRecognitionPhrase(emptyList(), emptyList())
        val data = episode!!.timeline[currentIndex]
        currentPracticeState = PracticeState.RECOGNITION

        needToSeekTo?.let {
            presenter.seekVideoTo(it)
            needToSeekTo = null
        }

        if (lastRecognitionSegmentIndex != currentIndex) {
            lastRecognitionSegmentIndex = currentIndex
            numberOfAttempts = 0
        }

        // The session key joins the segment id and timeline index; the source subtitle text is
        // passed as the expected phrase.
        recognizer.start("${data.id}-$currentIndex", currentIndex, rateIsSlower, data.subtitlesSource)
        presenter.presentCurrentState(currentPracticeState, currentPracticeMode)
        presenter.presentPressToSpeakWizard(false)
    }

    /**
     * Ignored while recognition is pending or active. On the last segment it seeks to the video's
     * end, duration seconds times 1000, so completion follows.
     */
    override fun requestRewindForward() {
        val data = episode ?: return
        if (currentPracticeState == PracticeState.RECOGNITION || currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION) return

        val time = if (currentIndex >= data.timeline.size - 1) {
            data.duration.toInt() * 1000
        } else {
            data.timeline[currentIndex + 1].startTime
        }

        recognizer.stop()
        seeking = true
        currentPracticeState = PracticeState.PLAYING
        seekVideoTo(time)
        presenter.presentCurrentState(currentPracticeState, currentPracticeMode)
    }

    /**
     * Stepping back to the previous segment happens when paused, waiting, or within the first 1000
     * ms of the current segment, and only if a previous segment exists. Otherwise the current
     * segment restarts. Before any segment (index -1) it seeks to 0, and a missing timeline entry
     * leaves the episode.
     */
    override fun requestRewindBackward() {
        val data = episode ?: return
        var steppedBack = false

        val time = if (currentIndex >= 0) {
            val prevSegmentData: SegmentData? = if ((currentPracticeState == PracticeState.PAUSED || currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION || currentSegmentTime <= 1000) && currentIndex > 0) {
                steppedBack = true
                wasNotRecognized = false
                numberOfAttempts = 0
                data.timeline.getOrNull(currentIndex - 1)
            } else {
                data.timeline.getOrNull(currentIndex)
            }
            if (prevSegmentData != null) {
                prevSegmentData.startTime
            } else {
                requestLeavingEpisode()
                return
            }
        } else {
            0
        }

        recognizer.stop()
        // Only a restart of the same segment needs wasRewind; stepping back changes the index,
        // which setVideoProgress already treats as a new segment.
        wasRewind = !steppedBack
        seeking = true
        currentPracticeState = PracticeState.PLAYING
        seekVideoTo(time)
        presenter.presentCurrentState(currentPracticeState, currentPracticeMode)

        recognizedPhrases.remove(currentIndex)
        presenter.presentRecognitionPhrase(emptyList(), emptyList())
    }

    /**
     * Toggles between the slower rate and normal speed; analytics record 0.75 or 1. Active
     * recognition is paused, so the next attempt starts with the new rate.
     */
    override fun requestUpdateSpeed() {
        rateIsSlower = !rateIsSlower
        presenter.presentRateState(rateIsSlower)
        if (currentPracticeState == PracticeState.RECOGNITION) {
            requestPause()
        }

        if (rateIsSlower) {
            mixpanelAnalytics.EPISODE_VIDEO_SPEED_CHANGED(episode?.courseTitle, episode?.name, currentIndex, 0.75f)
        } else {
            mixpanelAnalytics.EPISODE_VIDEO_SPEED_CHANGED(episode?.courseTitle, episode?.name, currentIndex, 1f)
        }
    }

    /**
     * Audio replay is allowed only while a segment waits for the user to speak.
     */
    override fun requestPlayAudio() {
        if (currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION) {
            presenter.playAudio(currentIndex)
        }
    }

    override fun requestPauseAudio() {
        if (currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION) {
            presenter.pauseAudio()
        }
    }

    /**
     * Percent of the clip played, rounded up: 1500 ms of 4000 ms gives 37.5, reported as 38.
     */
    override fun setProgressAudio(milliseconds: Int, duration: Int) {
        presenter.presentAudioProgress(kotlin.math.ceil((milliseconds * 100)
                .toFloat() / duration)
                .toInt())
    }

    override fun requestToggleSettingMenu() {
        settingMenuOpened = !settingMenuOpened
        if (settingMenuOpened) {
            requestPause()
            mixpanelAnalytics.EPISODE_VIDEO_SETTING_OPENED(episode?.courseTitle, episode?.name)
        }
        // The last flag is true when the interface language is anything other than "en",
        // presumably to enable the translation option.
        presenter.presentSettingMenu(settingMenuOpened, subtitlesService.isTranslationSubtitlesEnabled, subtitlesService.isSubtitlesEnabled, localStorage.currentLanguage != "en")
    }

    override fun requestToggleCloseMenu() {
        closeMenuOpened = !closeMenuOpened
        if (closeMenuOpened) {
            requestPause()
        }
        presenter.presentCloseMenu(closeMenuOpened)
    }

    /**
     * The close event runs on IO while the screen leaves at once. Its fraction is progress over
     * duration: 30000 ms of a 60-second episode gives 0.5.
     */
    override fun requestLeavingEpisode() {
        launch(Dispatchers.IO) {
            episode?.let {
                internalAnalyticsV2.episodeClose(practiceSessionId, progress / 1000f / it.duration)
            }
        }
        presenter.leaveEpisode()
    }

    override fun switchTranslations(active: Boolean) {
        localStorage.setTranslationsEnabled(active)
        subtitlesService.setTranslationSubtitlesEnabledSetting(active)
    }

    override fun switchPhrases(active: Boolean) {
        localStorage.setSubtitlesEnabled(active)
        subtitlesService.setActorSubtitlesEnabledSetting(active)
    }

    /**
     * Deep-link sessions leave without a result screen or saved progress.
     */
    override fun setVideoCompleted() {
        if (activitySource == Source.DEEP_LINK) {
            presenter.leaveEpisode()
            return
        }
        val quality = getQuality()
        presenter.presentActivityResult(quality.roundToInt())
        openRewardScreen(quality)
        mixpanelAnalytics.EPISODE_FINISH(episode?.name, episode?.courseTitle, nonePauseMode,
                quality.roundToInt(), activitySource)
        launch(Dispatchers.IO) {
            episode?.let {
                // In non-pause mode the quality goes in the second field with no segment list; in
                // pause mode it goes in the first field together with the per-segment progress.
                networking.saveEpisodesProgress(EpisodeProgressRequest(
                        it.id,
                        if (nonePauseMode) { null } else { quality },
                        if (nonePauseMode) { quality } else { null },
                        if (nonePauseMode) { null } else { segmentProgressList },
                        unitId
                ))
                internalAnalytics.eventEpisodeFinished(quality)
                internalAnalyticsV2.episodeFinish(practiceSessionId, quality)
            }
        }
        ScheduledNotificationContentHelper.updateLastActivity(localStorage)
    }

    override fun backToEpisodeInfo() {
        presenter.backToEpisodeInfo()
    }

    override fun notifySeekingCompleted() {
        seeking = false
    }

    override fun setPermissionGranted() {
        localStorage.setOnboardingIsNeeded(false)
    }

    override fun notifyModeSettingOpened() {
        mixpanelAnalytics.EPISODE_TRAINING_SETTING_OPENED(episode?.courseTitle, episode?.name)
    }

    override fun requestRepeat() {
        presenter.presentRepeat()
    }

    override fun onWordClicked(word: String) {
        presenter.presentTextToSpeech(word)
    }

    override fun requestWizardClose() {
        presenter.presentTooFastWizard(false)
        requestPlay()
    }

    override fun requestWizardSlowSpeed() {
        requestUpdateSpeed()
        requestWizardClose()
    }

    override fun reportIssue() {
        requestToggleSettingMenu()
        presenter.presentIssueReportModal(episode?.id ?: -1)
    }

    /**
     * Only segments with pronunciation data can be added. The segment start is kept so that
     * favoritesClosed can return to it.
     */
    override fun requestAddToFavorites() {
        val data = episode ?: return
        val phrase = data.timeline.getOrNull(currentIndex) ?: return
        if (phrase.pronunciation != null) {
            needToSeekTo = phrase.startTime

            val source = if (activitySource == Source.JOURNEY) FavoritesWordsAddedSource.JOURNEY_EPISODE else FavoritesWordsAddedSource.SPEAK_EPISODE
            presenter.presentFavoritesScreen(phrase.pronunciation!!.id, phrase.subtitlesSource, phrase.subtitlesTarget, source, data.id, data.courseTitle ?: "")
        }
    }

    /**
     * Returns to the stored segment start and resumes playback unless that segment is a
     * recognition segment, which waits for the user instead.
     */
    override fun favoritesClosed() {
        if (needToSeekTo != null) {
            val idx = findSegmentIndex(needToSeekTo!!)
            presenter.seekVideoTo(needToSeekTo!!)
            needToSeekTo = null
            val data = episode ?: return
            if (!data.timeline[idx].recognition) {
                requestPlay()
            }
        }
    }

    override fun trackMicrophonePermissionsResult(permissionsResult: PermissionsResult) {
        mixpanelAnalytics.APPLICATION_PERMISSIONS(Source.EPISODE, PermissionsType.MICROPHONE, permissionsResult)
    }

    /**
     * Re-presenting the current mode along with the shuffle flag lets the view refresh its mode
     * display; analytics fire only when shuffle is turned on.
     */
    override fun toggleShuffleMode() {
        shuffleMode = !shuffleMode
        Log.d("toggleShuffleMode", "" + shuffleMode)
        localStorage.shufflePracticeMode = shuffleMode
        presenter.presentCurrentMode(currentPracticeMode)
        presenter.presentShuffleMode(shuffleMode)
        if (shuffleMode) {
            mixpanelAnalytics.EPISODE_TRAINING_SETTING(episode?.name, episode?.courseTitle, currentIndex, TrainingSetting.SHUFFLE_MODE)
        }
    }

    override fun setActivityResume() {
    }



    /**
     * Internal methods
     */

    private fun openRewardScreen(quality: Float) {
        // Averages quality, fluency and intonation over all stored pronunciation results and
        // leaves them at 0 when there are none. An Oscar is added to the finished count only in
        // non-pause mode, with quality of at least 80 and no earlier Oscar quality on the episode.
        episode?.let { data ->
            var oscarQualityForExperimentation = 0f
            var fluencyQuality = 0f
            var intonationQuality = 0f
            phrasesResults.values.forEach {
                oscarQualityForExperimentation += it.quality
                fluencyQuality += it.fluencyQuality
                intonationQuality += it.intonationQuality
            }
            if (phrasesResults.isNotEmpty()) {
                oscarQualityForExperimentation /= phrasesResults.size.toFloat()
                fluencyQuality /= phrasesResults.size.toFloat()
                intonationQuality /= phrasesResults.size.toFloat()
            }
            val oscarsFinishedCount = if ((nonePauseMode && quality >= 80f && data.lastOscarQuality == null))
                data.courseEpisodesOscarFinishedCount + 1
            else
                data.courseEpisodesOscarFinishedCount

            // NaN averages, for example from NaN scores returned by the service, are shown as 0.
            presenter.presentRewardActivity(data.id, data.name, quality.roundToInt(), nonePauseMode, improveEpisodesPronunciation,
                    data.courseEpisodesCount, oscarsFinishedCount, data.courseTitle,
                    if (oscarQualityForExperimentation.isNaN()) 0 else oscarQualityForExperimentation.roundToInt(),
                    if (fluencyQuality.isNaN()) 0 else fluencyQuality.roundToInt(),
                    if (intonationQuality.isNaN()) 0 else intonationQuality.roundToInt())
        }
    }

    /**
     * Marks seeking until the view calls notifySeekingCompleted and clears recognized-word
     * highlights while keeping the hidden-word indexes of the visible subtitles.
     */
    private fun seekVideoTo(milliseconds: Int) {
        seeking = true
        presenter.seekVideoTo(milliseconds)
        presenter.presentRecognitionPhrase(
                emptyList(),
                subtitlesService.visibleSubtitles.hiddenIndexes
        )
    }

    private fun setRecognizerListener() {
        recognizer.setListener(object : RecognizerInput.Callback {
            // Stores each hypothesis for its segment index and in the segment progress list,
            // whatever segment is current. The view is updated only when the result belongs to the
            // current segment and no seek is in progress.
            override fun onRecognized(index: Int, hypothesis: String) {
                Log.d("onRecognized", "$hypothesis - $index - $currentIndex - $seeking")
                if (index >= 0 && episode != null) {
                    var words: List<WordIndex>
                    val phrase = episode!!.timeline[index]

                    // One SegmentProgress per segment id; later hypotheses overwrite the
                    // recognized text.
                    val segProgress = segmentProgressList.firstOrNull { it.segmentId == phrase.id }
                    if (segProgress == null) {
                        segmentProgressList.add(SegmentProgress(phrase.id, null, hypothesis, 0f))
                    } else {
                        segProgress.recognizedText = hypothesis
                    }
                    recognizedPhrases[index] = hypothesis
                    if (currentIndex == index && !seeking) {
                        words = phrase.subtitlesSource.getRecognizedWordsIndices(hypothesis)
                        presenter.presentRecognitionPhrase(words, subtitlesService.visibleSubtitles.hiddenIndexes)

                        // Every word matched, with words split on single spaces and trailing empty
                        // tokens dropped, so the phrase is complete and recognition stops.
                        if (words.size == phrase.subtitlesSource.split(Regex(" "))
                                        .dropLastWhile(String::isEmpty)
                                        .toTypedArray().size) {
                            congratulate()
                            lastWordWasNotRecognized = false
                        } else if (!nonePauseMode && !rateIsSlower) {
                            // The last-word check runs only in pause mode at normal speed, for
                            // phrases with at least the configured word count and while the
                            // wizard's show limit has not been reached.
                            if (hypothesis.isNotEmpty() && phrase.subtitlesSource.split(Regex(" "))
                                            .dropLastWhile(String::isEmpty)
                                            .toTypedArray().isNotEmpty() && phrase.subtitlesSource.split(Regex(" "))
                                            .dropLastWhile(String::isEmpty)
                                            .toTypedArray().size >= videoPracticeWizardSpeedSettings!!.wordsCountInPhraseToCountIt &&
                                    videoPracticeWizardSpeedSettings!!.countOfPossibleShows > localStorage.getTooFastWizardShowsCount(user.id)) {
                                // Marks the phrase as having a missed last word when the
                                // hypothesis text does not contain the phrase's final word; the
                                // next segment change reads this flag.
                                lastWordWasNotRecognized = !hypothesis.contains(phrase.subtitlesSource.split(Regex(" "))
                                        .dropLastWhile(String::isEmpty)
                                        .toTypedArray()[phrase.subtitlesSource.split(Regex(" "))
                                        .dropLastWhile(String::isEmpty)
                                        .toTypedArray().size - 1])
                            }
                        }
                    }
                }

                // Any non-empty hypothesis counts as recognized and clears the automatic replay
                // state.
                if (hypothesis.isNotEmpty()) {
                    wasNotRecognized = false
                    numberOfAttempts = 0
                }
            }

            override fun onFileRecorded(index: Int, filepath: String) {
                recordedFiles[index] = filepath
                // Pronunciation scoring runs only in pause mode; the path is kept in every mode.
                if (!nonePauseMode) startPronunciationService(index, filepath)
            }

            override fun onError(error: String) {
                errorHandler(error)
            }

            override fun onUserIsSpeaking(isSpeaking: Boolean) {
                presenter.presentSpeakAnimation(isSpeaking)
            }

            override fun onRecognitionStart() {
                // Assumes failure until a non-empty hypothesis arrives, which drives the automatic
                // replay in setVideoProgress.
                wasNotRecognized = true
            }

            override fun onUserSpeechAmplitude(amplitude: Int) {
            }
        })
    }

    /**
     * Scores a recorded file against the segment's pronunciation transcription and does nothing
     * for segments without one. The listener is set again for each call and holds this segment's
     * data.
     */
    private fun startPronunciationService(segmentIndex: Int, filepath: String) {
        val data = episode ?: return
        val segmentData = data.timeline[segmentIndex]
        val phraseData = segmentData.pronunciation ?: return
        pronunciationService.setListener(object : PronunciationServiceType.PronunciationListener {

            override fun pronunciationOnRecognized(response: PronunciationResponse,
                                                   filePath: String) {

                // One entry per phrase id, created with zero scores; later attempts on the same
                // phrase overwrite its fields.
                if (phrasesResults[phraseData.id] == null) {
                    phrasesResults[phraseData.id] = PronunciationProgressRequestData(null, phraseData.id,
                            0f, 0f, 0f,
                            0f, null, null, null, EnglishLevel.INTERMEDIATE.toString())
                }

                phrasesResults[phraseData.id]?.results = response.result
                phrasesResults[phraseData.id]?.phonemesProbabilities = response.charLevelsProbs
                phrasesResults[phraseData.id]?.fluencyQuality = response.fluency
                phrasesResults[phraseData.id]?.intonationQuality = response.intonation
                phrasesResults[phraseData.id]?.charsPerSecond = response.charsPerSecond
                val processedResponse = PronunciationServiceType.processRecognitionResult(
                        phraseData.transcription.cleaned,
                        pronunciationSettings.beginnerSensitivity,
                        response.charLevelsProbs
                )

                // Quality is the score computed from the character-level probabilities with the
                // remote beginner sensitivity, not a value taken straight from the service.
                phrasesResults[phraseData.id]?.quality = processedResponse.score
                saveRecognitionResult(phrasesResults[phraseData.id] ?: return, filePath, segmentData.id)
            }

        })

        pronunciationService.recognize(filepath, phraseData.transcription.cleaned)
    }

    /**
     * Uploads the recording, then sets the uploaded path on the matching segment progress on the
     * main thread before sending the phrase progress. Nothing is sent when the upload returns
     * null.
     */
    private fun saveRecognitionResult(phraseProgress: PronunciationProgressRequestData,
                                      filePath: String,
                                      segmentId: Int) {
        launch(Dispatchers.IO) {
            // Stored per user under pronunciation, named by phrase id, so a later attempt on the
            // same phrase uses the same remote path.
            val remotePath = "audio-files/${FirebaseAuth.getInstance().uid}/pronunciation/${phraseProgress.phraseID}.wav"
            val result = UploadService.uploadFile(filePath, remotePath)
            result?.let {
                withContext(Dispatchers.Main) {
                    (segmentProgressList.firstOrNull { it.segmentId == segmentId })?.file = it
                }
                phraseProgress.audioFile = it
                networking.pushPhraseProgress(phraseProgress)
            }
        }
    }

    private fun congratulate() {
        recognizer.stop()
        presenter.congratulate()
    }

    private fun errorHandler(err: String) {
        Log.d(TAG, "errorHandler: $err")
    }

    /**
     * Returns 0 when there is no current segment or episode.
     */
    private fun getCurrentSegmentStartTime(): Int {
        if (currentIndex < 0 || episode == null) return 0
        else {
            try {
                return episode!!.timeline[currentIndex].startTime
            } catch (e: IllegalArgumentException) {
                Sentry.captureMessage("Illegal argument on episode: ${episode!!.name}. ${e.message}")
                requestLeavingEpisode()
            }
        }
        return 0
    }

    /**
     * Returns the first segment whose start and end, both inclusive, contain the position, or -1
     * when none does.
     */
    private fun findSegmentIndex(milliseconds: Int): Int {
        episode?.let { data ->
            data.timeline.forEachIndexed { index, phrase ->
                if (phrase.startTime <= milliseconds && phrase.endTime >= milliseconds) return index
            }
            return -1
        }
        return 0
    }

    /**
     * For recognition segments it reports percent through the segment: start 2000, end 6000 and
     * position 3000 give 25. For other segments it finds the aligned item covering the time in
     * seconds and presents the text length of the words started so far.
     */
    private fun setCurrentSegmentProgress(milliseconds: Int, segmentIndex: Int) {
        if (segmentIndex < 0 || episode == null) return

        val segment = episode!!.timeline[segmentIndex]
        if (segment.recognition) {
            try {
                val interval = segment.endTime - segment.startTime
                val currentTime = milliseconds - segment.startTime
                presenter.presentSegmentProgress((currentTime.toFloat() / interval) * 100)
            } catch (e: IllegalArgumentException) {
                Sentry.captureMessage("Illegal argument on episode: ${episode!!.name}. ${e.message}")
                requestLeavingEpisode()
            }
        } else {
            val currentTime = (milliseconds - segment.startTime).toFloat() / 1000f
            if (segment.alignedText != null) {
                val currentItem = segment.alignedText!!.firstOrNull { it.start <= currentTime && it.end >= currentTime }
                if (currentItem != null && currentItem != currentAlignedTextItem) {
                    currentAlignedTextItem = currentItem
                    val counter = segment.alignedText!!.takeWhile { it.start <= currentTime }.size
                    val textLength = segment.subtitlesSource.split(" ").take(counter).joinToString(" ").length
                    presenter.presentAlignedText(textLength)
                }
            }
        }
    }

    /**
     * Applies the newly current segment: subtitles, state and mode, and starts or stops the
     * recognizer. It must run after currentIndex is updated, as it reads the timeline at that
     * index.
     */
    private fun applySegmentModifiers() {
        val data = episode ?: return
        val phrase = data.timeline[currentIndex]

        currentSegmentStartTime = phrase.startTime

        subtitlesService.setSubtitles(SubtitlesService.Subtitles(
                phrase.subtitlesSource,
                phrase.subtitlesTarget,
                phrase.recognition,
                phrase.subtitlesAudio,
                phrase.getHiddenWordsIndexes(currentPracticeMode)
        ))

        // In non-pause mode recognition starts immediately; otherwise the segment waits for the
        // user to press speak.
        if (phrase.recognition) {
            if (nonePauseMode) {
                currentPracticeState = PracticeState.RECOGNITION
            } else {
                if (shuffleMode) {
                    // Shuffle skips the first segment and the first recognition segment, so the
                    // mode chosen by the user applies at least once.
                    if (currentIndex > 0 && recognizedSegments > 0) {
                        currentPracticeMode = randomizer.next()
                        subtitlesService.setMode(currentPracticeMode)
                        presenter.presentCurrentModeLabel(currentPracticeMode)
                    }
                }
                currentPracticeState = PracticeState.WAITING_FOR_RECOGNITION
                presenter.presentAudioWave(currentIndex)
            }

            recognizedSegments++
        } else {
            currentPracticeState = PracticeState.PLAYING
        }

        presenter.presentTextToSpeechEnabled(false)

        when (currentPracticeState) {
            PracticeState.PLAYING, PracticeState.PAUSED -> recognizer.stop()
            PracticeState.RECOGNITION -> {
                if (currentPracticeMode == PracticeMode.HIDDEN_WORDS) presenter.presentHiddenWords(phrase.getHiddenWordsIndexes(currentPracticeMode))
                presenter.presentSpeakAnimation(false)
                if (lastRecognitionSegmentIndex != currentIndex) {
                    lastRecognitionSegmentIndex = currentIndex
                    numberOfAttempts = 0
                }

                recognizer.start("${phrase.id}-$currentIndex", currentIndex, rateIsSlower, phrase.subtitlesSource)
            }
            PracticeState.WAITING_FOR_RECOGNITION -> {
                presenter.presentTextToSpeechEnabled(true)
                if (currentPracticeMode == PracticeMode.HIDDEN_WORDS) presenter.presentHiddenWords(phrase.getHiddenWordsIndexes(currentPracticeMode))
                recognizer.stop()
                // Stores the position at which the segment became active, so requestRecognition
                // can seek there before listening.
                needToSeekTo = progress
            }
        }
        presenter.presentCurrentState(currentPracticeState, currentPracticeMode)

        // Segments may carry a wizard id to show a one-off guide; other ids show nothing.
        when (phrase.wizardID) {
            WIZARD_ID_PRESS_TO_SPEAK -> presenter.presentPressToSpeakWizard(true)
            WIZARD_ID_SUBTITLES_SETTINGS_HOLLYWOOD -> presenter.presentSubtitlesSettingsWizard()
        }
    }

    private fun currentSegmentIsInteractive(): Boolean {
        if (currentIndex < 0 || episode == null) return false
        return episode!!.timeline[currentIndex].recognition
    }

    /**
     * Clears the subtitles and plays between segments; currentIndex is left unchanged.
     */
    private fun setEmptySegment() {
        subtitlesService.setSubtitles(SubtitlesService.Subtitles(
                "",
                "",
                false,
                "",
                mutableListOf()
        ))
        currentPracticeState = PracticeState.PLAYING
        presenter.presentCurrentState(currentPracticeState, currentPracticeMode)
        recognizer.stop()
    }

    /**
     * Shuffle takes precedence over the underlying mode.
     */
    private fun getTrainingSetting(): TrainingSetting {
        return when {
            shuffleMode -> TrainingSetting.SHUFFLE_MODE
            currentPracticeMode == PracticeMode.READ_SPEAK -> TrainingSetting.READ_SPEAK
            currentPracticeMode == PracticeMode.HIDDEN_WORDS -> TrainingSetting.HIDDEN_WORDS
            else -> TrainingSetting.LISTEN_SPEAK
        }
    }

    /**
     * Scores each recognition segment that has a hypothesis as the percent of its words matched,
     * capped at 100, then averages them. Segments never attempted are left out. With 3 of 4 words
     * (75) and 2 of 5 (40), the result is 57.5.
     */
    private fun getQuality(): Float {
        val qualities = mutableListOf<Int>()
        episode?.timeline?.let { timeline ->
            for (i in timeline.indices) {
                if (timeline[i].recognition) {
                    val wordsCount = timeline[i].subtitlesSource
                            .split(Regex(" "))
                            .dropLastWhile(String::isEmpty)
                            .size

                    if (recognizedPhrases[i] == null) continue
                    val recognizedWordsCount = timeline[i].subtitlesSource.getRecognizedWordsIndices(recognizedPhrases[i]!!).size

                    qualities.add(
                            if (recognizedWordsCount >= wordsCount) {
                                100
                            } else {
                                recognizedWordsCount * 100 / wordsCount
                            }
                    )
                }
            }
            var sum = 0f
            qualities.forEach { sum += it }
            return if (qualities.size == 0) {
                0f
            } else {
                sum / qualities.size
            }
        }
        return 0f
    }
}
