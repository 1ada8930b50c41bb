/*
 * Lists the user and view events the reward screen forwards to its interactor.
 */
package com.alralia.alralia.modules.freespeakingreward.interactor

interface FreeSpeakingRewardInteractorInput {
    fun initialize()
    fun requestToClose()
    fun requestToRepeat()
    fun notifyProgressAnimationEnd()
}
