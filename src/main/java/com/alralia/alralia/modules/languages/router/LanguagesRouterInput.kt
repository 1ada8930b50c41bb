/*
 * Navigation contract the languages screen uses to reach the main screen.
 */
package com.alralia.alralia.modules.languages.router

interface LanguagesRouterInput {
    fun openMainActivity(isFirstStart: Boolean)
}
