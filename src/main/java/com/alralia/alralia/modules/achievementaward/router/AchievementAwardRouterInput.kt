/*
 * The navigation the award screen can request: closing itself or opening image sharing.
 */
package com.alralia.alralia.modules.achievementaward.router

interface AchievementAwardRouterInput {
    fun close()
    fun openShareAchievement(shareImage: String)
}
