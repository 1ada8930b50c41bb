/*
 * Wires up the onboarding module for one activity. It builds the router, presenter, recognizer and
 * internal analytics around the activity, takes shared services from the Application object, and
 * passes everything into a new interactor. The interactor and router then go back to the activity,
 * and the presenter is reached only through the interactor.
 */
package com.alralia.alralia.modules.onboarding;

import com.alralia.alralia.Application;
import com.alralia.alralia.extensions.ActivityExtKt;
import com.alralia.alralia.extensions.ContextExtKt;
import com.alralia.alralia.modules.onboarding.activity.OnboardingActivity;
import com.alralia.alralia.modules.onboarding.interactor.OnboardingInteractor;
import com.alralia.alralia.modules.onboarding.model.Onboarding;
import com.alralia.alralia.modules.onboarding.presenter.OnboardingPresenter;
import com.alralia.alralia.modules.onboarding.router.OnboardingRouter;
import com.alralia.alralia.services.analytics.internal.InternalAnalytics;
import com.alralia.alralia.services.recognizer.Recognizer;

import java.io.File;
import java.lang.ref.WeakReference;

public enum OnboardingConfigurator {
    INSTANCE;

    /**
     * Call once the activity exists and before it relies on the interactor or router it receives
     * here.
     */
    public void configure(final OnboardingActivity vc) {
        final OnboardingRouter router = new OnboardingRouter(new WeakReference<>(vc));
        final OnboardingPresenter presenter = new OnboardingPresenter(new WeakReference<>(vc));
        final Recognizer recognizer = new Recognizer(vc, true);
        final InternalAnalytics analytics = new InternalAnalytics(new WeakReference<>(vc));
        // The cast throws ClassCastException unless the app's Application class is
        // com.alralia.alralia.Application.
        final Application app = (Application) vc.getApplication();

        OnboardingInteractor interactor = new OnboardingInteractor(
                presenter,
                recognizer,
                analytics,
                app.getMixpanelAnalytics(),
                app.getLocalStorage(),
                ActivityExtKt.getOutputDirectory(vc).getAbsolutePath() + File.separator,
                ContextExtKt.readFileFromAssets(vc, "onboarding_intro.json"),
                ContextExtKt.readFileFromAssets(vc, "onboarding_review.json"),
                vc.getVideoFilePath(Onboarding.REVIEW.getVideoResId()));
        vc.configure(interactor, router);
    }

}
