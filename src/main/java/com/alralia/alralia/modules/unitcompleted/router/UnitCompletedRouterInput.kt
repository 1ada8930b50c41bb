/*
 * Navigation actions available to the unit-completed logic: closing and sharing an image.
 */
package com.alralia.alralia.modules.unitcompleted.router

interface UnitCompletedRouterInput {
    fun close()
    fun openShareAchievement(shareImage: String)
}
