/*
 * Describes one item in the episode info list: which section it is, its current state, and
 * optional progress figures such as a percent and tip counts. The two nested enums turn each
 * section type and state into Android resource ids through `when` expressions, so the view code
 * picks icons, texts, backgrounds and colours from them rather than storing ids in the item. The
 * state is mutable, and so are the states of the neighbouring items, so the same item can be
 * updated in place as progress changes.
 */
package com.alralia.alralia.modules.episodeinfo.model

import com.alralia.alralia.R

/**
 * UI model for episode info adapter items.
 */
data class EpisodeInfoItem(
    val type: ButtonType,
    var state: ButtonState,
    val percent: Int? = null,
    val tipsCount: Int? = null, // Total tips count
    val tipsWithProgress: Int? = null // Tips that have progress
) {
    // States of the adjacent items
    var prevItemState: ButtonState? = null
    /**
     * Both neighbour states are declared in the class body, not the constructor, so `equals`,
     * `hashCode`, `copy` and `toString` ignore them, and `copy` leaves them null.
     */
    var nextItemState: ButtonState? = null
    enum class ButtonType {
        training,
        pronunciation,
        tips,
        action,
        recording;

        /**
         * Each getter here is an exhaustive `when` without `else`, so adding a constant fails to
         * compile until every getter handles it.
         */
        val icon: Int
            get() = when (this) {
                training -> R.drawable.ic_training_icon
                pronunciation -> R.drawable.ic_pronunciation_icon
                tips -> R.drawable.ic_tips_icon
                action -> R.drawable.ic_action_icon
                recording -> R.drawable.ic_review_icon
            }

        val title: Int
            get() = when (this) {
                training -> R.string.episode_info_training_mode_title
                pronunciation -> R.string.episode_info_part_pronunciation_title
                tips -> R.string.episode_info_tips_title
                action -> R.string.episode_info_oscar_mode_title
                recording -> R.string.screen_practice_recording_blurview_label
            }

        val defaultDescription: Int
            get() = when (this) {
                training -> R.string.episode_info_training_mode_description
                pronunciation -> R.string.episode_info_part_pronunciation_description
                tips -> R.string.episode_info_tips_description
                action -> R.string.episode_info_oscar_mode_description
                // Zero is not a valid resource id, so callers must check for it before resolving
                // the recording description.
                recording -> 0 // Recording has no description
            }

        val backgroundImage: Int
            get() = when (this) {
                training -> R.drawable.ep_info_training
                pronunciation -> R.drawable.ep_info_pronunciation
                tips -> R.drawable.ep_info_tips
                action -> R.drawable.ep_info_oscar
                recording -> 0 // Recording has no background image
            }

        /**
         * View type for RecyclerView.
         * Used to differentiate between regular button and recording layout.
         */
        fun getItemViewType(): Int {
            // Yields 1 only for recording; every other type, for example tips, yields 0 and uses
            // the regular layout.
            return when (this) {
                recording -> 1 // VIEW_TYPE_RECORDING
                else -> 0 // VIEW_TYPE_REGULAR
            }
        }
    }

    enum class ButtonState {
        disabled,
        enabled,
        active,
        completed;

        val icon: Int
            get() = when (this) {
                disabled -> R.drawable.ic_ep_info_state_closed
                enabled -> R.drawable.ic_ep_info_state_ready
                // Enabled and active share this icon; they differ in background and arrow.
                active -> R.drawable.ic_ep_info_state_ready
                completed -> R.drawable.ic_ep_info_state_done
            }

        val backgroundColor: Int
            get() = when (this) {
                disabled -> R.drawable.bg_episode_info_disabled
                // Enabled and completed share this background and are told apart only by their
                // state icon.
                enabled -> R.drawable.bg_episode_info_completed
                active -> R.drawable.bg_episode_info_active
                completed -> R.drawable.bg_episode_info_completed
            }

        val arrowIcon: Int
            get() = when (this) {
                // Only the active state gets the next-episode arrow.
                active -> R.drawable.ic_next_episode_icon
                else -> R.drawable.ic_arrow_yellow
            }

        val titleColor: Int
            get() = when (this) {
                // Only disabled items use the dimmer label colour.
                disabled -> R.color.text_label03
                enabled -> R.color.text_label01
                active -> R.color.text_label01
                completed -> R.color.text_label01
            }
    }
}
