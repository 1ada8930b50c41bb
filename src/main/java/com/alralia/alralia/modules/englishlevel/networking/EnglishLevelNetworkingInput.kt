/*
 * Suspend contract for reading and saving the user's level, where getUsersLevel may return null.
 */
package com.alralia.alralia.modules.englishlevel.networking

import com.alralia.alralia.networking.model.users.UsersLevelResponse

/**
 * Контракт сетевого модуля выбора уровня.
 */
interface EnglishLevelNetworkingInput {
    suspend fun getUsersLevel(): UsersLevelResponse?
    suspend fun saveUsersLevel(level: String)
}
