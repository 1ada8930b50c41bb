/*
 * Wires the tips screen. It builds the router and presenter around weak references to the
 * activity, then builds the interactor from services on the Application plus values read from the
 * launching intent, and passes interactor and router to the activity. It must run once the
 * activity has its application and intent, because every dependency is read from them. Each intent
 * reader below handles a missing extra in its own way.
 */
package com.alralia.alralia.modules.tips

import com.alralia.alralia.Application
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.interactor.TipsInteractor
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.modules.tips.networking.TipsNetworking
import com.alralia.alralia.modules.tips.presenter.TipsPresenter
import com.alralia.alralia.modules.tips.router.TipsRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.episodetips.TipsData
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.recognizer.Recognizer

import java.lang.ref.WeakReference

class TipsConfigurator {

    companion object {
        fun configure(activity: TipsActivity) {
            val router = TipsRouter(WeakReference(activity))
            val presenter = TipsPresenter(WeakReference(activity))
            // The cast throws unless the running application object is this module's Application
            // subclass.
            val application = activity.application as Application

            // Tip, unit and episode ids are all Int values (unit nullable), so swapping their
            // order against the TipsInteractor constructor would still compile.
            activity.configure(
                    TipsInteractor(presenter,
                            TipsNetworking(NetworkApi.service),
                            InternalAnalytics(WeakReference(activity)),
                            InternalAnalyticsV2(WeakReference(activity)),
                            application.mixpanelAnalytics,
                            application.localStorage,
                            application.proxy,
                            Recognizer(activity, true),
                            getTipId(activity),
                            getUnitId(activity),
                            getEpisodeID(activity),
                            getSource(activity),
                            getTipsSource(activity),
                            getTipsData(activity),
                            getShowSettings(activity),
                            getShowFavorites(activity)),
                    router)
        }

        private fun getEpisodeID(activity: TipsActivity): Int {
            // A missing episode id reads as 0.
            return activity.intent.getIntExtra("EPISODE_ID_EXTRA", 0)
        }

        private fun getTipId(activity: TipsActivity): Int {
            return activity.intent.getIntExtra("TIP_ID_EXTRA", 0)
        }

        private fun getUnitId(activity: TipsActivity): Int? {
            // 0 doubles as "absent": an intent without the extra and one carrying 0 both yield
            // null.
            val unitId = activity.intent.getIntExtra("UNIT_ID_EXTRA", 0)
            return if (unitId == 0) null else unitId
        }

        private fun getSource(activity: TipsActivity): Source {
            // A missing extra yields null, and the cast to non-null Source then throws, so every
            // launch must include this extra.
            return activity.intent.getSerializableExtra("ACTIVITY_SOURCE_EXTRA") as Source
        }

        private fun getTipsSource(activity: TipsActivity): TipsSource {
            // Same rule as the Source extra: without a TipsSource the cast throws.
            return activity.intent.getSerializableExtra("TIPS_SOURCE_EXTRA") as TipsSource
        }

        private fun getTipsData(activity: TipsActivity): TipsData? {
            // Missing tips data is passed on as null.
            return activity.intent.getParcelableExtra("TIPS_DATA_EXTRA")
        }

        private fun getShowSettings(activity: TipsActivity): Boolean {
            // Both this flag and the favorites flag default to true, so settings and favorites
            // show unless the launcher turns them off.
            return activity.intent.getBooleanExtra("SHOW_SETTINGS_EXTRA", true)
        }

        private fun getShowFavorites(activity: TipsActivity): Boolean {
            return activity.intent.getBooleanExtra("SHOW_FAVORITES_EXTRA", true)
        }
    }
}
