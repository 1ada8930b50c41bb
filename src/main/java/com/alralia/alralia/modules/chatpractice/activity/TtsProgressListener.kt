/*
 * Maps text-to-speech utterance events to play button states: start shows the dynamic button,
 * while done, error and stop all restore the static one.
 */
package com.alralia.alralia.modules.chatpractice.activity

import android.speech.tts.UtteranceProgressListener

internal class TtsProgressListener(
    private val showDynamicPlayButton: () -> Boolean,
    private val showStaticPlayButton: () -> Boolean,
) : UtteranceProgressListener() {
    /**
     * The Boolean returned by each callback is ignored, so a failed post goes unreported.
     */
    override fun onStart(utteranceId: String?) { showDynamicPlayButton() }
    override fun onDone(utteranceId: String?) { showStaticPlayButton() }
    override fun onError(utteranceId: String?) { showStaticPlayButton() }
    override fun onStop(utteranceId: String?, interrupted: Boolean) {
        super.onStop(utteranceId, interrupted)
        showStaticPlayButton()
    }
}
