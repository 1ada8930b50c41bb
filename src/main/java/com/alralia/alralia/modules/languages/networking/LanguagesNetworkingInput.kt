/*
 * Contract for fetching the language list and saving the chosen language id.
 */
package com.alralia.alralia.modules.languages.networking

import com.alralia.alralia.networking.model.languages.LanguagesResponse

interface LanguagesNetworkingInput {
    suspend fun getLanguages(): LanguagesResponse?
    suspend fun saveLanguage(currentLanguageId: Int)
}
