/*
 * Navigation contract for the sort picker, with only a close action.
 */
package com.alralia.alralia.modules.sortkindselector.router

interface SortKindSelectorRouterInput {
    fun close()
}
