/*
 * Base application that holds lazily built shared services and wires app-wide handlers at startup.
 * onCreate tags Sentry with the signed-in Firebase user, starts tracking the resumed activity,
 * wraps the default crash handler, hooks network connection errors and registers the push token in
 * the background. The tracked activity is what lets a connection error show a banner on the screen
 * in front. It is null between a pause and the next resume, so errors in that window show nothing.
 */
package com.alralia.alralia

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.danikula.videocache.HttpProxyCacheServer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.notifications.FcmTokenData
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalytics
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorage
import com.alralia.alralia.services.localstorage.LocalStorageInput
import io.sentry.Sentry
import io.sentry.protocol.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

open class Application : android.app.Application(), CoroutineScope by MainScope() {

    /**
     * Built on first access with the application context, so the cost is paid only when the
     * service is used; the same holds for the two fields below.
     */
    val proxy by lazy { HttpProxyCacheServer(applicationContext) }

    val localStorage: LocalStorageInput by lazy { LocalStorage.createInstance(applicationContext) }

    val mixpanelAnalytics: MixpanelAnalyticsInput by lazy { MixpanelAnalytics.createInstance(applicationContext) }

    private var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()

        // The Sentry user is set only if a Firebase user is already signed in at startup.
        FirebaseAuth.getInstance().currentUser?.let { firebaseUser ->
            Sentry.setUser(
                User().apply {
                    id = firebaseUser.uid
                }
            )
        }

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        // Captured before the replacement so that other crashes still reach the previous handler;
        // if it was null, they are dropped.
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

        // Audio buffer read failures are swallowed instead of crashing the app
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            val isSpeedModeException =
                throwable is RuntimeException && throwable.message == "error reading audio buffer"
            // The match requires both the exact type and the exact message; any other text falls
            // through to the previous handler.
            if (!isSpeedModeException) {
                defaultUncaughtExceptionHandler?.uncaughtException(thread, throwable)
            }
        }

        // NetworkApi invokes this callback when a connection fails.
        NetworkApi.onConnectionError = ::onConnectionError

        initializeFCM()
    }

    private fun initializeFCM() {
        // Runs on the MainScope delegate but off the main thread. await suspends until the token
        // task completes or throws, and any failure skips registration.
        launch(Dispatchers.IO) {
            try {
                val token = FirebaseMessaging.getInstance().token.await()
                NetworkApi.service.registerFcmToken(FcmTokenData(token))
            } catch (error: Exception) {
            }
        }
    }

    private fun onConnectionError() {
        // Posted to the main looper because the callback may arrive off the main thread and the
        // banner touches views. The finishing and destroyed checks keep the banner off an activity
        // that is going away.
        Handler(Looper.getMainLooper()).post {
            if (currentActivity != null && !currentActivity!!.isFinishing && !currentActivity!!.isDestroyed) {
                val titleMessage =
                    currentActivity!!.getResources()
                        .getString(R.string.connection_lost_title)
                val descriptionMessage =
                    currentActivity!!.getResources()
                        .getString(R.string.connection_lost_message)

                InnerNotificationBanner.show(
                    currentActivity!!,
                    InnerNotificationBanner.NotificationType.ERROR, 6000, titleMessage,
                    descriptionMessage
                )
            }
        }
    }

    private val activityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
            currentActivity = null
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }
    }
}
