/*
 * Reports a successful email-link sign-in to the shared interactor by passing true.
 */
package com.alralia.alralia.modules.main.interactor

internal class AuthorizeByEmailLinkSucceeded(private val interactor: MainInteractor) {
    operator fun invoke() {
        interactor.emailLinkAuthorizationComplete(true)
    }
}
