/*
 * Turns a user's language model into a list row with a flag drawable.
 */
package com.alralia.alralia.modules.languages.helpers

import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem
import com.alralia.alralia.networking.model.languages.UsersLanguage

object UserLanguageItemHelper {

    fun createListItem(model: UsersLanguage, currentLanguage: String) : FirstLaunchListItem {
        val icon = getIconResource(model.iso)
        // A row is marked selected only when its ISO code exactly equals currentLanguage; case
        // matters, so "pt-br" would not select "pt-BR".
        return FirstLaunchListItem(model.id, model.iso, model.name, 0, model.iso == currentLanguage, "", icon)
    }

    fun getIconResource(language: String) : Int {
        // Matching is exact and case-sensitive. Any unlisted code falls back to the English
        // drawable, including an empty string or a regional variant such as "pt-PT", since only
        // "pt-BR" has its own entry.
        return when(language) {
            "cs" -> R.drawable.czech
            "de" -> R.drawable.germany
            "es" -> R.drawable.spain
            "fr" -> R.drawable.france
            "hi" -> R.drawable.india
            "it" -> R.drawable.italy
            "ja" -> R.drawable.japan
            "ko" -> R.drawable.korea
            "nl" -> R.drawable.dutch
            "pt" -> R.drawable.portugal
            "ru" -> R.drawable.russia
            "tr" -> R.drawable.turkey
            "zh" -> R.drawable.china
            "pt-BR" -> R.drawable.brazil
            "uk" -> R.drawable.ukraine
            "el" -> R.drawable.greece
            "pl" -> R.drawable.poland
            "fi" -> R.drawable.finland
            "ar" -> R.drawable.arabic
            "sv" -> R.drawable.sweden
            "nb" -> R.drawable.norway
            "bg" -> R.drawable.bulgaria
            "id" -> R.drawable.indonesia
            else -> R.drawable.english //ENGLISH
        }
    }
}
