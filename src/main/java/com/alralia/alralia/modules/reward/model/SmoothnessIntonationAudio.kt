/*
 * Pairs each of four example audio styles with a raw audio resource id, and the presenter switches
 * on these constants.
 */
package com.alralia.alralia.modules.reward.model

import com.alralia.alralia.R

enum class SmoothnessIntonationAudio (val resId: Int) {
    CHOPPY (R.raw.choppy_audio_example),
    FLUENT (R.raw.fluent_audio_example),
    MONOTONE (R.raw.monotone_audio_example),
    EXPRESSIVE (R.raw.expressive_audio_example),
}
