/*
 * Enumerates four reward screen kinds as plain constants carrying no extra data.
 */
package com.alralia.alralia.modules.reward.model

enum class RewardScreenType { CORRECT_WORDS_SCORE, FLUENCY_INTONATION_SCORE, INITIAL_PRONUNCIATION_SCORE, UPDATED_PRONUNCIATION_SCORE }
