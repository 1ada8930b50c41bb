/*
 * Operations an onboarding screen calls on its interactor: playback control, seeking, speech
 * recognition, forwarding activity lifecycle changes, shutting down services, reporting video
 * progress and completion, and tracking the microphone permission result.
 */
package com.alralia.alralia.modules.onboarding.interactor

import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsResult

interface OnboardingInteractorInput {
  fun initialize()
  fun requestPlay()
  fun requestPause()
  fun requestClose()
  fun requestRewindSegmentToStart()
  fun requestRewindForward()
  fun notifySeekingCompleted()
  fun requestRecognition()
  fun setActivityResume()
  fun setActivityPaused()
  fun setActivityStop()
  fun destroyServices()
  fun setVideoProgress(milliseconds: Int, duration: Int)
  fun setVideoCompleted()
  fun trackMicrophonePermissionsResult(permissionsResult: PermissionsResult)
}
