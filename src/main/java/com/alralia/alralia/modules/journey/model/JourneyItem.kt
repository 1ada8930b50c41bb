/*
 * Models one entry on a journey screen and turns type and state strings into enums. The
 * companion's parseItemType and parseItemState map exact strings to Type and State values, and
 * anything unrecognised falls back to a UNIT value. Each Type carries the drawable, string and
 * colour resources for drawing that kind of item, plus an analytics label. A JourneyItem combines
 * those enums with media paths, identifiers and display flags. Its state, trailType, position and
 * started properties are vars, so they can change after construction.
 */
package com.alralia.alralia.modules.journey.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.alralia.alralia.R

/**
 * Because this is a data class, equals and hashCode also read the mutable state, trailType,
 * position and started properties, so changing them changes equality.
 */
data class JourneyItem(
    val type: Type,
    var state: State,
    val coverImage: String = "",
    val coverVideo: String = "",
    val largePreviewImage: String = "",
    val largePreviewVideo: String = "",
    val id: Int = 0,
    val itemId: Int = 0,
    val unitId: Int = 0,
    val courseId: Int? = null,
    var trailType: TrailType = TrailType.STRAIGHT,
    val unitNumber: Int = 0,
    val unitName: String = "",
    val sectionNumber: Int = 0,
    val sectionName: String = "",
    var position: Int = 0,
    val isLoscarMode: Boolean = false,
    val englishLevel: String = "",
    val isGuidedSpeaking: Boolean = false,
    var started: Boolean = false,
    val useReadAndSpeakMode: Boolean = false,
    val improveEpisodesPronunciation: Boolean = false
) {
    /**
     * Each constant supplies two icon sizes, a background, a title string and a title colour.
     * Several kinds share a background and colour: the two words kinds, episodes with tips, and
     * the three chat and speaking kinds.
     */
    enum class Type(
        @DrawableRes val icon32Res: Int,
        @DrawableRes val icon24Res: Int,
        @DrawableRes val backgroundRes: Int,
        @StringRes val titleTextRes: Int,
        @ColorRes val titleColorRes: Int,
    ) {
        WORDS(
            R.drawable.ic_journey_new_words_32,
            R.drawable.ic_journey_new_words_24,
            R.drawable.journey_words_item_bg,
            R.string.content_kind_new_words,
            R.color.journey_color_words,
        ),
        WORDS_IN_PROGRESS(
            R.drawable.ic_journey_review_words_32,
            R.drawable.ic_journey_review_words_24,
            R.drawable.journey_words_item_bg,
            R.string.content_kind_review_words,
            R.color.journey_color_words,
        ),
        EPISODES(
            R.drawable.ic_journey_episode_32,
            R.drawable.ic_journey_episode_24,
            R.drawable.journey_episodes_item_bg,
            R.string.content_kind_episode,
            R.color.journey_color_episodes
        ),
        TIPS(
            R.drawable.ic_journey_tips_32,
            R.drawable.ic_journey_tips_24,
            R.drawable.journey_episodes_item_bg,
            R.string.content_kind_tips,
            R.color.journey_color_episodes
        ),
        PHRASES(
            R.drawable.ic_journey_pronunciation_32,
            R.drawable.ic_journey_pronunciation_24,
            R.drawable.journey_pronunciation_item_bg,
            R.string.content_kind_pronunciation,
            R.color.journey_color_pronunciation
        ),
        WATCH_VIDEO(
            R.drawable.ic_journey_video_32,
            R.drawable.ic_journey_video_24,
            R.drawable.journey_watch_item_bg,
            R.string.content_kind_watch,
            R.color.journey_color_watch
        ),
        CHATS(
            R.drawable.ic_journey_chats_32,
            R.drawable.ic_journey_chats_24,
            R.drawable.journey_chats_item_bg,
            R.string.content_kind_chat,
            R.color.journey_color_chats
        ),
        GUIDED_SPEAKING(
            R.drawable.ic_journey_guided_speaking_32,
            R.drawable.ic_journey_guided_speaking_24,
            R.drawable.journey_chats_item_bg,
            R.string.content_kind_guided_speaking,
            R.color.journey_color_chats
        ),
        FREE_SPEAKING(
            R.drawable.ic_journey_free_speaking_32,
            R.drawable.ic_journey_free_speaking_24,
            R.drawable.journey_chats_item_bg,
            R.string.content_kind_free_speaking,
            R.color.journey_color_chats
        ),
        /**
         * Both unit kinds pass 0 for every resource, and 0 is Android's null resource id. Code
         * that draws an item must not load these fields for UNIT or UNIT_NEW.
         */
        UNIT(0, 0, 0, 0, 0),
        UNIT_NEW(0, 0, 0, 0, 0);

        /**
         * This is not always the enum name, so it cannot be replaced with name. EPISODES gives
         * "EPISODE", TIPS gives "TIP", PHRASES gives "PHRASE" and CHATS gives "CHAT". Both unit
         * kinds give an empty string.
         */
        val analyticsValue: String
            get() = when (this) {
                WORDS -> "WORDS"
                WORDS_IN_PROGRESS -> "WORDS_IN_PROGRESS"
                EPISODES -> "EPISODE"
                TIPS -> "TIP"
                PHRASES -> "PHRASE"
                WATCH_VIDEO -> "WATCH_VIDEO"
                CHATS -> "CHAT"
                GUIDED_SPEAKING -> "GUIDED_SPEAKING"
                FREE_SPEAKING -> "FREE_SPEAKING"
                UNIT, UNIT_NEW -> ""
            }
    }

    /**
     * UNIT is also the fallback that parseItemState returns for any unrecognised string.
     */
    enum class State {
        COMPLETED,
        COMPLETED_LOCKED,
        CURRENT,
        LOCKED,
        FUTURE,
        UNIT
    }

    enum class TrailType {
        STRAIGHT, TO_LEFT, TO_RIGHT, NONE
    }

    /**
     * These constants are the exact input strings the parsers accept. There is no guided-speaking
     * string, because that type is derived from "CHATS" plus a flag.
     */
    companion object {
        private const val ITEM_TYPE_WORDS_IN_PROGRESS = "WORDS_IN_PROGRESS"
        private const val ITEM_TYPE_WORDS = "WORDS"
        private const val ITEM_TYPE_PHRASES = "PHRASES"
        private const val ITEM_TYPE_EPISODES = "EPISODES"
        private const val ITEM_TYPE_TIPS = "TIPS"
        private const val ITEM_TYPE_WATCH_VIDEO = "WATCH_VIDEO"
        private const val ITEM_TYPE_CHATS = "CHATS"
        private const val ITEM_TYPE_FREE_SPEAKING = "FREE_SPEAKING"

        private const val ITEM_STATE_LOCKED = "LOCKED"
        private const val ITEM_STATE_COMPLETED_LOCKED = "COMPLETED_LOCKED"
        private const val ITEM_STATE_COMPLETED = "COMPLETED"
        private const val ITEM_STATE_CURRENT = "CURRENT"
        private const val ITEM_STATE_FUTURE = "FUTURE"

        /**
         * Matching is exact and case-sensitive. For example, "CHATS" with isGuidedSpeaking true
         * gives GUIDED_SPEAKING, and with false gives CHATS. Any other string, such as "chats" or
         * "", gives UNIT_NEW when newJourney is true and UNIT otherwise. The isGuidedSpeaking flag
         * only matters for "CHATS", and newJourney only matters for the fallback.
         */
        fun parseItemType(itemType: String, isGuidedSpeaking: Boolean, newJourney: Boolean) =
            when (itemType) {
                ITEM_TYPE_WORDS_IN_PROGRESS -> Type.WORDS_IN_PROGRESS
                ITEM_TYPE_WORDS -> Type.WORDS
                ITEM_TYPE_PHRASES -> Type.PHRASES
                ITEM_TYPE_EPISODES -> Type.EPISODES
                ITEM_TYPE_TIPS -> Type.TIPS
                ITEM_TYPE_WATCH_VIDEO -> Type.WATCH_VIDEO
                ITEM_TYPE_CHATS -> {
                    if (isGuidedSpeaking) Type.GUIDED_SPEAKING else Type.CHATS
                }
                ITEM_TYPE_FREE_SPEAKING -> Type.FREE_SPEAKING
                else -> if (newJourney) Type.UNIT_NEW else Type.UNIT
            }

        /**
         * Like parseItemType, this matches exactly, so an unknown string such as "locked" gives
         * State.UNIT rather than failing.
         */
        fun parseItemState(itemState: String) = when (itemState) {
            ITEM_STATE_LOCKED -> State.LOCKED
            ITEM_STATE_COMPLETED_LOCKED -> State.COMPLETED_LOCKED
            ITEM_STATE_COMPLETED -> State.COMPLETED
            ITEM_STATE_CURRENT -> State.CURRENT
            ITEM_STATE_FUTURE -> State.FUTURE
            else -> State.UNIT
        }
    }
}
