/*
 * Contract for the vocabulary test router, whose only action is close.
 */
package com.alralia.alralia.modules.vocabularytest.router

interface VocabularyTestRouterInput {
    fun close()
}
