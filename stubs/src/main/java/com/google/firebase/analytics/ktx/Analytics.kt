// Stand-in for Google Analytics for Firebase's ktx property Firebase.analytics (analytics service
// that can't be had here): the one local FirebaseAnalytics stand-in.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
