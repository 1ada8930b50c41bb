/*
 * Picks the drawable and color resources for each journey section by reducing the section number
 * modulo 5, so sections cycle through five visual styles. Every function uses the same mapping, so
 * one section number gets matching glow, color, background, button, ring and line resources.
 * Adding a sixth style would mean changing each function together.
 */
package com.alralia.alralia.modules.journey.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.alralia.alralia.R

object JourneySectionResourcesHelper {

    /**
     * Remainders 1 to 4 select the matching resource and everything else falls to style 5. For
     * example, section 5 gives 0 and lands on style 5, and section 7 gives 2. A negative number
     * such as -1 keeps its sign under Kotlin's % operator, so it also lands on style 5.
     */
    @DrawableRes
    fun getSectionGlowResource(sectionNumber: Int): Int =
        when (sectionNumber % 5) {
            1 -> R.drawable.bg_section_glow_1
            2 -> R.drawable.bg_section_glow_2
            3 -> R.drawable.bg_section_glow_3
            4 -> R.drawable.bg_section_glow_4
            else -> R.drawable.bg_section_glow_5
        }

    /**
     * This is the completed-state variant of the glow and follows the same cycle, so section 12
     * gets glow 2 in both states.
     */
    @DrawableRes
    fun getSectionCompletedGlowResource(sectionNumber: Int): Int =
        when (sectionNumber % 5) {
            1 -> R.drawable.bg_section_completed_glow_1
            2 -> R.drawable.bg_section_completed_glow_2
            3 -> R.drawable.bg_section_completed_glow_3
            4 -> R.drawable.bg_section_completed_glow_4
            else -> R.drawable.bg_section_completed_glow_5
        }

    /**
     * Returns a color resource ID rather than a resolved color value, so callers must resolve it
     * against a context.
     */
    @ColorRes
    fun getColorResource(sectionNumber: Int): Int =
        when (sectionNumber % 5) {
            1 -> R.color.section_color_1
            2 -> R.color.section_color_2
            3 -> R.color.section_color_3
            4 -> R.color.section_color_4
            else -> R.color.section_color_5
        }

    @DrawableRes
    fun getSectionBackgroundResource(sectionNumber: Int): Int =
        when (sectionNumber % 5) {
            1 -> R.drawable.bg_section_background_1
            2 -> R.drawable.bg_section_background_2
            3 -> R.drawable.bg_section_background_3
            4 -> R.drawable.bg_section_background_4
            else -> R.drawable.bg_section_background_5
        }

    @DrawableRes
    fun getSectionButtonResource(sectionNumber: Int): Int =
        when (sectionNumber % 5) {
            1 -> R.drawable.bg_section_button_1
            2 -> R.drawable.bg_section_button_2
            3 -> R.drawable.bg_section_button_3
            4 -> R.drawable.bg_section_button_4
            else -> R.drawable.bg_section_button_5
        }

    @DrawableRes
    fun getUnitRingResource(sectionNumber: Int): Int =
        when (sectionNumber % 5) {
            1 -> R.drawable.journey_unit_ring_1
            2 -> R.drawable.journey_unit_ring_2
            3 -> R.drawable.journey_unit_ring_3
            4 -> R.drawable.journey_unit_ring_4
            else -> R.drawable.journey_unit_ring_5
        }

    /**
     * The top and bottom line resources follow the same cycle, so the top and bottom line for one
     * section number share a style.
     */
    @DrawableRes
    fun getTopLineResource(sectionNumber: Int): Int =
        when (sectionNumber % 5) {
            1 -> R.drawable.journey_top_line_1
            2 -> R.drawable.journey_top_line_2
            3 -> R.drawable.journey_top_line_3
            4 -> R.drawable.journey_top_line_4
            else -> R.drawable.journey_top_line_5
        }

    @DrawableRes
    fun getBottomLineResource(sectionNumber: Int): Int =
        when (sectionNumber % 5) {
            1 -> R.drawable.journey_bottom_line_1
            2 -> R.drawable.journey_bottom_line_2
            3 -> R.drawable.journey_bottom_line_3
            4 -> R.drawable.journey_bottom_line_4
            else -> R.drawable.journey_bottom_line_5
        }
}
