/*
 * Navigation contract the onboarding router implements to open the first-launch screen.
 */
package com.alralia.alralia.modules.onboarding.router;

public interface OnboardingRouterInput {
    void openFirstLaunchScreen();
}
