/*
 * Navigation contract for the difficulty screen, limited to closing it.
 */
package com.alralia.alralia.modules.wordsdifficulty.router

interface WordsDifficultyRouterInput {
    fun close()
}
