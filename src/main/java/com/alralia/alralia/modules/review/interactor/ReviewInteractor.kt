/*
 * Runs an episode review screen. Episode data is fetched on an IO coroutine, and the screen closes
 * if it or the episode info is missing. Otherwise FFmpegKit mixes each recorded segment's audio
 * over the episode video into filePath, and the presenter is handed the result. Player callbacks
 * report progress, which picks the timeline segment under the playhead to drive subtitles and
 * recognized-word highlighting. isSeeking blocks new seeks until notifySeekingWasCompleted, and
 * needToSeek makes the next play after a video swap jump back to lastPosition.
 */
package com.alralia.alralia.modules.review.interactor

import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.ReturnCode
import com.alralia.alralia.extensions.getRecognizedWordsIndices
import com.alralia.alralia.modules.practice.services.SubtitlesService
import com.alralia.alralia.modules.review.networking.ReviewNetworkingInput
import com.alralia.alralia.modules.review.presenter.ReviewPresenterInput
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.practice.EpisodeData
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.EpisodeMode
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegating to MainScope means a bare launch runs on the Main dispatcher, so presenter calls made
 * from FFmpegKit callbacks are posted back through it.
 */
class ReviewInteractor(
    private val presenter: ReviewPresenterInput,
    private val networking: ReviewNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    private val episodeInfoData: EpisodeInfoData?,
    private val source: Source,
    private val episodeMode: EpisodeMode
) : ReviewInteractorInput, CoroutineScope by MainScope() {

    companion object {
        const val TAG = "ReviewV2Interactor"
    }

    private var episodeData: EpisodeData? = null
    /**
     * Assigned only in initialize. addAudioTracks and requestToChangeVideo read it, so calling
     * either before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var filePath: String
    private var settingMenuOpened = false
    /**
     * Built with the language stored at construction, and forwards every subtitles value it emits
     * straight to the presenter.
     */
    private val subtitlesService = SubtitlesService(localStorage.currentLanguage) { subtitles ->
        presenter.presentSubtitles(subtitles)
    }
    private var ffmpegSession: FFmpegSession? = null
    private var isNative = false
    /**
     * Set by requestToChangeVideo and consumed once by requestPlay, so the new source resumes at
     * lastPosition rather than at zero.
     */
    private var needToSeek = false
    private var lastPosition = 0
    /**
     * Guards both seek requests, so taps that arrive while a seek is in flight are dropped until
     * the player reports completion.
     */
    private var isSeeking = false

    override fun initialize(filePath: String) {
        this.filePath = filePath
        launch(Dispatchers.IO) {
            if (episodeInfoData == null) {
                withContext(Dispatchers.Main) { requestClose() }
                return@launch
            }
            // Runs on the IO dispatcher, and the result is stored before switching to Main, where
            // addAudioTracks reads it.
            episodeData = networking.getEpisodeData(episodeInfoData.id)

            if (episodeData == null) {
                withContext(Dispatchers.Main) { requestClose() }
            } else {
                withContext(Dispatchers.Main) {
                    addAudioTracks()
                    mixpanelAnalytics.REVIEW_STARTED(episodeInfoData.name,
                        episodeInfoData.courseTitle, episodeMode, source)
                }
            }
        }
    }

    // Mixes the user's recorded segment audio into the episode video and writes the result to filePath
    private fun addAudioTracks() {
        // If any of these is missing, no FFmpeg session starts and nothing is presented.
        val episodeData = episodeData ?: return
        val episodeInfoData = episodeInfoData ?: return
        val segmentsProgress = episodeInfoData.progress?.segmentsProgress ?: return
        val processingAudioStartedAt = System.currentTimeMillis()
        // Only segments with a recorded file become extra inputs. For example, 3 recordings out of
        // 5 segments give inputs 1 to 3 after the video at input 0.
        val recordedSegmentsProgress = segmentsProgress.filter { !it.file.isNullOrEmpty() }
        val timeline = episodeData.timeline
        val arguments = mutableListOf("-y", "-i", "${episodeData.video}")
        // Each recording is delayed to the start time of its segment
        recordedSegmentsProgress.forEach {
            val segment = timeline?.find { segment -> segment.id == it.segmentId }
            // -itsoffset applies to the -i that follows it, shifting that recording so it starts
            // at its segment's startTime in the video.
            arguments.addAll(listOf("-itsoffset", "${segment?.startTime}ms", "-i", "${it.file}"))
        }
        // The mix counts the video's own audio as one input plus each recording, so 3 recordings
        // give inputs=4.
        arguments.addAll(listOf("-filter_complex", "amix=inputs=${recordedSegmentsProgress.size + 1}[a]"))
        // The video stream from input 0 is copied without re-encoding, and only the mixed audio
        // labelled [a] is encoded.
        arguments.addAll(listOf("-map", "0:v", "-map", "[a]", "-c:v", "copy", "-preset", "ultrafast",
            "-f", "mp4", "-async", "1"))
        arguments.add(filePath)
        val command = arguments.joinToString(" ")
        Log.d(TAG, command)
        // The completion callback runs on an FFmpegKit thread. Analytics is called there directly,
        // while presenter calls are moved to Main.
        ffmpegSession = FFmpegKit.executeWithArgumentsAsync(arguments.toTypedArray(), {
            if (ReturnCode.isSuccess(it.returnCode)) {
                val time = (System.currentTimeMillis() - processingAudioStartedAt) / 1000f
                mixpanelAnalytics.REVIEW_AUDIO_WAS_PROCESSED(episodeInfoData.name,
                    episodeInfoData.courseTitle, time)
                launch(Dispatchers.Main) {
                    presenter.presentVideo(filePath, isNative)
                }
            } else {
                launch(Dispatchers.Main) {
                    requestClose()
                }
            }
        }, null) {
            // The statistics time in milliseconds is divided by duration*1000 and scaled to
            // 0–100000, the same scale as presentProgress. For example, time 30000 with duration
            // 60 gives 50000.
            val loadingProgress = ((it.time / (episodeData.duration * 1000)) * 100000).toInt()
            launch(Dispatchers.Main) {
                presenter.presentLoadingProgress(loadingProgress)
            }
        }
    }

    /**
     * Linear scan with inclusive bounds, so a millisecond shared by two segments belongs to the
     * earlier one. Returns -1 if no segment matches or there is no timeline.
     */
    private fun findSegmentIndex(milliseconds: Int): Int {
        val segments = episodeData?.timeline
        if (segments != null) {
            for (i in segments.indices) {
                if (segments[i].startTime <= milliseconds &&
                    segments[i].endTime >= milliseconds
                ) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Pushes blank subtitles so no text from the previous segment stays on screen between
     * segments.
     */
    private fun setEmptySegment() {
        subtitlesService.setSubtitles(
            SubtitlesService.Subtitles(
                "",
                "",
                false,
                "",
                arrayListOf()
            )
        )
    }

    override fun requestClose() {
        // Cancels any mixing still running before the presenter closes.
        ffmpegSession?.cancel()
        presenter.close()
    }

    override fun requestSettingMenu() {
        // Playback pauses on every toggle, whether the menu is opening or closing. The translation
        // option is only marked available when the language isn't "en".
        requestPause()
        settingMenuOpened = !settingMenuOpened
        if (settingMenuOpened) requestPause()
        presenter.presentSettingMenu(
            settingMenuOpened,
            subtitlesService.isTranslationSubtitlesEnabled,
            subtitlesService.isSubtitlesEnabled,
            localStorage.currentLanguage != "en"
        )
    }

    override fun requestPlay() {
        presenter.play()
        // After a source swap, the new video is paused and moved to lastPosition. The flag is
        // cleared so this happens only once.
        if (needToSeek) {
            requestPause()
            presenter.seekTo(lastPosition)
            needToSeek = false
        }
    }

    override fun requestSeekOn(millis: Int, currentPosition: Int, duration: Int) {
        if (isSeeking) return
        isSeeking = true
        // The target is clamped to 0..duration. For example, current 5000 with millis -10000 lands
        // on 0.
        val time = currentPosition + millis
        if (time > duration) {
            presenter.seekTo(duration)
        } else {
            presenter.seekTo(time.coerceAtLeast(0))
        }
    }

    override fun requestSeekTo(percent: Int, duration: Int) {
        if (isSeeking) return
        isSeeking = true
        // Multiplying before dividing keeps integer precision: duration 120000 at 25 percent gives
        // 30000.
        presenter.seekTo(duration * percent / 100)
    }

    override fun requestPause() {
        presenter.pause()
    }

    override fun requestWatchAgain() {
    }

    override fun requestToChangeVideo(isNative: Boolean) {
        this.isNative = isNative
        needToSeek = true
        // Falls back to an empty string when the episode has no native video.
        val video = if (isNative) {
            episodeData?.nativeVideo ?: ""
        } else {
            filePath
        }
        presenter.presentVideo(video, isNative)
    }

    override fun notifyProgressWasUpdated(progress: Int, duration: Int) {
        lastPosition = progress
        // Same 0–100000 scale: 30000 of 120000 gives 25000.
        presenter.presentProgress(((progress.toFloat() / duration) * 100000).toInt())

        val timeline = episodeData?.timeline
        val segmentIndex = findSegmentIndex(progress)

        if (segmentIndex < 0) {
            setEmptySegment()
        } else {
            val segment = timeline?.get(segmentIndex)
            if (segment != null) {
                subtitlesService.setSubtitles(
                    SubtitlesService.Subtitles(
                        segment.subtitlesSource,
                        segment.subtitlesTarget,
                        segment.recognition,
                        segment.subtitlesAudio,
                        emptyList()
                    )
                )

                // Highlighting is shown only when the segment expects recognition and the user has
                // a progress entry for it.
                val segmentProgress = episodeInfoData?.progress?.segmentsProgress
                    ?.find { it.segmentId == segment.id }

                if (segment.recognition && segmentProgress != null) {
                    presenter.presentRecognitionPhrase(
                        segment.subtitlesSource,
                        segment.subtitlesSource.getRecognizedWordsIndices(segmentProgress.recognizedText)
                    )
                }
            }
        }
    }

    override fun switchPhrases(active: Boolean) {
        subtitlesService.setActorSubtitlesEnabledSetting(active)
    }

    override fun switchTranslations(active: Boolean) {
        subtitlesService.setTranslationSubtitlesEnabledSetting(active)
    }

    override fun notifySeekingWasCompleted() {
        // Releases the lock taken by requestSeekOn and requestSeekTo.
        isSeeking = false
    }

    override fun notifyVideoFinished() {
        // Analytics receives the episode names even when they are null.
        presenter.close()
        mixpanelAnalytics.REVIEW_FINISHED(episodeInfoData?.name,
            episodeInfoData?.courseTitle, episodeMode, source)
    }

}
