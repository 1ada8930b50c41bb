/*
 * Operations the English level screen calls on its interactor: load, pick a level, apply it, and
 * close.
 */
package com.alralia.alralia.modules.englishlevel.interactor

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

internal interface EnglishLevelInteractorInput {
    fun applySelectedEnglishLevel()

    fun initialize()

    fun requestToClose()

    fun selectEnglishLevel(selectedEnglishLevel: EnglishLevel)
}
