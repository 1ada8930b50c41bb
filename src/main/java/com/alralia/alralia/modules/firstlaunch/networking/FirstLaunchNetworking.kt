/*
 * Sends the first-launch onboarding requests through NetworkApiService. Five getters fetch
 * onboarding content and turn any thrown Exception into a null result. The save methods wrap their
 * arguments in a request object, send it, and discard any exception. Callers must therefore treat
 * null from a getter as failure, and they get no signal at all from a save. No state is kept
 * beyond the service reference, and the calls have no required order.
 */
package com.alralia.alralia.modules.firstlaunch.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.firstlaunch.AgeRequest
import com.alralia.alralia.networking.model.firstlaunch.FirstLaunchResponse
import com.alralia.alralia.networking.model.firstlaunch.HowDidYouFindAndAgeResponse
import com.alralia.alralia.networking.model.firstlaunch.HowDidYouFindRequest
import com.alralia.alralia.networking.model.firstlaunch.HowsRequest
import com.alralia.alralia.networking.model.firstlaunch.HowsResponse
import com.alralia.alralia.networking.model.firstlaunch.NotificationRequest
import com.alralia.alralia.networking.model.firstlaunch.PracticeGoalRequest
import com.alralia.alralia.networking.model.firstlaunch.StruggleResponse
import com.alralia.alralia.networking.model.firstlaunch.StrugglesRequest
import com.alralia.alralia.networking.model.firstlaunch.TopicsRequest
import com.alralia.alralia.networking.model.firstlaunch.UsernameRequest
import com.alralia.alralia.networking.model.firstlaunch.UsersLevelRequest
import com.alralia.alralia.networking.model.firstlaunch.WhysRequest
import com.alralia.alralia.networking.model.firstlaunch.WhysResponse

/**
 * Implements FirstLaunchNetworkingInput by handing each member straight to apiService, with no
 * caching or retry.
 */
class FirstLaunchNetworking(
    private val apiService: NetworkApiService,
) : FirstLaunchNetworkingInput {

    /**
     * Returns the service result as is, so any failure of the call, of whatever kind, reaches the
     * caller as null.
     */
    override suspend fun getData(): FirstLaunchResponse? {
        return try {
            apiService.getFirstLaunchData()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Same null-on-exception pattern as getData, applied to the "hows" options.
     */
    override suspend fun getFirstLaunchHows(): HowsResponse? {
        return try {
            apiService.getFirstLaunchHows()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Same null-on-exception pattern, applied to the "whys" options.
     */
    override suspend fun getFirstLaunchWhys(): WhysResponse? {
        return try {
            apiService.getFirstLaunchWhys()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Same null-on-exception pattern, applied to the struggle options.
     */
    override suspend fun getStruggles(): StruggleResponse? {
        return try {
            apiService.getStruggles()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * One response carries both the how-did-you-find options and the age data, so a single failure
     * leaves the caller with neither.
     */
    override suspend fun getHowDidYouFindAndAge(): HowDidYouFindAndAgeResponse? {
        return try {
            apiService.getHowDidYouFindAndAge()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Any exception is swallowed, so this returns normally whether or not the username was stored.
     */
    override suspend fun saveUsername(name: String) {
        try {
            val request = UsernameRequest(
                username = name
            )
            apiService.saveUsername(request)
        } catch (_: Exception) {

        }
    }

    /**
     * The time string is passed through unchanged. It is still sent when enabled is false.
     */
    override suspend fun saveNotifications(enabled: Boolean, time: String) {
        try {
            val request = NotificationRequest(
                notificationEnabled = enabled,
                notificationTime = time
            )
            apiService.saveNotifications(request)
        } catch (e: Exception) {

        }
    }

    /**
     * The level string is sent as given, with no check against known values.
     */
    override suspend fun saveUsersLevel(level: String) {
        try {
            val request = UsersLevelRequest(level = level)
            apiService.saveUsersLevel(request)
        } catch (e: Exception) {

        }
    }

    /**
     * The ids go out exactly as given: an empty list is still sent, and duplicates are kept.
     */
    override suspend fun saveFavoriteTopics(ids: List<Int>) {
        try {
            val request = TopicsRequest(favoriteTopics = ids)
            apiService.saveFavoriteTopics(request)
        } catch (e: Exception) {

        }
    }

    /**
     * The goal string is sent unchanged, and any failure is silent.
     */
    override suspend fun savePracticeGoal(practiceGoal: String) {
        try {
            val request = PracticeGoalRequest(
                practiceGoal = practiceGoal
            )
            apiService.savePracticeGoal(request)
        } catch (e: Exception) {

        }
    }

    /**
     * The struggle ids from the caller's selection are sent as given; an empty list is still sent.
     */
    override suspend fun saveUserStruggles(struggles: List<Int>) {
        try {
            val request = StrugglesRequest(
                struggles = struggles
            )
            apiService.saveUserStruggles(request)
        } catch (e: Exception) {

        }
    }
    /**
     * The hows ids are sent unchanged, and any failure is ignored.
     */
    override suspend fun saveFirstLaunchHows(hows: List<Int>) {
        try {
            val request = HowsRequest(
                hows = hows
            )
            apiService.saveFirstLaunchHows(request)
        } catch (e: Exception) {

        }
    }

    /**
     * The whys ids are sent unchanged, and any failure is ignored.
     */
    override suspend fun saveFirstLaunchWhys(whys: List<Int>) {
        try {
            val request = WhysRequest(
                whys = whys
            )
            apiService.saveFirstLaunchWhys(request)
        } catch (e: Exception) {

        }
    }

    /**
     * A single option id is sent through the service's saveHowDidYouFind.
     */
    override suspend fun saveHowYouFind(howYouFind: Int) {
        try {
            val request = HowDidYouFindRequest(
                howYouFind = howYouFind
            )
            apiService.saveHowDidYouFind(request)
        } catch (e: Exception) {

        }
    }

    /**
     * The age is forwarded without any range check, so zero or negative values are sent as they
     * are.
     */
    override suspend fun saveAge(age: Int) {
        try {
            val request = AgeRequest(
                age = age
            )
            apiService.saveAge(request)
        } catch (e: Exception) {

        }
    }
}
