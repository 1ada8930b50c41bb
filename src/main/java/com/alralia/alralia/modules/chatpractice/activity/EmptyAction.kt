/*
 * Singleton callback whose invocation does nothing and returns Unit.
 */
package com.alralia.alralia.modules.chatpractice.activity

internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
