/*
 * Wires the pronunciation screen together: configure builds a router and presenter that hold the
 * activity weakly, and an interactor fed with services from the Application and ids read from the
 * launching intent, then hands interactor and router to the activity. The activity's application
 * must be this app's Application class and its intent must carry a Source, or a cast fails.
 */
package com.alralia.alralia.modules.pronunciation

import com.alralia.alralia.Application
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.pronunciation.interactor.PronunciationInteractor
import com.alralia.alralia.modules.pronunciation.networking.PronunciationNetworking
import com.alralia.alralia.modules.pronunciation.presenter.PronunciationPresenter
import com.alralia.alralia.modules.pronunciation.router.PronunciationRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.pronunciation.PronunciationService
import com.alralia.alralia.services.recognizer.Recognizer
import com.alralia.alralia.services.remoteconfig.RemoteConfigService

import java.lang.ref.WeakReference

object PronunciationConfigurator {

	fun configure(activity: PronunciationActivity) {
		val router = PronunciationRouter(WeakReference(activity))
		val presenter = PronunciationPresenter(WeakReference(activity))
		val application = activity.application as Application

		// Arguments are positional and must follow the interactor constructor's order; the
		// episode, pack and unit ids sit next to each other as Int, Int, Int?, so swapping them
		// would still compile.
		val interactor = PronunciationInteractor(
				presenter,
				InternalAnalytics(WeakReference(activity)),
				InternalAnalyticsV2(WeakReference(activity)),
				application.mixpanelAnalytics,
				getEpisodeId(activity),
				getPackId(activity),
				getUnitId(activity),
				Recognizer(activity, true),
				PronunciationService(application.localStorage.isBeginnerModel),
				PronunciationNetworking(NetworkApi.service),
				RemoteConfigService(),
				application.localStorage,
				application.proxy,
				getSource(activity)
		)

		activity.configure(interactor, router)
	}

	private fun getPackId(activity: PronunciationActivity): Int {
		return activity.intent.getIntExtra("PACK_ID_EXTRA", 0)
	}

	private fun getEpisodeId(activity: PronunciationActivity): Int {
		return activity.intent.getIntExtra("EPISODE_ID_EXTRA", 0)
	}

	/**
	 * A missing extra and an explicit 0 both become null; for example, UNIT_ID_EXTRA=5 gives 5.
	 */
	private fun getUnitId(activity: PronunciationActivity): Int? {
		val unitId = activity.intent.getIntExtra("UNIT_ID_EXTRA", 0)
		return if (unitId == 0) null else unitId
	}

	private fun getSource(activity: PronunciationActivity): Source {
		return activity.intent.getSerializableExtra("ACTIVITY_SOURCE_EXTRA") as Source
	}
}
