/*
 * Maps a partner's theme name to the background drawable for their text message bubbles.
 */
package com.alralia.alralia.modules.chatpractice.model

import androidx.annotation.DrawableRes
import com.alralia.alralia.R

enum class PartnerMessageTheme(@DrawableRes val backgroundRes: Int) {
    ORANGE(R.drawable.chat_partner_text_message_orange_bg),
    PINK(R.drawable.chat_partner_text_message_pink_bg),
    GREEN(R.drawable.chat_partner_text_message_green_bg),
    YELLOW(R.drawable.chat_partner_text_message_yellow_bg),
    LIGHT_BLUE(R.drawable.chat_partner_text_message_light_blue_bg),
    DEFAULT(R.drawable.chat_partner_text_message_default_bg);

    companion object {
        fun parse(value: String?): PartnerMessageTheme {
            // The match is exact and case-sensitive; null, the string "DEFAULT" and any unknown
            // name all reach the else branch and give DEFAULT.
            return when (value) {
                "ORANGE" -> ORANGE
                "YELLOW" -> YELLOW
                "PINK" -> PINK
                "GREEN" -> GREEN
                "LIGHT_BLUE" -> LIGHT_BLUE
                else -> DEFAULT
            }
        }
    }
}
