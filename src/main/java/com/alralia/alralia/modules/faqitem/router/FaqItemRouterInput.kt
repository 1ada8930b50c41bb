/*
 * Navigation the screen can request; only closing is defined.
 */
package com.alralia.alralia.modules.faqitem.router

interface FaqItemRouterInput {
    fun close()
}
