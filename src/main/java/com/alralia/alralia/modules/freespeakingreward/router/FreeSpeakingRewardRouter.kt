/*
 * Moves the user away from the free speaking reward screen: it either finishes the screen, or
 * finishes it with an OK result carrying a retry flag, or launches the paywall or winback offer
 * screen with this screen recorded as the source. The screen is held through a weak reference that
 * is read again on each call.
 */
package com.alralia.alralia.modules.freespeakingreward.router

import android.app.Activity
import android.content.Intent
import com.alralia.alralia.modules.freespeakingreward.activity.FreeSpeakingRewardActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class FreeSpeakingRewardRouter(private val activity: WeakReference<FreeSpeakingRewardActivity>):
    FreeSpeakingRewardRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    /**
     * setResult has to come before finish so the caller's result callback receives the OK result
     * with TRY_AGAIN_EXTRA set to true.
     */
    override fun closeAndTryAgain() {
        val intent = Intent()
        intent.putExtra("TRY_AGAIN_EXTRA", true)
        activity.get()?.setResult(Activity.RESULT_OK, intent)
        activity.get()?.finish()
    }

    override fun openPaywall() {
        val intent = Intent(activity.get(), PaywallActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.FREE_SPEAKING_REWARD_SCREEN)
        activity.get()?.startActivity(intent)
    }

    override fun openWinbackOffer() {
        val intent = Intent(activity.get(), WinbackOfferActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.FREE_SPEAKING_REWARD_SCREEN)
        intent.putExtra("IS_FIRST_OFFER_EXTRA", false)
        activity.get()?.startActivity(intent)
    }
}
