/*
 * Gson-deserialized word statistics: overall and today's completed and in-progress totals, the
 * offset, category and achievement lists, practice timing, and vocabulary-test flags. Every key
 * except the three list fields is snake_case in JSON and is mapped by SerializedName.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

/**
 * The two Long practice timers are kept as received, and each maps to its own JSON key, so neither
 * is computed from the other.
 */
data class WordsData(
    @SerializedName("total_completed")
    val totalCompleted: Int,
    @SerializedName("total_today_completed")
    val totalTodayCompleted: Int,
    @SerializedName("total_in_progress")
    val totalInProgress: Int,
    @SerializedName("total_today_in_progress")
    val totalTodayInProgress: Int,
    @SerializedName("unspeakable_words_count")
    val unspeakableWordsCount: Int,
    @SerializedName("success_train_count")
    val successTrainCount: Int,
    @SerializedName("words_fav_count")
    val wordsFavCount: Int,
    val offsets: List<WordsOffsetItem>,
    val categories: List<WordsCategoryItem>,
    val achievements: List<WordsAchievementItem>,
    @SerializedName("seconds_for_next_practice")
    val secondsForNextPractice: Long,
    @SerializedName("seconds_next_practice")
    val secondsNextPractice: Long,
    @SerializedName("practice_available")
    val practiceAvailable: Boolean,
    @SerializedName("is_vocabulary_test_completed")
    val isVocabularyTestCompleted: Boolean,
    @SerializedName("is_vocabulary_test_started")
    val isVocabularyTestStarted: Boolean,
)
