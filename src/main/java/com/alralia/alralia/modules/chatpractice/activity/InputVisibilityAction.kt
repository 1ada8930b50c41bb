/*
 * Closes through the interactor when told the input became hidden; becoming visible does nothing.
 */
package com.alralia.alralia.modules.chatpractice.activity

internal class InputVisibilityAction(private val activity: ChatPracticeActivity) : (Boolean) -> Unit {
    override fun invoke(isVisible: Boolean) {
        if (!isVisible) activity.interactor.close()
    }
}
