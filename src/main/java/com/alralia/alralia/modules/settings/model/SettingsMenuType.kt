/*
 * Names the two settings menu variants, passed serialized in the launching intent.
 */
package com.alralia.alralia.modules.settings.model

enum class SettingsMenuType {

    LOLA_SPEAK, CHALLENGE

}
