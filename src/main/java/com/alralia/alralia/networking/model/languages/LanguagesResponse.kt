/*
 * Wraps a list of UsersLanguage entries, empty when none is given.
 */
package com.alralia.alralia.networking.model.languages

class LanguagesResponse(val data: List<UsersLanguage> = emptyList())
