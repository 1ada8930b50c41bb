/*
 * Exits from the reward screen: a plain close, or a close with retry.
 */
package com.alralia.alralia.modules.guidedspeakingreward.router

interface GuidedSpeakingRewardRouterInput {
    fun closeAndTryAgain()
    fun close()
}
