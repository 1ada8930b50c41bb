/*
 * Extends the base application to set up purchases, attribution and analytics consent at startup,
 * and to measure how long the app stays in the foreground. A lifecycle callback counts started
 * activities. When a session's first activity starts, it stamps a start time in seconds and
 * uploads the duration left by the previous session; when the last activity stops, it stores the
 * new duration. The upload runs on the inherited coroutine scope and uses the parent's
 * localStorage. The parent's own lifecycle callbacks stay registered too, because super.onCreate
 * runs first.
 */
package com.alralia.alralia

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.setConsent
import com.google.firebase.ktx.Firebase
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.activitytime.ActivityTimeResponseData
import com.alralia.alralia.notifications.ScheduledNotificationContentHelper
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlraLiaApplication : Application() {

    /**
     * Set on resume and cleared on pause. This is a separate field from the parent's private field
     * of the same name.
     */
    private var currentActivity: Activity? = null

    private val appsFlyerRequestListener = object : AppsFlyerRequestListener {
        override fun onSuccess() {
            Log.d(AF_LOG_TAG, "Started successfully!")
        }

        override fun onError(errorCode: Int, errorMessage: String) {
            Log.d(AF_LOG_TAG, "Start failed with error: $errorMessage")
        }
    }

    /**
     * Only logs conversion and app-open attribution data, key by key; nothing is stored or acted
     * on.
     */
    private val conversionListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>) {
            for (attr in conversionData.keys) {
                Log.d(AF_LOG_TAG, "attribute: " + attr + " = " + conversionData[attr])
            }
        }

        override fun onConversionDataFail(errorMessage: String) {
            Log.d(AF_LOG_TAG, "error getting conversion data: " + errorMessage)
        }

        override fun onAppOpenAttribution(conversionData: MutableMap<String, String>) {
            for (attrKey in conversionData.keys) {
                Log.d(AF_LOG_TAG, "attribute: " + attrKey + " = " + conversionData[attrKey])
            }
        }

        override fun onAttributionFailure(errorMessage: String) {
            Log.d(AF_LOG_TAG, "error onAttributionFailure : $errorMessage")
        }
    }

    private val activityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        // The count goes from 0 to 1 only when the app comes to the foreground. A start that
        // follows a configuration-change stop is skipped, so a rotation does not open a new
        // session.
        override fun onActivityStarted(activity: Activity) {
            activityReferences++
            if (activityReferences == 1 && !isActivityChangingConfigurations) {
                // Stored in whole seconds so it can be subtracted directly when the session ends.
                localStorage.userSessionStartTime = System.currentTimeMillis() / 1000
                saveActivityTimeToDatabase()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            ScheduledNotificationContentHelper.updateLastActivity(localStorage)

            currentActivity = activity
        }

        override fun onActivityStopped(activity: Activity) {
            // Read before the decrement so that both the check below and the next
            // onActivityStarted know whether this stop is only a recreation.
            isActivityChangingConfigurations = activity.isChangingConfigurations
            activityReferences--
            if (activityReferences == 0 && !isActivityChangingConfigurations) {
                // Example: if the start was stamped at 1000 s and the last stop happens at 1300 s,
                // 300 is stored, and the next session start uploads it.
                localStorage.userSessionDuration = ((System.currentTimeMillis() / 1000)
                        - localStorage.userSessionStartTime).toInt()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            currentActivity = null
        }

        // Number of activities between start and stop; zero means the app is in the background.
        private var activityReferences = 0
        private var isActivityChangingConfigurations = false
    }

    companion object {
        private const val AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"
        private const val AF_LOG_TAG = "AppsFlyer"
        private const val REVENUE_CAT_API_KEY = "YOUR_REVENUECAT_API_KEY"
    }

    /**
     * Recorded in milliseconds, unlike the session stamps, which are in seconds.
     */
    override fun onCreate() {
        super.onCreate()
        localStorage.lastLaunchTimeMillis = System.currentTimeMillis()

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        Purchases.logLevel = LogLevel.ERROR
        Purchases.configure(PurchasesConfiguration.Builder(this, REVENUE_CAT_API_KEY).build())

        // init registers the conversion listener and must run before start.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, this)
        AppsFlyerLib.getInstance().start(this, AF_DEV_KEY, appsFlyerRequestListener)

        // Grants all four consent types unconditionally at every launch.
        Firebase.analytics.setConsent {
            analyticsStorage = FirebaseAnalytics.ConsentStatus.GRANTED
            adStorage = FirebaseAnalytics.ConsentStatus.GRANTED
            adUserData = FirebaseAnalytics.ConsentStatus.GRANTED
            adPersonalization = FirebaseAnalytics.ConsentStatus.GRANTED
        }
    }

    private fun saveActivityTimeToDatabase() {
        launch(Dispatchers.IO) {
            val duration = localStorage.userSessionDuration
            // Zero means nothing is pending, as on the first session or after an earlier upload.
            // The value is cleared before the request, so each stored duration is sent at most
            // once.
            if (duration != 0) {
                localStorage.userSessionDuration = 0
                try {
                    NetworkApi.service.increaseActivityTime(ActivityTimeResponseData(duration))
                } catch (error: Exception) {
                }
            }
        }
    }
}
