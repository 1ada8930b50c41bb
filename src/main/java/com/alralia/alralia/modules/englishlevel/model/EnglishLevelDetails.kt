/*
 * Builds what a screen shows about switching from one English level to another. The title joins
 * the two level names with an arrow. The items are a list of animation and text pairs chosen by
 * the from and to pair. The items are computed once when the object is created, while getTitle
 * reads resources each time it is called. A pair that no branch matches, such as a level to
 * itself, gives an empty list.
 */
package com.alralia.alralia.modules.englishlevel.model

import com.alralia.alralia.R
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

/**
 * Both levels are private and fixed at construction, and the title and items come only from them.
 */
class EnglishLevelDetails(
    private val fromLevel: EnglishLevel,
    private val toLevel: EnglishLevel
) {
    /**
     * The arrow is ← when context.resources.isRtl() is true and → otherwise, so it points from the
     * from level to the to level in the reading direction. For example, in a left-to-right locale
     * the result is the from title, a space, →, a space, then the to title.
     */
    fun getTitle(context: android.content.Context) = 
        "${context.resources.getString(fromLevel.titleResource)} ${if (context.resources.isRtl()) "←" else "→"} ${context.resources.getString(toLevel.titleResource)}"

    /**
     * The when branches are checked top to bottom, but no two of them match the same pair, so
     * their order does not change the result. Every matched branch yields four items in the order
     * written.
     */
    val items: List<EnglishLevelDetailsItem> = when {
        // This branch and the to-beginner branch use AI chats, pronunciation, words and episodes.
        // The two branches toward advanced and intermediate use CHATS with a guided speaking
        // string in place of episodes.
        fromLevel == EnglishLevel.BEGINNER && toLevel == EnglishLevel.INTERMEDIATE -> listOf(
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.AI_CHATS,
                R.string.english_level_description_beginner_to_intermediate_ai_chats
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.PRONUNCIATION,
                R.string.english_level_description_beginner_to_intermediate_pronunciation
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.WORDS,
                R.string.english_level_description_beginner_to_intermediate_words
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.EPISODES,
                R.string.english_level_description_beginner_to_intermediate_episodes
            )
        )
        (fromLevel == EnglishLevel.BEGINNER || fromLevel == EnglishLevel.INTERMEDIATE) && toLevel == EnglishLevel.ADVANCED -> listOf(
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.AI_CHATS,
                R.string.english_level_description_to_advanced_ai_chats
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.CHATS,
                R.string.english_level_description_to_advanced_guided_speaking
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.PRONUNCIATION,
                R.string.english_level_description_to_advanced_pronunciation
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.WORDS,
                R.string.english_level_description_to_advanced_words
            )
        )
        // Intermediate to advanced is not handled here. The branch above covers it together with
        // beginner, so both share the to_advanced strings.
        fromLevel == EnglishLevel.ADVANCED && toLevel == EnglishLevel.INTERMEDIATE -> listOf(
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.AI_CHATS,
                R.string.english_level_description_advanced_to_intermediate_ai_chats
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.CHATS,
                R.string.english_level_description_advanced_to_intermediate_guided_speaking
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.PRONUNCIATION,
                R.string.english_level_description_advanced_to_intermediate_pronunciation
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.WORDS,
                R.string.english_level_description_advanced_to_intermediate_words
            )
        )
        (fromLevel == EnglishLevel.INTERMEDIATE || fromLevel == EnglishLevel.ADVANCED) && toLevel == EnglishLevel.BEGINNER -> listOf(
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.AI_CHATS,
                R.string.english_level_description_to_beginner_ai_chats
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.PRONUNCIATION,
                R.string.english_level_description_to_beginner_pronunciation
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.WORDS,
                R.string.english_level_description_to_beginner_words
            ),
            EnglishLevelDetailsItem(
                EnglishLevelDetailsItem.AnimationType.EPISODES,
                R.string.english_level_description_to_beginner_episodes
            )
        )
        else -> listOf()
    }
}
