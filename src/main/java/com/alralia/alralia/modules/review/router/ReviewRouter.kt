/*
 * Closes the review screen by finishing its activity, if it is still referenced.
 */
package com.alralia.alralia.modules.review.router

import com.alralia.alralia.modules.review.activity.ReviewActivity

import java.lang.ref.WeakReference

class ReviewRouter(
    private val activity: WeakReference<ReviewActivity>
) : ReviewRouterInput {

    override fun close() {
        activity.get()?.finish()
    }
}
