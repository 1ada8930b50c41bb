/*
 * Handles navigation from the watch list screen. It finishes the screen, starts the paywall,
 * winback offer or tips screens with extras that mark the watch source, or shows a locked gift
 * hint dialog. The screen is held weakly, so navigation is dropped once the screen is gone.
 */
package com.alralia.alralia.modules.watchlist.router

import android.content.Intent

import com.alralia.alralia.R
import com.alralia.alralia.components.LockedContentHint
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.modules.watchlist.activity.WatchListActivity
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source

import java.lang.ref.WeakReference

class WatchListRouter(private val activity: WeakReference<WatchListActivity>): WatchListRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openPaywall() {
        // The Intent is built even if the screen is already gone. The null-safe call below then
        // skips starting it.
        val intent = Intent(activity.get(), PaywallActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.WATCH)
        activity.get()?.startActivity(intent)
    }

    override fun openWinbackOffer() {
        val intent = Intent(activity.get(), WinbackOfferActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.WATCH)
        // Passing false marks this as a later offer rather than the first one. The winback
        // configurator reads this extra back and also falls back to false when it is absent.
        intent.putExtra("IS_FIRST_OFFER_EXTRA", false)
        activity.get()?.startActivity(intent)
    }

    override fun openTipsActivity(tipId: Int) {
        val intent = Intent(activity.get(), TipsActivity::class.java)
        intent.putExtra("TIP_ID_EXTRA", tipId)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.WATCH)
        intent.putExtra("TIPS_SOURCE_EXTRA", TipsSource.WATCH_VIDEO)

        activity.get()?.startActivity(intent)
    }

    override fun openLockedGiftContentHint() {
        // The dialog runs only while the screen still exists, because it needs the screen's
        // fragment manager. The string is the tag under which the fragment is shown.
        activity.get()?.let {
            LockedContentHint.newInstance(R.drawable.ic_gift_content_locked, R.string.screen_watch_modal_grow_your_streak)
                .show(it.supportFragmentManager, "LockedContentHint")
        }
    }
}
