/*
 * Wires the course list screen. It builds a router and a presenter that both hold the activity
 * weakly. It builds an interactor that reports to that presenter and uses networking plus the
 * app's analytics. It then hands the interactor and router to the activity.
 */
package com.alralia.alralia.modules.courselist

import com.alralia.alralia.Application
import com.alralia.alralia.modules.courselist.activity.CourseListActivity
import com.alralia.alralia.modules.courselist.interactor.CourseListInteractor
import com.alralia.alralia.modules.courselist.networking.CourseListNetworking
import com.alralia.alralia.modules.courselist.presenter.CourseListPresenter
import com.alralia.alralia.modules.courselist.router.CourseListRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object CourseListConfigurator {
  fun configure(activity: CourseListActivity) {
    val router = CourseListRouter(WeakReference(activity))
    val presenter = CourseListPresenter(WeakReference(activity))
    // The cast requires the running application object to be this app's Application class, or it
    // throws.
    val application = activity.application as Application
    val interactor = CourseListInteractor(
      presenter,
      CourseListNetworking(NetworkApi.service),
      application.mixpanelAnalytics
    )
    activity.configure(interactor, router)
  }
}
