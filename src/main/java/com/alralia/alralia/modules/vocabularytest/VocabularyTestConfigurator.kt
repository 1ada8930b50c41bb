/*
 * Wires the vocabulary test screen by building its router, presenter and interactor, then handing
 * the interactor and router to the activity. Router and presenter hold the activity only weakly.
 * The interactor receives the presenter, a networking layer over the shared API service, storage
 * and analytics from the Application, and three launch flags read from the intent.
 */
package com.alralia.alralia.modules.vocabularytest

import com.alralia.alralia.Application
import com.alralia.alralia.modules.vocabularytest.activity.VocabularyTestActivity
import com.alralia.alralia.modules.vocabularytest.interactor.VocabularyTestInteractor
import com.alralia.alralia.modules.vocabularytest.interactor.VocabularyTestInteractorInput
import com.alralia.alralia.modules.vocabularytest.networking.VocabularyTestNetworking
import com.alralia.alralia.modules.vocabularytest.presenter.VocabularyTestPresenter
import com.alralia.alralia.modules.vocabularytest.presenter.VocabularyTestPresenterInput
import com.alralia.alralia.modules.vocabularytest.router.VocabularyTestRouter
import com.alralia.alralia.modules.vocabularytest.router.VocabularyTestRouterInput
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object VocabularyTestConfigurator {

	fun configure(activity: VocabularyTestActivity) {
		val router: VocabularyTestRouterInput = VocabularyTestRouter(WeakReference(activity))
		val presenter: VocabularyTestPresenterInput =
			VocabularyTestPresenter(WeakReference(activity))

		// Throws ClassCastException if the running application object is not this app's
		// Application class.
		val app = activity.application as Application
		val interactor: VocabularyTestInteractorInput = VocabularyTestInteractor(
			presenter,
			VocabularyTestNetworking(NetworkApi.service),
			app.localStorage,
			app.mixpanelAnalytics,
			getStartPracticeAfter(activity),
			getDeletePrevious(activity),
			getAnimatePrepareWordSet(activity)
		)

		// The activity gets no direct presenter reference; presentation flows through the
		// interactor.
		activity.configure(interactor, router)
	}

	/**
	 * An absent extra yields false.
	 */
	private fun getStartPracticeAfter(activity: VocabularyTestActivity) =
		activity.intent.getBooleanExtra("START_PRACTICE_AFTER_EXTRA", false)

	private fun getDeletePrevious(activity: VocabularyTestActivity) =
		activity.intent.getBooleanExtra("DELETE_PREVIOUS_EXTRA", false)

	/**
	 * Unlike the other two flags, this one defaults to true, so animation stays on unless the
	 * caller passes false.
	 */
	private fun getAnimatePrepareWordSet(activity: VocabularyTestActivity) =
		activity.intent.getBooleanExtra("ANIMATE_PREPARE_WORD_SET_EXTRA", true)
}
