/*
 * Navigation contract for the English level screen, which only offers closing.
 */
package com.alralia.alralia.modules.englishlevel.router

interface EnglishLevelRouterInput {
    fun close()
}
