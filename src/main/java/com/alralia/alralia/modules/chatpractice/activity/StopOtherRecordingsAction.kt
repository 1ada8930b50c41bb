/*
 * When invoked, asks the interactor to stop native audio, stop intonation audio, and stop every
 * playing recording except the one at the bound index.
 */
package com.alralia.alralia.modules.chatpractice.activity

internal class StopOtherRecordingsAction(
    private val activity: ChatPracticeActivity,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        activity.interactor.stopNativeAudio()
        activity.interactor.requestStopIntonationAudio()
        activity.interactor.requestStopPlayingAllRecordingsExcluding(index)
    }
}
