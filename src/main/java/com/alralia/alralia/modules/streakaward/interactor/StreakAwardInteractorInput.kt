/*
 * Actions the streak award screen sends to its interactor.
 */
package com.alralia.alralia.modules.streakaward.interactor

interface StreakAwardInteractorInput {
    fun initialize()
    fun requestContinue()
    fun close()
}
