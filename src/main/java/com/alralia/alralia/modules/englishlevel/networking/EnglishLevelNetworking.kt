package com.alralia.alralia.modules.englishlevel.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.firstlaunch.UsersLevelRequest
import com.alralia.alralia.networking.model.users.UsersLevelResponse

/**
 * Сетевой слой модуля выбора уровня.
 *
 * Здесь выполняются два запроса:
 * - getUsersLevel: получить текущий уровень пользователя
 * - saveUsersLevel: отправить новый уровень на сервер
 *
 * Ошибки не пробрасываются наружу.
 */
class EnglishLevelNetworking(
    private val apiService: NetworkApiService
) : EnglishLevelNetworkingInput {

    /**
     * Any exception becomes null, so null means the current level could not be fetched.
     */
    override suspend fun getUsersLevel(): UsersLevelResponse? {
        return try {
            apiService.getUsersLevel()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The level string is sent as it is given, and the caller gets no sign of whether the server
     * stored it.
     */
    override suspend fun saveUsersLevel(level: String) {
        try {
            apiService.saveUsersLevel(UsersLevelRequest(level))
        } catch (e: Exception) {
            // Ошибки сохранения игнорируются
        }
    }
}
