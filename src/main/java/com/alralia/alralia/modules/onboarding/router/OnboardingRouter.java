/*
 * Leaves onboarding for the first-launch screen. It reaches the activity through a weak reference,
 * so the router does not keep the activity alive.
 */
package com.alralia.alralia.modules.onboarding.router;

import android.content.Intent;

import com.alralia.alralia.modules.firstlaunch.activity.FirstLaunchActivity;
import com.alralia.alralia.modules.onboarding.activity.OnboardingActivity;

import java.lang.ref.WeakReference;

public class OnboardingRouter implements OnboardingRouterInput {

    private final WeakReference<OnboardingActivity> activity;

    public OnboardingRouter(WeakReference<OnboardingActivity> activity) {
        this.activity = activity;
    }

    @Override
    public void openFirstLaunchScreen() {
        Intent intent = new Intent(activity.get(), FirstLaunchActivity.class);
        activity.get().startActivity(intent);
        activity.get().overridePendingTransition(0, 0);
        activity.get().finish();
    }
}
