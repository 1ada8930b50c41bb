// Stand-in for Google Analytics for Firebase's FirebaseAnalytics (analytics service that can't be
// had here): keeps the consent the app sets in memory, where a test can read it, and hands out one
// locally made app instance id per process. Nothing is sent.
package com.google.firebase.analytics

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAnalytics private constructor() {
    private val instanceId = UUID.randomUUID().toString().replace("-", "")
    private val consentSettings = mutableMapOf<ConsentType, ConsentStatus>()

    val appInstanceId: Task<String>
        get() = Tasks.forResult(instanceId)

    /** The consent set so far, by type. */
    val consent: Map<ConsentType, ConsentStatus>
        @Synchronized get() = consentSettings.toMap()

    @Synchronized
    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        this.consentSettings.putAll(consentSettings)
    }

    enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}
