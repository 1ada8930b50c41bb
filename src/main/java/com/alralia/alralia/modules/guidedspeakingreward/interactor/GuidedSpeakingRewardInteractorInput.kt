/*
 * Events the reward screen reports to its interactor.
 */
package com.alralia.alralia.modules.guidedspeakingreward.interactor

interface GuidedSpeakingRewardInteractorInput {
    fun initialize()
    fun requestToClose()
    fun notifyProgressAnimationEnd()
    fun requestToRepeat()
}
