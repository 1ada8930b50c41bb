/*
 * Declares the onboarding network contract: five loads that fetch option sets, and ten saves that
 * send each answer the user gives. The loads and the saves are independent, so the interface
 * imposes no call order.
 */
package com.alralia.alralia.modules.firstlaunch.networking

import com.alralia.alralia.networking.model.firstlaunch.FirstLaunchResponse
import com.alralia.alralia.networking.model.firstlaunch.HowDidYouFindAndAgeResponse
import com.alralia.alralia.networking.model.firstlaunch.HowsResponse
import com.alralia.alralia.networking.model.firstlaunch.StruggleResponse
import com.alralia.alralia.networking.model.firstlaunch.WhysResponse

/**
 * Every member suspends, so callers need a coroutine. Loads return whole response objects, or
 * null when the request failed.
 */
interface FirstLaunchNetworkingInput {
    suspend fun getData(): FirstLaunchResponse?
    suspend fun getFirstLaunchWhys(): WhysResponse?
    suspend fun getHowDidYouFindAndAge(): HowDidYouFindAndAgeResponse?
    suspend fun getFirstLaunchHows(): HowsResponse?
    suspend fun getStruggles(): StruggleResponse?
    suspend fun saveFirstLaunchWhys(whys: List<Int>)
    /**
     * The save methods return Unit, so a caller gets no result back from them; the list-taking
     * ones send plain Int ids.
     */
    suspend fun saveFavoriteTopics(ids: List<Int>)
    suspend fun saveHowYouFind(howYouFind: Int)
    suspend fun saveAge(age: Int)
    suspend fun saveFirstLaunchHows(hows: List<Int>)
    suspend fun saveUserStruggles(struggles: List<Int>)
    /**
     * The goal is sent as a String, so a caller has to turn a PracticeGoal value into text itself.
     */
    suspend fun savePracticeGoal(practiceGoal: String)
    suspend fun saveUsername(name: String)
    suspend fun saveUsersLevel(level: String)
    /**
     * The enabled flag and the time are sent together in one call; time is a plain String, so its
     * format is set by the caller.
     */
    suspend fun saveNotifications(enabled: Boolean, time: String)
}
