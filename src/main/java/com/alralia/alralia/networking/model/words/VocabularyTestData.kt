/*
 * Gson response for one vocabulary-test step, where nextWord, vocabSize and nextMilestone are
 * nullable and must be null-checked, while currentStep and totalSteps are plain Ints.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class VocabularyTestData(
    @SerializedName("next_word")
    val nextWord: WordsToLearnItem?,
    @SerializedName("vocab_size")
    val vocabSize: Int?,
    @SerializedName("next_milestone")
    val nextMilestone: NextMilestone?,
    @SerializedName("current_step")
    val currentStep: Int,
    @SerializedName("total_steps")
    val totalSteps: Int
) {
    /**
     * Nested milestone whose two Ints are both required.
     */
    data class NextMilestone(
        @SerializedName("vocab_size")
        val vocabSize: Int,
        @SerializedName("days_offset")
        val daysOffset: Int
    )
}
