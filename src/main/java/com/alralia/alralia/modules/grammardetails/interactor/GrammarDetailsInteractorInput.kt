/*
 * The two actions a grammar details screen asks its interactor for.
 */
package com.alralia.alralia.modules.grammardetails.interactor

interface GrammarDetailsInteractorInput {
    fun initialize()
    fun requestToClose()
}
