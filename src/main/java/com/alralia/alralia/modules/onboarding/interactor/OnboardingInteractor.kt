/*
 * Runs a two-video onboarding flow. In the intro video the user speaks subtitle phrases that a
 * speech recognizer checks. The review video replays it with the user's recordings mixed in by
 * FFmpeg. The view reports playback time through setVideoProgress, which maps the time to a
 * timeline segment and applies that segment's subtitles, recognition state, permission prompt and
 * review preparation. Recognizer callbacks store hypotheses and recording paths keyed by segment
 * index, and those maps feed both the review highlighting and the mix. initialize must run first
 * to load INTRO and REVIEW data from JSON, and setVideoCompleted moves to the review once the
 * intro has ended and mixing has finished.
 */
package com.alralia.alralia.modules.onboarding.interactor

import android.net.Uri
import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.google.gson.Gson
import com.alralia.alralia.extensions.getRecognizedWordsIndices
import com.alralia.alralia.modules.onboarding.model.Onboarding
import com.alralia.alralia.modules.onboarding.model.Onboarding.INTRO
import com.alralia.alralia.modules.onboarding.model.Onboarding.REVIEW
import com.alralia.alralia.modules.onboarding.model.OnboardingEpisode
import com.alralia.alralia.modules.onboarding.model.OnboardingEpisodeItem
import com.alralia.alralia.modules.onboarding.presenter.OnboardingPresenterInput
import com.alralia.alralia.modules.practice.model.PracticeMode
import com.alralia.alralia.modules.practice.model.PracticeState
import com.alralia.alralia.modules.practice.model.PracticeState.PLAYING
import com.alralia.alralia.modules.practice.model.PracticeState.RECOGNITION
import com.alralia.alralia.modules.practice.model.PracticeState.WAITING_FOR_RECOGNITION
import com.alralia.alralia.modules.practice.services.SubtitlesService
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsResult
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsType
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.recognizer.RecognizerInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import io.sentry.Sentry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * externalDir is joined directly to a timestamp to form the output path, so it must already end
 * with a path separator. Both JSON strings must be non-empty and parse, or the screen closes at
 * once. Coroutines launched here run on the main dispatcher unless another one is given.
 */
class OnboardingInteractor(
    internal val presenter: OnboardingPresenterInput,
    private val recognizer: RecognizerInput,
    private val internalAnalytics: InternalAnalyticsInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    externalDir: String,
    private val onboardingIntroStr: String?,
    private val onboardingReviewStr: String?,
    private val onboardingReviewFilePath: String
) : OnboardingInteractorInput, CoroutineScope by MainScope() {

    /**
     * These ids are compared with each segment's wizardID in applySegmentModifiers to trigger the
     * permissions prompt and review preparation, and to find the phrase offset between the intro
     * and review timelines.
     */
    companion object {
        private val PERMISSIONS_WIZARD_ID = "permissions"
        private val PREPARE_REVIEW_WIZARD_ID = "prepare_review"
        private val START_PRACTICE_WIZARD_ID = "start_practice"

        /**
         * Playback position in milliseconds. requestRewindForward seeks here, and the
         * rewind-forward button is hidden once progress reaches it.
         */
        private val TIME_TO_SEEK = 38000
    }

    /**
     * Selects which video, timeline and offsets the other methods read. It switches to REVIEW only
     * at the moment the review video is presented.
     */
    internal var onboardingState: Onboarding = Onboarding.INTRO
    private val subtitlesService = SubtitlesService(localStorage.currentLanguage) {
        presenter.presentSubtitles(it)
    }
    /**
     * Keyed by intro timeline index. In the review, introMapToReview remaps these keys with the
     * start-practice offset.
     */
    private val recognizedPhrases = hashMapOf<Int, String>()
    /**
     * Keyed by the index the recognizer was started with, which is currentIndex. A later recording
     * for the same phrase overwrites the earlier one, so only the last take is mixed.
     */
    private val recordedFiles = hashMapOf<Int, String>()
    /**
     * A value of -1 means playback is outside every segment.
     */
    private var currentIndex = -1
    private var currentPracticeState = PLAYING
    private var ffmpegCommand = ""
    private val user: UserInput = User()

    /**
     * Forces the next progress callback to reapply segment modifiers even though the segment index
     * has not changed.
     */
    private var wasRewind = false
    /**
     * Set to true when recognition starts and cleared by any non-empty hypothesis. While it is
     * true, leaving an interactive segment rewinds to that segment's start instead of moving on.
     */
    private var wasNotRecognized = false
    private var seeking = false
    /**
     * These three flags coordinate the asynchronous mix with the end of the intro. Whichever
     * finishes second presents the review.
     */
    private var reviewPreparingComplete = false
    private var reviewPreparingStarted = false
    private var waitingForPrepareReview = false

    /**
     * The timestamp makes the mixed file name unique for each interactor instance.
     */
    internal val outputFileName = "${externalDir}${System.currentTimeMillis()}output.mp4"

    /**
     * The file played as the review: the mixed output, or the plain review video if mixing failed.
     */
    private var reviewFilePath = outputFileName

    /**
     * The listener is registered here so it is in place before any recognition is started.
     */
    init {
        subtitlesService.setActorSubtitlesEnabledSetting(true)
        setRecognizerListener()
    }

    /**
     * Resets the completed flag so that onboarding only counts as done after the review ends.
     */
    override fun initialize() {
        mixpanelAnalytics.ONBOARDING_STARTED()
        localStorage.setOnboardingVideoCompleted(false)
        if (onboardingIntroStr.isNullOrEmpty() || onboardingReviewStr.isNullOrEmpty()) {
            requestClose()
        } else {
            // JSON parsing runs on Default, and the UI calls are posted back to Main. A parse
            // failure in either episode closes onboarding.
            launch(Dispatchers.Default) {
                val gson = Gson()
                val introData = try {
                    gson.fromJson(onboardingIntroStr, OnboardingEpisode::class.java)
                } catch (e: Exception) {
                    null
                }

                val reviewData = try {
                    gson.fromJson(onboardingReviewStr, OnboardingEpisode::class.java)
                } catch (e: Exception) {
                    null
                }

                if (introData != null && reviewData != null) {
                    // INTRO and REVIEW are shared objects, so their data stays set beyond this
                    // instance.
                    INTRO.data = OnboardingEpisodeItem(introData.localize(localStorage.currentLanguage, true))
                    REVIEW.data = OnboardingEpisodeItem(reviewData.localize(localStorage.currentLanguage, true))
                    withContext(Dispatchers.Main) {
                        presenter.presentVideo(this@OnboardingInteractor.onboardingState.videoResId)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        requestClose()
                    }
                }
            }
        }
    }

    /**
     * Overall progress is scaled to 0–1000 across both videos. For example, a time offset of 0,
     * 15000 ms and a full duration of 60000 give 15000*1000/60000 = 250. The branches then clear
     * the display outside any segment, rewind if an interactive segment is left without a
     * recognized phrase, ignore an unchanged segment, and otherwise adopt the new index and apply
     * its modifiers.
     */
    override fun setVideoProgress(milliseconds: Int, duration: Int) {
        presenter.presentCurrentProgress(
            Math.ceil(((onboardingState.timeOffset + milliseconds) * 1000 / onboardingState.fullDuration()).toDouble()).toInt()
        )
        if (milliseconds >= TIME_TO_SEEK) presenter.hideRewindForwardButton()
        val index = findSegmentIndex(milliseconds)
        setCurrentSegmentProgress(milliseconds, index)
        if (index < 0) {
            setEmptySegment()
        } else if (index != currentIndex && currentSegmentIsInteractive() && wasNotRecognized) {
            // currentIndex still points at the segment being left, so the rewind goes back to that
            // segment's start.
            requestRewindSegmentToStart()
        } else if (index == currentIndex && !wasRewind) {
            return
        } else {
            wasRewind = false
            currentIndex = index
            applySegmentModifiers()
        }
    }

    /**
     * Only PLAYING and RECOGNITION can be paused, and any other state returns before any side
     * effect. Seeking to the segment start means resuming replays the whole segment.
     */
    override fun requestPause() {
        currentPracticeState = when (currentPracticeState) {
            PLAYING -> PracticeState.PAUSED
            RECOGNITION -> PracticeState.WAITING_FOR_RECOGNITION
            else -> return
        }
        recognizer.stop()
        presenter.presentCurrentState(currentPracticeState)
        seekVideoTo(getCurrentSegmentStartTime())
    }

    /**
     * WAITING_FOR_RECOGNITION is left untouched, so only requestRecognition or a rewind moves out
     * of it.
     */
    override fun requestPlay() {
        if (currentPracticeState != PracticeState.WAITING_FOR_RECOGNITION) {
            currentPracticeState = PLAYING
            presenter.presentCurrentState(currentPracticeState)
        }
    }

    override fun destroyServices() {
        recognizer.destroy()
    }

    override fun setActivityPaused() {
        requestPause()
    }

    override fun setActivityStop() {
        destroyServices()
    }

    override fun setActivityResume() {
    }

    /**
     * Clears any earlier hypothesis for this segment and its highlighting before listening again.
     * The recognizer session id is the segment id and the index joined by a dash.
     */
    override fun requestRecognition() {
        if (currentIndex < 0) return
        recognizedPhrases.remove(currentIndex)
        presenter.presentRecognitionPhrase(arrayListOf())

        val segment = onboardingState.data.timeline.getOrNull(currentIndex)
        if (segment == null) {
            setEmptySegment()
        } else {
            currentPracticeState = PracticeState.RECOGNITION
            recognizer.start("${segment.id}-$currentIndex", currentIndex, false, segment.subtitlesSource)
            presenter.presentCurrentState(currentPracticeState)
            presenter.presentPressToSpeakTooltip(false)
        }
    }

    /**
     * Ignored while paused or waiting for recognition. Otherwise it seeks to the current segment's
     * start, or to 0 when there is no segment. wasRewind makes the next progress callback reapply
     * the segment.
     */
    override fun requestRewindSegmentToStart() {
        if (currentPracticeState != PracticeState.PAUSED
            && currentPracticeState != WAITING_FOR_RECOGNITION) {
            val segment = if (currentIndex >= 0) onboardingState.data.timeline[currentIndex] else null
            val startMills = segment?.startMilliseconds ?: 0

            recognizer.stop()
            wasRewind = true
            seeking = true
            currentPracticeState = PracticeState.PLAYING
            seekVideoTo(startMills)
            presenter.presentCurrentState(currentPracticeState)
            recognizedPhrases.remove(currentIndex)
            presenter.presentRecognitionPhrase(arrayListOf())
        }
    }

    override fun requestClose() {
        recognizer.stop()
        presenter.stop()
        presenter.presentFirstLaunchScreen()
    }

    /**
     * When the intro ends, the review is shown at once if mixing has finished. Otherwise
     * waitingForPrepareReview lets the mixing callback show it. When the review ends, completion
     * is stored, the screen closes and analytics are sent, with the internal event sent on IO.
     */
    override fun setVideoCompleted() {
        recognizer.stop()
        when (onboardingState) {
            Onboarding.INTRO -> {
                if (reviewPreparingComplete) {
                    onboardingState = Onboarding.REVIEW
                    presenter.presentVideo(Uri.parse(reviewFilePath))
                    presenter.toggleWatchingReviewLabel(true)
                } else {
                    waitingForPrepareReview = true
                }
            }
            Onboarding.REVIEW -> {
                localStorage.setOnboardingVideoCompleted(true)
                requestClose()
                mixpanelAnalytics.ONBOARDING_COMPLETED()
                launch(Dispatchers.IO) {
                    internalAnalytics.eventOnboardingFinished()
                }
            }
            else -> {}
        }
    }

    override fun notifySeekingCompleted() {
        seeking = false
    }

    private fun seekVideoTo(startMills: Int) {
        presenter.seekVideoTo(startMills)
    }

    private fun setRecognizerListener() {
        recognizer.setListener(object : RecognizerInput.Callback {

            override fun onRecognized(phraseIndex: Int, hypothesis: String) {
                if (phraseIndex >= 0 && phraseIndex < onboardingState.data.timeline.size) {
                    val trainingPhrase = onboardingState.data.timeline[phraseIndex]
                    recognizedPhrases[phraseIndex] = hypothesis

                    if (currentIndex == phraseIndex) {
                        val recognizedWords = trainingPhrase.subtitlesSource.getRecognizedWordsIndices(hypothesis)

                        presenter.presentRecognitionPhrase(recognizedWords)

                        if (onboardingState == Onboarding.INTRO) {
                            val length = recognizedWords.size
                            // Words of the phrase without trailing empty parts
                            val wordsAmount = trainingPhrase.subtitlesSource.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                            if (length == wordsAmount.size) congratulate()
                        }
                    }
                }
                // Runs for any index, even one outside the range check.
                if (hypothesis.isNotEmpty()) {
                    wasNotRecognized = false
                }
            }

            override fun onUserSpeechAmplitude(amplitude: Int) {}

            override fun onFileRecorded(index: Int, filepath: String) {
                recordedFiles[index] = filepath
            }

            override fun onError(error: String) {
                Log.d("OnboardingError", error)
            }

            override fun onUserIsSpeaking(speaking: Boolean) {
                presenter.presentSpeakAnimation(speaking)
            }

            override fun onRecognitionStart() {
                wasNotRecognized = true
            }
        })
    }

    /**
     * This is a linear scan with inclusive bounds, so a boundary shared by two segments resolves
     * to the earlier one. For example, with segments 0–1000 and 1000–2000, a time of 1000 returns
     * 0. An IllegalArgumentException while reading a segment is reported and closes onboarding.
     */
    private fun findSegmentIndex(currentMills: Int): Int {
        val segments = onboardingState.data.timeline
        segments.forEachIndexed { index, segment ->
            try {
                if (segment.startMilliseconds <= currentMills && segment.endMilliseconds >= currentMills) return index
            } catch (e: IllegalArgumentException) {
                Sentry.captureMessage("Illegal argument on onboarding. ${e.message}")
                requestClose()
                return -1
            }
        }
        return -1
    }

    /**
     * Reports progress as a percentage, and only for recognition segments. For example, a segment
     * from 2000 to 6000 at 3000 ms gives 1000/4000*100 = 25.
     */
    private fun setCurrentSegmentProgress(currentMills: Int, segmentIndex: Int) {
        if (segmentIndex < 0) return
        val segment = onboardingState.data.timeline[segmentIndex]
        if (segment?.recognition == true) {
            val duration = (segment.endMilliseconds - segment.startMilliseconds).toFloat()
            val currentTime = (currentMills - segment.startMilliseconds).toFloat()
            presenter.presentSegmentProgress((currentTime / duration * 100))
        }
    }

    /**
     * Blank subtitles with recognition off mark playback between segments.
     */
    private fun setEmptySegment() {
        subtitlesService.setSubtitles(SubtitlesService.Subtitles(
            "",
            "",
            false,
            "",
            arrayListOf()
        ))
        currentPracticeState = PracticeState.PLAYING
        presenter.presentCurrentState(currentPracticeState)
        recognizer.stop()
    }

    private fun getCurrentSegmentStartTime(): Int {
        if (currentIndex < 0) return 0
        return onboardingState.data.timeline[currentIndex]?.startMilliseconds ?: 0
    }

    /**
     * The flag is set first so the mix is built only once. The mix includes only the recordings
     * present at this moment. Each recorded intro index i is shifted by the start-practice offset
     * to find its review segment, whose start time is the input's -itsoffset with a comma changed
     * to a dot. Input 0 is the review video, so amix takes the recordings plus one. For example, 3
     * recordings give inputs=4. The video stream is copied, and the mixed audio replaces the
     * original.
     */
    private fun startReviewPreparing() {
        reviewPreparingStarted = true
        val introOffset = INTRO.data.getPhrasesOffset(START_PRACTICE_WIZARD_ID)
        val reviewData = REVIEW.data

        ffmpegCommand = "-y -i $onboardingReviewFilePath"

        // Each recorded phrase is mixed into the review video at its segment start time
        recordedFiles.forEach { (i, path) ->
            ffmpegCommand += " -itsoffset ${reviewData.timeline[i - introOffset].startTime.replace(",", ".")} -i $path"
        }

        ffmpegCommand += " -filter_complex amix=inputs=${recordedFiles.size + 1}[a] -map 0:v -map [a] -c:v " +
                "copy -preset ultrafast -f mp4 -async 1 $outputFileName"

        Log.d(">>>>", ffmpegCommand)
        // This callback runs off the main thread, so state changes and presenter calls are posted
        // to Main.
        FFmpegKit.executeAsync(ffmpegCommand) { session ->
            Log.d(javaClass.name, ">>>> $outputFileName")
            val mixed = ReturnCode.isSuccess(session.returnCode)
            launch(Dispatchers.Main) {
                // If mixing failed, the plain review video is played instead of the missing
                // output.
                if (!mixed) reviewFilePath = onboardingReviewFilePath
                if (waitingForPrepareReview) {
                    onboardingState = Onboarding.REVIEW
                    presenter.presentVideo(Uri.parse(reviewFilePath))
                    presenter.toggleWatchingReviewLabel(true)
                }
                reviewPreparingComplete = true
            }
        }
    }

    private fun currentSegmentIsInteractive(): Boolean {
        if (currentIndex < 0 || onboardingState.data.timeline.size <= currentIndex) return false
        return onboardingState.data.timeline[currentIndex]?.recognition == true
    }

    private fun congratulate() {
        recognizer.stop()
        presenter.congratulate()
    }

    /**
     * Does nothing for an out-of-range index, and a null segment blanks the display. In the
     * review, recognition segments keep playing and highlight the intro hypothesis remapped to
     * review indices. In the intro, they wait for the user to press to speak. Non-recognition
     * segments play with the recognizer stopped.
     */
    private fun applySegmentModifiers() {
        val segmentsSize = onboardingState.data.timeline.size
        if (currentIndex < 0 || currentIndex >= segmentsSize) return

        val currentSegment = onboardingState.data.timeline[currentIndex]

        if (currentSegment == null) {
            setEmptySegment()
            return
        }

        // Mixing starts when the intro first reaches the prepare-review segment.
        if (currentSegment.wizardID == PREPARE_REVIEW_WIZARD_ID
            && !reviewPreparingStarted
            && onboardingState == Onboarding.INTRO) {
            startReviewPreparing()
        }

        subtitlesService.setSubtitles(SubtitlesService.Subtitles(
            currentSegment.subtitlesSource,
            currentSegment.subtitlesTarget,
            currentSegment.recognition,
            currentSegment.subtitleAudio,
            currentSegment.getHiddenWordsIndexes(PracticeMode.HIDDEN_WORDS)
        ))
        if (currentSegment.recognition) {
            if (onboardingState == Onboarding.REVIEW) {
                currentPracticeState = PLAYING

                val source = onboardingState.data.timeline[currentIndex].subtitlesSource
                val recorded = Onboarding.introMapToReview(recognizedPhrases, INTRO.data.getPhrasesOffset(START_PRACTICE_WIZARD_ID))[currentIndex] ?: ""
                presenter.presentRecognitionPhrase(source.getRecognizedWordsIndices(recorded))
            } else {
                currentPracticeState = PracticeState.WAITING_FOR_RECOGNITION
            }
        } else {
            currentPracticeState = PLAYING
        }

        when (currentPracticeState) {
            PLAYING,
            PracticeState.WAITING_FOR_RECOGNITION,
            PracticeState.PAUSED -> recognizer.stop()
            RECOGNITION -> {
                presenter.presentSpeakAnimation(false)
                recognizer.start("${currentSegment.id}-$currentIndex", currentIndex, false, currentSegment.subtitlesSource)
            }
            else -> {}
        }
        presenter.presentCurrentState(currentPracticeState)

        // The permissions segment overrides the state just presented with PAUSED until the
        // permission prompt is answered.
        if (currentSegment.wizardID == PERMISSIONS_WIZARD_ID && onboardingState == Onboarding.INTRO) {
            currentPracticeState = PracticeState.PAUSED
            presenter.presentCurrentState(currentPracticeState)
            presenter.presentPermissionsRequest()
        }

        // The microphone tooltip is shown once per user id, because the stored flag is set before
        // it is presented.
        if (currentPracticeState == PracticeState.WAITING_FOR_RECOGNITION) {
            checkPressToSpeakTooltip()
        }
    }

    /**
     * Jumps to the fixed TIME_TO_SEEK position in the current video.
     */
    override fun requestRewindForward() {
        presenter.seekVideoTo(TIME_TO_SEEK)
        presenter.hideRewindForwardButton()
        mixpanelAnalytics.ONBOARDING_SEEK()
    }

    private fun checkPressToSpeakTooltip() {
        if (!localStorage.getOnboardingMicTooltipShown(user.id)) {
            localStorage.setOnboardingMicTooltipShown(user.id, true)
            presenter.presentPressToSpeakTooltip(true)
        }
    }

    override fun trackMicrophonePermissionsResult(permissionsResult: PermissionsResult) {
        mixpanelAnalytics.APPLICATION_PERMISSIONS(
            Source.ONBOARDING,
            PermissionsType.MICROPHONE,
            permissionsResult
        )
    }
}
