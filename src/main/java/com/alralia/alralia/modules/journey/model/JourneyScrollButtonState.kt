/*
 * Three journey scroll button states: none, an up arrow, or a down arrow.
 */
package com.alralia.alralia.modules.journey.model

enum class JourneyScrollButtonState {
    NONE,
    ARROW_UP,
    ARROW_DOWN,
}
