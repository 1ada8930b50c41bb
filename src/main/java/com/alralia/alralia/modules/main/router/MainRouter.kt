/*
 * Turns navigation requests from the main screen into Android intents and dialog fragments, all
 * launched from one MainActivity held through a weak reference. Each method first resolves that
 * reference and does nothing once the activity has been collected, so the router never keeps the
 * screen alive. Values the target screens need travel as intent extras under fixed string keys,
 * which the receiving activities must read with the same keys.
 */
package com.alralia.alralia.modules.main.router

import android.content.Intent
import com.alralia.alralia.modules.giftpurchase.activity.GiftPurchaseActivity
import com.alralia.alralia.modules.languages.activity.LanguagesActivity
import com.alralia.alralia.modules.main.activity.MainActivity
import com.alralia.alralia.modules.main.components.GiftForYouModal
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivity
import com.alralia.alralia.modules.onboarding.activity.OnboardingActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class MainRouter(private val activity: WeakReference<MainActivity>) : MainRouterInput {

    override fun openLanguageActivity() {
        activity.get()?.let {
            val intent = Intent(it, LanguagesActivity::class.java)
            // The language screen reads this flag under the key "isFirstStart"; this router always
            // sends true.
            intent.putExtra("isFirstStart", true)
            it.startActivity(intent)
        }
    }

    override fun openOnboardingActivity() {
        activity.get()?.let {
            val intent = Intent(it, OnboardingActivity::class.java)
            it.startActivity(intent)
            // Passing 0 for both the enter and exit animations makes the switch to onboarding
            // appear without a transition.
            it.overridePendingTransition(0, 0)
        }
    }

    override fun openPaywall(source: Source) {
        activity.get()?.let {
            val intent = Intent(it, PaywallActivity::class.java)
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", source)
            it.startActivity(intent)
        }
    }

    override fun openWinbackOffer(source: Source, isFirstOffer: Boolean) {
        activity.get()?.let {
            val intent = Intent(it, WinbackOfferActivity::class.java)
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", source)
            intent.putExtra("IS_FIRST_OFFER_EXTRA", isFirstOffer)
            it.startActivity(intent)
        }
    }

    override fun openGiftForYouModal(source: Source) {
        activity.get()?.let {
            val fragment = GiftForYouModal.newInstance(source)
            // Shown as a dialog fragment on the activity's support fragment manager and tagged
            // "GiftForYouModal", so it can be looked up by that tag.
            fragment.show(it.supportFragmentManager, "GiftForYouModal")
        }
    }

    override fun openMyProgressStreak() {
        activity.get()?.let {
            val intent = Intent(it, MyProgressActivity::class.java)
            intent.putExtra("SCROLL_TO_STREAK_EXTRA", true)
            it.startActivity(intent)
        }
    }

    override fun restartMainActivity() {
        activity.get()?.let {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity; the launcher intent then starts the app's entry activity again.
            it.finishAffinity()
            try {
                // Relaunch the app through its launcher intent
                val restartIntent = it.packageManager?.getLaunchIntentForPackage(it.packageName)
                if (restartIntent != null) {
                    it.startActivity(restartIntent)
                }
            } catch (ignore: Exception) {
            }
        }
    }

    override fun openGiftPurchaseScreen() {
        val intent = Intent(activity.get(), GiftPurchaseActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.GIFT_BADGE)
        activity.get()?.startActivity(intent)
    }
}
