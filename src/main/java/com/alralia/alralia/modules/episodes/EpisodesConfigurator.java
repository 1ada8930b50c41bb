/*
 * Builds the episodes module for one EpisodesActivity: a router and a presenter that hold the
 * activity only through weak references, networking and a paywall service over the shared API
 * service, and an interactor that combines these with the app's analytics, local storage and the
 * course id from the intent. The interactor and router are then handed back to the activity. The
 * enum's single instance keeps no state, so each activity is wired afresh.
 */
package com.alralia.alralia.modules.episodes;

import android.app.Activity;

import com.alralia.alralia.Application;
import com.alralia.alralia.modules.episodes.activity.EpisodesActivity;
import com.alralia.alralia.modules.episodes.interactor.EpisodesInteractor;
import com.alralia.alralia.modules.episodes.networking.EpisodesNetworking;
import com.alralia.alralia.modules.episodes.presenter.EpisodesPresenter;
import com.alralia.alralia.modules.episodes.router.EpisodesRouter;
import com.alralia.alralia.networking.NetworkApi;
import com.alralia.alralia.services.paywall.PaywallService;

import java.lang.ref.WeakReference;

public enum EpisodesConfigurator {

  INSTANCE;

  public void configure(EpisodesActivity episodesActivity) {
    EpisodesRouter router = new EpisodesRouter(new WeakReference<>(episodesActivity));
    EpisodesPresenter presenter = new EpisodesPresenter(new WeakReference<>(episodesActivity));

    Application app = (Application) episodesActivity.getApplication();
    EpisodesNetworking networking = new EpisodesNetworking(NetworkApi.INSTANCE.getService());
    EpisodesInteractor interactor = new EpisodesInteractor(networking,
        presenter,
        app.getMixpanelAnalytics(),
        app.getLocalStorage(),
        new PaywallService(NetworkApi.INSTANCE.getService()),
        getCourseId(episodesActivity));
    episodesActivity.configure(interactor, router);
  }

  private int getCourseId(Activity activity) {
    // Yields -1 when the intent lacks the extra, and that value is passed on to the interactor
    // unchecked.
    return activity.getIntent().getIntExtra(EpisodesActivity.COURSE_ID_EXTRA, -1);
  }
}
