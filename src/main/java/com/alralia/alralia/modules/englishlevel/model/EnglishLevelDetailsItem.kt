/*
 * Pairs one animation with one string resource for the level-change list. The source field of each
 * AnimationType names its JSON animation file.
 */
package com.alralia.alralia.modules.englishlevel.model

data class EnglishLevelDetailsItem(
    val animation: AnimationType,
    val textResId: Int
) {
    enum class AnimationType(val source: String) {
        AI_CHATS("EnglishLevelAnimationAIChats.json"),
        CHATS("EnglishLevelAnimationChats.json"),
        EPISODES("EnglishLevelAnimationEpisodes.json"),
        PRONUNCIATION("EnglishLevelAnimationPronunciation.json"),
        WORDS("EnglishLevelAnimationWords.json")
    }
}
