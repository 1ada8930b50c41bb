/*
 * Navigation contract for the reward screen, limited to closing it.
 */
package com.alralia.alralia.modules.wordsreward.router

interface WordsRewardRouterInput {

    fun close()

}
