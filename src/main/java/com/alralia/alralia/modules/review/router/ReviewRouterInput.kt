/*
 * Navigation for the review screen, where closing is the only route.
 */
package com.alralia.alralia.modules.review.router

interface ReviewRouterInput {
    fun close()
}
