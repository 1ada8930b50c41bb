/*
 * Holds one English level and whether it is currently selected.
 */
package com.alralia.alralia.modules.englishlevel.model

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

data class EnglishLevelItem(
    val englishLevel: EnglishLevel,
    val selected: Boolean
)
