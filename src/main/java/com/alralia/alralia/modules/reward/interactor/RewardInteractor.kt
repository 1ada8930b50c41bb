/*
 * Drives the reward flow after an episode. It holds the scores and episode counts given at
 * construction, and for each request from the screen it decides which presenter calls to make and
 * which analytics events to log. A mutable rewardScreenType records the screen last moved to, and
 * closing reads it to decide whether to log a close event. Delayed score presentations run as
 * coroutines on the main scope this class delegates to.
 */
package com.alralia.alralia.modules.reward.interactor

import com.danikula.videocache.HttpProxyCacheServer
import com.alralia.alralia.modules.reward.model.RewardScreenType
import com.alralia.alralia.modules.reward.model.SmoothnessIntonationAudio
import com.alralia.alralia.modules.reward.presenter.RewardPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every constructor input stays fixed for the life of an instance, and only rewardScreenType
 * changes.
 */
class RewardInteractor(
    private val presenter: RewardPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val quality: Int,
    private val pronunciationScore: Int,
    private val smoothness: Int,
    private val intonation: Int,
    private val episodesCount: Int,
    private val finishedEpisodesCount: Int,
    private val isOscarMode: Boolean,
    private val improveEpisodesPronunciation: Boolean,
    private val episodeId: Int,
    private val episodeName: String,
    private val courseTitle: String,
    private val proxy : HttpProxyCacheServer
) : RewardInteractorInput, CoroutineScope by MainScope() {
    

    /**
     * Starts at CORRECT_WORDS_SCORE. When requestPronunciationScoreScreen closes early, it has not
     * yet changed this value, so the close check sees the value that was already in place.
     */
    private var rewardScreenType = RewardScreenType.CORRECT_WORDS_SCORE


    /**
     * The position is passed on only in Oscar mode, where it places the description. Otherwise it
     * goes unused and completion audio is presented instead.
     */
    override fun notifyProgressAnimationEnd(x:Double, y:Double) {
        presenter.stopProgressAudio()
        presenter.presentTitle(quality, isOscarMode)
        if(isOscarMode)
            presenter.presentDescription(quality, episodesCount, finishedEpisodesCount, x, y)
        else
            presenter.presentProgressCompletedAudio()
    }

    override fun notifyPronunciationProgressAnimationEnd(x: Double, y: Double) {
        presenter.stopProgressAudio()
        presenter.presentProgressCompletedAudio()
    }

    override fun  requestInitialData(){
        rewardScreenType = RewardScreenType.CORRECT_WORDS_SCORE
        // The video replaces the normal reward only for the last remaining episode at quality 80
        // or more. For example, 10 episodes with 9 finished and quality 85 shows the video.
        // Quality 79, or only 8 finished, falls through to quality and progress.
        if(isOscarMode&&quality>=80&&episodesCount==finishedEpisodesCount+1)
        {
            presenter.presentCongratulationVideo()
            return
        }

        presenter.presentQuality(quality, isOscarMode)

        if(isOscarMode)
            presenter.presentOscarProgress(episodesCount, finishedEpisodesCount)
        else{
            presenter.presentModuleAsPracticeReward()
        }
    }

    override fun requestPlayExampleAudio(audio: SmoothnessIntonationAudio) {

        mixpanelAnalytics.PRONUNCIATION_SCORE_LISTEN_SAMPLE(audio.toString())

        // Stopping first halts any sample still playing before the next one is presented.
        requestStopExampleAudio()

        presenter.presentPlayExampleAudio(audio)
    }

    override fun requestStopExampleAudio() {

        presenter.presentStopExampleAudio()
    }

    override fun requestPronunciationScoreScreen(){
        requestStopExampleAudio()
        // Without the improve option, the score screen is skipped and the activity closes.
        if(!improveEpisodesPronunciation)
        {
            requestToCloseActivity()
            return
        }
        rewardScreenType = RewardScreenType.INITIAL_PRONUNCIATION_SCORE
        mixpanelAnalytics.PRONUNCIATION_SCORE_VIEW(courseTitle,episodeName, pronunciationScore)
        presenter.presentPronunciationScoreScreen()

        // Runs on the main scope, so the score arrives half a second after the screen is
        // presented, without blocking the caller.
        launch { delay(500); presenter.presentPronunciationScore(pronunciationScore) }
    }

    override fun requestUpdatedPronunciationScoreScreen(){

        rewardScreenType = RewardScreenType.UPDATED_PRONUNCIATION_SCORE
        presenter.presentUpdatedPronunciationScoreScreen()
    }

    override fun requestNewPronunciationScore(newScore:Int){
        launch { delay(500); presenter.presentNewPronunciationScore(newScore) }
    }

    override fun openPronunciation() {
        presenter.stopProgressAudio()

        presenter.presentPronunciation(episodeId)
    }

    override fun requestToCloseActivity() {
        if(rewardScreenType == RewardScreenType.INITIAL_PRONUNCIATION_SCORE)
            mixpanelAnalytics.PRONUNCIATION_SCORE_CLOSE(episodeName)
        presenter.closeActivity()
    }

    override fun requestToSkipPronunciation() {

        mixpanelAnalytics.PRONUNCIATION_SCORE_SKIP(episodeName)

        presenter.closeActivity()
    }

    override fun requestToRepeat() {
        presenter.presentTryAgain()
    }

    override fun requestSmoothnessIntonationScreen() {
        presenter.stopProgressAudio()
        // Oscar mode never shows the advanced metrics and closes instead. A close event is logged
        // only if the initial pronunciation score screen is current.
        if(isOscarMode)
            requestToCloseActivity()
        else{
            rewardScreenType = RewardScreenType.FLUENCY_INTONATION_SCORE
            mixpanelAnalytics.PRONUNCIATION_SCORE_VIEW_ADVANCED_METRICS(courseTitle, episodeName, intonation, smoothness)
            presenter.presentSmoothnessIntonationScreen(smoothness, intonation)
        }
    }

}
