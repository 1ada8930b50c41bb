/*
 * Holds three wizard display thresholds, defaulting to 3, 3 and 1 when absent.
 */
package com.alralia.alralia.services.remoteconfig.model

import androidx.annotation.Keep

@Keep
data class VideoPracticeWizardSpeedSettings(
    val wordsCountInPhraseToCountIt: Int = 3,
    val phrasesCountToShowWizardAfter: Int = 3,
    val countOfPossibleShows: Int = 1
)
