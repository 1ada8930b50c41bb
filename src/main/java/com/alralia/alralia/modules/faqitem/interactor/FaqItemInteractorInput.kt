/*
 * Actions the screen asks of its logic: start up and close.
 */
package com.alralia.alralia.modules.faqitem.interactor

interface FaqItemInteractorInput {
    fun initialize()
    fun close()
}
