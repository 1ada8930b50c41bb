/*
 * Declares the navigation actions for the sections screen.
 */
package com.alralia.alralia.modules.journeysectionslist.router

interface JourneySectionsListRouterInput {
    fun close()
    fun openFutureContentHint()
}
