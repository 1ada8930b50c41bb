/*
 * Holds a single integer language value as its only field.
 */
package com.alralia.alralia.networking.model.languages

data class UserPreferencesLanguage(val language: Int)
