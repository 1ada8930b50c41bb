/*
 * Actions the screen can ask of the gift activation interactor.
 */
package com.alralia.alralia.modules.giftactivation.interactor

interface GiftActivationInteractorInput {
    fun close()
    fun requestCodeActivation(code: String)
    fun requestSuccessScreen()
    fun requestJourneyScreen()
}
