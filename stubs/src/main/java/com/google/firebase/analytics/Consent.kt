// Stand-in for Google Analytics for Firebase's Kotlin setConsent { } builder (analytics service
// that can't be had here): collects the statuses the block sets and hands them to setConsent(map).
package com.google.firebase.analytics

class ConsentBuilder internal constructor() {
    var analyticsStorage: FirebaseAnalytics.ConsentStatus? = null
    var adStorage: FirebaseAnalytics.ConsentStatus? = null
    var adUserData: FirebaseAnalytics.ConsentStatus? = null
    var adPersonalization: FirebaseAnalytics.ConsentStatus? = null

    internal fun asMap(): Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> = listOfNotNull(
        analyticsStorage?.let { FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to it },
        adStorage?.let { FirebaseAnalytics.ConsentType.AD_STORAGE to it },
        adUserData?.let { FirebaseAnalytics.ConsentType.AD_USER_DATA to it },
        adPersonalization?.let { FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to it },
    ).toMap()
}

fun FirebaseAnalytics.setConsent(block: ConsentBuilder.() -> Unit) {
    setConsent(ConsentBuilder().apply(block).asMap())
}
