/*
 * Describes one language by id, iso, name and a nullable icon string.
 */
package com.alralia.alralia.networking.model.languages

data class UsersLanguage(val id: Int, val iso: String, val name: String, val icon: String?)
