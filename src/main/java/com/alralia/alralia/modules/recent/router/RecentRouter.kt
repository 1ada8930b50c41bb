/*
 * Opens the screens reachable from the recent screen. Each target activity is started with intent
 * extras that carry the chosen item's identifier and mark the recent screen as the source. The
 * activity is held weakly, and the methods that wrap their work in let do nothing once it is gone.
 */
package com.alralia.alralia.modules.recent.router

import android.content.Intent
import com.alralia.alralia.modules.episodeinfo.activity.EpisodeInfoActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.recent.activity.RecentActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class RecentRouter(private val activity: WeakReference<RecentActivity>) : RecentRouterInput {
    override fun close() {
        // Finishing the activity returns the user to the previous screen in the back stack.
        activity.get()?.finish()
    }

    override fun openEpisodeInfo(episodeId: Int) {
        activity.get()?.let {
            val intent = Intent(it, EpisodeInfoActivity::class.java)
            // Episode info uses lowercase keys, unlike the upper-case extra names sent to the
            // other targets, so these keys must match what the episode info screen reads.
            intent.putExtra("episodeId", episodeId)
            // Episode info is tagged USER_RECENT, while the other targets get RECENT.
            intent.putExtra("source", Source.USER_RECENT)
            it.startActivity(intent)
        }
    }

    override fun openPaywall() {
        val intent = Intent(activity.get(), PaywallActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.RECENT)
        activity.get()?.startActivity(intent)
    }

    override fun openWinbackOffer() {
        val intent = Intent(activity.get(), WinbackOfferActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.RECENT)
        // Opened from the recent screen, the winback offer is marked as not the first offer.
        intent.putExtra("IS_FIRST_OFFER_EXTRA", false)
        activity.get()?.startActivity(intent)
    }

    override fun openTip(tipId: Int, tipsSource: TipsSource) {
        activity.get()?.let {
            val intent = Intent(it, TipsActivity::class.java)
            intent.putExtra("TIP_ID_EXTRA", tipId)
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.RECENT)
            intent.putExtra("TIPS_SOURCE_EXTRA", tipsSource)
            it.startActivity(intent)
        }
    }

    override fun openPronunciation(packId: Int) {
        activity.get()?.let {
            val intent = Intent(it, PronunciationActivity::class.java)
            intent.putExtra("PACK_ID_EXTRA", packId)
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.RECENT)
            it.startActivity(intent)
        }
    }
}
