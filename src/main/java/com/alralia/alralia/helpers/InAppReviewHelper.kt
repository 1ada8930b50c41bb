package com.alralia.alralia.helpers

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

object InAppReviewHelper {

    /**
     * complete runs on both paths, whether the request fails or the review flow finishes.
     */
    fun launchReviewFlow(activity: Activity, complete: () -> Unit) {
        val manager = ReviewManagerFactory.create(activity)
        // The request is asynchronous. The flow is launched only with the ReviewInfo from a
        // successful request.
        val request = manager.requestReviewFlow()

        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                // launch the review flow
                val flow = manager.launchReviewFlow(activity, task.result)
                flow.addOnCompleteListener {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown.
                    // Thus, no matter the result, we continue our app flow.
                    complete()
                }
            } else {
                // There was some problem, continue regardless of the result.
                complete()
            }
        }
    }

}
