/*
 * Navigation actions the reward screen's logic can ask its router for.
 */
package com.alralia.alralia.modules.freespeakingreward.router

interface FreeSpeakingRewardRouterInput {
    fun close()
    fun closeAndTryAgain()
    fun openPaywall()
    fun openWinbackOffer()
}
