/*
 * Screen callbacks for showing the language list or closing with a chosen language; both carry the
 * first-start flag.
 */
package com.alralia.alralia.modules.languages.activity

import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem

interface LanguagesActivityInput {
    fun displayLanguages(languageList: List<FirstLaunchListItem>, isFirstStart: Boolean)
    fun finishActivity(language: String, isFirstStart: Boolean)
}
