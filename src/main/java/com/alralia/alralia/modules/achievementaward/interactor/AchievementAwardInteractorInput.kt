/*
 * Actions the award screen sends to its interactor: set up, share, close.
 */
package com.alralia.alralia.modules.achievementaward.interactor

interface AchievementAwardInteractorInput {

    fun initialize()
    fun share()
    fun close()
}
