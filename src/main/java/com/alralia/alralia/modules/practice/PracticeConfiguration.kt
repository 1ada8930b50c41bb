/*
 * Wires the practice screen's objects in one call. It builds the router and presenter around weak
 * references to the activity, creates the recognizer, pronunciation service and networking, reads
 * launch options from the activity's intent, and passes all of them to a PracticeInteractor.
 * configure ends by handing the interactor and router back to the activity. It needs the
 * activity's intent to be in place, and each call builds a fresh set of objects.
 */
package com.alralia.alralia.modules.practice

import com.alralia.alralia.Application
import com.alralia.alralia.modules.practice.activity.PracticeActivity
import com.alralia.alralia.modules.practice.interactor.PracticeInteractor
import com.alralia.alralia.modules.practice.networking.PracticeNetworking
import com.alralia.alralia.modules.practice.presenter.PracticePresenter
import com.alralia.alralia.modules.practice.router.PracticeRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.pronunciation.PronunciationService
import com.alralia.alralia.services.recognizer.Recognizer
import com.alralia.alralia.services.remoteconfig.RemoteConfigService
import java.lang.ref.WeakReference

object PracticeConfiguration {

    fun configure(activity: PracticeActivity) {
        // The router and presenter get WeakReferences, so neither of them keeps the activity
        // alive.
        val router = PracticeRouter(WeakReference(activity))

        val presenter = PracticePresenter(WeakReference(activity))

        val recognizer = Recognizer(activity, false)
        // Mixpanel analytics, local storage and the proxy are shared objects taken from the
        // Application instance. The cast throws if the application is of another type.
        val lolaApp = activity.application as Application
        val pronunciationService = PronunciationService(false)
        val networking = PracticeNetworking(NetworkApi.service)

        val interactor = PracticeInteractor(
            presenter = presenter,
            recognizer = recognizer,
            pronunciationService = pronunciationService,
            networking = networking,
            episodeId = getEpisodeId(activity),
            unitId = getUnitId(activity),
            nonePauseMode = isOscarMode(activity),
            useReadAndSpeakMode = getUseReadAndSpeakMode(activity),
            improveEpisodesPronunciation = getImproveEpisodesPronunciation(activity),
            activitySource = getSource(activity),
            remoteConfigService = RemoteConfigService(),
            internalAnalytics = InternalAnalytics(WeakReference(activity)),
            internalAnalyticsV2 = InternalAnalyticsV2(WeakReference(activity)),
            mixpanelAnalytics = lolaApp.mixpanelAnalytics,
            localStorage = lolaApp.localStorage,
            proxy = lolaApp.proxy
        )

        activity.configure(interactor, router)
    }

    /**
     * A deep link wins over extras: "/.../42" gives 42, a URI with no path segment or with a
     * non-numeric segment gives -1. Without a URI a missing extra gives 0.
     */
    private fun getEpisodeId(activity: PracticeActivity): Int {
        val uri = activity.intent.data
        return if (uri == null) {
            activity.intent.getIntExtra("EPISODE_ID_EXTRA", 0)
        } else {
            uri.lastPathSegment?.toIntOrNull() ?: -1
        }
    }

    /**
     * A missing extra and an explicit 0 both become null, so 0 is never passed on as a unit id; 7
     * stays 7.
     */
    private fun getUnitId(activity: PracticeActivity): Int? {
        val unitId = activity.intent.getIntExtra("UNIT_ID_EXTRA", 0)
        return if (unitId == 0) null else unitId
    }

    private fun isOscarMode(activity: PracticeActivity): Boolean {
        return activity.intent.getBooleanExtra("NON_PAUSE_MODE_EXTRA", false)
    }
    private fun getUseReadAndSpeakMode(activity: PracticeActivity): Boolean {
        return activity.intent.getBooleanExtra("USE_READ_AND_SPEAK_MODE_EXTRA", false)
    }
    private fun getImproveEpisodesPronunciation(activity: PracticeActivity): Boolean {
        // Unlike the other flags, this one defaults to true when the extra is absent.
        return activity.intent.getBooleanExtra("IMPROVE_EPISODES_PRONUNCIATION_EXTRA", true)
    }

    private fun getSource(activity: PracticeActivity): Source {
        // The safe cast makes a missing extra, or one of another type, fall back to DEEP_LINK.
        val source = activity.intent.getSerializableExtra("ACTIVITY_SOURCE_EXTRA") as? Source
        return source ?: Source.DEEP_LINK
    }
}
