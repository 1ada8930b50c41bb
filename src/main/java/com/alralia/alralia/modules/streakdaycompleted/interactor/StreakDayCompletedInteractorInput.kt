/*
 * Declares the requests that the streak-day screen sends to its interactor.
 */
package com.alralia.alralia.modules.streakdaycompleted.interactor

interface StreakDayCompletedInteractorInput {
    fun initialize()
    fun requestShareStreak()
    fun requestContinue()
    fun close()
}
