/*
 * Declares the single navigation action of the grammar-details screen: closing.
 */
package com.alralia.alralia.modules.grammardetails.router

interface GrammarDetailsRouterInput {
    fun close()
}
